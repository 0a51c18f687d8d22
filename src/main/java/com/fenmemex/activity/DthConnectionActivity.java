/*
 * Books a new DTH connection for one operator passed in through the launching intent. onCreate
 * hides every form section and, when an operator code is present, asks the server for that
 * operator's plans. The plan reply arrives in the two-argument onResult, which reads the shared
 * AppData.packages list and fills the spinner. Picking a plan copies its name, description, amount
 * and key into the form and reveals the customer fields. Proceed runs the validators in order,
 * shows a confirmation dialog and then calls sendRecharge, which either forwards everything to
 * TransactionPinActivity or posts the booking itself and waits for the three-argument onResult. A
 * PIN-screen handoff, a successful booking and a pending booking all clear the form and the
 * operator code, after which the operator check rejects Proceed.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.PackageListRequest2;
import com.fenmemex.request.RechargeRequest;
import com.fenmemex.secure.TransactionPinActivity;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link DthConnectionActivity}
 * <p>
 * This activity books a new DTH connection: the user picks a set-top box plan and enters the customer details.
 */

@SuppressLint("SetTextI18n")
public class DthConnectionActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener {

    /**
     * Tag prefix for the Crashlytics log lines; most catch blocks append a short suffix to tell
     * their call sites apart.
     */
    public static final String TAG = "DthConnectionActivity";
    /**
     * Set to this activity in onCreate; sendRecharge casts it back to Activity to start the PIN
     * screen, which works because it holds the activity itself.
     */
    public Context appContext;
    public LinearLayout amountLayout, descLayout, planBoxLayout, proceedLayout, nameLayout, mobileLayout, pinLayout, addressLayout;
    public TextInputLayout amountInputLayout, nameInputLayout, mobileInputLayout, pinInputLayout, addressInputLayout;
    public EditText amountEdit, nameEdit, mobileEdit, pinEdit, addressEdit;
    public TextView descriptionView, marqueeView, balanceView, operatorView, subProductView, packageNameView;
    public ImageView iconView;
    /**
     * Raw list of spinner labels, rebuilt on each plan reply: index 0 is the placeholder string
     * and the rest are plan sub-product names.
     */
    public ArrayList planList;
    /**
     * Shared by loadPlans and the direct-post branch of sendRecharge; both onResult overloads
     * dismiss whichever dialog was stored here last.
     */
    public PopupDialog progressDialog;
    /**
     * Both listeners are set to this activity in onCreate, so plan replies reach onResult(status,
     * message) and booking replies reach onResult(status, message, recharge).
     */
    public ResponseListener statusListener;
    public OperatorListener rechargeListener;
    public AppSession appSession;

    public Spinner planSpinner;
    /**
     * Key of the chosen plan, sent as field1; it starts empty and is reset to empty after a PIN
     * handoff or a successful or pending booking.
     */
    public String packageKey = "";
    /**
     * selectedPlan is the spinner's current label and stays null until the spinner first reports a
     * selection. providerType stays "Recharge" when the intent carries no extras, and it selects
     * both the wallet shown by refreshBalance and the PIN rule in sendRecharge.
     */
    public String selectedPlan, pendingValue, providerType = "Recharge";
    /**
     * Filled from the intent extras; an empty operatorCode skips the plan request and later fails
     * validateOperator.
     */
    public String operatorName = "", operatorCode = "", iconUrl = "";

