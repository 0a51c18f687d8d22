/*
 * Runs the prepaid mobile recharge screen: the user types or picks a number, an operator lookup
 * fills in the operator and circle, the operator's AppData settings shape the form, and a
 * validated recharge goes out directly, through a PIN screen, or after a gateway payment. Typing
 * ten characters calls sendOperatorRequest, whose OPCODE reply reaches onResult and then
 * selectOperator, loadOperatorDetails and loadPlans. Plan replies fill the shared
 * PlanLists.rechargeList, which is shown as tabs, and picking a plan fills the amount. State such
 * as operatorcode, refval and the field mode flags lives in public fields that submitRecharge
 * reads.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.checkplan.BillPlanProvider;
import com.fenmemex.checkplan.PlanListFragment;
import com.fenmemex.checkplan.RechargePlanProvider;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FieldOneContent;
import com.fenmemex.model.FieldTwoContent;
import com.fenmemex.model.GetOperatorBean;
import com.fenmemex.model.ProviderTypes;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.payment.PaymentExtras;
import com.fenmemex.payment.PaymentManager;
import com.fenmemex.plan.adapters.PlanPagerAdapter;
import com.fenmemex.plan.planlistener.PlanListener;
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.OpcodeRequest;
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

import org.json.JSONObject;

/**
 * Implements several listener interfaces so that one instance receives operator lookup, plan, PIN,
 * payment and request callbacks. onCreate stores this instance in its own callback fields and in
 * static hooks on ApiConfig and PaymentExtras.
 */
@SuppressLint({"SetTextI18n"})
public class MobileRechActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, PinTransactionHandler, ResponseListener, ActionListener2, PlanListener, PaymentCallback {

    private static final String TAG = MobileRechActivity.class.getSimpleName();
    // Holds the latest progress dialog. Each request method replaces it and onResult dismisses it,
    // so only the most recent one is closed there.
    public PopupDialog dialog;
    // Provider type key that refreshBalance matches against the provider types list and that
    // startRechargeTransaction uses to ask whether a PIN is needed. It equals the literal type
    // that selectOperator requires.
    public String operatorType = "Prepaid";

    public TextView marqueetext;
    public TextView balance;
    public Context context;
    public AlertDialog.Builder builder;
    // Gateway selector for startPayment. It is reset to empty there and set only when the QR
    // provider check passes; if it is still empty, the payment stops with a toast.
    public String state = "Wallet";
    public EditText prepaidNumber;
    public EditText amount;
    public EditText inputfield1;
    public EditText inputfield2;
    public LinearLayout show_drop_field_one;
    public LinearLayout show_drop_field_two;
    public LinearLayout field1;
    public LinearLayout field2;
    public Button btnrecharge;
    public EditText ed_search, ddinputfield1, ddinputfield2;
    public ListView lv_bank;
    public ArrayAdapter adapter;
    public AppSession appSession;
    public ResponseListener resultCallback;
    public OperatorListener operatorCallback;
    public PlanListener planCallback;
    public PaymentCallback paymentCallback;
    public PlanPagerAdapter planPagerAdapter;
    public TextView tv_ifsc_select, textErrorprepaid, textInputAmount;
    public TextView errorinputfield1, errorinputfield2;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ArrayList planTypes;

    // Stored value of the chosen dropdown entry, set by the list click handler. submitRecharge
    // sends this value rather than the visible name.
    public String fieldOneValue;
    public String fieldTwoValue;

    // Names of the fieldOneContents entries whose id equals operatorcode. populateFieldOneNames
    // builds it as a new list each time, so adapters built earlier still point at the older list.
    public ArrayList<String> fieldOneList;


    public ArrayList<String> fieldTwoList;
    public ImageView img_ID_Proof;
    public TextView tv_operator, tv_operator_circle;
    // Details of the selected operator, copied from its AppData.operatorList entry by
    // selectOperator. An empty operatorcode makes validateOperator refuse a recharge.
    public String operatorname = "";
    public String operatorcode = "";
    public String operatoricon = "";
    public String circlename = "";
    // Circle name from the lookup or the operator screen, passed to fetchBillDetails. It may hold
    // the literal text null when no circle came back.
    public String refval = "";
    public String lastval = "";
    public String opid = "";
    // Gate for the automatic operator lookup. It is cleared when a request is sent and set again
    // on an OPCODE reply, so at most one lookup is pending at a time.
    public boolean onresultnotnull = true;
    // The text true in roffer or simpleplan decides which plan request loadPlans sends; roffer
    // wins when both are true.
    public String roffer = "", simpleplan = "";
    // Inclusive length limits for the number field. loadOperatorDetails replaces them with the
    // operator's limits, and validateNumber compares the trimmed text length against them.
    public int prepaidmin = 1;
    public int prepaidmax = 9;
    // Inclusive amount limits. loadOperatorDetails replaces them per operator, and validateAmount
    // compares them as doubles.
    public int amountmin = 1;
    public int amountmax = 100000;
    public boolean gplan = false;
    // Field mode flags: fieldNShown says the extra field is in use, and the _dd and _et flags say
    // whether it is a dropdown or a text box. submitRecharge picks the value source from these
    // flags.
    public boolean field1Shown = false;
    public boolean show_field1_dd = false;
    public boolean show_field1_et = false;
    public boolean field2Shown = false;
    public boolean show_field2_dd = false;
    public boolean show_field2_et = false;
    public boolean field1Ismandatory = false;
    public boolean field2Ismandatory = false;
    public String field1Label = "";
    public String field2Label = "";

    // Error texts shown by the validators. Each starts as the bare prefix, and loadOperatorDetails
    // appends the operator's label, so a label Mobile gives invalid Mobile.
    public String perr = "invalid ", field1err = "invalid ", field2err = "invalid ", amterr = "invalid ";
    public PinTransactionHandler pinHandlerCallback = null;
    public ActionListener2 tertiarycallback = null;
    // Balance of the wallet chosen by refreshBalance, parsed as a double. In combined payment mode
    // only the part of the amount above this balance is charged through the gateway.
    public double balancelock = 0.0;
    // Amount for the gateway as text with two decimals, set by startPayment.
    public String gatewayAmount = "0.0";
    // Wallet for this recharge, main or dmr. refreshBalance chooses it and startPayment passes it
    // to the payment screen.
    public String walletType = "main";

    // Builds one PlanListFragment per entry of planTypes, in order, and gives each its index and
    // category through an arguments bundle. The pager adapter pairs these fragments with
    // planTypes, which supplies the tab titles.
    private List createPlanFragments() {
        List fragments = new ArrayList();
        try {
            for (int i = 0; i < planTypes.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putString("type", (String) planTypes.get(i));
                // Fragment.instantiate creates the fragment from its class name and attaches the
                // bundle as its arguments.
                Fragment fragment = Fragment.instantiate(context, PlanListFragment.class.getName(), bundle);
                fragments.add(fragment);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);

            Log.e("Exception", " == " + ex);
        }
        return fragments;
    }


