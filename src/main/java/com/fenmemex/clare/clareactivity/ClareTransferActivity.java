/*
 * Shows a beneficiary's bank details taken from the launching intent, collects an amount, transfer
 * mode and optional ID proof, and sends a transfer request to dmtInitiateImpsUrl. A tap on the
 * transfer button runs validateIdNumber then validateAmount and shows a confirmation dialog. On
 * confirm it goes through startTransfer to submitTransfer, which may first ask for a PIN. The
 * reply arrives in onResult, which dismisses the stored progress dialog and reports the outcome;
 * on the 00, PENDING and FAILED codes it also clears the inputs and calls refreshStatus, whose
 * balance reply returns to onResult too. The ID proof label, mode and amount live in fields that
 * the spinner, radio and text-watcher callbacks keep in step with the views.
 */
package com.fenmemex.clare.clareactivity;

import static com.fenmemex.config.ApiConfig.accountNameParamKey;
import static com.fenmemex.config.ApiConfig.accountNoParamKey;
import static com.fenmemex.config.ApiConfig.amountFieldKey;
import static com.fenmemex.config.ApiConfig.apiTokenKey;
import static com.fenmemex.config.ApiConfig.balanceUrl;
import static com.fenmemex.config.ApiConfig.bankFieldKey;
import static com.fenmemex.config.ApiConfig.bankingCategory;
import static com.fenmemex.config.ApiConfig.beneficiaryIdFieldKey;
import static com.fenmemex.config.ApiConfig.beneficiaryIdKey;
import static com.fenmemex.config.ApiConfig.clareListener;
import static com.fenmemex.config.ApiConfig.dmtInitiateImpsUrl;
import static com.fenmemex.config.ApiConfig.formatKey;
import static com.fenmemex.config.ApiConfig.idProofNumberKey;
import static com.fenmemex.config.ApiConfig.idProofTypeKey;
import static com.fenmemex.config.ApiConfig.ifscCodeParamKey;
import static com.fenmemex.config.ApiConfig.jsonKey;
import static com.fenmemex.config.ApiConfig.kycListener;
import static com.fenmemex.config.ApiConfig.mobKey;
import static com.fenmemex.config.ApiConfig.pinKey;
import static com.fenmemex.config.ApiConfig.requestIdKey;
import static com.fenmemex.config.ApiConfig.rupeeSymbolPrefix;
import static com.fenmemex.config.ApiConfig.secondaryListener;
import static com.fenmemex.config.ApiConfig.transfererKey;
import static com.fenmemex.config.ApiConfig.typeKey;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.clareimps.SuccessStatusRequest;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.BalanceRequest;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.utilities.InputValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Beneficiary transfer activity.
 *
 * Validates transfer details before calling the IMPS/NEFT API.
 */
