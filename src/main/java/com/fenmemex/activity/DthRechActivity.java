/*
 * Runs a DTH recharge screen: an operator code, from the launching intent or from the operator
 * picker callback, is looked up in AppData.operatorList to set up the number, amount and up to two
 * extra fields (textbox or searchable dropdown). The user's input is then validated and the
 * recharge is sent straight to the recharge API, passed to a transaction-PIN screen, or charged
 * through a payment gateway first. The activity stores itself in its own listener fields and in
 * static hooks on ApiConfig and PaymentExtras, so requests started here report back through the
 * overloaded onResult methods, onPaymentResult and onTransactionComplete. bindOperator fills the
 * shared configuration fields (lengths, limits, field flags, labels), and the validators and
 * submitRecharge later read them. An operator must be bound before a recharge makes sense, because
 * operatorCode and the field flags start empty or false.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.checkplan.PlanFetcher;
import com.fenmemex.checkplan.PlanSearchFragment;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.payment.PaymentExtras;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.payment.PaymentManager;
import com.fenmemex.plan.adapters.PlanPagerAdapter;
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planlistener.PlanListener;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.plan.requestplan.DthPlanRequest;
import com.fenmemex.plan.requestplan.PlanResponseRequest;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.RechargeRequest;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.secure.TransactionPinActivity;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds its button and dialog texts by concatenation, hence the suppressed lint warning; the
 * class implements every listener interface itself, so each asynchronous reply is handled by this
 * instance.
 */
@SuppressLint("SetTextI18n")
public class DthRechActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, PinTransactionHandler, ResponseListener, ActionListener2, PlanListener, PaymentCallback {
    /**
     * Used as the breadcrumb text in every Crashlytics log call, sometimes with a short suffix
     * that tells which handler failed.
     */
    private static final String TAG = DthRechActivity.class.getSimpleName();
    /**
     * providerType starts as "DTH" and is replaced by the intent extra in onCreate. It picks the
     * PIN rule in sendRecharge and the wallet in refreshBalance. An empty operatorCode means no
     * operator is chosen, which validateOperator rejects.
     */
    String providerType = "DTH", operatorName = "", operatorCode = "", operatorIconUrl = "", operatorId = "";
    boolean numberComplete = true;
    PlanPagerAdapter planAdapter;
    /**
     * Both hold the operator's configuration strings and count as set only when they equal "true".
     * thInfoEnabled decides whether the customer-info button is shown before the amount row, and
     * thPlanEnabled decides whether fetchCustomerInfo runs.
     */
    String thInfoEnabled = "", thPlanEnabled = "";
    /**
     * Inclusive bounds on the trimmed number length, replaced per operator in bindOperator; with
     * min 10 and max 12, a nine-character number fails validateNumber and a twelve-character one
     * passes.
     */
    int minNumberLength = 1, maxNumberLength = 16;
    /**
     * Distinct plan types in the order they first appear in PlanLists.planList; index i names tab
     * i and the fragment created for it.
     */
    ArrayList planTypes;
    ViewPager viewPager;
    TabLayout tabLayout;
    Button rechargeButton;
    /**
     * Each extra field has two layouts: a dropdown row opened by a search button, and a plain
     * input row; bindOperator shows at most one of them per field.
     */
    private LinearLayout dropFieldOneLayout, dropFieldTwoLayout, layoutField1, layoutField2;
    private EditText dropFieldOne, dropFieldTwo, inputField1, inputField2;
    /**
     * Hold the value of the dropdown entry last tapped, not its display name. They stay null until
     * the user picks one, and submitRecharge sends them as field1 and field2.
     */
    private String fieldOneValue, fieldTwoValue;
    private TextView marqueeText, balanceText, operatorNameText, planCustomerText, planStatusText, planNameText, planBalanceText, planMonthText, numberError, amountError, errorField1, errorField2, ifscSelectText;
    private ImageView operatorIcon;
    private EditText amountInput, searchField, numberInput;
    private Context context;
    private AppSession appSession;
    private PopupDialog progressDialog;
    /**
     * These listener fields all point at this activity once onCreate runs; the fetch and recharge
     * requests are given these references.
     */
    private OperatorListener operatorListener;
    private PinTransactionHandler pinListener = null;
    private ResponseListener rechargeListener;
    private ActionListener2 fetchListener = null;

    /**
     * Inclusive amount limits, replaced per operator in bindOperator and checked by validateAmount
     * after parsing the text as a double.
     */
    int minAmount = 1, maxAmount = 100000;
    public PaymentCallback paymentListener;
    /**
     * Field flags written by bindOperator. Shown says the field is visible, and Dropdown or
     * Textbox says where submitRecharge reads its value. Mandatory makes the validators demand a
     * non-empty value.
     */
    boolean fetchBillEnabled = false, field1Shown = false, field1Dropdown = false, field1Textbox = false, field2Shown = false, field2Dropdown = false, field2Textbox = false, field1Mandatory = false, field2Mandatory = false;
    /**
     * Each message is "invalid " followed by the operator's label for that input; the defaults
     * apply only until bindOperator replaces them.
     */
    String field1Label = "", field2Label = "", numberErrorMessage = "invalid ", field1ErrorMessage = "invalid ", field2ErrorMessage = "invalid ", amountErrorMessage = "invalid ";
    PlanListener planListener;
    /**
     * Display names of the dropdown entries for the current operator, rebuilt by loadFieldOneNames
     * and loadFieldTwoNames and narrowed in place while the user searches.
     */
    ArrayList fieldOneNames, fieldTwoNames;
    ListView bankList;
    ArrayAdapter listAdapter;
    AlertDialog.Builder searchDialogBuilder;
    /**
     * walletType is "main" or "dmr", as refreshBalance decides, and is passed to the payment
     * screen. amountText holds the formatted gateway amount, and gatewayName the chosen gateway
     * key or empty.
     */
    double walletBalance = 0.0;
    String amountText = "0.0", walletType = "main", gatewayName = "Wallet";