    // Called when a PIN-confirmed transaction completes. It only reloads the operator form, which
    // also refreshes the shown balance through refreshBalance; the transaction id and extras are
    // not read.
    @Override
    public void onTransactionComplete(AppSession appSession, String transactionId, String paymentType, Map extrasMap) {
        try {
            loadOperatorDetails(operatorcode);

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    // Runs when the gateway payment reports back and sends the recharge through submitRecharge.
    // submitRecharge reads the amount field, so the recharge goes out for the full typed amount,
    // not only the part paid through the gateway. The result arguments are not inspected.
    @Override
    public void onPaymentResult(String transactionId, String paymentType, String orderId, com.google.gson.JsonElement extrasJson) {
        try {

            submitRecharge();

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent contactIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, contactIntent);
            // 91 is the request code onClick uses when it opens the contact picker, so only that
            // reply is handled here.
            if (requestCode == 91 && resultCode == Activity.RESULT_OK) {
                Uri uri = contactIntent.getData();
                // The text null stands for no number found. It stays so when the cursor has no
                // rows, and then nothing is written to the field.
                String pickedNumber = "null";
                Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // data1 is the column of the phone data row that holds the number.
                    pickedNumber = cursor.getString(cursor.getColumnIndex("data1"));
                }
                cursor.close();
                if (!pickedNumber.equals("null")) {
                    // Spaces and dashes are removed before the prefix tests, so a number shown
                    // with grouping keeps only its digits and any leading plus.
                    String number = pickedNumber.replace(" ", "").replace("-", "");

                    // Numbers of eight characters or fewer are refused with a toast. The guard
                    // also keeps the substring calls below in range.
                    if (number.length() > 8) {
                        String firstChar = number.substring(0, 1);
                        String firstThree = number.substring(0, 3);
                        String firstFour = number.substring(0, 4);

                        // strip a leading trunk zero or country prefix from the picked number
                        if (firstChar.equals("0")) {
                            // setText fires the number field's InputWatcher, so a picked number of
                            // exactly ten characters starts the operator lookup at once.
                            this.prepaidNumber.setText(number.substring(1));
                        } else if (firstFour.equals("+910")) {
                            // The four-character +910 test must run before +91, because a +910
                            // number also starts with +91 and would otherwise keep its zero. For
                            // example, +9101234567890 becomes 1234567890, +911234567890 also
                            // becomes 1234567890, and 01234567890 loses only its first 0.
                            this.prepaidNumber.setText(number.substring(4));
                        } else if (firstThree.equals("+91")) {
                            this.prepaidNumber.setText(number.substring(3));
                        } else {
                            this.prepaidNumber.setText(number);
                        }
                    } else {
                        Toast.makeText(this.context, getString(R.string.err_msg_number_contact) + number, Toast.LENGTH_LONG).show();
                    }
                }
                // When the field holds more than seven characters, the cursor moves to the end.
                // This also happens when the pick was refused and the old text remains.
                if (this.prepaidNumber.length() > 7) {
                    this.prepaidNumber.setSelection(this.prepaidNumber.length());
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG + " == " + ex.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Dispatches on view id for the contact button, change operator, the two dropdown search
    // buttons and the recharge button. The search and recharge buttons get this listener only in
    // loadOperatorDetails, so they do nothing before an operator is loaded.
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.phbook) {
                // Opens the contacts picker limited to phone entries; the reply comes back to
                // onActivityResult with request code 91.
                startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 91, null);
            } else if (view.getId() == R.id.change_op) {
                // Changing operator hides the circle and the change link, opens the operator list,
                // and clears the plan tabs and the shared plan list. The chosen operator returns
                // through onOperatorSelected.
                findViewById(R.id.input_op_circle).setVisibility(View.GONE);
                findViewById(R.id.change_op).setVisibility(View.GONE);
                Intent intent = new Intent(context, OperatorsSelectActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_MOBILE_HOME));
                intent.putExtra(ApiConfig.planTypeKey, ApiConfig.prepaidCategory);
                intent.putExtra(ApiConfig.field1Key, "");
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                hidePlanTabs();

            } else if (view.getId() == R.id.search) {
                try {
                    // The dialog opens only when any dropdown content exists at all; entries for
                    // other operators are filtered out inside the dialog.
                    if (AppData.fieldOneContents != null && !AppData.fieldOneContents.isEmpty()) {
                        showOperatorDialog(context);
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }

            } else if (view.getId() == R.id.search_two) {
                try {
                    if (AppData.fieldTwoContents != null && !AppData.fieldTwoContents.isEmpty()) {
                        showFieldTwoDialog(context);
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }

            } else if (view.getId() == R.id.recharge) {

                try {
                    // The checks run left to right and stop at the first failure, so only that
                    // field reports. For example, a valid number with an empty mandatory dropdown
                    // shows only the dropdown alert and leaves the amount unchecked.
                    if (validateOperator() && validateNumber() && validateDropdown1() && validateField1() && validateDropdown2() && validateField2() && validateAmount()) {
                        // Only the Member role goes through the payment modes. Any other role
                        // always gets the confirm dialog and then submitRecharge, with no gateway
                        // step.
                        if (appSession.getUserRole().equals("Member")) {

                            // In gateway mode and separate mode the whole amount goes through the
                            // gateway, and the recharge is sent later from onPaymentResult.
                            if (appSession.getPaymentMode().equals("gateway")) {
                                if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {

                                    startPayment(Double.valueOf(Double.parseDouble(amount.getText().toString().trim())));
                                } else {
                                    Toast.makeText(context, R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                                }
                            } else if (appSession.getPaymentMode().equals("walletandgatewayseparate")) {
                                if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {
                                    startPayment(Double.valueOf(Double.parseDouble(amount.getText().toString().trim())));
                                } else {
                                    Toast.makeText(context, R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                                }
                            } else if (appSession.getPaymentMode().equals("walletandgatewaycombine")) {
                                if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {
                                    // Combined mode charges only the shortfall: with a wallet
                                    // balance of 40.0 and an amount of 100, startPayment receives
                                    // 60.0. When the balance covers the amount, the confirm dialog
                                    // appears instead.
                                    if (balancelock < Double.parseDouble(amount.getText().toString().trim())) {
                                        startPayment(Double.parseDouble(amount.getText().toString().trim()) - balancelock);
                                    } else {
                                        PopupDialog.with(context).setType(DialogType.STANDARD).setTitle(operatorname + "\n" + prepaidNumber.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amount.getText().toString().trim()).setMessage(getString(R.string.rech_note)).setIcon(img_ID_Proof.getDrawable()).setPositiveText(getResources().getString(R.string.recharges)).setNegativeText(getResources().getString(R.string.negative)).setCancelable(false).show(new PopupDialogListener() {
                                            @Override
                                            public void onNegativeClicked(Dialog dialog) {
                                                // Declining clears the number and the amount, so the
                                                // user has to enter both again.
                                                super.onNegativeClicked(dialog);
                                                prepaidNumber.setText("");
                                                amount.setText("");
                                            }

                                            @Override
                                            public void onPositiveClicked(Dialog dialog) {
                                                super.onPositiveClicked(dialog);
                                                submitRecharge();
                                            }
                                        });

                                    }
                                } else {
                                    Toast.makeText(context, R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // Any other payment mode for a Member uses the confirm dialog and
                                // sends the recharge directly.
                                PopupDialog.with(context).setType(DialogType.STANDARD).setTitle(operatorname + "\n" + prepaidNumber.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amount.getText().toString().trim()).setMessage(getString(R.string.rech_note)).setIcon(img_ID_Proof.getDrawable()).setPositiveText(getResources().getString(R.string.recharges)).setNegativeText(getResources().getString(R.string.negative)).setCancelable(false).show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                        prepaidNumber.setText("");
                                        amount.setText("");
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);
                                        submitRecharge();
                                    }
                                });
                            }
                        } else {
                            PopupDialog.with(context).setType(DialogType.STANDARD).setTitle(operatorname + "\n" + prepaidNumber.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amount.getText().toString().trim()).setMessage(getString(R.string.rech_note)).setIcon(img_ID_Proof.getDrawable()).setPositiveText(getResources().getString(R.string.recharges)).setNegativeText(getResources().getString(R.string.negative)).setCancelable(false).show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                    prepaidNumber.setText("");
                                    amount.setText("");
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    submitRecharge();
                                }
                            });
                        }

                    }
                    // The keyboard is hidden after every recharge click, whether or not validation
                    // passed. This overrides the visible mode that a failing validator set through
                    // focusView.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(amount.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG + "  rechclk()");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  onClk");
            FirebaseCrashlytics.getInstance().recordException(ex);

        }


    }

