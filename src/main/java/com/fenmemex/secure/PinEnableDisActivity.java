/*
 * Lets the user switch the stored PIN on or off through an OTP exchange with the server. A tap on
 * the switch or on the enable/disable button calls togglePin, which picks the enable or disable
 * URL from appSession.isPinEnabled() and sends the API token. The verify button checks the OTP
 * field and calls verifyOtp, which picks the matching verify URL the same way. Every request
 * reports to onResult, which dismisses the shared progress dialog and branches on the reply tag:
 * "PIN" reveals the OTP panel, "PINV" hides it and requests the settings again through
 * fetchPinStatus, "SET" redraws the switch, and any other tag is shown as an error. An SMS
 * Retriever session and a broadcast receiver registered in onCreate can fill the OTP field from an
 * incoming message, and the receiver is unregistered in onDestroy.
 */
package com.fenmemex.secure;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.receiver.MySMSBroadcastReceiver;
import com.fenmemex.request.SessionRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for turning the app PIN on or off in two steps: a request that sends an OTP, then a
 * verify request carrying that OTP. Every server reply comes back through onResult.
 */
public class PinEnableDisActivity extends AppCompatActivity
        implements View.OnClickListener, ResponseListener {
    /**
     * Written to the Crashlytics log just before each exception is recorded, so reports point to
     * this screen.
     */
    public static final String TAG = PinEnableDisActivity.class.getSimpleName();
    public Button verifyotp;
    public Context appContext;
    public EditText inputOtp;
    public TextView errorinputotp;
    public AppSession appSession;
    public ResponseListener listener;
    public LabeledSwitch pinSwitch;
    /**
     * Null until togglePin or verifyOtp first shows a dialog, which is why dismissProgress checks
     * it for null.
     */
    public PopupDialog progressDialog;
    public MySMSBroadcastReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry; focusAndShowKeyboard later switches this mode to
        // always visible when the OTP field is empty.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_pinenabledis);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        appContext = PinEnableDisActivity.this;
        // Requests receive this listener, so replies reach onResult on this activity.
        listener = this;
        // Used for every PIN-state check, API token read and message dialog on this screen.
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.enable_disable));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pinSwitch = findViewById(ViewIds.switch_btn);
        // Draws the switch from the stored state before any click handler is attached.
        syncPinSwitch();

        // The switch is flipped before the server answers. The "SET" reply, an error reply, a
        // missing network or a dialog cancel puts it back in line with the stored PIN state.
        pinSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling needs confirmation but enabling does not: the switch is turned off at
                // once and the dialog decides whether a disable request follows.
                if (appSession.isPinEnabled()) {
                    pinSwitch.setLabelOff("OFF");
                    pinSwitch.setOn(false);
                    PopupDialog.with(appContext).setType(DialogType.STANDARD)
                            .setTitle(PinEnableDisActivity.this.getString(StringResourceIds.are)).setMessage(PinEnableDisActivity.this.getString(StringResourceIds.pin_disable)).setIcon(DrawableRes.menu_pin).setCancelable(false).show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                    // Cancel re-reads the stored state instead of assuming ON, so
                                    // the switch matches whatever the session holds now.
                                    if (appSession.isPinEnabled()) {
                                        pinSwitch.setLabelOn("ON");
                                        pinSwitch.setOn(true);
                                    } else {
                                        pinSwitch.setLabelOff("OFF");
                                        pinSwitch.setOn(false);
                                    }
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    // Confirm sends the disable request; the switch stays OFF
                                    // until a reply or a missing network changes it.
                                    togglePin();
                                }
                            });
                } else {
                    // Enabling skips the dialog and asks for the OTP straight away.
                    pinSwitch.setLabelOn("ON");
                    pinSwitch.setOn(true);
                    togglePin();
                }
            }
        });
        verifyotp = findViewById(ViewIds.btn_verify);
        // The button label is set only here, from the state at creation time.
        if (appSession.isPinEnabled()) {
            verifyotp.setText(getString(StringResourceIds.disable_pin));
        } else {
            verifyotp.setText(getString(StringResourceIds.enable_pin));
        }
        inputOtp = findViewById(ViewIds.input_otp);
        errorinputotp = findViewById(ViewIds.errorinputotp);
        findViewById(ViewIds.btn_en_dis).setOnClickListener(this);
        findViewById(ViewIds.btn_verify).setOnClickListener(this);
        // The retriever is started before the receiver is registered. The receiver's listener only
        // copies the extracted OTP into the input field, so the user still taps verify to send it.
        startSmsRetriever();
        smsReceiver = new MySMSBroadcastReceiver();
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), Context.RECEIVER_EXPORTED);
        smsReceiver.setListener(new MySMSBroadcastReceiver.OtpListener() {
            @Override
            public void onOTPReceived(String otp) {
                inputOtp.setText(otp);
            }

            @Override
            public void onTimeout() {
            }
        });



    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        if (smsReceiver != null) {
            appContext.unregisterReceiver(smsReceiver);
        }
    }

    /**
     * Start the SMS Retrieval API
     */
    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(aVoid -> {
            // SMS retriever started SuccessFully  please wait for SMS message
        });

        task.addOnFailureListener(e -> {
            // Error
        });
    }
    public final void togglePin() {
        try {
            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                // The progress dialog is kept in a field so onResult can dismiss it. A second
                // call overwrites the reference.
                progressDialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The URL comes from the stored state, not from the switch, which the click
                // handler has already flipped. Stored ON means a disable request, and stored OFF
                // means an enable request.
                if (appSession.isPinEnabled()) {
                    PinRequestManager.getInstance(appContext).sendRequest(listener, ApiConfig.disablePinUrl, params);
                } else {
                    PinRequestManager.getInstance(appContext).sendRequest(listener, ApiConfig.enablePinUrl, params);
                }
            } else {
                syncPinSwitch();
                appSession.showMessage(appContext, DialogType.ALERT,
                        getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    private void verifyOtp(String inputOtp) {
        try {
            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                progressDialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                // The OTP arrives already trimmed from onClick, and validateOtp has ensured it has
                // at least one character.
                params.put("otp", inputOtp);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Uses the same stored-state rule as togglePin. The verify URL therefore matches
                // the request that sent the OTP, as long as the state has not changed in between.
                if (appSession.isPinEnabled()) {
                    PinVerifyRequestManager.getInstance(appContext).sendRequest(listener, ApiConfig.disablePinVerifyUrl, params);
                } else {
                    PinVerifyRequestManager.getInstance(appContext).sendRequest(listener, ApiConfig.enablePinVerifyUrl, params);
                }
            } else {
                appSession.showMessage(appContext, DialogType.ALERT,
                        getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Asks for the settings with no token and no progress dialog; its reply goes through onResult
     * like the others.
     */
    private void fetchPinStatus() {
        try {
            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                SessionRequest.getInstance(appContext).sendRequest(listener, ApiConfig.settingsUrl, params);
            } else {
                appSession.showMessage(appContext, DialogType.ALERT,
                        getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String message, String response) {
        try {
            // Runs first for every tag, the error branch included, so no reply leaves the dialog
            // showing.
            dismissProgress();
            // message is the reply tag and is compared with equals, so a null tag throws and is
            // only logged by the catch below.
            if (message.equals("PIN")) {
                findViewById(ViewIds.otp_screen).setVisibility(View.VISIBLE);
                // The empty-string concatenation turns a null response into the text "null"
                // instead of throwing.
                Toast.makeText(appContext, "" + response, Toast.LENGTH_LONG).show();
            } else if (message.equals("PINV")) {
                appSession.showMessage(appContext, DialogType.SUCCESS,
                        appContext.getString(StringResourceIds.success), response);
                findViewById(ViewIds.otp_screen).setVisibility(View.GONE);
                inputOtp.setText("");
                // The switch is not redrawn here. fetchPinStatus asks for the settings again, and
                // a later reply redraws the switch.
                fetchPinStatus();
            } else if (message.equals("SET")) {
                findViewById(ViewIds.otp_screen).setVisibility(View.GONE);
                if (appSession.isPinEnabled()) {
                    pinSwitch.setLabelOn("ON");
                    pinSwitch.setOn(true);
                } else {
                    pinSwitch.setLabelOff("OFF");
                    pinSwitch.setOn(false);
                }
                findViewById(ViewIds.otp_screen).setVisibility(View.GONE);
            } else {
                // Any other tag counts as failure: the response text is shown as the error, the
                // OTP is cleared and the switch is reset from the stored state.
                appSession.showMessage(appContext, DialogType.ALERT,
                        appContext.getString(StringResourceIds.oops), response);
                inputOtp.setText("");
                syncPinSwitch();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            // btn_en_dis requests an OTP again without touching the switch, and btn_verify sends
            // the typed code.
            if (v.getId() == ViewIds.btn_en_dis) {
                togglePin();
            } else if (v.getId() == ViewIds.btn_verify) {
                if (validateOtp())
                    verifyOtp(inputOtp.getText().toString().trim());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private boolean validateOtp() {
        try {
            // Only emptiness is checked after trimming. For example, "  12 " trims to "12" (length
            // 2) and is accepted, because no length or digit rule applies.
            if (!(inputOtp.getText().toString().trim().length() >= 1)) {
                errorinputotp.setText(getString(StringResourceIds.err_msg_otp));
                errorinputotp.setVisibility(View.VISIBLE);
                // Switches the window to keep the keyboard visible so the user can type at once.
                focusAndShowKeyboard(inputOtp);
                return false;
            } else {
                errorinputotp.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            // A failure while checking blocks the request instead of sending an unchecked OTP.
            return false;
        }
        return true;
    }

    private void dismissProgress() {
        // Dismisses only the last dialog stored by togglePin or verifyOtp.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Each label is set just before the matching state: setLabelOn before turning on and
     * setLabelOff before turning off, the same pattern used throughout this class.
     */
    private void syncPinSwitch() {
        if (appSession.isPinEnabled()) {
            pinSwitch.setLabelOn("ON");
            pinSwitch.setOn(true);
        } else {
            pinSwitch.setLabelOff("OFF");
            pinSwitch.setOn(false);
        }
    }

    private void focusAndShowKeyboard(View view) {
        // The soft input mode changes only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