    /**
     * Picker callback. The passed values are stored first, then selectDthOperator looks the code
     * up again in AppData.operatorList and, on an enabled DTH match, overwrites them and binds the
     * screen. With no match the stored values stay, but nothing is bound.
     */
    @Override
    public void onOperatorSelected(AppSession appSession, RechargeBean rechargeBean, String operatorCode, String operatorName, String operatorIconUrl) {
        try {
            this.operatorCode = operatorCode;
            this.operatorName = operatorName;
            this.operatorIconUrl = operatorIconUrl;
            selectDthOperator(operatorCode);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Reply handler shared by fetchCustomerInfo, fetchPlanInfo and fetchHeavyData, which all pass
     * rechargeListener (this activity). The result string picks the branch: "SUCCESS" fills the
     * customer plan card, "DTHH" shows a description, "SUCCESS_DUMM" only opens the amount row,
     * "DTHPLAN" builds the plan tabs, and the rest show alerts.
     */
    @Override
    public void onResult(String result, String message) {
        try {
            // Closes the progress dialog opened by whichever fetch ran, before branching, so every
            // outcome, alerts included, removes it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("SUCCESS")) {

                JSONObject response = new JSONObject(message);
                if (response.has("tel")) {
                    response.getString("tel");
                }
                if (response.has("operator")) {
                    response.getString("operator");
                }
                // A missing status key defaults to "0", so such a reply takes the branch that
                // hides the customer name.
                String status = "0";
                if (response.has("status")) {
                    status = response.getString("status");
                }

                if (status.equals("1")) {
                    if (response.has("records")) {
                        // Each record rewrites the same five text views. With several records, the
                        // last record's values are the ones left on screen; an empty array leaves
                        // the card hidden.
                        JSONArray jsonArray = new JSONArray(response.getString("records"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Any key a record lacks shows as empty text, except the next recharge
                            // date, which shows "N/A".
                            String recharge = "", balance = "", customername = "", st = "", date = "N/A", planst = "";
                            if (jsonObject.has("MonthlyRecharge")) {
                                recharge = jsonObject.getString("MonthlyRecharge");
                            }
                            if (jsonObject.has("Balance")) {
                                balance = jsonObject.getString("Balance");
                            }
                            if (jsonObject.has("customerName")) {
                                customername = jsonObject.getString("customerName");
                            }
                            if (jsonObject.has("status")) {
                                st = jsonObject.getString("status");
                            }
                            if (jsonObject.has("NextRechargeDate")) {
                                date = jsonObject.getString("NextRechargeDate");
                            }
                            if (jsonObject.has("planname")) {
                                planst = jsonObject.getString("planname");
                            }

                            findViewById(R.id.plan).setVisibility(View.VISIBLE);
                            planCustomerText.setText("Name : " + customername);
                            planStatusText.setText("Status : " + st);
                            planNameText.setText("Plan : " + planst);
                            planBalanceText.setText("Balance : ₹ " + balance);
                            planMonthText.setText("Monthly Recharge : ₹ " + recharge + "\n" + "Next Recharge Date : " + date);
                        }
                    }
                } else {
                    // Only the customer-name line is hidden here; the rest of the plan card keeps
                    // whatever visibility it had.
                    findViewById(R.id.dth_plancustname).setVisibility(View.GONE);
                }
                // After an info lookup the info button gives way to the amount row and recharge
                // button, matching what bindOperator shows when the info step is off, and plan
                // tabs load if the operator enables them.
                findViewById(R.id.mdi_customerinfo).setVisibility(View.GONE);
                findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                if (thPlanEnabled.equals("true")) {
                    fetchCustomerInfo();
                }

            } else if (result.equals("DTHH")) {
                JSONObject response = new JSONObject(message);
                if (response.has("tel")) {
                    response.getString("tel");
                }
                if (response.has("operator")) {
                    response.getString("operator");
                }
                String status = "0";
                if (response.has("status")) {
                    status = response.getString("status");
                }
                if (status.equals("1")) {
                    if (response.has("records")) {
                        // The server may send records as an array or as one object; both paths end
                        // in the same success dialog with the "desc" text.
                        if (response.get("records") instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(response.getString("records"));
                            String description = "";
                            // description is reset on each pass, so the dialog gets the last
                            // record's "desc", or empty if that record lacks one.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("desc")) {
                                    description = jsonObject.getString("desc");
                                } else {
                                    description = "";
                                }
                            }
                            appSession.showMessage(context, DialogType.SUCCESS, getString(R.string.success), description);
                        } else {
                            JSONObject jsonObject = new JSONObject(response.getString("records"));
                            String description = "";
                            if (jsonObject.has("desc")) {
                                description = jsonObject.getString("desc");
                            }
                            appSession.showMessage(context, DialogType.SUCCESS, getString(R.string.success), description);

                        }

                    } else {
                        // With no records key, the whole raw reply body becomes the dialog
                        // message.
                        appSession.showMessage(context, DialogType.SUCCESS, getString(R.string.success), message);

                    }

                }

            } else if (result.equals("SUCCESS_DUMM")) {
                // Same layout switch as the "SUCCESS" branch, without parsing any reply data.
                findViewById(R.id.mdi_customerinfo).setVisibility(View.GONE);
                findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                if (thPlanEnabled.equals("true")) {
                    fetchCustomerInfo();
                }
            } else if (result.equals("DTHPLAN")) {
                // Builds tabs from whatever PlanLists.planList holds at this moment; showPlans
                // hides the tabs when that list is empty.
                showPlans();
            } else if (result.equals("FAILED")) {
                PopupDialog.with(this)
                        .setType(DialogType.ALERT)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else if (result.equals("ERROR")) {
                PopupDialog.with(this)
                        .setType(DialogType.ALERT)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else {
                // Any unrecognised result string becomes the dialog title, with the message as its
                // body.
                PopupDialog.with(this)
                        .setType(DialogType.ALERT)
                        .setTitle(result)
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Payment callback registered through PaymentExtras.callback. Whatever result, mode or payload
     * arrives, it goes on to submitRecharge, which reads the number and amount still in the
     * inputs.
     */
    @Override
    public void onPaymentResult(String result, String message, String transferMode, com.google.gson.JsonElement jsonObject) {
        try {
            submitRecharge();

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Chooses the gateway and opens PaymentManager with the amount and wallet type; the outcome
     * comes back through onPaymentResult.
     */
    private void startPayment(Double amount) {
        try {
            gatewayName = "";
            // A gateway is set only when one of the two gateway flags is on and the session
            // reports "payumoneypg" as a QR provider; otherwise gatewayName stays empty and the
            // toast below is shown.
            if ((appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) && appSession.isQrProvider("payumoneypg")) {
                gatewayName = "payumoneypg";
            }
            // "#.00" keeps two decimals and drops a leading zero: 149.456 becomes "149.46", and
            // 0.5 becomes ".50", which parses to 0.5 and is then raised to "1" below.
            amountText = new DecimalFormat("#.00").format(amount);
            // gateways reject amounts below one rupee
            if (Double.parseDouble(amountText) <= 0.99) {
                amountText = "1";
            }
            if (!gatewayName.isEmpty()) {
                Intent intent = new Intent(context, PaymentManager.class);
                intent.putExtra(PaymentExtras.upiPgTypeKey, gatewayName);
                intent.putExtra(PaymentExtras.amountKey, amountText);
                // walletType comes from the last refreshBalance call, so the payment screen knows
                // which balance the user is working from.
                intent.putExtra(PaymentExtras.typeKey, walletType);
                ((Activity) context).startActivity(intent);
            } else {
                Toast.makeText(context, "Please Select gateway..", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends one recharge on one of two paths. When a PIN is required, all the details go to
     * TransactionPinActivity and this screen closes. Otherwise the parameters go straight to the
     * recharge endpoint behind a progress dialog, and the reply comes back through the listener
     * passed in. With no network, only an alert is shown.
     */
    private void sendRecharge(String number, String amount, String opCode, String field1, String field2) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The PIN screen is used only when the provider-type setting equals "true" and the
                // user's PIN is enabled as well; either one false sends the request directly.
                if (AppSession.getPinRequired(providerType).equals("true") && appSession.isPinEnabled()) {
                    // Human-readable summary shown on the PIN screen; the same fields also go as
                    // separate extras.
                    String summary = "Operator : " + operatorName + "\nDTH Number : " + number + "\nAmount " + ApiConfig.rupeeSymbolPrefix + amount;
                    Intent intent = new Intent(context, TransactionPinActivity.class);
                    intent.putExtra(ApiConfig.typeKey, providerType);
                    intent.putExtra(ApiConfig.mnKey, number);
                    intent.putExtra(ApiConfig.operatorKey, opCode);
                    intent.putExtra(ApiConfig.amountKey, amount);
                    intent.putExtra(ApiConfig.customerMnKey, "");
                    intent.putExtra(ApiConfig.field1Key, field1);
                    intent.putExtra(ApiConfig.field2Key, field2);
                    // Extra fields three to ten are not used for DTH and are always sent as "0",
                    // so the PIN screen gets a complete set.
                    intent.putExtra(ApiConfig.field3Key, "0");
                    intent.putExtra(ApiConfig.field4Key, "0");
                    intent.putExtra(ApiConfig.field5Key, "0");
                    intent.putExtra(ApiConfig.field6Key, "0");
                    intent.putExtra(ApiConfig.field7Key, "0");
                    intent.putExtra(ApiConfig.field8Key, "0");
                    intent.putExtra(ApiConfig.field9Key, "0");
                    intent.putExtra(ApiConfig.field10Key, "0");
                    intent.putExtra(ApiConfig.opIconKey, operatorIconUrl);
                    intent.putExtra(ApiConfig.textKey, summary);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    numberInput.setText("");
                    amountInput.setText("");
                } else {
                    // Kept in progressDialog so the result callback can dismiss it.
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    HashMap<String, String> params = new HashMap<>();
                    params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    params.put(ApiConfig.mnKey, number);
                    params.put(ApiConfig.operatorKey, opCode);
                    params.put(ApiConfig.amountKey, amount);
                    params.put(ApiConfig.field1Key, field1);
                    params.put(ApiConfig.field2Key, field2);
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                    // The API token, number, operator, amount, both extra fields and the JSON
                    // format key are the only parameters; empty strings are sent for hidden
                    // fields.
                    RechargeRequest.getInstance(context).sendRequest(operatorListener, ApiConfig.rechargeUrl, params);
                }
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the keyboard by setting the window's soft-input mode, and only when the view accepts
     * focus; a view that refuses focus leaves the keyboard as it was.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Collects the distinct plan types, keeping the order they first appear in, and gives the
     * pager one fragment per type with the types as tab titles. Example: types Top, Top, HD give
     * two tabs, Top and HD. With no plans, hidePlans resets the shared list and hides the pager
     * and tabs.
     */
    private void showPlans() {
        try {
            if (PlanLists.planList.size() > 0) {
                findViewById(R.id.viewpagerrecharge).setVisibility(View.VISIBLE);
                findViewById(R.id.tabs).setVisibility(View.VISIBLE);
                planTypes = new ArrayList();

                if (PlanLists.planList != null && !PlanLists.planList.isEmpty()) {

                    for (int i = 0; i < PlanLists.planList.size(); i++) {
                        if (!planTypes.contains(((PlanItem) PlanLists.planList.get(i)).getPlanType())) {
                            planTypes.add(((PlanItem) PlanLists.planList.get(i)).getPlanType());
                        }
                    }

                }

                // Must come after planTypes is built, because createPlanFragments walks that list
                // to make the fragments.
                List<Fragment> fList = createPlanFragments();
                planAdapter = new PlanPagerAdapter(context, getSupportFragmentManager(),
                        fList, planTypes);
                viewPager.setAdapter(planAdapter);
                // Binds the tabs to the pager so the tab titles follow the adapter's pages.
                tabLayout.setupWithViewPager(viewPager);
            } else {
                hidePlans();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Replaces the shared static plan list with a new empty one, so a later showPlans, for example
     * after changing operator, sees nothing from the earlier operator.
     */
    private void hidePlans() {
        try {
            PlanLists.planList = new ArrayList<>();
            findViewById(R.id.viewpagerrecharge).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Records the typed amount as the last amount, then picks where each extra value comes from. A
     * dropdown gives its stored value, a textbox its trimmed text, and a hidden field an empty
     * string. Example: field 1 a dropdown with value "V" picked and field 2 hidden gives
     * sendRecharge(number, amount, code, "V", "").
     */
    void submitRecharge() {
        try {
            appSession.setLastAmount(amountInput.getText().toString().trim());
            // Both fields visible: the four combinations of dropdown and textbox each map to one
            // call.
            if (field1Shown && field2Shown) {
                if (field1Dropdown && field2Dropdown) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, fieldOneValue, fieldTwoValue);
                } else if (field1Dropdown && field2Textbox) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, fieldOneValue, inputField2.getText().toString().trim());

                } else if (field1Textbox && field2Dropdown) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, inputField1.getText().toString().trim(), fieldTwoValue);
                } else if (field1Textbox && field2Textbox) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, inputField1.getText().toString().trim(), inputField2.getText().toString().trim());
                }
            } else if (field1Shown) {
                if (field1Textbox) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, inputField1.getText().toString().trim(), "");
                } else if (field1Dropdown) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, fieldOneValue, "");

                } else {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");
                }
            } else if (field2Shown) {
                if (field2Textbox) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", inputField2.getText().toString().trim());
                } else if (field2Dropdown) {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", fieldTwoValue);

                } else {

                    sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");

                }
            } else {

                sendRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one PlanSearchFragment per entry in planTypes, passing its index as "position" and its
     * type as "type". If an exception stops the loop, the fragments built so far are still
     * returned.
     */
    private List<Fragment> createPlanFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        try {

            for (int i = 0; i < planTypes.size(); i++) {
                Bundle b = new Bundle();
                b.putInt("position", i);
                b.putString("type", (String) planTypes.get(i));
                Fragment fragment = Fragment.instantiate(context, PlanSearchFragment.class.getName(), b);
                fList.add(fragment);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return fList;
    }

    /**
     * Opens a searchable list of field-one names for the current operator. A tap stores the chosen
     * entry's value and shows its name in the dropdown field; Select and Cancel have empty
     * handlers and only close the dialog.
     */
    public void showFieldOneDialog(Context context) {
        try {
            View view = View.inflate(context, R.layout.abc_unit, null);
            loadFieldOneNames();
            // These views, the adapter and the builder go into shared fields, so opening the
            // field-two dialog later replaces them.
            ifscSelectText = view.findViewById(R.id.ifsc_select);
            bankList = view.findViewById(R.id.banklist);
            listAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,
                    fieldOneNames);
            searchField = view.findViewById(R.id.search_field);
            searchField.setHint(field1Label);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence seq, int start, int before, int count) {
                    // An empty query restores the full list for the current operator.
                    if (seq.length() == 0) {
                        loadFieldOneNames();
                        bankList.setAdapter(new ArrayAdapter(DthRechActivity.this.context, android.R.layout.simple_list_item_1,
                                fieldOneNames));
                    } else {
                        // Each keystroke reloads the full list before filtering, so deleting
                        // characters widens the results again; matching is a case-insensitive
                        // substring test. Example: names Alpha and Beta with query "al" leave only
                        // Alpha.
                        loadFieldOneNames();
                        ArrayList filteredList = new ArrayList<>(fieldOneNames.size());
                        for (int i = 0; i < fieldOneNames.size(); i++) {
                            String text = (String) fieldOneNames.get(i);
                            if (text.toLowerCase().contains(seq.toString().toLowerCase())) {
                                filteredList.add(text);
                            }
                        }
                        fieldOneNames.clear();
                        fieldOneNames = filteredList;
                        bankList.setAdapter(new ArrayAdapter(DthRechActivity.this.context, android.R.layout.simple_list_item_1,
                                fieldOneNames));
                    }
                    // Notifies the adapter made when the dialog opened; the list on screen at this
                    // point is the new adapter set just above.
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            bankList.setAdapter(listAdapter);
            // position refers to the list currently bound, which after filtering is the narrowed
            // fieldOneNames. The lookup compares names only and takes the first entry in
            // AppData.fieldOneContents with that name.
            bankList.setOnItemClickListener((parent, v, position, id) -> {
                if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {
                    for (int i = 0; i < AppData.fieldOneContents.size(); i++) {
                        if (AppData.fieldOneContents.get(i).getName().equals(fieldOneNames.get(position))) {
                            dropFieldOne.setText(AppData.fieldOneContents.get(i).getName());
                            fieldOneValue = AppData.fieldOneContents.get(i).getValue();
                            // Shows the picked value inside the dialog, so the user sees what will
                            // be sent before closing it.
                            ifscSelectText.setText(AppData.fieldOneContents.get(i).getValue());
                            break;
                        }
                    }
                }
            });
            searchDialogBuilder = new AlertDialog.Builder(context)
                    .setView(view)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            searchDialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Same search dialog as showFieldOneDialog, but it reads AppData.fieldTwoContents and writes
     * fieldTwoValue and dropFieldTwo.
     */
    public void showFieldTwoDialog(Context context) {
        try {
            View view = View.inflate(context, R.layout.abc_unit, null);
            loadFieldTwoNames();
            ifscSelectText = view.findViewById(R.id.ifsc_select);
            bankList = view.findViewById(R.id.banklist);
            listAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,
                    fieldTwoNames);
            searchField = view.findViewById(R.id.search_field);
            searchField.setHint(field2Label);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence seq, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence seq, int start, int before, int count) {
                    // An empty query restores the full field-two list for the current operator.
                    if (seq.length() == 0) {
                        loadFieldTwoNames();
                        bankList.setAdapter(new ArrayAdapter(DthRechActivity.this.context, android.R.layout.simple_list_item_1,
                                fieldTwoNames));
                    } else {
                        // Reloads, then keeps the names containing the query, ignoring case,
                        // exactly as in the field-one dialog.
                        loadFieldTwoNames();
                        ArrayList filteredList = new ArrayList<>(fieldTwoNames.size());
                        for (int i = 0; i < fieldTwoNames.size(); i++) {
                            String text = (String) fieldTwoNames.get(i);
                            if (text.toLowerCase().contains(seq.toString().toLowerCase())) {
                                filteredList.add(text);
                            }
                        }
                        fieldTwoNames.clear();
                        fieldTwoNames = filteredList;
                        bankList.setAdapter(new ArrayAdapter(DthRechActivity.this.context, android.R.layout.simple_list_item_1,
                                fieldTwoNames));
                    }
                    listAdapter.notifyDataSetChanged();
                }


                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            bankList.setAdapter(listAdapter);
            // Compares the tapped name from the filtered list against every entry in
            // AppData.fieldTwoContents and stops at the first name match.
            bankList.setOnItemClickListener((parent, v, position, id) -> {
                if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
                    for (int i = 0; i < AppData.fieldTwoContents.size(); i++) {
                        if (AppData.fieldTwoContents.get(i).getName().equals(fieldTwoNames.get(position))) {
                            dropFieldTwo.setText(AppData.fieldTwoContents.get(i).getName());
                            fieldTwoValue = AppData.fieldTwoContents.get(i).getValue();
                            ifscSelectText.setText(AppData.fieldTwoContents.get(i).getValue());
                            break;
                        }
                    }
                }
            });
            searchDialogBuilder = new AlertDialog.Builder(context)
                    .setView(view)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            searchDialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Builds the plan URL by putting the API token and operator code into the session's template,
     * then sends it through PlanFetcher; the reply arrives in the two-argument onResult. Without a
     * network only an alert is shown.
     */
    private void fetchCustomerInfo() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // replaceAll matches each placeholder as a regular expression; only spaces are
                // then percent-encoded, and no other characters are escaped.
                String url = ApiConfig.utilityHost + appSession.getDthPlanUrl().replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken()).replaceAll(ApiConfig.mplanOperatorKey, operatorCode)

                        .replaceAll(" ", "%20");

                HashMap<String, String> params = new HashMap<>();
                PlanFetcher.getInstance(context).sendRequest(rechargeListener, url, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Rebuilds the name list from scratch, keeping only entries whose id equals the current
     * operatorCode. cnt always equals the list size, so each add appends and the source order is
     * kept; with no contents the list is left empty.
     */
    private void loadFieldOneNames() {
        int cnt = 0;
        fieldOneNames = new ArrayList<>();
        if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {
            for (int i = 0; i < AppData.fieldOneContents.size(); i++) {

                if (AppData.fieldOneContents.get(i).getId().equals(operatorCode)) {

                    fieldOneNames.add(cnt, AppData.fieldOneContents.get(i).getName());

                    cnt = cnt + 1;
                }
            }
        }
    }

    /**
     * Field-two twin of loadFieldOneNames, filtering AppData.fieldTwoContents by operatorCode in
     * source order.
     */
    private void loadFieldTwoNames() {
        int cnt = 0;
        fieldTwoNames = new ArrayList<>();
        if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
            for (int i = 0; i < AppData.fieldTwoContents.size(); i++) {

                if (AppData.fieldTwoContents.get(i).getId().equals(operatorCode)) {

                    fieldTwoNames.add(cnt, AppData.fieldTwoContents.get(i).getName());

                    cnt = cnt + 1;

                }
            }
        }
    }

    /**
     * Plan-pick callback. A non-empty amount is written into the amount input, the amount row is
     * made visible, and the cursor goes to the end. Setting the text also fires FieldTextWatcher,
     * which validates the amount and updates the button label. A null or empty amount changes
     * nothing.
     */
    @Override
    public void onResult(String planAmount, String mobile, String planName) {
        try {
            if (planAmount != null && planAmount.length() > 0) {
                findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                amountInput.setText(planAmount);
                amountInput.setSelection(amountInput.length());
                focusAndShowKeyboard(amountInput);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Shows the operator's icon and name, refreshes the balance, wires the buttons, and applies
     * the operator's configuration. Any enabled entry whose code equals operatorCode is applied;
     * the loop does not break, so the last such entry wins.
     */
    private void bindOperator(String code) {
        try {

            Picasso.get()
                    .load(operatorIconUrl)
                    .into(operatorIcon);
            this.operatorNameText.setText(operatorName);
            findViewById(R.id.op_layout).setVisibility(View.VISIBLE);
            refreshBalance();
            // The recharge and info buttons get their click handlers only here, so they do nothing
            // until an operator has been bound.
            findViewById(R.id.recharge).setOnClickListener(this);
            findViewById(R.id.mdi_customerinfo).setOnClickListener(this);
            dropFieldOneLayout = findViewById(R.id.show_drop_field_one);
            dropFieldOne = findViewById(R.id.drop_field_one);
            findViewById(R.id.search).setOnClickListener(this);
            layoutField1 = findViewById(R.id.field1);
            inputField1 = findViewById(R.id.input_field1);
            errorField1 = findViewById(R.id.errorinputfield1);

            dropFieldTwoLayout = findViewById(R.id.show_drop_field_two);
            dropFieldTwo = findViewById(R.id.drop_field_two);
            findViewById(R.id.search_two).setOnClickListener(this);
            layoutField2 = findViewById(R.id.field2);
            inputField2 = findViewById(R.id.input_field2);
            errorField2 = findViewById(R.id.errorinputfield2);
            if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    if (AppData.operatorList.get(i).getProvidercode().equals(operatorCode) && AppData.operatorList.get(i).getIsenabled().equals("true")) {
                        numberInput.setHint(AppData.operatorList.get(i).getMnlabel());
                        minNumberLength = AppData.operatorList.get(i).getMnlengthmin();
                        maxNumberLength = AppData.operatorList.get(i).getMnlengthmax();
                        // A number type other than ALPHANUMERIC or NUMERIC leaves the input type
                        // as it was, while the extra fields below fall back to plain text.
                        if (AppData.operatorList.get(i).getMndatatype().equals("ALPHANUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (AppData.operatorList.get(i).getMndatatype().equals("NUMERIC")) {
                            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        amountInput.setHint(AppData.operatorList.get(i).getAmtlabel());
                        minAmount = AppData.operatorList.get(i).getMinamt();
                        maxAmount = AppData.operatorList.get(i).getMaxamt();
                        // Field 1 becomes a textbox only when showfield1 is "true" and its type is
                        // "textbox"; "dropdown" gives the search row, and anything else hides both
                        // forms.
                        if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("textbox")) {
                            field1Shown = true;
                            field1Textbox = true;
                            layoutField1.setVisibility(View.VISIBLE);
                            inputField1.setHint(AppData.operatorList.get(i).getField1label());

                            if (AppData.operatorList.get(i).getField1datatype().equals("ALPHANUMERIC")) {
                                inputField1.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField1datatype().equals("NUMERIC")) {
                                inputField1.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                inputField1.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("dropdown")) {
                            field1Shown = true;
                            field1Dropdown = true;
                            dropFieldOneLayout.setVisibility(View.VISIBLE);
                            field1Label = AppData.operatorList.get(i).getField1label();
                            dropFieldOne.setHint(field1Label);
                            // Loads the names now, so they already match this operator when the
                            // user opens the search dialog.
                            loadFieldOneNames();
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else {
                            field1Shown = false;
                            field1Textbox = false;
                            layoutField1.setVisibility(View.GONE);
                            field1Dropdown = false;
                            dropFieldOneLayout.setVisibility(View.GONE);
                        }
                        if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("textbox")) {
                            field2Shown = true;
                            field2Textbox = true;
                            layoutField2.setVisibility(View.VISIBLE);
                            inputField2.setHint(AppData.operatorList.get(i).getField2label());
                            if (AppData.operatorList.get(i).getField2datatype().equals("ALPHANUMERIC")) {
                                inputField2.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField2datatype().equals("NUMERIC")) {
                                inputField2.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                inputField2.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("dropdown")) {
                            field2Shown = true;
                            field2Dropdown = true;
                            dropFieldTwoLayout.setVisibility(View.VISIBLE);
                            field2Label = AppData.operatorList.get(i).getField2label();
                            dropFieldTwo.setHint(field2Label);
                            loadFieldTwoNames();
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else {
                            field2Shown = false;
                            field2Dropdown = false;
                            dropFieldTwoLayout.setVisibility(View.GONE);
                            field2Textbox = false;
                            layoutField2.setVisibility(View.GONE);
                        }
                        // Error texts are rebuilt from the labels on every bind, so a new
                        // operator's labels replace the old wording.
                        fetchBillEnabled = AppData.operatorList.get(i).isEnablefetchbill();
                        numberErrorMessage = "invalid " + AppData.operatorList.get(i).getMnlabel();
                        field1ErrorMessage = "invalid " + AppData.operatorList.get(i).getField1label();
                        field2ErrorMessage = "invalid " + AppData.operatorList.get(i).getField2label();
                        amountErrorMessage = "invalid " + AppData.operatorList.get(i).getAmtlabel();
                        // Watchers are added on every bind, each one checking the same field by
                        // view id.
                        inputField1.addTextChangedListener(new FieldTextWatcher(inputField1));
                        inputField2.addTextChangedListener(new FieldTextWatcher(inputField2));
                        thInfoEnabled = AppData.operatorList.get(i).getEnabledthinfo();
                        thPlanEnabled = AppData.operatorList.get(i).getEnabledthplan();
                    }
                }
            }
            // With the info step on, only the info button shows; the amount and recharge controls
            // appear once an info reply arrives in onResult. With it off, they show at once, and
            // plans are fetched if the operator enables them.
            if (thInfoEnabled.equals("true")) {
                findViewById(R.id.mdi_customerinfo).setVisibility(View.VISIBLE);
                findViewById(R.id.Amt).setVisibility(View.GONE);
                findViewById(R.id.recharge).setVisibility(View.GONE);
            } else {
                findViewById(R.id.mdi_customerinfo).setVisibility(View.GONE);
                findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                if (thPlanEnabled.equals("true")) {
                    fetchCustomerInfo();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Finds the first enabled DTH entry with this code, copies its name, icon, id and flags into
     * the fields, and binds the screen. Without a match nothing changes, and the operator row,
     * amount row and recharge button stay hidden.
     */
    private void selectDthOperator(String operatorCode) {
        try {
            if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    if (AppData.operatorList.get(i).getProvidercode().equals(operatorCode) && AppData.operatorList.get(i).getProvidertype().equals("DTH") && AppData.operatorList.get(i).getIsenabled().equals("true")) {
                        this.operatorCode = AppData.operatorList.get(i).getProvidercode();
                        this.operatorName = AppData.operatorList.get(i).getProvidername();
                        this.operatorIconUrl = AppData.operatorList.get(i).getProvidericon();
                        this.operatorId = AppData.operatorList.get(i).getId();
                        this.thInfoEnabled = AppData.operatorList.get(i).getEnabledthinfo();
                        this.thPlanEnabled = AppData.operatorList.get(i).getEnabledthplan();
                        bindOperator(this.operatorCode);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Picks the wallet and shows its balance. When no provider-type settings are loaded, the "dmr"
     * wallet is used if enabled, otherwise "main". Otherwise the entry for providerType decides
     * through usemainwallet. A balance that fails to parse throws before setText, so the earlier
     * text stays while walletType has already changed.
     */
    public void refreshBalance() {
        try {
            if (AppData.providerTypesList == null || AppData.providerTypesList.isEmpty()) {
                if (appSession.isDmrEnabled()) {
                    walletType = "dmr";
                    walletBalance = Double.parseDouble(appSession.getDmrBalance());
                    balanceText.setText(ApiConfig.rupeeSymbolPrefix + appSession.getDmrBalance());
                } else {
                    walletType = "main";
                    walletBalance = Double.parseDouble(appSession.getMainBalance());
                    balanceText.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                }
            } else {
                // Every entry matching providerType is applied in turn, so the last match decides
                // the wallet.
                for (int i = 0; i < AppData.providerTypesList.size(); i++) {
                    if (AppData.providerTypesList.get(i).getProvidertype().equals(providerType)) {
                        if (AppData.providerTypesList.get(i).getUsemainwallet().equals("true")) {
                            walletType = "main";
                            walletBalance = Double.parseDouble(appSession.getMainBalance());
                            balanceText.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                        } else {
                            walletType = "dmr";
                            walletBalance = Double.parseDouble(appSession.getDmrBalance());
                            balanceText.setText(ApiConfig.rupeeSymbolPrefix + appSession.getDmrBalance());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends the customer-info URL through PlanResponseRequest behind a progress dialog; the reply
     * comes to the two-argument onResult through rechargeListener.
     */
    private void fetchPlanInfo(String url) {
        try {
            if (AppSession.Companion.isNetworkAvailable(this)) {
                progressDialog = appSession.showProgressDialog(DthRechActivity.this, DialogType.PROGRESS, 0, false);
                HashMap<String, String> params = new HashMap<>();
                PlanResponseRequest.getInstance(context).sendRequest(rechargeListener, url, params);
            } else {
                appSession.showMessage(DthRechActivity.this, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same as fetchPlanInfo but sends through DthPlanRequest; used for the heavy-refresh button.
     */
    private void fetchHeavyData(String url) {
        try {
            if (AppSession.Companion.isNetworkAvailable(this)) {
                progressDialog = appSession.showProgressDialog(DthRechActivity.this, DialogType.PROGRESS, 0, false);
                HashMap<String, String> params = new HashMap<>();
                DthPlanRequest.getInstance(context).sendRequest(rechargeListener, url, params);
            } else {
                appSession.showMessage(DthRechActivity.this, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Parses the trimmed amount and checks it against minAmount and maxAmount, inclusive. With
     * limits 10 and 1000, "5" fails, "1000" passes and "1000.5" fails. Empty text or the literal
     * "null" also fails, but without moving focus.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() > 0 && !amountInput.getText().toString().trim().equals("null")) {
                if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
                    amountError.setText(amountErrorMessage);
                    amountError.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(amountInput);
                    return false;
                } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(Integer.toString(maxAmount))) {
                    amountError.setText(amountErrorMessage);
                    amountError.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(amountInput);
                    return false;
                } else {
                    amountError.setVisibility(View.GONE);
                    return true;
                }
            } else {
                amountError.setText(amountErrorMessage);
                amountError.setVisibility(View.VISIBLE);
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  validateAmount");
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }

    }


    /**
     * Checks the trimmed number's length against the inclusive bounds. Every branch, success
     * included, focuses the number input, so a passing check also brings the keyboard up.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() > 0 && !numberInput.getText().toString().trim().equals("null")) {
                if (numberInput.getText().toString().trim().length() < minNumberLength) {
                    numberError.setText(numberErrorMessage);
                    numberError.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(numberInput);
                    return false;
                } else if (numberInput.getText().toString().trim().length() > maxNumberLength) {
                    numberError.setText(numberErrorMessage);
                    numberError.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(numberInput);
                    return false;
                } else {
                    numberError.setVisibility(View.GONE);
                    focusAndShowKeyboard(numberInput);
                    return true;
                }

            } else {
                numberError.setText(numberErrorMessage);
                numberError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(numberInput);
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  validateNumber");
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }

    }

    /**
     * Fails only while operatorCode is empty, meaning no operator has been chosen or bound; it
     * then asks the user to pick one again.
     */
    boolean validateOperator() {
        try {
            if (operatorCode.equals("")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.select_op_again));
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  validateOP");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    /**
     * Checks only the textbox form of field 1, and only when the field is mandatory; a
     * non-mandatory field always passes, even when empty.
     */
    private boolean validateField1() {
        try {
            if (field1Mandatory) {
                if (inputField1.getText().toString().trim().length() < 1) {
                    errorField1.setText(field1ErrorMessage);
                    errorField1.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(inputField1);
                    return false;
                } else {
                    errorField1.setVisibility(View.GONE);
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VTO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    /**
     * Same rule as validateField1, applied to the field-2 textbox and its error view.
     */
    private boolean validateField2() {
        try {

            if (field2Mandatory) {
                if (inputField2.getText().toString().trim().length() < 1) {
                    errorField2.setText(field2ErrorMessage);
                    errorField2.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(inputField2);
                    return false;
                } else {
                    errorField2.setVisibility(View.GONE);
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDT");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    /**
     * Mandatory dropdown check on the displayed name. A failure shows an alert whose message is
     * the field's label, not an inline error.
     */
    private boolean validateField1Dropdown() {
        try {
            if (field1Mandatory) {
                if (dropFieldOne.getText().toString().trim().length() < 1) {
                    appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), field1Label);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    /**
     * Field-two twin of validateField1Dropdown, using field2Label as the alert text.
     */
    private boolean validateField2Dropdown() {
        try {
            if (field2Mandatory) {
                if (dropFieldTwo.getText().toString().trim().length() < 1) {
                    appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), field2Label);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDT");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }


    /**
     * One handler for every wired button, dispatching on view id; inner try blocks keep one
     * branch's failure from reaching the outer catch.
     */
    @Override
    public void onClick(View v) {
        try {
            // Hides the plan card and opens the operator picker for the DTH category, then clears
            // the shared plan list so old plans are not shown for the next operator.
            if (v.getId() == R.id.change_op) {
                findViewById(R.id.plan).setVisibility(View.GONE);
                Intent intent = new Intent(context, OperatorsSelectActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_DTH_HOME));
                intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthCategory);
                intent.putExtra(ApiConfig.field1Key, "1");
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                hidePlans();
            } else if (v.getId() == R.id.mdi_customerinfo) {
                // The info request goes out only for a valid number; the keyboard is hidden
                // afterwards in either case.
                if (validateNumber()) {
                    // Puts the token, typed number and operator code into the info URL template,
                    // matching placeholders as regular expressions, and encodes spaces as %20.
                    String url = ApiConfig.utilityHost + appSession.getDthInfoUrl().replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken())
                            .replaceAll(ApiConfig.mplanNumberKey, numberInput.getText().toString().trim()).replaceAll(ApiConfig.mplanOperatorKey, operatorCode)

                            .replaceAll(" ", "%20");

                    fetchPlanInfo(url);


                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (v.getId() == R.id.dth_heavey) {
                if (validateNumber()) {

                    // Same substitution as the info URL but on the heavy-refresh template, then
                    // sent through fetchHeavyData.
                    String url = ApiConfig.utilityHost + appSession.getDthHeavyRefreshUrl().replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken())
                            .replaceAll(ApiConfig.mplanNumberKey, numberInput.getText().toString().trim()).replaceAll(ApiConfig.mplanOperatorKey, operatorCode)
                            .replaceAll(" ", "%20");
                    fetchHeavyData(url);


                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (v.getId() == R.id.search) {
                try {
                    // The dialog opens only when dropdown contents are loaded; otherwise the tap
                    // does nothing.
                    if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {
                        showFieldOneDialog(context);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == R.id.search_two) {
                try {
                    if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
                        showFieldTwoDialog(context);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == R.id.recharge) {
                try {
                    // The checks short-circuit in this order, so only the first failing input
                    // shows its error; the amount is checked last.
                    if (validateOperator() && validateNumber() && validateField1Dropdown() && validateField1() && validateField2Dropdown() && validateField2() && validateAmount()) {
                        // Only the "Member" role goes through the payment-mode choices below;
                        // every other role gets the confirm dialog and pays from the wallet.
                        if (appSession.getUserRole().equals("Member")) {
                            // In "gateway" mode the whole amount goes through the gateway, and
                            // onPaymentResult then submits the recharge.
                            if (appSession.getPaymentMode().equals("gateway")) {
                                if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {
                                    startPayment(Double.valueOf(amountInput.getText().toString().trim()));
                                } else {
                                    Toast.makeText(context, R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                                }
                            } else if (appSession.getPaymentMode().equals("walletandgatewayseparate")) {
                                if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {
                                    startPayment(Double.valueOf(amountInput.getText().toString().trim()));
                                } else {
                                    Toast.makeText(context, R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                                }
                            } else if (appSession.getPaymentMode().equals("walletandgatewaycombine")) {
                                if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {
                                    // Combined mode charges only the shortfall. With a main
                                    // balance of 300 and an amount of 500, the gateway is asked
                                    // for 200; when the balance covers the amount, the confirm
                                    // dialog is shown instead.
                                    if (Double.parseDouble(appSession.getMainBalance()) < Double.parseDouble(amountInput.getText().toString().trim())) {
                                        Double amt = Double.parseDouble(amountInput.getText().toString().trim()) - Double.parseDouble(appSession.getMainBalance());
                                        startPayment(amt);
                                    } else {
                                        PopupDialog.with(context)
                                                // - Dialog Type
                                                .setType(DialogType.STANDARD)
                                                // - Dialog Title
                                                .setTitle(operatorName + "\n" + numberInput.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim())
                                                // - Dialog Description
                                                .setMessage(getString(R.string.disclaimer_recharge))
                                                // - Dialog Icon
                                                .setIcon(operatorIcon.getDrawable())
                                                // - Positive Button
                                                .setPositiveText(getResources().getString(R.string.recharges))
                                                // - Negative Button
                                                .setNegativeText(getResources().getString(R.string.negative))
                                                .setCancelable(false)
                                                // - Dialog Listener
                                                .show(new PopupDialogListener() {
                                                    @Override
                                                    public void onNegativeClicked(Dialog dialog) {
                                                        // - Negative Click
                                                        super.onNegativeClicked(dialog);

                                                        // Declining clears both inputs, so the user must
                                                        // enter them again.
                                                        numberInput.setText("");
                                                        amountInput.setText("");

                                                    }

                                                    @Override
                                                    public void onPositiveClicked(Dialog dialog) {
                                                        // - Positive Click
                                                        super.onPositiveClicked(dialog);
                                                        submitRecharge();
                                                    }
                                                });
                                    }
                                } else {
                                    Toast.makeText(context, R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Any other payment mode skips the gateway and asks for
                                // confirmation before submitting.
                                PopupDialog.with(context)
                                        // - Dialog Type
                                        .setType(DialogType.STANDARD)
                                        // - Dialog Title
                                        .setTitle(operatorName + "\n" + numberInput.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim())
                                        // - Dialog Description
                                        .setMessage(getString(R.string.rech_note))
                                        // - Dialog Icon
                                        .setIcon(operatorIcon.getDrawable())
                                        // - Positive Button
                                        .setPositiveText(getResources().getString(R.string.recharges))
                                        // - Negative Button
                                        .setNegativeText(getResources().getString(R.string.negative))
                                        .setCancelable(false)
                                        // - Dialog Listener
                                        .show(new PopupDialogListener() {
                                            @Override
                                            public void onNegativeClicked(Dialog dialog) {
                                                // - Negative Click
                                                super.onNegativeClicked(dialog);

                                                numberInput.setText("");
                                                amountInput.setText("");

                                            }

                                            @Override
                                            public void onPositiveClicked(Dialog dialog) {
                                                // - Positive Click
                                                super.onPositiveClicked(dialog);
                                                submitRecharge();
                                            }
                                        });
                            }

                        } else {
                            PopupDialog.with(context)
                                    // - Dialog Type
                                    .setType(DialogType.STANDARD)
                                    // - Dialog Title
                                    .setTitle(operatorName + "\n" + numberInput.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim())
                                    // - Dialog Description
                                    .setMessage(getString(R.string.rech_note))
                                    // - Dialog Icon
                                    .setIcon(operatorIcon.getDrawable())
                                    // - Positive Button
                                    .setPositiveText(getResources().getString(R.string.recharges))
                                    // - Negative Button
                                    .setNegativeText(getResources().getString(R.string.negative))
                                    .setCancelable(false)
                                    // - Dialog Listener
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dialog) {
                                            // - Negative Click
                                            super.onNegativeClicked(dialog);

                                            numberInput.setText("");
                                            amountInput.setText("");

                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dialog) {
                                            // - Positive Click
                                            super.onPositiveClicked(dialog);
                                            submitRecharge();
                                        }
                                    });
                        }


                    }
                    // Hides the keyboard after every recharge tap, whether or not validation
                    // passed.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + "  rechclk()");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  onClk");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets up the screen and its listener hooks, then binds any operator passed in the intent. The
     * operator row, amount row and recharge button start hidden, and bindOperator reveals them
     * when an operator is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays down when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);
        AppSession windowSession = new AppSession(this);
        windowSession.setupWindow(DthRechActivity.this.getWindow(), DthRechActivity.this.getWindow().getDecorView());
        context = DthRechActivity.this;
        rechargeListener = this;
        operatorListener = this;
        pinListener = this;
        // Static hooks point other screens and requests at this instance; a later screen that sets
        // them replaces this one.
        ApiConfig.secureHelper = this;
        planListener = this;
        ApiConfig.planSecondaryListener = this;
        fetchListener = this;
        ApiConfig.tertiaryListener = this;
        paymentListener = this;
        PaymentExtras.callback = this;
        appSession = new AppSession(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.TITLE_DTH_HOME));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        marqueeText = findViewById(R.id.marqueetext);
        // The banner is shown only for text longer than one character, and is rendered from HTML.
        if (appSession.getMarqueeText().length() > 1) {
            marqueeText.setVisibility(View.VISIBLE);
            marqueeText.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else {
            marqueeText.setVisibility(View.GONE);
        }
        balanceText = findViewById(R.id.balance);
        // Runs before the intent is read, so the first balance uses the default "DTH" provider
        // type; bindOperator refreshes it again after an operator is bound.
        refreshBalance();
        operatorIcon = findViewById(R.id.icon);
        operatorNameText = findViewById(R.id.input_op);

        findViewById(R.id.plan).setVisibility(View.GONE);
        planCustomerText = findViewById(R.id.dth_plancustname);
        planStatusText = findViewById(R.id.dth_planstatus);
        planNameText = findViewById(R.id.dth_planname);
        planBalanceText = findViewById(R.id.dth_planbal);
        planMonthText = findViewById(R.id.dth_planmonth);

        numberInput = findViewById(R.id.input_number);
        numberError = findViewById(R.id.errorNumber);
        numberInput.addTextChangedListener(new FieldTextWatcher(numberInput));
        amountInput = findViewById(R.id.input_amount);
        amountError = findViewById(R.id.errorinputAmount);
        amountInput.addTextChangedListener(new FieldTextWatcher(amountInput));

        //initialize the ViewPager
        viewPager = findViewById(R.id.viewpagerrecharge);
        //initialize Tab Layout
        tabLayout = findViewById(R.id.tabs);
        rechargeButton = findViewById(R.id.recharge);

        findViewById(R.id.op_layout).setVisibility(View.GONE);
        findViewById(R.id.recharge).setVisibility(View.GONE);
        findViewById(R.id.Amt).setVisibility(View.GONE);
        findViewById(R.id.change_op).setOnClickListener(this);
        findViewById(R.id.dth_heavey).setOnClickListener(this);

        try {
            // The picker's plan type, the operator code, icon and name come from the extras. An
            // absent code extra leaves operatorCode null, so isEmpty throws and the catch logs it
            // with nothing bound.
            android.os.Bundle b = getIntent().getExtras();
            if (b != null) {
                providerType = (String) b.get(ApiConfig.planTypeKey);
                operatorCode = (String) b.get(ApiConfig.opCodeKey);
                operatorIconUrl = (String) b.get(ApiConfig.opIconKey);
                operatorName = (String) b.get(ApiConfig.opNameKey);
                if (!operatorCode.isEmpty()) {
                    selectDthOperator(operatorCode);
                }

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Recharge reply handler. The status picks the dialog style: SUCCESS and PENDING show as
     * success, FAILED and REFUND as failure, and anything else as an alert, always titled with the
     * status and showing the remark.
     */
    @Override
    public void onResult(String result, String message, RechargeBean response) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("RECHARGE") && response != null) {

                if (response.getStatus().equals("SUCCESS")) {
                    PopupDialog.with(this)
                            .setType(DialogType.SUCCESS)
                            .setTitle(response.getStatus())
                            .setMessage(response.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else if (response.getStatus().equals("PENDING")) {
                    PopupDialog.with(this)
                            .setType(DialogType.SUCCESS)
                            .setTitle(response.getStatus())
                            .setMessage(response.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else if (response.getStatus().equals("FAILED") || response.getStatus().equals("REFUND")) {
                    PopupDialog.with(this)
                            .setType(DialogType.FAILED)
                            .setTitle(response.getStatus())
                            .setMessage(response.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else {
                    PopupDialog.with(this)
                            .setType(DialogType.ALERT)
                            .setTitle(response.getStatus())
                            .setMessage(response.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                }
                // Only a "RECHARGE" reply clears the inputs and binds the operator again, which
                // also refreshes the balance; error replies keep what the user typed.
                numberInput.setText("");
                amountInput.setText("");
                bindOperator(operatorCode);
            } else if (result.equals("ERROR")) {
                PopupDialog.with(this)
                        .setType(DialogType.ALERT)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else {
                PopupDialog.with(this)
                        .setType(DialogType.ALERT)
                        .setTitle(result)
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  oR");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * PIN-flow callback: whatever the status or message, it binds the current operator again to
     * refresh the balance and layout.
     */
    @Override
    public void onTransactionComplete(AppSession session, String status, String message, Map map) {
        try {
            bindOperator(operatorCode);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * One watcher class shared by the number, amount and both field inputs; it tells them apart by
     * the id of the view it was built with.
     */
    private class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (this.view.getId() == R.id.input_number) {
                try {

                    // Emptying the number hides its error; no full validation runs while typing.
                    if (numberInput.getText().toString().trim().isEmpty()) {
                        numberError.setVisibility(View.GONE);
                    } else if (numberInput.getText().toString().toLowerCase(Locale.getDefault()).length() == maxNumberLength) {
                        if (numberComplete) {
                            numberComplete = false;
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (this.view.getId() == R.id.input_field1) {
                try {

                    // An empty field hides its error, and any other text runs the full field check
                    // on each keystroke.
                    if (inputField1.getText().toString().trim().isEmpty()) {
                        errorField1.setVisibility(View.GONE);
                    } else {
                        validateField1();
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (this.view.getId() == R.id.input_field2) {
                try {
                    if (inputField2.getText().toString().trim().isEmpty()) {
                        errorField2.setVisibility(View.GONE);
                    } else {
                        validateField2();
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (this.view.getId() == R.id.input_amount) {
                // An empty amount hides the error and resets the button to its plain label.
                if (amountInput.getText().toString().trim().isEmpty()) {
                    amountError.setVisibility(View.GONE);
                    rechargeButton.setText(getString(R.string.rech_pay));
                } else {
                    validateAmount();
                    // A lone "0" is wiped; the setText call triggers this watcher again with empty
                    // text, which resets the label. Any other value is validated and shown on the
                    // button, for example "250" gives the pay label, the rupee prefix and 250.
                    if (amountInput.getText().toString().trim().equals("0")) {
                        amountInput.setText("");
                    } else {
                        rechargeButton.setText(getString(R.string.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
