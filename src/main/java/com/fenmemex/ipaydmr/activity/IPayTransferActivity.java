/*
 * Runs the screen that sends one money transfer to a single beneficiary whose bank details arrive
 * as intent extras. The user types an amount, which is checked against a minimum, a maximum and
 * the remaining monthly limit on every keystroke and again on each button press. When the session
 * flag requires an OTP, Generate OTP posts an OTP request first, and only its "OTP" reply shows
 * the OTP field and the transfer button. The transfer click writes the OTP and the stored
 * reference key into beneficiaryJson, asks for confirmation and then posts the transfer, behind a
 * PIN dialog when PINs are required. Every request passes this activity as its listener, so each
 * reply comes back to onResult, which switches on the result code to reset the form, refresh
 * remitter details, or leave the screen.
 */
package com.fenmemex.ipaydmr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.ipaydmr.ipayrequestmanager.DmrStatusRequest;
import com.fenmemex.ipaydmr.ipayrequestmanager.OtpRegistrationRequest;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterLookupManager;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.secure.PinCodeDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IPayTransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * Used as the Crashlytics log message. The catch blocks that report to Crashlytics log this
     * name first and then record the exception.
     */
    public static final String TAG = IPayTransferActivity.class.getSimpleName();

    static {
        // The static block runs once, when the class is loaded and before any instance inflates
        // its layout. It lets AppCompat widgets use vector drawables that are referenced from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the progress dialog shown most recently. sendOTP and callSendTransaction each
     * overwrite it, and onResult dismisses it on every reply, whatever the result code.
     * checkbankingauth and sendPayToRecipient show no progress dialog of their own.
     */
    public PopupDialog progressDialog;
    public Context context;
    /**
     * Always this activity, set in onCreate. Each request method passes it, so every server reply
     * arrives in onResult on this screen.
     */
    public ResponseListener listener;
    public AppSession appSession;
    public CoordinatorLayout coordinatorLayout;

    public TextView sendername, limit, errorinputAmt, errorinputOTP, bankname, acname, acno, ifsc;
    public EditText input_amt, input_otp;
    public Button btnOTP;
    /**
     * Starts as "IMPS". The radio group listener switches it between "IMPS" and "NEFT", and
     * callSendTransaction sends it as the field2 value.
     */
    public String transferMode = "IMPS";
    /**
     * Replaced by the whole beneficiaryJson string when the confirmation dialog is accepted, so
     * its empty starting value is never what gets sent.
     */
    public String transferRemark = "";
    /**
     * Comes from the "bencode" extra. It stays null when the activity starts without extras, and
     * then the transfer click never opens the confirmation dialog.
     */
    public String beneficiaryJson;
    /**
     * Holds the message from the "OTP" reply, not the digits the user types, which are read from
     * input_otp. It is null until the first OTP reply and is reset to "" after a successful or
     * pending transfer.
     */
    public String otp;
    public RadioGroup radioGroup;
    /**
     * Filled from the intent extras and shown in the four detail labels. acnameKey and acnoKey
     * also form the first two lines of the confirmation dialog title.
     */
    public String bankKey, acnameKey, acnoKey, ifscKey;

    /**
     * The soft input mode is changed only when the view actually takes focus, so a view that
     * cannot be focused leaves the keyboard as it was.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts to the token verification URL with an empty parameter map and the fixed request id
     * "1". The reply goes through onResult like any other. It runs after a successful or pending
     * transfer.
     */
    private void checkbankingauth() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> map = new HashMap<>();
                LoginHandler.getInstance(getApplicationContext()).sendRequest(listener, "1", ApiConfig.verifyTokenUrl, map);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Applies four checks in order and stops at the first one that fails: the field is empty, the
     * amount is below the service minimum, above the service maximum, or above the remaining
     * monthly limit. For example, with min 100, max 25000 and 10000 remaining, an amount of 15000
     * passes the first three checks and fails the fourth. If the typed text or a session value
     * cannot be parsed as a number, the exception is caught and false is returned, leaving the
     * error label as it was.
     */
    private boolean validateInputAmt() {
        try {
            if (input_amt.getText().toString().trim().isEmpty()) {
                errorinputAmt.setText(getString(StringResourceIds.hint_amt));
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else if (Double.parseDouble(input_amt.getText().toString().trim()) < Double.parseDouble(appSession.getIpayService().getMinamt())) {
                errorinputAmt.setText(appSession.getIpayService().getDisplaymessage());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else if (Double.parseDouble(input_amt.getText().toString().trim()) > Double.parseDouble(appSession.getIpayService().getMaxamt())) {
                errorinputAmt.setText(appSession.getIpayService().getValidationmessage());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else if (Double.parseDouble(input_amt.getText().toString().trim()) > Double.parseDouble(appSession.getRemainingAmount())) {
                // Uses the raw remaining-amount string, while the limit label uses
                // Double.valueOf(...).toString(). A stored "10000" therefore reads "10000" here
                // but "10000.0" in the label.
                errorinputAmt.setText("Available Monthly Limit ₹ " + appSession.getRemainingAmount());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else {
                // Only a full pass hides the error label, so an earlier message stays visible
                // until the amount becomes valid or the field is emptied.
                errorinputAmt.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * The OTP field is checked only when the session flag is exactly "true". In any other case
     * this returns true without touching the error label. A null flag throws, is caught, and
     * returns false.
     */
    private boolean validateInputOTP() {

        try {
            if (appSession.getOtpRequiredFlag().equals("true")) {
                if (input_otp.getText().toString().trim().isEmpty()) {
                    errorinputOTP.setText(getString(StringResourceIds.hint_otp));
                    errorinputOTP.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(input_otp);
                    return false;
                } else {
                    errorinputOTP.setVisibility(View.GONE);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Shows a progress dialog, then posts the amount with the API token, remitter mobile, session
     * reference key and format. Both provider branches use the same request class and the same OTP
     * URL. The reply comes back to onResult, and an "OTP" result there shows the OTP view and
     * locks the amount.
     */
    public final void sendOTP(String amount) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<String, String>();
                map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                map.put(ApiConfig.mobileKey, appSession.getRemitterMobile());
                map.put(ApiConfig.amountFieldKey, amount);
                map.put(ApiConfig.referenceKeyParam, appSession.getReferenceKey());
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                    OtpRegistrationRequest.getInstance(context).sendRequest(listener, ApiConfig.ipayTransactionOtpUrl, map);
                } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    OtpRegistrationRequest.getInstance(context).sendRequest(listener, ApiConfig.ipayTransactionOtpUrl, map);
                }

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Registers an enabled callback that is bound to this activity's lifecycle, so the back
     * dispatcher calls the runnable for each back press while the activity is alive.
     */
    public void setBackPressHandler(Runnable runnable) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    runnable.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the transfer request and posts it to the URL of the current provider. If the PIN is
     * required, nothing is built until the PIN dialog returns a PIN, and the progress dialog is
     * shown only then. If no PIN is required, the same map, without the PIN entry, is sent at
     * once.
     */
    public final void callSendTransaction(String amount, String remark, String mode) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // A PIN is requested only when the session has PINs turned on and the banking
                // category also reports "true". If either one is off, the request goes out without
                // a PIN.
                if (appSession.isPinEnabled() && AppSession.getPinRequired(ApiConfig.bankingCategory).equals("true")) {
                    PinCodeDialog.show(context, new PinCodeCallback() {
                        @Override
                        public void onPinEntered(String enteredPin, String smartColor, String smartBeep) {
                            progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                            map.put(ApiConfig.mnKey, appSession.getRemitterMobile());
                            map.put(ApiConfig.amountKey, amount);
                            map.put(ApiConfig.field1Key, remark);
                            map.put(ApiConfig.field2Key, mode);
                            // The request id joins the API token and the current millisecond
                            // clock, so two sends from the same session get different ids. For
                            // example, token "abc" at clock 12345 gives "abc_12345".
                            map.put(ApiConfig.requestIdKey, appSession.getApiToken() + "_" + System.currentTimeMillis());
                            map.put(ApiConfig.pinKey, enteredPin);
                            map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                            // The provider chooses both the operator value and the URL. A provider
                            // that matches neither name sends nothing.
                            if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                                map.put(ApiConfig.operatorKey, "503");
                                DmrStatusRequest.getInstance(context).sendRequest(listener, ApiConfig.ipayRechargeIpayUrl, map);
                            } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                                map.put(ApiConfig.operatorKey, "DMR6");
                                DmrStatusRequest.getInstance(context).sendRequest(listener, ApiConfig.dmr6RechargeIpayUrl, map);
                            }
                        }
                    });
                } else {
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    map.put(ApiConfig.mnKey, appSession.getRemitterMobile());
                    map.put(ApiConfig.amountKey, amount);
                    map.put(ApiConfig.field1Key, remark);
                    map.put(ApiConfig.field2Key, mode);
                    map.put(ApiConfig.requestIdKey, appSession.getApiToken() + "_" + System.currentTimeMillis());
                    map.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                    if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                        map.put(ApiConfig.operatorKey, "503");
                        DmrStatusRequest.getInstance(context).sendRequest(listener, ApiConfig.ipayRechargeIpayUrl, map);
                    } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                        map.put(ApiConfig.operatorKey, "DMR6");
                        DmrStatusRequest.getInstance(context).sendRequest(listener, ApiConfig.dmr6RechargeIpayUrl, map);
                    }

                }
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles the replies to every request this screen sends. The progress dialog is dismissed
     * first, whatever the result code. A null result throws on the first comparison, and the outer
     * catch logs and records it.
     */
    @Override
    public void onResult(String result, String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("SUCCESS")) {
                // Each registered global listener is notified after a successful reply. A listener
                // that is not registered is skipped.
                if (ApiConfig.dmrListener != null) {
                    ApiConfig.dmrListener.onOperatorSelected(appSession, null, "1", "2", "");
                }

                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "BAL", "BAL", "BAL");
                }

            } else if (result.equals("TXN")) {
                // A "TXN" reply redraws the sender label with the session's name and balance and
                // redraws the limit label from the remaining amount, then notifies the same global
                // listeners as "SUCCESS".
                sendername.setText(appSession.getSenderName() + " ( " + ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance() + " )");
                limit.setText("Available Monthly Limit ₹ " + Double.valueOf(appSession.getRemainingAmount()).toString());

                if (ApiConfig.dmrListener != null) {
                    ApiConfig.dmrListener.onOperatorSelected(appSession, null, "1", "2", "");
                }

                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "BAL", "BAL", "BAL");
                }
            } else if (result.equals("OTP")) {
                // The success popup only closes itself. The screen changes just below run straight
                // away, without waiting for the user to dismiss it.
                PopupDialog.with(this)
                        .setType(DialogType.SUCCESS)
                        .setTitle(context.getResources().getString(StringResourceIds.success))
                        .setMessage("OTP Successfully sent")
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
                // The OTP reply's message is kept as the reference key. The transfer click places
                // it in beneficiaryJson under "referenceKey".
                otp = message;
                findViewById(ViewIds.otpview).setVisibility(View.VISIBLE);
                btnOTP.setText("Resend OTP");
                // The amount is locked once an OTP has been sent, so the OTP stays tied to the
                // amount it was requested for. It is unlocked again whenever a later result clears
                // the amount.
                input_amt.setEnabled(false);
                findViewById(ViewIds.btn_transfer).setVisibility(View.VISIBLE);

            } else if (result.equals("IST")) {
                // On a session-expired reply, the popup cannot be cancelled, and dismissing it is
                // the only way on. Dismissing finishes this activity, then tells the registered
                // dmrListener to show remitter details.
                PopupDialog.with(this)
                        .setType(DialogType.SUCCESS)
                        .setTitle("Session Expired")
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                finish();
                                if (ApiConfig.dmrListener != null) {
                                    ApiConfig.dmrListener.onOperatorSelected(appSession, null, "REMITTER_DETAILS", "", "");
                                    ((Activity) context).finish();
                                }
                            }
                        });
            } else if (result.equals("SIPAY")) {
                // A successful transfer triggers two follow-up requests whose replies also arrive
                // in onResult: a remitter-details lookup and a token check. The form is then reset
                // to the same starting state that onCreate sets up from the OTP flag.
                sendPayToRecipient();
                checkbankingauth();
                ApiConfig.initialCount = 1;
                appSession.showMessage(context, DialogType.SUCCESS, "SUCCESS", message);
                findViewById(ViewIds.otpview).setVisibility(View.GONE);
                if (appSession.getOtpRequiredFlag().equals("true")) {
                    btnOTP.setText("Generate OTP");
                    findViewById(ViewIds.btn_gen_otp).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.btn_transfer).setVisibility(View.GONE);
                } else {
                    findViewById(ViewIds.btn_gen_otp).setVisibility(View.GONE);
                    findViewById(ViewIds.btn_transfer).setVisibility(View.VISIBLE);
                }

                // Unlocks and clears the amount, clears the typed OTP, and drops the stored
                // reference key, so the next transfer must request a fresh OTP when one is
                // required.
                input_amt.setEnabled(true);
                input_amt.setText("");
                input_otp.setText("");
                otp = "";

            } else if (result.equals("PIPAY")) {

                // A pending transfer follows exactly the same reset as a successful one. Only the
                // alert title differs, reading "PENDING" instead of "SUCCESS".
                sendPayToRecipient();
                checkbankingauth();
                ApiConfig.initialCount = 1;
                appSession.showMessage(context, DialogType.SUCCESS, "PENDING", message);
                findViewById(ViewIds.otpview).setVisibility(View.GONE);
                if (appSession.getOtpRequiredFlag().equals("true")) {
                    btnOTP.setText("Generate OTP");
                    findViewById(ViewIds.btn_gen_otp).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.btn_transfer).setVisibility(View.GONE);
                } else {
                    findViewById(ViewIds.btn_gen_otp).setVisibility(View.GONE);
                    findViewById(ViewIds.btn_transfer).setVisibility(View.VISIBLE);
                }

                input_amt.setEnabled(true);
                input_amt.setText("");
                input_otp.setText("");
                otp = "";
            } else if (result.equals("FAILED")) {
                // A wrong PIN, matched without regard to case, only shows an alert. The amount
                // stays locked and the OTP and reference key are kept, so the user can confirm
                // again.
                if (message.equalsIgnoreCase("Invalid Pin!")) {
                    appSession.showMessage(context, DialogType.ALERT, result, message);
                } else {
                    // Any other failure unlocks and clears the amount and shows the transfer
                    // button. The OTP view, the typed OTP and the stored reference key are left as
                    // they were.
                    ApiConfig.initialCount = 1;
                    findViewById(ViewIds.btn_transfer).setVisibility(View.VISIBLE);
                    input_amt.setEnabled(true);
                    input_amt.setText("");
                    appSession.showMessage(context, DialogType.ALERT, result, message);
                }
            } else if (result.equals("RNF")) {
                // The screen closes only when a dmrCallbackListener is registered. Without one,
                // this reply does nothing apart from dismissing the progress dialog.
                if (ApiConfig.dmrCallbackListener != null) {
                    ApiConfig.dmrCallbackListener.onOperatorSelected(appSession, null, "", "OUT", "");
                    ((Activity) context).finish();
                }

            } else {
                // Any result code not handled above gets the same treatment as a general failure,
                // with the code itself as the alert title.
                ApiConfig.initialCount = 1;
                findViewById(ViewIds.btn_transfer).setVisibility(View.VISIBLE);
                input_amt.setEnabled(true);
                input_amt.setText("");
                appSession.showMessage(context, DialogType.ALERT, result, message);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles both the Generate OTP and the transfer buttons. In each case, a limit mode of "1"
     * selects the capped validator, and any other value selects the service-limit validator.
     */
    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == ViewIds.btn_gen_otp) {
                if (appSession.getLimitMode().equals("1")) {
                    if (validateInputAmtCapped()) {
                        sendOTP(input_amt.getText().toString().trim());
                    }
                } else {
                    if (validateInputAmt()) {
                        sendOTP(input_amt.getText().toString().trim());
                    }
                }

            } else if (v.getId() == ViewIds.btn_transfer) {
                    try {
                        // The OTP and reference key are written into beneficiaryJson before validation.
                        // Each click rewrites the same keys, so repeated clicks overwrite them and
                        // do not add duplicates.
                        if (beneficiaryJson != null) {
                            // Malformed beneficiaryJson throws here. The inner catch only logs it,
                            // and no confirmation dialog appears.
                            JSONObject jsonObject = new JSONObject(beneficiaryJson);
                            jsonObject.put("otp", input_otp.getText().toString().trim());
                            // With org.json, putting a null value removes the key. So before any
                            // OTP reply, "referenceKey" is left out instead of being written as
                            // null.
                            jsonObject.put("referenceKey", otp);
                            beneficiaryJson = jsonObject.toString();
                        }

                        if (appSession.getLimitMode().equals("1")) {
                            if (validateInputAmtCapped()) {
                                // A transfer needs a non-empty beneficiaryJson. Without extras from the
                                // intent, nothing happens on click.
                                if (beneficiaryJson != null && !beneficiaryJson.isEmpty() && validateInputOTP()) {
                                    // The dialog title has three lines: account name, account
                                    // number, and the currency prefix followed by the trimmed
                                    // amount.
                                    PopupDialog.with(this)
                                            .setType(DialogType.STANDARD)
                                            .setTitle(acnameKey + "\n" + acnoKey + "\n" + ApiConfig.rupeeSymbolPrefix + input_amt.getText().toString().trim())
                                            .setMessage(getResources().getString(StringResourceIds.imps_note))
                                            .setIcon(DrawableRes.rupee_bag)
                                            .setPositiveText(getResources().getString(StringResourceIds.positive))
                                            .setNegativeText(getResources().getString(StringResourceIds.negative))
                                            .setCancelable(false)
                                            .show(new PopupDialogListener() {
                                                @Override
                                                public void onNegativeClicked(Dialog dialog) {
                                                    super.onNegativeClicked(dialog);
                                                    // Cancelling clears the amount, and the watcher then
                                                    // hides the error label. The amount stays locked if
                                                    // an OTP was sent earlier.
                                                    input_amt.setText("");
                                                }

                                                @Override
                                                public void onPositiveClicked(Dialog dialog) {
                                                    super.onPositiveClicked(dialog);
                                                    // The remark sent to the server is the whole beneficiaryJson
                                                    // JSON, including the OTP.
                                                    transferRemark = beneficiaryJson;
                                                    // The amount is read again from the field when the
                                                    // dialog is accepted. Since the field is locked
                                                    // after an OTP reply, it matches the amount the OTP
                                                    // was requested for.
                                                    callSendTransaction(input_amt.getText().toString().trim(), transferRemark, transferMode);

                                                    if (input_amt != null) {
                                                        // Hides the keyboard using the amount field's window
                                                        // token after the transfer request has been started.
                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(input_amt.getWindowToken(), 0);
                                                    }
                                                }
                                            });

                                }
                            }
                        } else {
                            // Same flow as the capped branch above, except that the amount is
                            // checked against the service maximum and not the fixed ceiling.
                            if (validateInputAmt()) {
                                if (beneficiaryJson != null && !beneficiaryJson.isEmpty() && validateInputOTP()) {
                                    PopupDialog.with(this)
                                            .setType(DialogType.STANDARD)
                                            .setTitle(acnameKey + "\n" + acnoKey + "\n" + ApiConfig.rupeeSymbolPrefix + input_amt.getText().toString().trim())
                                            .setMessage(getResources().getString(StringResourceIds.imps_note))
                                            .setIcon(DrawableRes.rupee_bag)
                                            .setPositiveText(getResources().getString(StringResourceIds.positive))
                                            .setNegativeText(getResources().getString(StringResourceIds.negative))
                                            .setCancelable(false)
                                            .show(new PopupDialogListener() {
                                                @Override
                                                public void onNegativeClicked(Dialog dialog) {
                                                    super.onNegativeClicked(dialog);
                                                    input_amt.setText("");
                                                }

                                                @Override
                                                public void onPositiveClicked(Dialog dialog) {
                                                    super.onPositiveClicked(dialog);
                                                    transferRemark = beneficiaryJson;
                                                    callSendTransaction(input_amt.getText().toString().trim(), transferRemark, transferMode);

                                                    if (input_amt != null) {
                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(input_amt.getWindowToken(), 0);
                                                    }
                                                }
                                            });

                                }
                            }
                        }
                    } catch (Exception e) {
                        // This inner catch only logs to Logcat. A failure here is not reported to
                        // Crashlytics and never reaches the outer catch.
                        Log.e("Exception", " == " + e);
                    }

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below. context and listener must be
        // assigned before any request can start.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(LayoutRes.activity_ipaytransfer);
        // This AppSession is built from the activity and used only to set up the window. The field
        // below is built from the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        listener = this;
        appSession = new AppSession(getApplicationContext());
        coordinatorLayout = findViewById(ViewIds.coordinator);

        findViewById(ViewIds.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow does the same as the back handler: it opens the tabs
                // screen and finishes this one.
                startActivity(new Intent(context, IPayTabsActivity.class));
                ((Activity) context).finish();
            }
        });

        sendername = findViewById(ViewIds.sendername);
        limit = findViewById(ViewIds.limit);
        input_amt = findViewById(ViewIds.input_amt);
        errorinputAmt = findViewById(ViewIds.errorinputAmt);

        input_otp = findViewById(ViewIds.input_otp);
        errorinputOTP = findViewById(ViewIds.errorinputOTP);
        btnOTP = findViewById(ViewIds.btn_gen_otp);

        bankname = findViewById(ViewIds.bankname);
        acname = findViewById(ViewIds.acname);
        acno = findViewById(ViewIds.acno);
        ifsc = findViewById(ViewIds.ifsc);
        try {
            // Each extra is cast to String. An extra of another type throws ClassCastException,
            // the catch skips the rest of the block, and then the sender and limit labels are not
            // filled either.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                beneficiaryJson = (String) bundle.get("bencode");
                bankKey = (String) bundle.get(ApiConfig.bankKey);
                acnameKey = (String) bundle.get(ApiConfig.accountNameKey);
                acnoKey = (String) bundle.get(ApiConfig.accountNumberKey);
                ifscKey = (String) bundle.get(ApiConfig.bankIfscKey);
                bankname.setText(bankKey);
                acname.setText(acnameKey);
                acno.setText(acnoKey);
                ifsc.setText(ifscKey);
            }
            sendername.setText(appSession.getSenderName() + " ( " + ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance() + " )");
            // The remaining amount is shown in double form, so a stored "10000" appears as
            // "10000.0". A value that cannot be parsed throws and is caught here.
            limit.setText("Available Monthly Limit ₹ " + Double.valueOf(appSession.getRemainingAmount()).toString());
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }

        radioGroup = findViewById(ViewIds.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known button ids change the mode. Any other checked id leaves the
                // current mode unchanged.
                if (checkedId == ViewIds.imps) {
                    transferMode = "IMPS";
                } else if (checkedId == ViewIds.neft) {
                    transferMode = "NEFT";
                }
            }
        });

        // The amount is checked as it is typed, so the error label updates before any button is
        // pressed.
        input_amt.addTextChangedListener(new AmountWatcher(input_amt));

        // If an OTP is required, only Generate OTP is visible at first, and the transfer button
        // appears after the "OTP" reply. Otherwise the transfer button is visible straight away.
        if (appSession.getOtpRequiredFlag().equals("true")) {
            btnOTP.setText("Generate OTP");
            findViewById(ViewIds.btn_gen_otp).setVisibility(View.VISIBLE);
            findViewById(ViewIds.btn_transfer).setVisibility(View.GONE);
        } else {
            findViewById(ViewIds.btn_gen_otp).setVisibility(View.GONE);
            findViewById(ViewIds.btn_transfer).setVisibility(View.VISIBLE);
        }
        // Both buttons send their clicks to this activity's onClick, which tells them apart by
        // view id. btnOTP is the view with the btn_gen_otp id.
        btnOTP.setOnClickListener(this);
        findViewById(ViewIds.btn_transfer).setOnClickListener(this);

        setBackPressHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    // A back press opens the tabs screen and finishes this activity, instead of
                    // simply returning to the previous activity.
                    startActivity(new Intent(context, IPayTabsActivity.class));
                    ((Activity) context).finish();

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a remitter-details lookup to the URL of the current provider, sending the API token,
     * remitter mobile, outlet id and format. The reply is handled in onResult like any other.
     */
    public final void sendPayToRecipient() {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                map.put("mobile", appSession.getRemitterMobile());
                map.put(ApiConfig.outletIdKey, appSession.getOutletId());
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterLookupManager.getInstance(context).sendRequest(listener, ApiConfig.ipayRemitterDetailsUrl, map);
                } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterLookupManager.getInstance(context).sendRequest(listener, ApiConfig.dmr6RemitterDetailsUrl, map);
                }

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses the same four checks, in the same order, as validateInputAmt, except that the upper
     * bound is the fixed value 49999 instead of the service maximum. The service validation
     * message is still the one shown. For example, 49999 passes this check, while 49999.5 and
     * 50000 fail it.
     */
    public final boolean validateInputAmtCapped() {

        try {
            // A length below 1 means the trimmed text is empty, which is the same test
            // validateInputAmt uses.
            if (input_amt.getText().toString().trim().length() < 1) {
                errorinputAmt.setText(getString(StringResourceIds.hint_amt));
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else if (Double.parseDouble(input_amt.getText().toString().trim()) < Double.parseDouble(appSession.getIpayService().getMinamt())) {
                errorinputAmt.setText(appSession.getIpayService().getDisplaymessage());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else if (Double.parseDouble(input_amt.getText().toString().trim()) > Double.parseDouble("49999.0")) {
                errorinputAmt.setText(appSession.getIpayService().getValidationmessage());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else if (Double.parseDouble(input_amt.getText().toString().trim()) > Double.parseDouble(appSession.getRemainingAmount())) {
                errorinputAmt.setText("Available Monthly Limit ₹ " + appSession.getRemainingAmount());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(input_amt);
                return false;
            } else {
                errorinputAmt.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The base implementation runs first, then the tabs screen is opened and this activity is
        // finished.
        super.onBackPressed();
        startActivity(new Intent(context, IPayTabsActivity.class));
        ((Activity) context).finish();
    }

    /**
     * Watches the amount field. Only onTextChanged does any work, and only when the watched view
     * is input_amt.
     */
    public class AmountWatcher implements TextWatcher {

        public View view;

        public AmountWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == ViewIds.input_amt) {
                try {
                    if (!input_amt.getText().toString().trim().isEmpty()) {
                        // A lone "0" is cleared at once. That setText calls this watcher again
                        // with empty text, which hides the error label. Input such as "00" or
                        // "0.5" is not cleared and goes on to validation.
                        if(input_amt.getText().toString().trim().equals("0")){
                            input_amt.setText("");
                            return;
                        }
                        // The same limit-mode test as the button clicks selects the validator, so
                        // typing and clicking always apply the same bounds.
                        if (appSession.getLimitMode().equals("1")) {
                            validateInputAmtCapped();
                        } else {
                            validateInputAmt();
                        }

                    } else {
                        // An empty field only hides the error label. No validation runs until the
                        // user types something.
                        errorinputAmt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        }

        public void afterTextChanged(Editable editable) {

        }
    }


}