public class ClareTransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Label written to the Crashlytics log before recording exceptions from submitTransfer,
     * onResult and the amount watcher.
     */
    public static final String logTag = "ClareTransferActivity";

    /**
     * Both point at this activity once onCreate runs; listener is what the request singletons call
     * back, so replies land in onResult.
     */
    public Context context;
    public ResponseListener listener;
    /**
     * Built from the application context, unlike the window-setup session made in onCreate;
     * supplies the API token, customer number, PIN flag, and through getClareService() the amount
     * limits, validation message and transfer modes.
     */
    public AppSession session;
    /**
     * Set by submitTransfer when a request starts and dismissed in onResult; each new submit
     * replaces the reference.
     */
    public PopupDialog progressDialog;

    public TextView payingToText;
    public TextView bankNameText;
    public TextView acNameText;
    public TextView acNumberText;
    public TextView ifscText;

    /**
     * Read from the launching intent's extras in onCreate; all stay null when the intent carries
     * no extras, and a null beneficiaryId makes the transfer button do nothing after validation
     * passes.
     */
    public String beneficiaryId;
    public String payeeName;
    public String accountNumber;
    public String ifscCode;
    public String bankName;
    public String extraDetail;

    public EditText amountInput;
    public TextView amountError;

    public RadioGroup transferModeGroup;
    /**
     * Mode sent as the request's type; starts as IMPS and changes only when a radio button is
     * checked, so it stays IMPS if the user never touches the group.
     */
    public String transferMode = "IMPS";

    public Spinner idProofSpinner;
    public EditText idNumberInput;
    public TextView idNumberError;
    /**
     * Holds the spinner's current label; this placeholder text means no ID proof chosen, which
     * skips the ID checks and makes the confirm step send empty ID fields.
     */
    public String idProofType = "--Select ID Proof Type--";

    /**
     * These static accessors take the activity explicitly; the anonymous dialog callbacks and
     * AmountTextWatcher below reach the activity's state through them, passing
     * ClareTransferActivity.this.
     */
    public static String getBeneficiaryId(ClareTransferActivity activity) {
        return activity.beneficiaryId;
    }

    public static TextView getAmountError(ClareTransferActivity activity) {
        return activity.amountError;
    }

    public static Spinner getIdProofSpinner(ClareTransferActivity activity) {
        return activity.idProofSpinner;
    }

    public static String getIdProofType(ClareTransferActivity activity) {
        return activity.idProofType;
    }

    public static String getTransferMode(ClareTransferActivity activity) {
        return activity.transferMode;
    }

    public static EditText getAmountInput(ClareTransferActivity activity) {
        return activity.amountInput;
    }

    public static EditText getIdNumberInput(ClareTransferActivity activity) {
        return activity.idNumberInput;
    }

    public static AppSession getSession(ClareTransferActivity activity) {
        return activity.session;
    }

    public static void setProgressDialog(ClareTransferActivity activity, PopupDialog popupDialog) {
        activity.progressDialog = popupDialog;
    }

    public static void setIdProofType(ClareTransferActivity activity, String type) {
        activity.idProofType = type;
    }

    public static void setTransferMode(ClareTransferActivity activity, String mode) {
        activity.transferMode = mode;
    }

    /**
     * Static route to submitTransfer, used by the confirmation dialog's positive button.
     */
    public static void startTransfer(ClareTransferActivity activity, String beneficiaryId, String amount, String type, String idProofType, String idProofNumber) {
        activity.submitTransfer(beneficiaryId, amount, type, idProofType, idProofNumber);
    }

    /**
     * Runs validateAmount, which also shows or hides the amount error, for the text watcher.
     */
    public static boolean isAmountValid(ClareTransferActivity activity) {
        return activity.validateAmount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the soft keyboard open on entry; focusAndShowKeyboard sets the same mode again
        // when a validation failure moves focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(LayoutRes.activity_cltransfer);
        // This session, built on the activity, is used only to set up the window; the stored
        // session below uses the application context.
        AppSession appSession = new AppSession(this);
        appSession.setupWindow(this.getWindow(), this.getWindow().getDecorView());
        context = this;
        listener = this;
        session = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payingToText = findViewById(ViewIds.name);
        bankNameText = findViewById(ViewIds.bankname);
        acNameText = findViewById(ViewIds.acname);
        acNumberText = findViewById(ViewIds.acno);
        ifscText = findViewById(ViewIds.ifsc);

        // Any exception in this block is logged and skips everything after it, so for example a
        // failed cast of an extra leaves the radio group, spinner, amount watcher and transfer
        // button unwired.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Extras are cast to String; a non-String value throws ClassCastException into the
                // outer catch.
                beneficiaryId = (String) bundle.get(beneficiaryIdFieldKey);
                payeeName = (String) bundle.get(accountNameParamKey);
                accountNumber = (String) bundle.get(accountNoParamKey);
                ifscCode = (String) bundle.get(ifscCodeParamKey);
                extraDetail = (String) bundle.get(mobKey);
                bankName = (String) bundle.get(bankFieldKey);


                // Labels are built by string concatenation, so an extra that is absent from the
                // bundle shows as the text null.
                payingToText.setText("Paying to \n" + payeeName);
                bankNameText.setText("Bank Name. : " + bankName);
                acNameText.setText("A/C Name : " + payeeName);
                acNumberText.setText("A/C Number : " + accountNumber);
                ifscText.setText("IFSC Code : " + ifscCode);
            }

            transferModeGroup = findViewById(ViewIds.radiogroup);
            // Only modes named in the service's list are made visible here; with an empty list the
            // whole radio area is hidden and the mode is fixed at IMPS.
            if (!session.getClareService().getTransfermodes().isEmpty()) {

                findViewById(ViewIds.radio_view).setVisibility(View.VISIBLE);

                if (session.getClareService().getTransfermodes().contains("IMPS")) {
                    findViewById(ViewIds.imps).setVisibility(View.VISIBLE);
                }

                if (session.getClareService().getTransfermodes().contains("NEFT")) {
                    findViewById(ViewIds.neft).setVisibility(View.VISIBLE);
                }

                if (session.getClareService().getTransfermodes().contains("RTGS")) {
                    findViewById(ViewIds.rtgs).setVisibility(View.VISIBLE);
                }

                if (session.getClareService().getTransfermodes().contains("UPI")) {
                    findViewById(ViewIds.upi).setVisibility(View.VISIBLE);
                }

            } else {
                findViewById(ViewIds.radio_view).setVisibility(View.GONE);
                transferMode = "IMPS";
            }

            // Maps the checked radio id back to a mode string; an id matching none of the four
            // leaves the previous mode in place.
            transferModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == ViewIds.imps) {
                        transferMode = "IMPS";
                    } else if (checkedId == ViewIds.neft) {
                        transferMode = "NEFT";
                    } else if (checkedId == ViewIds.rtgs) {
                        transferMode = "RTGS";
                    } else if (checkedId == ViewIds.upi) {
                        transferMode = "UPI";
                    }
                }
            });

            idNumberInput = findViewById(ViewIds.input_idnumber);
            idNumberError = findViewById(ViewIds.errorinputidnumber);

            idProofSpinner = findViewById(ViewIds.select_idprooftype);

            idProofSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Stores the label, not the position, because validateIdNumber and the
                        // confirm step compare it against fixed strings.
                        idProofType = idProofSpinner.getSelectedItem().toString();

                        // The placeholder keeps whatever hint the ID field already has; any other
                        // label becomes the hint.
                        if (!idProofType.equals("--Select ID Proof Type--")) {
                            idNumberInput.setHint(idProofType);
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            amountInput = findViewById(ViewIds.input_amt);
            amountError = findViewById(ViewIds.errorinputamt);

            findViewById(ViewIds.btn_transfer).setOnClickListener(this);
            // The watcher validates while the user types, using the same validateAmount as the
            // button.
            amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requests the balance again after a transfer result. The reply comes back through onResult
     * on this same listener.
     */
    private void refreshStatus() {
        try {
            // Same network guard as submitTransfer; without a connection only an alert is shown.
            if (AppSession.Companion.isNetworkAvailable(context)) {

                Map<String, String> map = new HashMap<>();
                map.put(apiTokenKey, session.getApiToken());
                map.put(formatKey, jsonKey);

                // Because listener is this activity, the balance reply also enters onResult and is
                // dispatched by its own status code, including the shared-listener notifications
                // at the end.
                BalanceRequest.getInstance(getApplicationContext())
                        .sendRequest(listener, balanceUrl, map);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the request map from the session's token and customer number plus the given
     * beneficiary, amount, mode and ID proof, and sends it with SuccessStatusRequest to
     * dmtInitiateImpsUrl. With PIN protection the send waits for PinCodeCallback.onPinEntered, so
     * nothing is sent unless a PIN is entered; otherwise it is sent at once. Either path stores a
     * progress dialog for onResult to dismiss.
     */
    public final void submitTransfer(String beneficiaryId, String amount, String type, String idProofType, String idProofNumber) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // A PIN is asked only when the session flag is on and the banking category's
                // setting is the string true.
                if (session.isPinEnabled() && AppSession.getPinRequired(bankingCategory).equals("true")) {
                    com.fenmemex.secure.PinCodeDialog.show(context, new PinCodeCallback() {
                        @Override
                        public void onPinEntered(String pin, String transactionPin, String imei) {

                            // The progress dialog appears only after the PIN is entered, not while
                            // the PIN dialog is open.
                            progressDialog = getSession(ClareTransferActivity.this).showProgressDialog(context, DialogType.PROGRESS, 0, false);

                            Map<String, String> map = new HashMap<>();
                            map.put(apiTokenKey, getSession(ClareTransferActivity.this).getApiToken());
                            map.put(transfererKey, getSession(ClareTransferActivity.this).getCustomerNumber());
                            map.put(beneficiaryIdKey, beneficiaryId);
                            map.put(amountFieldKey, amount);
                            map.put(typeKey, type);
                            // The PIN path sends the ID proof fields passed to this method.
                            map.put(idProofTypeKey, idProofType);
                            map.put(idProofNumberKey, idProofNumber);
                            // The request id joins the API token and the current epoch
                            // milliseconds with an underscore, so two submits in different
                            // milliseconds get different ids.
                            map.put(requestIdKey, getSession(ClareTransferActivity.this).getApiToken() + "_" + System.currentTimeMillis());
                            // Only the PIN path adds the entered pin; the other two callback
                            // values are not put in the map.
                            map.put(pinKey, pin);
                            map.put(formatKey, jsonKey);

                            SuccessStatusRequest.getInstance(context).sendRequest(listener, dmtInitiateImpsUrl, map);
                        }
                    });
                } else {
                    // The non-PIN path sends the same fields except the pin.
                    progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    Map<String, String> map = new HashMap<>();
                    map.put(apiTokenKey, session.getApiToken());
                    map.put(transfererKey, session.getCustomerNumber());
                    map.put(beneficiaryIdKey, beneficiaryId);
                    map.put(amountFieldKey, amount);
                    map.put(typeKey, type);
                    map.put(idProofTypeKey, idProofType);
                    map.put(idProofNumberKey, idProofNumber);
                    map.put(requestIdKey, session.getApiToken() + "_" + System.currentTimeMillis());
                    map.put(formatKey, jsonKey);

                    SuccessStatusRequest.getInstance(context).sendRequest(listener, dmtInitiateImpsUrl, map);

                }
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void dismissProgress() {
        // Null when no request has started, for example when onResult is called before any
        // submit.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void focusAndShowKeyboard(View v) {
        // The keyboard mode is set only when the view actually took focus.
        if (v.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Handles both transfer replies and the balance reply from refreshStatus. 00 and PENDING show
     * a success-style message, FAILED, ERROR and any other code an alert; only 00, PENDING and
     * FAILED clear the amount and ID inputs and request a fresh balance.
     */
    @Override
    public void onResult(String statusCode, String responseData) {
        try {
            dismissProgress();

            // A null statusCode throws here, lands in the catch and skips the listener
            // notifications below.
            if (statusCode.equals("00")) {

                session.showMessage(context, DialogType.SUCCESS, "SUCCESS", responseData);

                // Re-reads the spinner's label, since clearing the inputs leaves the spinner's
                // selection unchanged; with no selection the field falls back to the placeholder.
                idProofType = idProofSpinner.getSelectedItem() != null ? idProofSpinner.getSelectedItem().toString() : "--Select ID Proof Type--";
                idNumberInput.setText("");
                amountInput.setText("");

                // The balance reply re-enters this method, so a transfer outcome is followed by a
                // second pass here with the balance request's status code.
                refreshStatus();

            } else if (statusCode.equals("SUCCESS")) {
                // For SUCCESS no message is shown; only the shared listeners are notified with
                // empty values.
                if (secondaryListener != null) secondaryListener.onOperatorSelected(session, null, "", "", "");
                if (kycListener != null) kycListener.onOperatorSelected(session, null, "", "", "");
                if (clareListener != null) clareListener.onResult("", "", "");

            } else if (statusCode.equals("PENDING")) {
                session.showMessage(context, DialogType.SUCCESS, "Accepted", responseData);

                idProofType = idProofSpinner.getSelectedItem() != null ? idProofSpinner.getSelectedItem().toString() : "--Select ID Proof Type--";
                idNumberInput.setText("");
                amountInput.setText("");

                refreshStatus();

            } else if (statusCode.equals("FAILED")) {

                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), responseData);

                idProofType = idProofSpinner.getSelectedItem() != null ? idProofSpinner.getSelectedItem().toString() : "--Select ID Proof Type--";
                idNumberInput.setText("");
                amountInput.setText("");

                refreshStatus();

            } else if (statusCode.equals("ERROR")) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), responseData);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), responseData);
            }
            // Every code that gets here notifies each non-null shared listener from ApiConfig,
            // passing the session, a null and empty strings, or only empty strings for
            // clareListener.
            if (secondaryListener != null) secondaryListener.onOperatorSelected(session, null, "", "", "");
            if (kycListener != null) kycListener.onOperatorSelected(session, null, "", "", "");
            if (clareListener != null) clareListener.onResult("", "", "");

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only the transfer button is handled. ID proof is checked before the amount and && stops at
     * the first failure, so each tap shows at most one new error and focuses that field. With both
     * valid and a beneficiary id present, a confirmation dialog set not cancelable decides whether
     * the transfer is sent.
     */
    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == ViewIds.btn_transfer) {
                try {
                    if (validateIdNumber() && validateAmount()) {
                        if (beneficiaryId != null) {

                            // The title stacks payee name, account number and the rupee prefix
                            // followed by the trimmed amount on three lines.
                            PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(payeeName + "\n" + accountNumber + "\n" + rupeeSymbolPrefix + amountInput.getText().toString().trim())
                                    .setMessage(getResources().getString(StringResourceIds.imps_note)).setIcon(DrawableRes.rupee_bag)
                                    .setPositiveText(getResources().getString(StringResourceIds.positive))
                                    .setNegativeText(getResources().getString(StringResourceIds.negative))
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dialog) {
                                            super.onNegativeClicked(dialog);
                                            // Cancelling clears both inputs; the spinner selection
                                            // and transfer mode stay as chosen.
                                            idNumberInput.setText("");
                                            amountInput.setText("");
                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dialog) {
                                            super.onPositiveClicked(dialog);
                                            // The placeholder means no ID proof, so empty strings
                                            // go in both ID fields; otherwise the chosen label and
                                            // trimmed ID number are sent. Amount and mode are read
                                            // when the user confirms, not when the dialog opened.
                                            if (idProofType.equals("--Select ID Proof Type--")) {
                                                startTransfer(ClareTransferActivity.this, getBeneficiaryId(ClareTransferActivity.this), amountInput.getText().toString().trim(), getTransferMode(ClareTransferActivity.this), "", "");
                                            } else {
                                                startTransfer(ClareTransferActivity.this, getBeneficiaryId(ClareTransferActivity.this), amountInput.getText().toString().trim(), getTransferMode(ClareTransferActivity.this), getIdProofType(ClareTransferActivity.this), idNumberInput.getText().toString().trim());
                                            }
                                        }
                                    });
                        }
                    }

                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Checks the trimmed amount against the service's minimum and maximum, both parsed as doubles,
     * and on failure shows the error and focuses the field. For example, with a minimum of 100 and
     * maximum of 25000, inputs 50 and 30000 fail with the service's validation message while 100
     * and 25000 pass, as both bounds are inclusive. Text that is not a number throws
     * NumberFormatException to the caller's catch.
     */
    private boolean validateAmount() {

        // Empty input shows the amount hint string rather than the service's message.
        if (amountInput.getText().toString().trim().isEmpty()) {
            amountError.setText(getString(StringResourceIds.hint_amt));
            amountError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(amountInput);
            return false;

        } else if (Double.parseDouble(amountInput.getText().toString().trim()) <
                Double.parseDouble(session.getClareService().getMinamt())) {

            // Below the minimum; the same service message is used for both bounds.
            amountError.setText("" + session.getClareService().getValidationmessage());
            amountError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(amountInput);
            return false;
        } else if (Double.parseDouble(amountInput.getText().toString().trim()) >
                Double.parseDouble(session.getClareService().getMaxamt())) {

            amountError.setText("" + session.getClareService().getValidationmessage());
            amountError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(amountInput);
            return false;
        } else {
            // Only a value within both bounds hides the error.
            amountError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Applies a rule only for the three labels compared below; the placeholder and any other label
     * pass without checks. A failing rule shows the type label as the error, focuses the ID field
     * and returns false, and any exception also returns false.
     */
    public final boolean validateIdNumber() {

        try {
            if (!idProofType.equals("--Select ID Proof Type--")) {

                if (idProofType.equals("Aadhaar Card Number")) {

                    if (idNumberInput.getText().toString().trim().isEmpty()) {
                        idNumberError.setText(idProofType + "");
                        idNumberError.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(idNumberInput);
                        return false;

                    } else if (idNumberInput.getText().toString().trim().length() < 12) {
                        // The length is a minimum, not exact: an 11-character entry fails, 12 or
                        // more pass, and non-digits are not rejected here.
                        idNumberError.setText(idProofType + "");
                        idNumberError.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(idNumberInput);
                        return false;
                    } else {
                        idNumberError.setVisibility(View.GONE);
                    }
                } else if (idProofType.equals("PanCard Number")) {

                    if (idNumberInput.getText().toString().trim().isEmpty()) {
                        idNumberError.setText(idProofType + "");
                        idNumberError.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(idNumberInput);
                        return false;

                    } else if (!InputValidator.isValidPan(idNumberInput.getText().toString().trim())) {
                        // The PAN format check is left to InputValidator.isValidPan.
                        idNumberError.setText(idProofType + "");
                        idNumberError.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(idNumberInput);
                        return false;
                    } else {
                        idNumberError.setVisibility(View.GONE);
                    }
                } else if (idProofType.equals("Driving License Numbe")) {

                    if (idNumberInput.getText().toString().trim().isEmpty()) {
                        idNumberError.setText(idProofType + "");
                        idNumberError.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(idNumberInput);
                        return false;
                    } else if (idNumberInput.getText().toString().trim().length() < 15) {
                        // Here the minimum is 15 characters, so 14 fails and 15 passes.
                        idNumberError.setText(idProofType + "");
                        idNumberError.setVisibility(View.VISIBLE);
                        focusAndShowKeyboard(idNumberInput);
                        return false;
                    } else {
                        idNumberError.setVisibility(View.GONE);
                    }
                }
            }
            // Reached on a pass for a checked type, for the placeholder, or for any label not
            // compared above.
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            // A failure here stops onClick from showing the confirmation dialog.
            return false;
        }
    }

    /**
     * Live check on the amount field: a lone 0 is wiped, an emptied field hides the error, and any
     * other text runs validateAmount, which can move focus and show the keyboard on each
     * keystroke.
     */
    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // The watcher is only attached to the amount field, so this id check passes for that
            // field.
            if (view.getId() == ViewIds.input_amt) {
                try {
                    if (!getAmountInput(ClareTransferActivity.this).getText().toString().trim().isEmpty()) {
                        // Clearing the text fires this watcher again with empty text, which hides
                        // the error; an input such as 05 is not equal to 0 and is validated
                        // instead.
                        if (getAmountInput(ClareTransferActivity.this).getText().toString().trim().equals("0")) {
                            getAmountInput(ClareTransferActivity.this).setText("");
                        } else {
                            isAmountValid(ClareTransferActivity.this);
                        }
                    } else {
                        // An empty field is left without an error here; the button's
                        // validateAmount still reports it on tap.
                        getAmountError(ClareTransferActivity.this).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(logTag);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }


}
