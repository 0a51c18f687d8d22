/*
 * Runs a two-step PIN reset. The user first types a new PIN, which is sent with the session API
 * token to request an OTP. The user then types that OTP, which is sent with the same PIN to
 * confirm the change. Both requests go through singleton request managers and report back through
 * this activity's onResult, which tells the steps apart by the method string and swaps which views
 * are visible. The OTP field and verify button start hidden, so verify can only be pressed after
 * onResult has received the "PIN" method.
 */
package com.fenmemex.secure;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.HashMap;
import java.util.Map;

public class ForgotMpinActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener  {

    public static final String TAG = ForgotMpinActivity.class.getSimpleName();
    public Context context;
    public ResponseListener responseListener;
    /**
     * Holds the dialog from the latest request. Each request overwrites it, and hideProgress
     * dismisses whichever one is stored.
     */
    public PopupDialog progressDialog;
    public AppSession appSession;
    public EditText otpInput, pinInput;
    public TextView otpError, pinError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. focusAndShowKeyboard later switches the mode to always
        // visible when a field fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.pin_mpinforgot);
        Window window = getWindow();
        // A separate AppSession built on the activity itself sets up the window. The one kept in
        // appSession is built on the application context and used for requests and dialogs.
        AppSession windowSession = new AppSession(this);
        windowSession.setupWindow(window, window.getDecorView());
        context = this;
        // Passed to the request managers so that their replies arrive in onResult.
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.forgot_pin));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        pinInput = findViewById(ViewIds.input_pin);
        pinError = findViewById(ViewIds.errorinputpin);

        // Hiding the OTP row and verify button here makes the screen open at the new-PIN step.
        findViewById(ViewIds.otp_verify).setVisibility(View.GONE);
        findViewById(ViewIds.btn_verify).setVisibility(View.GONE);

        otpInput = findViewById(ViewIds.input_otp);
        otpError = findViewById(ViewIds.errorinputotp);

        findViewById(ViewIds.btn_forgot).setOnClickListener(this);
        // The verify listener is attached now even though the button is hidden. It only becomes
        // reachable once onResult makes the button visible.
        findViewById(ViewIds.btn_verify).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try{
            // The forgot button needs only a valid PIN. Both inputs are trimmed before they are
            // sent.
            if(view.getId() == ViewIds.btn_forgot){
                if(validatePin()) {
                    requestPinReset(pinInput.getText().toString().trim());
                }
            }else if(view.getId() == ViewIds.btn_verify){
                // Short-circuit order matters: if the PIN is invalid, the OTP is not checked, so
                // only the PIN error is shown.
                if(validatePin() && validateOtp()) {
                    submitNewPin(pinInput.getText().toString().trim(), otpInput.getText().toString().trim());
                }
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception",  " == " + e);
        }
    }

    /**
     * Requests an OTP for the new PIN. A progress dialog is shown only when the device is online,
     * and onResult hides it.
     */
    public final void requestPinReset(String newpin) {
        try {
            if(AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                // The request carries the API token, the new PIN and the response format.
                // onResult's "PIN" branch moves the screen on to the OTP step.
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.pinKey, newpin);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                PinRequestManager.getInstance(context).sendRequest(responseListener, ApiConfig.resetPinUrl, params);
            }else{
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception",  " == " + e);
        }
    }

    @Override
    public void onResult(String method, String response_msg) {
        try {
            // The dialog is dismissed before branching, so every method, including an unknown one,
            // leaves no spinner showing.
            hideProgress();
            if (method.equals("PIN")) {
                // Swaps the first step's controls for the OTP row and verify button. The server
                // message is shown as a long toast.
                findViewById(ViewIds.otp_verify).setVisibility(View.VISIBLE);
                findViewById(ViewIds.btn_verify).setVisibility(View.VISIBLE);
                findViewById(ViewIds.cr_pin).setVisibility(View.GONE);
                findViewById(ViewIds.btn_forgot).setVisibility(View.GONE);
                Toast.makeText(context, " " + response_msg, Toast.LENGTH_LONG).show();
            } else if (method.equals("PINV")) {
                // The success dialog cannot be cancelled, so the activity closes only when its
                // dismiss button is pressed. Meanwhile the form is reset to the first step with
                // both fields emptied.
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(getString(StringResourceIds.success)).setMessage(response_msg).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        finish();
                    }
                });
                findViewById(ViewIds.otp_verify).setVisibility(View.GONE);
                findViewById(ViewIds.btn_verify).setVisibility(View.GONE);
                findViewById(ViewIds.cr_pin).setVisibility(View.VISIBLE);
                findViewById(ViewIds.btn_forgot).setVisibility(View.VISIBLE);
                pinInput.setText("");
                otpInput.setText("");
                // ApiConfig.secondaryListener is a static hook that may be unset. When present, it
                // receives appSession, a null second argument, "AUTO" and two empty strings.
                ActionListener2 listener = ApiConfig.secondaryListener;
                if (listener != null) {
                    listener.onOperatorSelected(appSession, null, "AUTO", "", "");
                }
            } else {
                // For any other method, the response text is shown as an alert and the views are
                // left as they were, so the current step can be retried.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response_msg);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception",  " == " + e);
        }
    }

    private void hideProgress() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Passes any non-empty trimmed OTP. No length or digit check is made here.
     */
    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().isEmpty()) {
                otpError.setText(getString(StringResourceIds.hint_otp));
                otpError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(otpInput);
                return false;
            } else {
                otpError.setVisibility(View.GONE);
            }
            return true;
        }catch (Exception e) {
            Log.e("Exception",  " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Requires at least four characters after trimming. For example, "123" shows the enter_new_pin
     * error and returns false, while "1234" hides the error and returns true. The characters are
     * not checked to be digits.
     */
    public final boolean validatePin() {
        try {
            if (pinInput.getText().toString().trim().isEmpty()) {
                pinError.setText(getString(StringResourceIds.enter_new_pin));
                pinError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(pinInput);
                return false;
            }else if(pinInput.getText().toString().trim().length() > 3){
                pinError.setVisibility(View.GONE);
            }else{
                pinError.setText(getString(StringResourceIds.enter_new_pin));
                pinError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(pinInput);
                return false;
            }

            return true;
        }catch (Exception e) {
            Log.e("Exception",  " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Sends the token, the new PIN and the OTP together, and onResult's "PINV" branch handles the
     * reply. When offline, only an alert is shown and both fields keep their text.
     */
    public final void submitNewPin(String pin, String otp) {
        try {
            if(AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.pinKey, pin);
                params.put(ApiConfig.otpKey, otp);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                PinVerifyRequestManager.getInstance(context).sendRequest(responseListener, ApiConfig.resetPinVerifyUrl, params);
            }else{
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception",  " == " + e);
        }
    }

    private void focusAndShowKeyboard(final View v) {
        // The keyboard mode is changed only if the view actually received focus.
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