    // Sets up the window and views, and stores this instance as the handler in its callback fields
    // and in static hooks that other screens use to call back here. The operator block and the
    // recharge button are wired later, in loadOperatorDetails.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaidrech);

        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        appSession = new AppSession(context);
        resultCallback = this;
        operatorCallback = this;
        pinHandlerCallback = this;
        // These static hooks keep pointing at this activity once set, so callbacks from the PIN,
        // plan and payment screens reach this instance. A newer instance of the screen replaces
        // it.
        ApiConfig.secureHelper = this;
        planCallback = this;
        ApiConfig.planListener = this;
        tertiarycallback = this;
        ApiConfig.tertiaryListener = this;
        paymentCallback = this;
        PaymentExtras.callback = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.TITLE_MOBILE_HOME));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        marqueetext = findViewById(R.id.marqueetext);
        // The marquee shows only when its text is longer than one character. The text is parsed as
        // HTML, and setSelected(true) is what lets a single-line TextView scroll as a marquee.
        if (appSession.getMarqueeText().length() > 1) {
            marqueetext.setVisibility(View.VISIBLE);
            marqueetext.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
            marqueetext.setSingleLine(true);
            marqueetext.setSelected(true);
        } else {
            marqueetext.setVisibility(View.GONE);
        }
        balance = findViewById(R.id.balance);

        // The balance is shown before any operator is chosen. operatorType is already Prepaid
        // here, so the provider type lookup applies.
        refreshBalance();
        img_ID_Proof = findViewById(R.id.icon);
        tv_operator = findViewById(R.id.input_op);
        tv_operator_circle = findViewById(R.id.input_op_circle);
        // The operator block stays hidden until loadOperatorDetails shows it.
        findViewById(R.id.op_layout).setVisibility(View.GONE);
        prepaidNumber = findViewById(R.id.input_prepaidnumber);
        textErrorprepaid = findViewById(R.id.errorprepaidNumber);
        // One InputWatcher class serves every field and tells them apart by view id.
        prepaidNumber.addTextChangedListener(new InputWatcher(prepaidNumber));
        amount = findViewById(R.id.input_amount);
        textInputAmount = findViewById(R.id.errorinputAmount);
        amount.addTextChangedListener(new InputWatcher(amount));
        viewPager = findViewById(R.id.viewpagerrecharge);
        tabLayout = findViewById(R.id.tabs);
        btnrecharge = findViewById(R.id.recharge);
        findViewById(R.id.phbook).setOnClickListener(this);
        findViewById(R.id.change_op).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Replaces the shared PlanLists.rechargeList with an empty list and hides the pager and tabs,
    // so plans from an earlier operator are neither visible nor reachable.
    private void hidePlanTabs() {
        try {
            PlanLists.rechargeList = new ArrayList<>();
            findViewById(R.id.viewpagerrecharge).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    // Rebuilds fieldTwoList from AppData.fieldTwoContents, keeping the names whose id equals the
    // current operatorcode, in source order. j always equals the list size, so add(j, ...)
    // appends. With no content the list is empty.
    private void populateFieldTwoNames() {
        fieldTwoList = new ArrayList<String>();
        if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
            int j = 0;

            for (int i = 0; i < AppData.fieldTwoContents.size(); i++) {
                if (AppData.fieldTwoContents.get(i).getId().equals(operatorcode)) {
                    fieldTwoList.add(j, AppData.fieldTwoContents.get(i).getName());
                    j++;
                }
            }

        }
    }

    // Applies the same filter as populateFieldTwoNames to fieldOneContents. It must run after
    // operatorcode is set, or it keeps the names of the previous operator.
    private void populateFieldOneNames() {

        fieldOneList = new ArrayList<String>();
        if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {
            int j = 0;
            for (int i = 0; i < AppData.fieldOneContents.size(); i++) {
                if (AppData.fieldOneContents.get(i).getId().equals(operatorcode)) {
                    fieldOneList.add(j, AppData.fieldOneContents.get(i).getName());
                    j++;
                }
            }

        }
    }

    // Applies the settings of the enabled operatorList entry whose provider code equals the
    // argument: the number's hint, length and input type, the amount limits, how the two extra
    // fields show, and the error texts. It reads operatorname and operatoricon from fields, so
    // selectOperator sets those first. When no entry matches, the flags and limits keep their
    // earlier values.
    private void loadOperatorDetails(String operatorcode) {
        try {
            refreshBalance();

            // Picasso loads the operator icon into the image view, and the confirm dialog later
            // reuses its drawable as the icon.
            Picasso.get().load(operatoricon).into(img_ID_Proof);
            tv_operator.setText(operatorname);

            findViewById(R.id.op_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.Amt).setVisibility(View.VISIBLE);
            findViewById(R.id.recharge).setVisibility(View.VISIBLE);
            // The recharge button gets its click listener here, so nothing can be sent before an
            // operator has been loaded.
            findViewById(R.id.recharge).setOnClickListener(this);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {

                show_drop_field_one = findViewById(R.id.show_drop_field_one);
                ddinputfield1 = findViewById(R.id.drop_field_one);
                findViewById(R.id.search).setOnClickListener(this);

                field1 = findViewById(R.id.field1);
                inputfield1 = findViewById(R.id.input_field1);
                errorinputfield1 = findViewById(R.id.errorinputfield1);

                show_drop_field_two = findViewById(R.id.show_drop_field_two);
                ddinputfield2 = findViewById(R.id.drop_field_two);
                findViewById(R.id.search_two).setOnClickListener(this);

                field2 = findViewById(R.id.field2);
                inputfield2 = findViewById(R.id.input_field2);
                errorinputfield2 = findViewById(R.id.errorinputfield2);

                if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                    for (int i = 0; i < AppData.operatorList.size(); i++) {
                        // The comparison uses the parameter, which shadows the operatorcode field;
                        // selectOperator passes the same value.
                        if (AppData.operatorList.get(i).getProvidercode().equals(operatorcode) && AppData.operatorList.get(i).getIsenabled().equals("true")) {
                            prepaidNumber.setHint(AppData.operatorList.get(i).getMnlabel());
                            prepaidmin = AppData.operatorList.get(i).getMnlengthmin();
                            prepaidmax = AppData.operatorList.get(i).getMnlengthmax();

                            // Any datatype other than ALPHANUMERIC or NUMERIC leaves the number
                            // field's input type as it was.
                            if (AppData.operatorList.get(i).getMndatatype().equals("ALPHANUMERIC")) {
                                prepaidNumber.setInputType(InputType.TYPE_CLASS_TEXT);

                            } else if (AppData.operatorList.get(i).getMndatatype().equals("NUMERIC")) {
                                prepaidNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

                            }

                            amount.setHint(AppData.operatorList.get(i).getAmtlabel());
                            amountmin = AppData.operatorList.get(i).getMinamt();
                            amountmax = AppData.operatorList.get(i).getMaxamt();

                            // A text box field takes typed input with its own datatype. Any
                            // datatype other than NUMERIC gives plain text.
                            if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("textbox")) {
                                field1Shown = true;
                                show_field1_et = true;
                                field1.setVisibility(View.VISIBLE);
                                inputfield1.setHint(AppData.operatorList.get(i).getField1label());
                                if (AppData.operatorList.get(i).getField1datatype().equals("ALPHANUMERIC")) {
                                    inputfield1.setInputType(InputType.TYPE_CLASS_TEXT);

                                } else if (AppData.operatorList.get(i).getField1datatype().equals("NUMERIC")) {
                                    inputfield1.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else {
                                    inputfield1.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                                field1Ismandatory = AppData.operatorList.get(i).isField1ismandatory();
                            } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("dropdown")) {
                                field1Shown = true;
                                show_field1_dd = true;
                                show_drop_field_one.setVisibility(View.VISIBLE);
                                field1Label = AppData.operatorList.get(i).getField1label();
                                ddinputfield1.setHint(field1Label);
                                populateFieldOneNames();
                                field1Ismandatory = AppData.operatorList.get(i).isField1ismandatory();
                            } else {
                                field1Shown = false;
                                field1Ismandatory = false;
                                show_field1_et = false;
                                field1.setVisibility(View.GONE);
                                show_field1_dd = false;
                                show_drop_field_one.setVisibility(View.GONE);

                            }

                            if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("textbox")) {

                                field2Shown = true;
                                show_field2_et = true;
                                field2.setVisibility(View.VISIBLE);
                                inputfield2.setHint(AppData.operatorList.get(i).getField2label());

                                if (AppData.operatorList.get(i).getField2datatype().equals("ALPHANUMERIC")) {
                                    inputfield2.setInputType(InputType.TYPE_CLASS_TEXT);

                                } else if (AppData.operatorList.get(i).getField2datatype().equals("NUMERIC")) {
                                    inputfield2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else {
                                    inputfield2.setInputType(InputType.TYPE_CLASS_TEXT);
                                }

                                field2Ismandatory = AppData.operatorList.get(i).isField2ismandatory();
                            } else if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("dropdown")) {

                                field2Shown = true;
                                show_field2_dd = true;
                                show_drop_field_two.setVisibility(View.VISIBLE);
                                field2Label = AppData.operatorList.get(i).getField2label();
                                ddinputfield2.setHint(field2Label);
                                populateFieldTwoNames();
                                field2Ismandatory = AppData.operatorList.get(i).isField2ismandatory();
                            } else {
                                field2Shown = false;
                                field2Ismandatory = false;
                                show_field2_dd = false;
                                show_drop_field_two.setVisibility(View.GONE);
                                show_field2_et = false;
                                field2.setVisibility(View.GONE);
                            }
                            gplan = AppData.operatorList.get(i).isEnablefetchbill();
                            perr = "invalid " + AppData.operatorList.get(i).getMnlabel();
                            field1err = "invalid " + AppData.operatorList.get(i).getField1label();
                            field2err = "invalid " + AppData.operatorList.get(i).getField2label();
                            amterr = "invalid " + AppData.operatorList.get(i).getAmtlabel();


                            // These watchers validate the two extra text fields as the user types.
                            inputfield1.addTextChangedListener(new InputWatcher(inputfield1));
                            inputfield2.addTextChangedListener(new InputWatcher(inputfield2));
                        }
                    }
                }


            } catch (Exception ex) {
                Log.e("Exception", " == " + ex);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }


        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    // Sends one recharge with the number, amount, operator code and the two extra values that
    // submitRecharge chose. It needs network, and then either hands off to TransactionPinActivity
    // or posts to rechargeUrl itself. The amount parameter shadows the amount field, which is why
    // the field is reached through this.amount.
    private void startRechargeTransaction(String number, String amount, String opcode, String field1text, String field2text) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {
                // When a PIN is required for this provider type and enabled for the user, the
                // request is handed to TransactionPinActivity and this screen clears its inputs
                // straight away. Otherwise the request is sent from here and answered in
                // onResult.
                if (AppSession.getPinRequired(operatorType).equals("true") && appSession.isPinEnabled()) {

                    // Summary text for the PIN screen; the amount carries the configured currency
                    // prefix.
                    String message = "Operator : " + operatorname + "\nMobile Number : " + number + "\nAmount " + ApiConfig.rupeeSymbolPrefix + amount;
                    Intent intent = new Intent(context, TransactionPinActivity.class);
                    intent.putExtra(ApiConfig.typeKey, ApiConfig.prepaidCategory);
                    intent.putExtra(ApiConfig.mnKey, number);
                    intent.putExtra(ApiConfig.operatorKey, opcode);
                    intent.putExtra(ApiConfig.amountKey, amount);
                    intent.putExtra(ApiConfig.customerMnKey, "");
                    intent.putExtra(ApiConfig.field1Key, field1text);
                    intent.putExtra(ApiConfig.field2Key, field2text);
                    // This screen has only two extra fields, so fields three to ten go as 0 and
                    // the customer number as an empty string.
                    intent.putExtra(ApiConfig.field3Key, "0");
                    intent.putExtra(ApiConfig.field4Key, "0");
                    intent.putExtra(ApiConfig.field5Key, "0");
                    intent.putExtra(ApiConfig.field6Key, "0");
                    intent.putExtra(ApiConfig.field7Key, "0");
                    intent.putExtra(ApiConfig.field8Key, "0");
                    intent.putExtra(ApiConfig.field9Key, "0");
                    intent.putExtra(ApiConfig.field10Key, "0");
                    intent.putExtra(ApiConfig.opIconKey, operatoricon);
                    intent.putExtra(ApiConfig.textKey, message);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    // The inputs are cleared as soon as the PIN screen opens. The outcome returns
                    // through onTransactionComplete, the PinTransactionHandler method of the
                    // instance registered as ApiConfig.secureHelper, which reloads the form.
                    prepaidNumber.setText("");

                    this.amount.setText("");
                } else {
                    // This progress dialog is dismissed in onResult.
                    dialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    // The request parameters carry the API token, number, operator code, amount,
                    // both extra values and the response format key.
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    params.put(ApiConfig.mnKey, number);
                    params.put(ApiConfig.operatorKey, opcode);
                    params.put(ApiConfig.amountKey, amount);
                    params.put(ApiConfig.field1Key, field1text);
                    params.put(ApiConfig.field2Key, field2text);
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                    // The reply goes to operatorCallback, which onCreate sets to this activity.
                    RechargeRequest.getInstance(context).sendRequest(operatorCallback, ApiConfig.rechargeUrl, params);
                }

            } else {
                // Without network nothing is sent and an alert appears; the inputs stay filled.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    // Finds the first enabled Prepaid operator entry with this provider code and copies its code,
    // name, icon, id and plan flags into fields. It then loads the form and the plans in that
    // order, because loadPlans reads the plan flags set just before. If nothing matches, the
    // previous operator stays selected.
    private void selectOperator(String opcode) {
        try {
            if (AppData.operatorList != null && !AppData.operatorList.isEmpty()) {
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    if (AppData.operatorList.get(i).getProvidercode().equals(opcode) && AppData.operatorList.get(i).getProvidertype().equals("Prepaid") && AppData.operatorList.get(i).getIsenabled().equals("true")) {
                        operatorcode = AppData.operatorList.get(i).getProvidercode();
                        operatorname = AppData.operatorList.get(i).getProvidername();
                        operatoricon = AppData.operatorList.get(i).getProvidericon();
                        opid = AppData.operatorList.get(i).getId();
                        simpleplan = AppData.operatorList.get(i).getEnablesimpleplan();
                        roffer = AppData.operatorList.get(i).getEnableroffer();
                        loadOperatorDetails(operatorcode);
                        loadPlans();

                        // Only the first matching entry is used.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    // Chooses one plan source. When roffer is true it fetches offers for the typed number and
    // returns; otherwise, when simpleplan is true, it fetches circle plans using refval. With
    // neither flag set, no plans are requested.
    public final void loadPlans() {
        try {
            if (roffer.equals("true")) {
                getPlanList();
                return;
            }
            if (simpleplan.equals("true")) {
                fetchBillDetails(refval);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Forces the soft keyboard visible only when the view actually took focus; a view that cannot
    // take focus leaves the window mode unchanged.
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // Refuses a recharge until selectOperator or onOperatorSelected has set an operator code.
    private boolean validateOperator() {
        try {
            if (operatorcode.equals("")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.select_op_again));
                return false;
            }

            return true;
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  validateOP");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    // Accepts the trimmed number when its length lies within prepaidmin and prepaidmax, inclusive.
    // With both limits at 10, 123456789 fails and 1234567890 passes. An empty field shows the same
    // error, and focus returns to the field in every branch.
    private boolean validateNumber() {
        try {
            if (!prepaidNumber.getText().toString().trim().isEmpty()) {
                if (prepaidNumber.getText().toString().trim().length() < prepaidmin) {
                    textErrorprepaid.setText(perr);
                    textErrorprepaid.setVisibility(View.VISIBLE);
                    focusView(prepaidNumber);
                    return false;
                }
                if (prepaidNumber.getText().toString().trim().length() > prepaidmax) {
                    textErrorprepaid.setText(perr);
                    textErrorprepaid.setVisibility(View.VISIBLE);
                    focusView(prepaidNumber);
                    return false;
                } else {
                    textErrorprepaid.setVisibility(View.GONE);
                    focusView(prepaidNumber);
                    return true;
                }

            } else {
                textErrorprepaid.setText(perr);
                textErrorprepaid.setVisibility(View.VISIBLE);
                focusView(prepaidNumber);
                return false;
            }

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  validateNumber");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return true;
    }


    // Watches one input, and onTextChanged picks its behaviour from the watched view's id. One
    // class serves the number, both extra text fields and the amount. The constructor is private
    // but still reachable from the enclosing activity.
    public class InputWatcher implements TextWatcher {
        private View view;

        private InputWatcher(View view2) {
            this.view = view2;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            if (this.view.getId() == R.id.input_prepaidnumber) {

                try {

                    // Clearing the number hides its error without validating.
                    if (prepaidNumber.getText().toString().trim().isEmpty()) {
                        textErrorprepaid.setVisibility(View.GONE);
                    } else {

                        // look up the operator once a full 10-digit number has been typed
                        String refno = prepaidNumber.getText().toString().toLowerCase(Locale.getDefault());
                        // The test is on the exact length, so adding an eleventh character starts
                        // no new lookup; only text exactly ten characters long does. Lower-casing
                        // has no effect on digits.
                        if (refno.length() == 10) {
                            // The flag blocks further lookups while one is in flight. It is set
                            // back to true only when an OPCODE result arrives in onResult, so
                            // a request that never answers leaves auto-lookup off for this screen.
                            if (onresultnotnull) {
                                onresultnotnull = false;
                                sendOperatorRequest(refno);
                            }
                        }

                    }

                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (this.view.getId() == R.id.input_field1) {

                try {

                    // An empty extra field just hides its error, and non-empty text passes
                    // validateField1, so typing never shows this error.
                    if (inputfield1.getText().toString().trim().isEmpty()) {
                        errorinputfield1.setVisibility(View.GONE);
                    } else {
                        validateField1();
                    }

                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (this.view.getId() == R.id.input_field2) {

                try {

                    if (inputfield2.getText().toString().trim().isEmpty()) {
                        errorinputfield2.setVisibility(View.GONE);
                    } else {
                        validateField2();
                    }

                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (this.view.getId() == R.id.input_amount) {

                // A non-empty amount is validated on each change. A lone 0 is cleared, which fires
                // this watcher again with empty text and resets the button label.
                if (!amount.getText().toString().trim().isEmpty()) {
                    validateAmount();
                    if (amount.getText().toString().trim().equals("0")) {
                        amount.setText("");
                    } else {
                        // The pay button shows the amount: typing 150 makes it read the pay text,
                        // two spaces, the currency prefix and 150.
                        btnrecharge.setText(getString(R.string.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + amount.getText().toString().trim());
                    }
                } else {
                    textInputAmount.setVisibility(View.GONE);
                    btnrecharge.setText(getString(R.string.rech_pay));
                }
            }
        }
    }

    // Accepts the trimmed amount when it parses to a number between amountmin and amountmax,
    // inclusive. With limits 10 and 5000, the amounts 9.5 and 5000.01 fail while 10 and 5000 pass.
    // Empty text or the literal null fails before any parsing.
    private boolean validateAmount() {
        try {
            if (amount.getText().toString().trim().isEmpty() || amount.getText().toString().trim().equals("null")) {
                textInputAmount.setText(amterr);
                textInputAmount.setVisibility(View.VISIBLE);
                focusView(amount);
                return false;
            }
            // Each integer limit is turned into a double through its decimal text, so fractional
            // amounts compare against it as doubles.
            if (Double.parseDouble(amount.getText().toString().trim()) < Double.parseDouble(Integer.toString(this.amountmin))) {
                textInputAmount.setText(amterr);
                textInputAmount.setVisibility(View.VISIBLE);
                focusView(amount);
                return false;
            } else if (Double.parseDouble(amount.getText().toString().trim()) > Double.parseDouble(Integer.toString(this.amountmax))) {
                textInputAmount.setText(amterr);
                textInputAmount.setVisibility(View.VISIBLE);
                focusView(amount);
                return false;
            } else {
                textInputAmount.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  validateAmount");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return true;

    }

    // Passes when the dropdown's display text is non-empty or field one is optional. Otherwise it
    // shows an alert whose message is the field's label.
    private boolean validateDropdown1() {
        try {
            if (!ddinputfield1.getText().toString().trim().isEmpty() || !field1Ismandatory) {
                return true;
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), field1Label);
                return false;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    // Checks only a mandatory field, and only for at least one non-space character; optional
    // fields always pass.
    private boolean validateField1() {
        try {

            if (field1Ismandatory) {
                if (inputfield1.getText().toString().trim().length() < 1) {
                    errorinputfield1.setText(field1err);
                    errorinputfield1.setVisibility(View.VISIBLE);
                    focusView(inputfield1);
                    return false;
                } else {
                    errorinputfield1.setVisibility(View.GONE);
                    return true;
                }
            } else {
                return true;
            }

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + " VTO");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    // Applies the same rule as validateDropdown1 to the second dropdown, using field2Label as the
    // alert message.
    private boolean validateDropdown2() {
        try {
            if (!ddinputfield2.getText().toString().trim().isEmpty() || !field2Ismandatory) {
                return true;
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), field2Label);
                return false;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + " VDT");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    // Also requires show_field2_et, unlike validateField1, so a mandatory dropdown in slot two is
    // checked only by validateDropdown2.
    private boolean validateField2() {
        try {

            if (field2Ismandatory && show_field2_et) {
                if (inputfield2.getText().toString().trim().length() < 1) {
                    errorinputfield2.setText(field2err);
                    errorinputfield2.setVisibility(View.VISIBLE);
                    focusView(inputfield2);
                    return false;
                } else {
                    errorinputfield2.setVisibility(View.GONE);
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + " VDT");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    // Builds the plan tabs from PlanLists.rechargeList: one tab per distinct category in
    // first-seen order, each with its own PlanListFragment. Categories A, B, A, C give tabs A, B,
    // C. An empty list hides the tabs instead.
    public final void showPlanTabs() {
        try {


            if (PlanLists.rechargeList.size() > 0) {
                findViewById(R.id.viewpagerrecharge).setVisibility(View.VISIBLE);
                findViewById(R.id.tabs).setVisibility(View.VISIBLE);
                planTypes = new ArrayList<>();
                if (PlanLists.rechargeList != null && !PlanLists.rechargeList.isEmpty()) {
                    for (int i = 0; i < PlanLists.rechargeList.size(); i++) {
                        if (!planTypes.contains(((PlanRecord) PlanLists.rechargeList.get(i)).getCategory())) {
                            planTypes.add(((PlanRecord) PlanLists.rechargeList.get(i)).getCategory());
                        }
                    }
                }
                List fragments = createPlanFragments();

                // A new adapter replaces any earlier one, so the tabs follow the latest plan list.
                planPagerAdapter = new PlanPagerAdapter(context, getSupportFragmentManager(), fragments, planTypes);
                viewPager.setAdapter(planPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                hidePlanTabs();
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    // Shows a searchable list of field-two names for the current operator in an AlertDialog.
    // Choosing a row writes the name into the dropdown field and keeps the entry's value in
    // fieldTwoValue for submitRecharge.
    public void showFieldTwoDialog(Context activity) {
        try {

            View view = View.inflate(activity, R.layout.abc_unit, null);
            populateFieldTwoNames();
            tv_ifsc_select = view.findViewById(R.id.ifsc_select);
            lv_bank = view.findViewById(R.id.banklist);
            adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, this.fieldTwoList);

            ed_search = view.findViewById(R.id.search_field);
            ed_search.setHint(field2Label);
            ed_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                    // An empty query restores the full list for this operator.
                    if (s.length() == 0) {

                        populateFieldTwoNames();
                        lv_bank.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldTwoList));
                    } else {
                        // Each change filters from a freshly built full list, so deleting
                        // characters widens the results again. Each name is lowercased and tested
                        // for containing the query as typed, so the query ban matches the name
                        // Bank X.
                        populateFieldTwoNames();
                        ArrayList<String> matches = new ArrayList<String>(fieldTwoList.size());
                        for (int i4 = 0; i4 < fieldTwoList.size(); i4++) {
                            String name = fieldTwoList.get(i4);
                            if (name.toLowerCase().contains(s)) {
                                matches.add(name);
                            }
                        }
                        fieldTwoList.clear();
                        fieldTwoList = matches;
                        // A new adapter is set on every change, so the list view shows the current
                        // fieldTwoList.
                        lv_bank.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldTwoList));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            this.lv_bank.setAdapter(this.adapter);
            this.lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
                        for (int k = 0; k < AppData.fieldTwoContents.size(); k++) {
                            // The clicked position indexes the current, possibly filtered
                            // fieldTwoList. The entry is then found again by operator id and name,
                            // and the first match wins when names repeat.
                            if (AppData.fieldTwoContents.get(k).getId().equals(operatorcode) && AppData.fieldTwoContents.get(k).getName().equals(fieldTwoList.get(i))) {
                                ddinputfield2.setText(AppData.fieldTwoContents.get(k).getName());
                                fieldTwoValue = AppData.fieldTwoContents.get(k).getValue();
                                tv_ifsc_select.setText(AppData.fieldTwoContents.get(k).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            // Both buttons have empty handlers and AlertDialog closes itself on either, so the row
            // click is what records the choice.
            builder = new AlertDialog.Builder(activity).setView(view).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.create().show();
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Builds the same dialog as showFieldTwoDialog for field one, filled from fieldOneContents; a
    // row click writes ddinputfield1 and fieldOneValue.
    public void showOperatorDialog(Context activity) {
        try {

            View view = View.inflate(activity, R.layout.abc_unit, null);
            populateFieldOneNames();
            tv_ifsc_select = view.findViewById(R.id.ifsc_select);
            lv_bank = view.findViewById(R.id.banklist);
            adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, this.fieldOneList);

            ed_search = view.findViewById(R.id.search_field);
            ed_search.setHint(field1Label);
            ed_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                    if (s.length() == 0) {

                        populateFieldOneNames();
                        lv_bank.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldOneList));
                    } else {
                        populateFieldOneNames();
                        ArrayList<String> matches = new ArrayList<String>(fieldOneList.size());
                        for (int i4 = 0; i4 < fieldOneList.size(); i4++) {
                            String name = fieldOneList.get(i4);
                            if (name.toLowerCase().contains(s)) {
                                matches.add(name);
                            }
                        }
                        fieldOneList.clear();
                        fieldOneList = matches;
                        lv_bank.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldOneList));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            this.lv_bank.setAdapter(this.adapter);
            this.lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {
                        for (int k = 0; k < AppData.fieldOneContents.size(); k++) {
                            if (AppData.fieldOneContents.get(k).getId().equals(operatorcode) && AppData.fieldOneContents.get(k).getName().equals(fieldOneList.get(i))) {
                                ddinputfield1.setText(AppData.fieldOneContents.get(k).getName());
                                fieldOneValue = AppData.fieldOneContents.get(k).getValue();
                                tv_ifsc_select.setText(AppData.fieldOneContents.get(k).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            builder = new AlertDialog.Builder(activity).setView(view).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.create().show();
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Receives the operator chosen by hand on the selection screen, shows the circle and the
    // change link, and selects the operator. The circle text is shown only when it is not the
    // literal null, but refval takes it either way. The bean and amount arguments are not read.
    @Override
    public void onOperatorSelected(AppSession appSession, RechargeBean bean, String opcode, String circlecode, String amount) {
        try {


            operatorcode = opcode;
            findViewById(R.id.input_op_circle).setVisibility(View.VISIBLE);


            findViewById(R.id.change_op).setVisibility(View.VISIBLE);
            if (!circlecode.equalsIgnoreCase("null")) {
                tv_operator_circle.setText(circlecode);
                refval = circlecode;
            } else {
                refval = circlecode;
            }


            selectOperator(operatorcode);

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    // The progress dialog opened here is dismissed in onResult.
    public final void sendOperatorRequest(String mobileNumber) {
        try {
            // The request carries the API token and the number, and its reply reaches onResult
            // with the OPCODE code. Without network, only an alert is shown.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                dialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.mnKey, mobileNumber);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                OpcodeRequest.getInstance(context).sendRequest(resultCallback, ApiConfig.getOperatorUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    // Requests circle plans by filling the placeholders of the simple plan URL template with the
    // API token, the circle code mapped from the circle name, and the operator code. replaceAll
    // treats each placeholder as a regular expression. Spaces left in the finished URL become %20,
    // and the parameter map is empty because everything travels in the URL.
    public final void fetchBillDetails(String circle) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                dialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                String requesturl = ApiConfig.utilityHost + appSession.getSimplePlanUrl()
                        .replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken())
                        .replaceAll(ApiConfig.mplanCircleKey, appSession.getCircleCode(circle))
                        .replaceAll(ApiConfig.mplanOperatorKey, operatorcode)
                        .replaceAll(" ", "%20");
                Map<String, String> params = new HashMap<>();
                BillPlanProvider.getInstance(context).sendRequest(resultCallback, requesturl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    // Fetches plans for the typed number and the current operator from the offer URL template,
    // filled the same way as in fetchBillDetails. The shared plan list is emptied first, even
    // without network, so old plans cannot reappear in showPlanTabs.
    public final void getPlanList() {
        try {
            PlanLists.rechargeList = new ArrayList<>();
            if (AppSession.Companion.isNetworkAvailable(context)) {
                dialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                String requesturl = ApiConfig.utilityHost + appSession.getRofferUrl()
                        .replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken())
                        .replaceAll(ApiConfig.mplanNumberKey, prepaidNumber.getText().toString().trim())
                        .replaceAll(ApiConfig.mplanOperatorKey, operatorcode)
                        .replaceAll(" ", "%20");
                RechargePlanProvider.getInstance(context).sendRequest(resultCallback, requesturl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    // Chooses the wallet for this screen and shows its balance. Without provider types, the DMR
    // flag decides; otherwise the entry whose provider type equals operatorType decides through
    // its usemainwallet flag. When no entry matches, walletType, balancelock and the label keep
    // their earlier values. The parse comes before setText, so a balance that fails to parse
    // leaves the label unchanged.
    public void refreshBalance() {
        try {
            if (AppData.providerTypesList == null || AppData.providerTypesList.isEmpty()) {
                if (appSession.isDmrEnabled()) {
                    walletType = "dmr";
                    balancelock = Double.parseDouble(appSession.getDmrBalance());
                    balance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getDmrBalance());
                } else {
                    walletType = "main";
                    balancelock = Double.parseDouble(appSession.getMainBalance());
                    balance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                }


            } else {
                for (int i = 0; i < AppData.providerTypesList.size(); i++) {
                    if (AppData.providerTypesList.get(i).getProvidertype().equals(operatorType)) {
                        if (AppData.providerTypesList.get(i).getUsemainwallet().equals("true")) {
                            walletType = "main";
                            balancelock = Double.parseDouble(appSession.getMainBalance());
                            balance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                        } else {
                            walletType = "dmr";
                            balancelock = Double.parseDouble(appSession.getDmrBalance());
                            balance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getDmrBalance());

                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    // Handles replies by result code: OPCODE for the operator lookup, R to request circle plans, S
    // to build the plan tabs, ERROR ignored, and any other code shown as an alert with the
    // message. The progress dialog is dismissed first for every code.
    @Override
    public void onResult(String resultCode, String resMsg) {

        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (resultCode.equals("OPCODE")) {
                // failures while handling the operator lookup are only logged locally
                try {
                    // The lookup gate reopens before parsing, so even a malformed reply lets the
                    // next ten-character number start a lookup.
                    onresultnotnull = true;
                    // The text null, an empty string or an empty JSON array means no operator was
                    // found, and the manual operator list opens.
                    if (!resMsg.equals("null") && !resMsg.equals("") && !resMsg.equals("[]")) {
                        JSONObject jsonObject = new JSONObject(resMsg);
                        // getString throws when opid or cname is missing. The exception is caught
                        // and logged, and the form stays unchanged.
                        String operatorcode = jsonObject.getString("opid");
                        String circlecode = jsonObject.getString("cname");

                        // Automatic selection needs both values to be non-empty; otherwise the
                        // manual operator list opens.
                        if (!operatorcode.isEmpty() && !circlecode.isEmpty()) {
                            findViewById(R.id.input_op_circle).setVisibility(View.VISIBLE);


                            findViewById(R.id.change_op).setVisibility(View.VISIBLE);


                            if (!circlecode.equalsIgnoreCase("null")) {
                                tv_operator_circle.setText(circlecode);
                                refval = circlecode;

                            } else {
                                refval = circlecode;
                            }


                            selectOperator(operatorcode);
                            return;
                        } else {
                            findViewById(R.id.input_op_circle).setVisibility(View.GONE);


                            findViewById(R.id.change_op).setVisibility(View.GONE);
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_MOBILE_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.prepaidCategory);

                            intent.putExtra(ApiConfig.field1Key, "");

                            ((Activity) context).startActivity(intent);

                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            hidePlanTabs();
                        }
                    } else {
                        findViewById(R.id.input_op_circle).setVisibility(View.GONE);


                        findViewById(R.id.change_op).setVisibility(View.GONE);
                        Intent intent = new Intent(context, OperatorsSelectActivity.class);
                        intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_MOBILE_HOME));
                        intent.putExtra(ApiConfig.planTypeKey, ApiConfig.prepaidCategory);

                        intent.putExtra(ApiConfig.field1Key, "");

                        ((Activity) context).startActivity(intent);

                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        hidePlanTabs();
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }


            } else if (resultCode.equals("R")) {
                // R requests the circle plans using the stored refval.
                fetchBillDetails(refval);

            } else if (resultCode.equals("S")) {
                // S builds the tabs from PlanLists.rechargeList.
                showPlanTabs();

            } else if (resultCode.equals("ERROR")) {


            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), resMsg);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }

    }

    // Receives the plan picked in a plan list and copies its amount into the amount field. setText
    // fires the amount watcher, which validates the amount and updates the pay button. Empty or
    // null amounts are ignored, and the number and plan name are not read.
    @Override
    public void onResult(String planAmount, String mobile, String planName) {
        try {
            if (planAmount != null && planAmount.length() > 0) {
                amount.setText(planAmount);
                amount.setSelection(amount.length());
                focusView(amount);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    // Shows the outcome of a recharge request. A RECHARGE result with a bean gets a dialog titled
    // with its status and showing its remark: SUCCESS and PENDING use the success style, FAILED
    // and REFUND the failure style, and any other status a plain alert. ERROR shows the message
    // under the oops title, and any other code becomes the dialog title.
    @Override
    public void onResult(String result, String resMsg, RechargeBean bean) {

        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (result.equals("RECHARGE") && bean != null) {
                if (bean.getStatus().equals("SUCCESS")) {
                    PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(bean.getStatus()).setMessage(bean.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);


                        }
                    });
                } else if (bean.getStatus().equals("PENDING")) {
                    PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(bean.getStatus()).setMessage(bean.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);


                        }
                    });
                } else if (bean.getStatus().equals("FAILED") || bean.getStatus().equals("REFUND")) {
                    PopupDialog.with(this).setType(DialogType.FAILED).setTitle(bean.getStatus()).setMessage(bean.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);


                        }
                    });
                } else {
                    PopupDialog.with(this).setType(DialogType.ALERT).setTitle(bean.getStatus()).setMessage(bean.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);


                        }
                    });
                }
                // After any RECHARGE result the inputs are cleared and the form is reloaded, which
                // also refreshes the shown balance.
                prepaidNumber.setText("");
                amount.setText("");
                loadOperatorDetails(operatorcode);
            } else if (result.equals("ERROR")) {
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(getString(R.string.oops)).setMessage(resMsg).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);


                    }
                });

            } else {
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(result).setMessage(resMsg).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);


                    }
                });
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG + "  oR");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Picks the two extra values by field mode and calls startRechargeTransaction: a dropdown
    // sends its stored value, a text box its trimmed text, and a hidden field an empty string. For
    // example, field one as a dropdown with field two hidden sends fieldOneValue and an empty
    // string. The amount is saved as the last amount before sending.
    public void submitRecharge() {
        try {
            appSession.setLastAmount(amount.getText().toString().trim());
            // With both fields shown, only the four pairings of dropdown and text box lead to a
            // send.
            if (field1Shown && field2Shown) {
                if (show_field1_dd && show_field2_dd) {
                    startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, fieldOneValue, fieldTwoValue);
                } else {
                    if (show_field1_dd && show_field2_et) {
                        startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, fieldOneValue, inputfield2.getText().toString().trim());
                    } else {
                        if (show_field1_et && show_field2_dd) {
                            startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, inputfield1.getText().toString().trim(), fieldTwoValue);
                        } else {
                            if (show_field1_et && show_field2_et) {
                                startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, inputfield1.getText().toString().trim(), inputfield2.getText().toString().trim());
                            }
                        }
                    }
                }
            } else {
                if (field1Shown) {
                    if (show_field1_et) {
                        startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, inputfield1.getText().toString().trim(), "");
                    } else {
                        if (show_field1_dd) {
                            startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, fieldOneValue, "");
                        } else {
                            startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, "", "");
                        }
                    }
                } else {
                    if (field2Shown) {
                        if (show_field2_et) {
                            startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, "", inputfield2.getText().toString().trim());
                        } else {
                            if (show_field2_dd) {
                                startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, "", fieldTwoValue);
                            } else {
                                startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, "", "");
                            }
                        }

                    } else {
                        startRechargeTransaction(prepaidNumber.getText().toString().trim(), amount.getText().toString().trim(), operatorcode, "", "");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Opens the payment screen with the selected gateway, the formatted amount and the wallet
    // type. The amount is rounded to two decimals and raised to 1 when it is 0.99 or less. The
    // recharge itself is sent later, from onPaymentResult.
    private void startPayment(Double amount) {
        try {

            state = "";
            if (appSession.isGatewayEnabled() || appSession.isSecondaryGatewayEnabled()) {
                // A gateway is chosen only when the QR provider check passes; otherwise state
                // stays empty and a toast asks for a gateway.
                if (appSession.isQrProvider("payumoneypg")) {
                    state = "payumoneypg";
                }
            }

            // DecimalFormat rounds half-even to two places and omits a zero integer part: 60.0
            // becomes 60.00, 123.456 becomes 123.46, and 0.5 becomes .50, which parses to 0.5 and
            // is then raised to 1.
            gatewayAmount = new DecimalFormat("#.00").format(amount);
            double roundedAmount = Double.parseDouble(gatewayAmount);
            // the gateway is never charged less than 1
            if (roundedAmount <= 0.99) {
                gatewayAmount = "1";
            }


            if (!state.isEmpty()) {

                Intent intent = new Intent(context, PaymentManager.class);
                intent.putExtra(PaymentExtras.upiPgTypeKey, state);
                intent.putExtra(PaymentExtras.amountKey, gatewayAmount);
                intent.putExtra(PaymentExtras.typeKey, walletType);
                ((Activity) context).startActivity(intent);
            } else {
                Toast.makeText(context, "Please Select gateway..", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }
}
