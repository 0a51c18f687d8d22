/*
 * Runs the sign-up screen that follows phone number entry, where the user types the OTP and their
 * details. onCreate takes the number, hash and referral from the launching intent, locks the
 * number field, sizes the PIN view and starts the resend countdown. The register button checks the
 * PIN length and each field, then registerUser posts everything together with the stored hash.
 * Resend posts the number again; an LOGINOTP reply replaces hash and may restart the countdown.
 * Replies arrive in onResult keyed by a tag string, which closes the shared progressDialog before
 * navigating, showing a dialog or calling requestOtp, while InputWatcher re-runs the validators as
 * the user types.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.LoginOtpRequest;
import com.fenmemex.request.OtpVerifyRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class RegisterPageActivity extends AppCompatActivity
        implements View.OnClickListener, ResponseListener {
    public static final String TAG = RegisterPageActivity.class.getSimpleName();
    public Context context;
    public PopupDialog progressDialog;
    public ResponseListener listener;
    public EditText numberInput;
    public EditText nameInput;
    public EditText emailInput;
    public EditText pincodeInput;
    public TextView numberError;
    public TextView nameError;
    public TextView emailError;
    public TextView pincodeError;
    public TextView referralError;
    public TextView sendLabel;
    public AppSession appSession;
    public PinView pinView;
    public String pendingValue = "";
    public TextView resendButton;
    public TextView reverseTimer;
    public String phoneNumber = "";
    /**
     * Token that goes with the OTP: filled from the intent, replaced by each LOGINOTP reply in
     * onResult, and sent as-is by registerUser.
     */
    public String hash = "";
    /**
     * Only used to prefill referralInput; registerUser reads the field, so any edit the user makes
     * is what gets sent.
     */
    public String referral = "";
    public EditText referralInput;

    /**
     * A null or empty string returns false before the matcher runs; otherwise the whole string
     * must match Android's email pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sets and shows the error text and returns false on failure, hides it on success; any
     * exception is sent to Crashlytics and also counts as invalid.
     */
    private boolean validateEmail() {
        try {
            String email = emailInput.getText().toString().trim();

            if (email.isEmpty() || !isValidEmail(email)) {
                emailError.setText(getString(R.string.err_msg_email));
                emailError.setVisibility(View.VISIBLE);
                return false;
            } else {
                emailError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean validateName() {
        try {
            if (nameInput.getText().toString().trim().isEmpty()) {
                nameError.setText(getString(R.string.err_msg_name));
                nameError.setVisibility(View.VISIBLE);
                return false;
            } else {
                nameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Only length is checked, after trimming: "987654321" (9 characters) fails with the vnumber
     * message, while any 10 or more characters pass, with no upper bound or digit check.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().isEmpty()) {
                numberError.setText(getString(R.string.err_msg_number));
                numberError.setVisibility(View.VISIBLE);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberError.setText(getString(R.string.err_msg_vnumber));
                numberError.setVisibility(View.VISIBLE);
                return false;
            } else {
                numberError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Only rejects an empty field, using the pincode hint string as the error text; any non-empty
     * value passes.
     */
    private boolean validatePincode() {
        try {
            if (pincodeInput.getText().toString().trim().isEmpty()) {
                pincodeError.setText(getString(R.string.hint_pincode));
                pincodeError.setVisibility(View.VISIBLE);
                return false;
            } else {
                pincodeError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from popping up when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = RegisterPageActivity.this;
        listener = this;
        try {
            // Extras are read before the layout is set. A missing key yields null, and a
            // non-String value throws a ClassCastException that is only logged, leaving the fields
            // assigned before it in place.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                phoneNumber = (String) extras.get(ApiConfig.inputNumberType);
                hash = (String) extras.get(ApiConfig.hashKey);
                referral = (String) extras.get(ApiConfig.referralCodeKey);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        setContentView(R.layout.activity_register);
        appSession = new AppSession(getApplicationContext());
        nameInput = findViewById(R.id.input_name);
        emailInput = findViewById(R.id.input_email);
        numberInput = findViewById(R.id.input_number);
        pincodeInput = findViewById(R.id.input_pincode);
        referralInput = findViewById(R.id.input_referral);
        // Prefills the referral code from the previous screen; the field stays editable.
        referralInput.setText(referral);

        nameError = findViewById(R.id.error_username);
        emailError = findViewById(R.id.error_useremail);
        numberError = findViewById(R.id.error_usernumber);
        pincodeError = findViewById(R.id.error_pincode);
        referralError = findViewById(R.id.error_referral);

        // The watchers are added before the number is set below, so the prefilled number is
        // validated at once and shows an error if it has 9 characters or fewer.
        numberInput.addTextChangedListener(new InputWatcher(numberInput));
        emailInput.addTextChangedListener(new InputWatcher(emailInput));
        nameInput.addTextChangedListener(new InputWatcher(nameInput));

        // The number comes from the previous screen and cannot be edited here
        numberInput.setText(phoneNumber);
        numberInput.setFocusable(false);
        numberInput.setEnabled(false);
        numberInput.setCursorVisible(false);
        numberInput.setKeyListener(null);
        numberInput.setBackgroundColor(Color.TRANSPARENT);

        sendLabel = findViewById(R.id.textView_send);
        // Shows the stored number from index 8 on; one of 8 characters or fewer adds nothing
        // after the prompt.
        sendLabel.setText(getString(R.string.please_type_the_verification_code_sent_to) + appSession.getUsername().substring(Math.min(8, appSession.getUsername().length())));
        pinView = findViewById(R.id.firstPinView);

        // Only a stored length of 8 changes anything; other lengths keep the layout's item count.
        // ApiConfig.pinLength is static, so the value 8 stays visible to other code after this
        // screen.
        if (appSession.getOtpLength() == 8) {
            pinView.setItemCount(8);
            ApiConfig.pinLength = 8;
        }

        reverseTimer = findViewById(R.id.reverse_timer);
        reverseTimer.setVisibility(View.VISIBLE);
        // Resend stays hidden until this first countdown reaches onFinish.
        startCountdown(appSession.getOtpTimer(), reverseTimer);

        resendButton = findViewById(R.id.btn_resend);
        resendButton.setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_resend).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
    }

    // Shows a mm:ss countdown and reveals the resend button when it runs out
    public void startCountdown(int time, final TextView TimerView) {
        // The extra second lets integer division still show the full time at the start: time 30
        // gives 31000 ms, and a first tick near 30999 ms reads 00:30 instead of 00:29.
        new CountDownTimer(1000 + 1000 * time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Resend is hidden again on every tick, so it stays hidden while any countdown
                // started here is still running.
                reverseTimer.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                // Worked example: 95000 ms gives 95 s, then 1 min and 35 s, shown as "01:35".
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int min = totalSeconds / 60;
                int sec = totalSeconds % 60;
                TimerView.setText(new StringBuilder().append(String.format("%02d", min)).append(":").append(String.format("%02d", sec)).toString());
            }

            @Override
            public void onFinish() {
                TimerView.setText("00:00");
                reverseTimer.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setTextColor(Color.BLACK);
            }
        }.start();
    }

    /**
     * Posts an empty parameter map with tag "1" to verifyTokenUrl; it is called only from
     * onResult's "OTP" branch, and its reply comes back through onResult as well.
     */
    private void requestOtp() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap();
                LoginHandler.getInstance(getApplicationContext()).sendRequest(listener, "1", ApiConfig.verifyTokenUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Sends the locked number with the session IP and the JSON format flag; the result comes back
     * asynchronously through onResult.
     */
    public final void resendOtp(String value) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap();
                params.put(ApiConfig.mobileKey, value);
                params.put(ApiConfig.ipKey, appSession.getIp());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                LoginOtpRequest.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.loginOtpRequestUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String tag_json_obj, String json) {
        try {
            // Dismissed first, so every outcome below closes the spinner, including a JSON parse
            // failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (tag_json_obj.equals("OTP_LOGINOTP")) {
                // getString throws if statuscode, status, isreg or hash is missing. That exception
                // is caught at the bottom and only logged, so the user sees no message.
                JSONObject response = new JSONObject(json);
                String statusCode = response.getString("statuscode");
                String status = response.getString("status");
                if (statusCode.equals("LOGINOTP")) {
                    String isReg = response.getString("isreg");
                    // Replaced before isreg is checked, so even an already-registered reply
                    // overwrites the hash that registerUser will send.
                    hash = response.getString("hash");

                    // "false" restarts the countdown for the new code, "true" shows a failure
                    // dialog, and any other value changes only the hash.
                    if (isReg.equals("false")) {
                        startCountdown(appSession.getOtpTimer(), reverseTimer);
                    }

                    if (isReg.equals("true")) {
                        appSession.showMessage(context, DialogType.FAILED, getResources().getString(R.string.failed), "User already registered.");
                    }
                } else {
                    // Non-LOGINOTP codes are shown with the server's statuscode as the dialog
                    // title and its status as the message.
                    appSession.showMessage(context, DialogType.FAILED, statusCode, status);
                }
            } else if (tag_json_obj.equals("OTP")) {
                requestOtp();
            } else if (tag_json_obj.equals("SUCCESS")) {
                // The login flag is stored before MainGateActivity opens, and finishing this
                // screen keeps Back from returning to it.
                appSession.setLoggedIn(true);
                startActivity(new Intent(context, MainGateActivity.class));
                ((Activity) context).finish();
            } else if (tag_json_obj.equals("FAILED")) {
                // FAILED uses the failure dialog style, while ERROR and unknown tags use an alert;
                // all three show the raw reply text as the message.
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(R.string.oops), json);
            } else if (tag_json_obj.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), json);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), json);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Resend runs validateNumber again on the locked field, so a number of 9 characters or
            // fewer from the previous screen stops it here.
            if (v.getId() == R.id.btn_resend) {
                if (validateNumber()) {
                    resendOtp(numberInput.getText().toString().trim());
                }
            } else if (v.getId() == R.id.btn_reg) {
                // A PIN of 5 characters or fewer is rejected, so 6 characters pass even when the
                // PIN view has 8 boxes. A null PIN text makes requireNonNull throw, which the
                // catch below only logs.
                if (Objects.requireNonNull(pinView.getText()).toString().trim().length() <= 5) {
                    appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.hint_otp));
                } else if (validateNumber() && validateName() && validateEmail() && validatePincode()) {
                    registerUser(pinView.getText().toString().trim());
                }
            } else if (v.getId() == R.id.back) {
                // Back goes to LoginPageActivity and finishes this screen, leaving any running
                // countdown and pending reply without a visible screen.
                startActivity(new Intent(context, LoginPageActivity.class));
                finish();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Builds the whole registration form in one map from the locked number, the edited fields,
     * session values (IP, reg id, location) and the stored hash; the device name is the
     * manufacturer and model joined by a space.
     */
    public final void registerUser(String input_otp) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap();
                params.put(ApiConfig.ipKey, appSession.getIp());
                params.put(ApiConfig.mobileKey, numberInput.getText().toString().trim());
                params.put(ApiConfig.regIdKey, appSession.getRegId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                params.put(ApiConfig.appVersion, ApiConfig.versionPrefix);
                params.put(ApiConfig.otpKey, input_otp);
                params.put(ApiConfig.hashKey, hash);
                params.put(ApiConfig.referralCodeKey, referralInput.getText().toString().trim());
                params.put(ApiConfig.locationKey, appSession.getLocation());
                params.put(ApiConfig.pincodeKey, pincodeInput.getText().toString().trim());
                params.put(ApiConfig.nameKey, nameInput.getText().toString().trim());
                params.put(ApiConfig.emailKey, emailInput.getText().toString().trim());
                params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
                params.put(ApiConfig.typeKey, "android");
                OtpVerifyRequest.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.loginOtpNoAuthUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    // Re-validates the watched field whenever its text changes
    public class InputWatcher implements TextWatcher {

        /**
         * Only its id is read, to choose which field's validator runs.
         */
        public View view;

        public InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * A field cleared while typing hides its error instead of showing it, so errors appear
         * here only for non-empty bad input; empty fields are flagged only when register is
         * pressed. The pincode field has no watcher, so its error changes only on that button.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if (view.getId() == R.id.input_name) {
                    if (!nameInput.getText().toString().trim().isEmpty()) {
                        validateName();
                    } else {
                        nameError.setVisibility(View.GONE);
                    }
                }
                if (view.getId() == R.id.input_email) {
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        validateEmail();
                    } else {
                        emailError.setVisibility(View.GONE);
                    }
                }
                if (view.getId() == R.id.input_number) {
                    if (!numberInput.getText().toString().trim().isEmpty()) {
                        validateNumber();
                    } else {
                        numberError.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