    /**
     * Sets up the window, reads the operator from the extras, binds every view, hides the whole
     * form and starts the plan request; the plan spinner and the Proceed button are wired last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard mode is set before super.onCreate so the soft keyboard stays closed when
        // the screen opens; requestFocusShowKeyboard switches it to always visible when a
        // validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_dthcons);

        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        appContext = DthConnectionActivity.this;
        statusListener = this;
        rechargeListener = this;
        appSession = new AppSession(appContext);

        // Each extra is cast to String. A key missing from a non-null bundle yields null instead
        // of keeping the field's default, and a value of another type throws and is only logged.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                providerType = (String) extras.get(ApiConfig.planTypeKey);
                operatorCode = (String) extras.get(ApiConfig.opCodeKey);
                iconUrl = (String) extras.get(ApiConfig.opIconKey);
                operatorName = (String) extras.get(ApiConfig.opNameKey);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The back arrow simply finishes the activity and clears nothing.
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.TITLE_DTH_CONN_HOME));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        marqueeView = findViewById(ViewIds.marqueetext);
        // Marquee text of one character or less is treated as absent and the view is removed from
        // the layout. Selecting the single-line view is what lets a marquee-ellipsized TextView
        // scroll.
        if (appSession.getMarqueeText().length() > 1) {
            marqueeView.setVisibility(View.VISIBLE);
            marqueeView.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
            marqueeView.setSingleLine(true);
            marqueeView.setSelected(true);
        } else {
            marqueeView.setVisibility(View.GONE);
        }

        // The balance text is filled here once; in this class refreshBalance runs nowhere else, so
        // it is not updated after a booking.
        balanceView = findViewById(ViewIds.balance);
        refreshBalance();

        // The operator icon is loaded from the URL in the extras; its drawable is reused later as
        // the confirmation dialog's icon.
        iconView = findViewById(ViewIds.icon);
        Picasso.get().load(iconUrl).into(iconView);

        operatorView = findViewById(ViewIds.input_op);
        operatorView.setText(operatorName);

        planBoxLayout = findViewById(ViewIds.show_drop_field_box);
        planSpinner = findViewById(ViewIds.drop_field_box);

        descLayout = findViewById(ViewIds.show_drop_field_desc);
        packageNameView = findViewById(ViewIds.box_name);
        subProductView = findViewById(ViewIds.box_desc);
        descriptionView = findViewById(ViewIds.pack_desc);

        nameLayout = findViewById(ViewIds.show_text_field_name);
        nameInputLayout = findViewById(ViewIds.input_layout_field_name);
        nameEdit = findViewById(ViewIds.text_field_name);

        mobileLayout = findViewById(ViewIds.show_text_field_mobile);
        mobileInputLayout = findViewById(ViewIds.input_layout_field_mobile);
        mobileEdit = findViewById(ViewIds.text_field_mobile);

        pinLayout = findViewById(ViewIds.show_text_field_pin);
        pinInputLayout = findViewById(ViewIds.input_layout_field_pin);
        pinEdit = findViewById(ViewIds.text_field_pin);

        addressLayout = findViewById(ViewIds.show_text_field_add);
        addressInputLayout = findViewById(ViewIds.input_layout_field_add);
        addressEdit = findViewById(ViewIds.text_field_add);

        amountLayout = findViewById(ViewIds.dth_amt);
        amountInputLayout = findViewById(ViewIds.input_layout_amount);
        amountEdit = findViewById(ViewIds.input_amount);

        proceedLayout = findViewById(ViewIds.proceed);

        // Starts from a blank form with every section hidden; only the plan spinner box is
        // revealed, and only after a non-empty plan reply.
        planBoxLayout.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        subProductView.setText("");
        descriptionView.setText("");
        nameLayout.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        pinLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        nameEdit.setText("");
        mobileEdit.setText("");
        pinEdit.setText("");
        addressEdit.setText("");
        amountLayout.setVisibility(View.GONE);
        amountEdit.setText("");
        proceedLayout.setVisibility(View.GONE);

        // A null or empty operator code leaves the screen with no plan request, so the spinner
        // never gets an adapter.
        if (operatorCode != null && !operatorCode.equals("")) {
            loadPlans(operatorCode);
        }

        // Setting the adapter normally makes the spinner report position 0, the placeholder. This
        // listener therefore fires right after each plan reply and does nothing for that entry.
        planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                try {
                    selectedPlan = planSpinner.getSelectedItem().toString();
                    // The placeholder is matched by its localized text, so a plan whose
                    // sub-product equals that text would also be ignored.
                    if (selectedPlan.equals(appContext.getResources().getString(StringResourceIds.Select_Set_Top_Box))) {
                        // placeholder entry selected: nothing to show
                    } else {
                        // Looks the chosen label up by sub-product name in AppData.packages. When
                        // several packages share that name the last match wins, and with no match
                        // the views keep their previous values.
                        if (AppData.packages != null && AppData.packages.size() > 0) {
                            for (int i = 0; i < AppData.packages.size(); i++) {
                                if (AppData.packages.get(i).getSub_product().equals(selectedPlan)) {

                                    packageNameView.setText(AppData.packages.get(i).getName());
                                    subProductView.setText(AppData.packages.get(i).getSub_product());
                                    descriptionView.setText(AppData.packages.get(i).getDescription());
                                    amountEdit.setText(AppData.packages.get(i).getAmount());
                                    // packageKey is set in the same loop iteration as the amount,
                                    // so the key sent always belongs to the package whose amount
                                    // is shown.
                                    packageKey = AppData.packages.get(i).getPackage_key();


                                }
                            }
                        }
                        // The form sections are shown for any non-placeholder choice, even when
                        // the lookup found nothing; picking the placeholder again does not hide
                        // them.
                        descLayout.setVisibility(View.VISIBLE);
                        nameLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.VISIBLE);
                        pinLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.VISIBLE);
                        amountLayout.setVisibility(View.VISIBLE);
                        proceedLayout.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    // Any failure during selection is logged to Crashlytics and leaves the form as
                    // it was.
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + " ONSELEITEMLIST");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Only the Proceed button uses this activity as its click listener; the toolbar arrow has
        // its own.
        findViewById(ViewIds.proceed_btn).setOnClickListener(this);
    }

    /**
     * Handles the Proceed button: it validates the form, asks for confirmation and, on the
     * positive button, calls sendRecharge.
     */
    @Override
    public void onClick(View view) {
        try {

            // Any other view routed here is ignored.
            if (view.getId() == ViewIds.proceed_btn) {
                try {
                    // The checks short-circuit left to right, so only the first failing check
                    // reports. The operator and plan checks use alert dialogs, while the text
                    // fields use inline errors and take focus. For example, an empty name with a
                    // nine-character mobile stops at validateName, and the mobile error appears
                    // only on the next tap.
                    if (validateOperator() && validatePlanSelected() && packageKey != null && validateName() && validateMobile() && validatePin() && validateAddress() && validateAmount()) {
                        // The confirmation reads everything from the views at tap time. The title
                        // is the operator name plus the package name, and the message is the
                        // sub-product, the description and the rupee-prefixed amount.
                        PopupDialog.with(this).setType(DialogType.STANDARD)
                                .setTitle(operatorName + "\n" + packageNameView.getText().toString().trim())
                                .setMessage(subProductView.getText().toString().trim() + "\n" + descriptionView.getText().toString().trim() + "\n\n" + ApiConfig.rupeeSymbolPrefix + amountEdit.getText().toString().trim())
                                .setIcon(iconView.getDrawable())
                                .setPositiveText(getResources().getString(StringResourceIds.positive))
                                .setNegativeText(getResources().getString(StringResourceIds.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        // Name and address pass through encodeValue, so spaces and
                                        // separators are URL-encoded. Pin "1234", name "A B" and
                                        // address "12 Main St" become "1234|A+B|12+Main+St|", and
                                        // a "|" typed in the name or address becomes "%7C" instead
                                        // of an extra separator. The mobile and amount are read
                                        // again here, after validation.
                                        super.onPositiveClicked(dialog);
                                        // extra data is sent as "pin|name|address|"
                                        sendRecharge(mobileEdit.getText().toString().trim(), operatorCode, amountEdit.getText().toString().trim(), packageKey, pinEdit.getText().toString().trim() + "|" + encodeValue(nameEdit.getText().toString().trim()) + "|" + encodeValue(addressEdit.getText().toString().trim()) + "|");
                                    }
                                });
                    }
                } catch (Exception e) {
                    // The inner catch covers validation and dialog setup; the outer one covers
                    // anything else in the click handler.
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + " ONPRO");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " ONCK");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Requests the DTH plan list for an operator. The reply arrives in onResult with
     * status "PLAN".
     */
    public final void loadPlans(final String operatorCode) {
        // Without network only an alert is shown and no request is made, so the spinner stays
        // empty.
        try {

            if (AppSession.Companion.isNetworkAvailable(appContext)) {

                // This progress dialog is dismissed in onResult.
                progressDialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);

                // The request carries the session API token, the operator code and the JSON format
                // flag.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.operatorKey, operatorCode);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // statusListener is this activity, so PackageListRequest2 reports back to
                // onResult(status, message).
                PackageListRequest2.getInstance(appContext).sendRequest(statusListener, ApiConfig.dthPlansUrl, params);

            } else {
                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);


            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Shows the wallet balance that applies to providerType. When AppData.providerTypesList has
     * entries, each entry whose provider type matches decides the text: usemainwallet equal to the
     * string "true" shows the main balance, anything else the commission balance, and the last
     * match wins. If no entry matches, the text is left unchanged. A null or empty list falls back
     * to the session's commission-wallet flag.
     */
    public void refreshBalance() {
        try {

            if (AppData.providerTypesList != null && AppData.providerTypesList.size() > 0) {
                for (int i = 0; i < AppData.providerTypesList.size(); i++) {
                    if (AppData.providerTypesList.get(i).getProvidertype().equals(providerType)) {

                        if (AppData.providerTypesList.get(i).getUsemainwallet().equals("true")) {
                            balanceView.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                        } else {
                            balanceView.setText(ApiConfig.rupeeSymbolPrefix + appSession.getCommissionBalance());
                        }

                    }
                }
            } else {

                if (appSession.isCommissionWallet()) {
                    balanceView.setText(ApiConfig.rupeeSymbolPrefix + appSession.getCommissionBalance());
                } else {
                    balanceView.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                }
            }
        } catch (Exception e) {
            // Failures here are only written to the local log, not to Crashlytics.
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Books the connection. It either hands all fields to the PIN screen or posts them directly,
     * in which case the reply arrives in onResult.
     */
    public final void sendRecharge(final String mn, final String op, final String amt, final String key, final String data) {

        // The PIN branch is taken only when the provider type's PIN rule is the string "true" and
        // the user has PIN enabled; otherwise the booking is posted directly from here.
        try {

            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                if (AppSession.getPinRequired(providerType).equals("true") && appSession.isPinEnabled()) {
                    // Summary text for the PIN screen, e.g. operator X, number 9876543210 and
                    // amount 500 give "Operator : X\nNumber : 9876543210\nAmount " followed by the
                    // rupee prefix and "500".
                    String set_summary = "Operator : " + operatorName + "\n" + "Number : " + mn + "\n" + "Amount " + ApiConfig.rupeeSymbolPrefix + amt;
                    Bundle args = new Bundle();
                    args.putString(ApiConfig.typeKey, ApiConfig.dthConnectionCategory);
                    args.putString(ApiConfig.mnKey, mn);
                    args.putString(ApiConfig.operatorKey, op);
                    args.putString(ApiConfig.amountKey, amt);
                    // The customer mobile is sent empty, field1 carries the package key, field2
                    // carries the "pin|name|address|" string, and fields 3 to 10 are each set to
                    // "0".
                    args.putString(ApiConfig.customerMnKey, "");
                    args.putString(ApiConfig.field1Key, key);
                    args.putString(ApiConfig.field2Key, data);
                    args.putString(ApiConfig.field3Key, "0");
                    args.putString(ApiConfig.field4Key, "0");
                    args.putString(ApiConfig.field5Key, "0");
                    args.putString(ApiConfig.field6Key, "0");
                    args.putString(ApiConfig.field7Key, "0");
                    args.putString(ApiConfig.field8Key, "0");
                    args.putString(ApiConfig.field9Key, "0");
                    args.putString(ApiConfig.field10Key, "0");
                    args.putString(ApiConfig.opIconKey, iconUrl);
                    args.putString(ApiConfig.textKey, set_summary);
                    // appContext is this activity, so the cast succeeds; the slide transition is
                    // applied right after the PIN screen is started.
                    Intent intent = new Intent(appContext, TransactionPinActivity.class);
                    intent.putExtras(args);

                    ((Activity) appContext).startActivity(intent);
                    ((Activity) appContext).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                    // The form is cleared as soon as the PIN screen starts, before any booking
                    // result exists, because no reply to this screen is awaited in this branch.
                    // Clearing operatorCode also makes any later Proceed stop at validateOperator.
                    operatorCode = "";
                    selectedPlan = "";
                    pendingValue = "";
                    packageKey = "";
                    nameEdit.setText("");
                    mobileEdit.setText("");
                    pinEdit.setText("");
                    addressEdit.setText("");
                    amountEdit.setText("");
                    planBoxLayout.setVisibility(View.GONE);
                    descLayout.setVisibility(View.GONE);
                    subProductView.setText("");
                    descriptionView.setText("");
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    proceedLayout.setVisibility(View.GONE);
                } else {
                    // This dialog is dismissed in onResult.
                    progressDialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);

                    // The direct post sends only the token, mobile, operator, amount, field1,
                    // field2 and format; the "0" filler fields of the PIN branch are not included.
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    params.put(ApiConfig.mnKey, mn);
                    params.put(ApiConfig.operatorKey, op);
                    params.put(ApiConfig.amountKey, amt);
                    params.put(ApiConfig.field1Key, key);
                    params.put(ApiConfig.field2Key, data);
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                    // rechargeListener is this activity, so RechargeRequest reports to
                    // onResult(status, message, recharge).
                    RechargeRequest.getInstance(appContext).sendRequest(rechargeListener, ApiConfig.rechargeUrl, params);
                }
            } else {
                // Without network nothing is sent, and the form keeps its values for another
                // attempt.
                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " ONEHC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Focuses the field and, only if focus was granted, switches the window to always show the
     * keyboard; the mode is not switched back afterwards.
     */
    private void requestFocusShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * Fails with an alert asking to select the operator again once operatorCode is empty, which is
     * the case after every reset.
     */
    private boolean validateOperator() {
        try {
            if (operatorCode.equals("")) {

                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_op_again));

                return false;
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + "  validateOP");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }


    public final boolean validateName() {
        try {

            // The trimmed text must hold at least one character, so whitespace-only input counts
            // as empty.
            if (nameEdit.getText().toString().trim().length() < 1) {
                nameInputLayout.setError(getString(StringResourceIds.err_msg_fullname));
                requestFocusShowKeyboard(nameEdit);
                return false;
            } else {
                // Clears any error left by an earlier failed attempt.
                nameInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + " VN");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private boolean validateMobile() {
        try {

            // The mobile needs at least ten characters after trimming. Empty input gives the
            // mobile error, and 1 to 9 characters give the invalid-mobile error: "98765" (5) fails
            // and "9876543210" (10) passes. Only the length is checked.
            if (mobileEdit.getText().toString().trim().length() < 1) {
                mobileInputLayout.setError(getString(StringResourceIds.err_msg_mobile));
                requestFocusShowKeyboard(mobileEdit);
                return false;
            } else if (mobileEdit.getText().toString().trim().length() <= 9) {
                mobileInputLayout.setError(getString(StringResourceIds.err_msg_vmobile));
                requestFocusShowKeyboard(mobileEdit);
                return false;
            } else {
                mobileInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + " VNO");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private boolean validatePin() {
        try {

            // Only presence is checked; the value is later sent without encoding as the first part
            // of field2.
            if (pinEdit.getText().toString().trim().length() < 1) {
                pinInputLayout.setError(getString(StringResourceIds.err_msg_pin));
                requestFocusShowKeyboard(pinEdit);
                return false;
            } else {
                pinInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + " VPIN");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }


    private boolean validateAddress() {
        try {

            // Only presence is checked; the address is URL-encoded later in the click handler.
            if (addressEdit.getText().toString().trim().length() < 1) {
                addressInputLayout.setError(getString(StringResourceIds.err_msg_dthaddress));
                requestFocusShowKeyboard(addressEdit);
                return false;
            } else {
                addressInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + " VA");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Rejects the placeholder with an alert. selectedPlan is compared with the same resource
     * string used as the spinner's first entry, so both must stay the same text.
     */
    public final boolean validatePlanSelected() {
        try {

            if (selectedPlan.equals(appContext.getResources().getString(StringResourceIds.Select_Set_Top_Box))) {
                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.Select_Set_Top_Box));
                return false;
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + " VDB");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private boolean validateAmount() {
        try {

            // The amount is prefilled from the chosen package; only emptiness is checked, not the
            // numeric value.
            if (amountEdit.getText().toString().trim().length() < 1) {
                amountInputLayout.setError(getString(StringResourceIds.err_msg_amount));
                requestFocusShowKeyboard(amountEdit);
                return false;
            } else {
                amountInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG + " VA");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Receives the plan-list reply and any error for it. The progress dialog is dismissed first,
     * whatever the status.
     */
    @Override
    public void onResult(String status, String message) {
        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // "PLAN" means AppData.packages has been filled. "ERROR" and any other status only
            // show the message.
            if (status.equals("PLAN")) {
                try {

                    // With a null or empty package list, the spinner box stays hidden and the
                    // spinner keeps its previous adapter.
                    if (AppData.packages != null && AppData.packages.size() > 0) {
                        planBoxLayout.setVisibility(View.VISIBLE);
                        planList = new ArrayList();
                        planList.add(0, appContext.getResources().getString(StringResourceIds.Select_Set_Top_Box));
                        // Because every insert goes to index 1, the spinner shows plans in reverse
                        // order: packages A, B, C give [placeholder, C, B, A].
                        for (int i = 0; i < AppData.packages.size(); i++) {
                            // each plan is inserted right after the placeholder entry
                            planList.add(1, AppData.packages.get(i).getSub_product());
                        }

                        // The single-choice row layout is used both for the closed spinner and for
                        // its drop-down rows.
                        ArrayAdapter planAdapter = new ArrayAdapter(appContext, android.R.layout.simple_list_item_single_choice, planList);
                        planAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        // Set the ArrayAdapter data on the Spinner which binds data to spinner
                        planSpinner.setAdapter(planAdapter);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + " PLAN");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (status.equals("ERROR")) {

                // For an error, the title is the generic oops string and the server message is
                // shown as is.
                PopupDialog.with(this).setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }
                        });

            } else {

                // Any other status is shown with the status itself as the title.
                PopupDialog.with(this).setType(DialogType.ALERT)
                        .setTitle(status)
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
            FirebaseCrashlytics.getInstance().log(TAG + " ONST");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Receives the booking reply from RechargeRequest. Only a "RECHARGE" status with a non-null
     * bean is read as a booking outcome, branching on the bean's own status. "ERROR" and every
     * other status are shown as alerts with the given message.
     */
    @Override
    public void onResult(String status, String message, RechargeBean recharge) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            if (status.equals("RECHARGE") && recharge != null) {
                // SUCCESS and PENDING use the same success dialog type and the same full reset.
                // FAILED and unknown statuses keep the form filled, so the user can retry.
                if (recharge.getStatus().equals("SUCCESS")) {
                    PopupDialog.with(DthConnectionActivity.this).setType(DialogType.SUCCESS)
                            .setTitle(recharge.getStatus())
                            .setMessage(recharge.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });

                    // Clearing operatorCode here means a further Proceed stops at
                    // validateOperator. The plan box is hidden, and no new plan request is made.
                    operatorCode = "";
                    selectedPlan = "";
                    pendingValue = "";
                    packageKey = "";
                    nameEdit.setText("");
                    mobileEdit.setText("");
                    pinEdit.setText("");
                    addressEdit.setText("");
                    amountEdit.setText("");
                    planBoxLayout.setVisibility(View.GONE);
                    descLayout.setVisibility(View.GONE);
                    subProductView.setText("");
                    descriptionView.setText("");
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    proceedLayout.setVisibility(View.GONE);

                } else if (recharge.getStatus().equals("PENDING")) {

                    PopupDialog.with(DthConnectionActivity.this).setType(DialogType.SUCCESS)
                            .setTitle(recharge.getStatus())
                            .setMessage(recharge.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                    // Same reset as for SUCCESS: the booking is treated as placed while its final
                    // result is still open.
                    operatorCode = "";
                    selectedPlan = "";
                    pendingValue = "";
                    packageKey = "";
                    nameEdit.setText("");
                    mobileEdit.setText("");
                    pinEdit.setText("");
                    addressEdit.setText("");
                    amountEdit.setText("");
                    planBoxLayout.setVisibility(View.GONE);
                    descLayout.setVisibility(View.GONE);
                    subProductView.setText("");
                    descriptionView.setText("");
                    nameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                    proceedLayout.setVisibility(View.GONE);
                } else if (recharge.getStatus().equals("FAILED")) {
                    // FAILED shows the failure dialog with the bean's remark and leaves every
                    // field and the operator code intact.
                    PopupDialog.with(DthConnectionActivity.this).setType(DialogType.FAILED)
                            .setTitle(recharge.getStatus())
                            .setMessage(recharge.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else {
                    // An unknown bean status gets a plain alert titled with that status.
                    PopupDialog.with(DthConnectionActivity.this).setType(DialogType.ALERT)
                            .setTitle(recharge.getStatus())
                            .setMessage(recharge.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                }
            } else if (status.equals("ERROR")) {

                // The transport or server error message is shown under the generic oops title, and
                // the form is kept.
                PopupDialog.with(DthConnectionActivity.this).setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }
                        });


            } else {
                PopupDialog.with(DthConnectionActivity.this).setType(DialogType.ALERT)
                        .setTitle(status)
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

            FirebaseCrashlytics.getInstance().log(TAG + " ONRH");

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Returns the UTF-8 form encoding of the value, or "" for null or empty input. For example,
     * "12 Main St, Block|B" becomes "12+Main+St%2C+Block%7CB".
     */
    public final String encodeValue(String value) {
        try {
            if (value != null && value.length() > 0) {
                return URLEncoder.encode(value, "UTF-8");
            }
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG);

            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached for null or empty input and after an encoding exception, so callers always get a
        // non-null string.
        return "";
    }


}
