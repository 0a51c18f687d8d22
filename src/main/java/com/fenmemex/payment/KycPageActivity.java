/*
 * Runs a KYC screen where the user verifies an Aadhaar number through a two-step OTP exchange and
 * a PAN card in one request, with the screen rebuilt from the session's KYC settings and status.
 * initViews fills and locks the inputs for items already verified, and onClick validates input and
 * calls submitVerification. onResult branches on the action string: an AADHAAR success stores
 * otpReference and hash in fields and reveals the OTP row, and the AADHAAR_OTP request later sends
 * those values back. A successful OTP or PAN check calls fetchKycStatus, and a SUCCESS result runs
 * initViews again to redraw the screen.
 */
package com.fenmemex.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.RawResultRequest;
import com.fenmemex.utilities.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KycPageActivity extends AppCompatActivity implements View.OnClickListener,
        ResponseListener {

    public static final String TAG = KycPageActivity.class.getSimpleName();

    public Context context;

    public EditText aadhaarInput, panInput, otpInput;
    public TextView aadhaarError, panError, otpError, statusMessage;

    public AppSession session;
    public PopupDialog progressDialog;
    /**
     * Set to this activity in initViews and passed to both request helpers, so network replies are
     * delivered to onResult.
     */
    public ResponseListener listener;
    /**
     * hash and otpReference are filled from the data object of a successful AADHAAR reply and are
     * only read when the AADHAAR_OTP request is built; logoutOption holds the extra read under
     * planTypeKey, where "ON" shows the logout and continue controls.
     */
    public String hash = "", otpReference = "", logoutOption = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusInput switches the mode to always visible once a
        // validation error moves focus into a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_kycpage);
        initViews();
    }

    public void initViews() {
        try {

            registerBackAction(() -> {
                finish();
            });

            // Reading the extra sits in its own try, so a missing or malformed extra only skips
            // the logout setup and the rest of initViews still binds the views.
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    logoutOption = (String) extras.get(ApiConfig.planTypeKey);
                }
                if (logoutOption.equals("ON")) {
                    findViewById(ViewIds.logout).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
            context = KycPageActivity.this;
            listener = this;
            session = new AppSession(getApplicationContext());

            aadhaarInput = findViewById(ViewIds.input_adhaarnumnber);
            aadhaarError = findViewById(ViewIds.error_adhaarnumber);

            otpInput = findViewById(ViewIds.input_aadhaar_otp);
            otpError = findViewById(ViewIds.error_aadhaar_otp);

            // The OTP row and its verify button start hidden on every run; only onResult shows
            // them, after a successful AADHAAR reply that carries data.
            findViewById(ViewIds.aadhaar_otp).setVisibility(View.GONE);
            findViewById(ViewIds.btn_aadhaar_verify).setVisibility(View.GONE);
            findViewById(ViewIds.btn_aadhaar_verify_otp).setOnClickListener(this);
            findViewById(ViewIds.btn_aadhaar_verify).setOnClickListener(this);

            // Verified Aadhaar: show the verified mark, fill in the stored number, make the field
            // read-only by removing focus, input, cursor and key listener, and show the PAN
            // button. Unverified but with a stored value: only prefill it and leave the field
            // editable.
            if (session.getKycSettings().Aadhaarverify.Isverified == true) {
                findViewById(ViewIds.aadhaar_verify).setVisibility(View.VISIBLE);
                findViewById(ViewIds.aadhaar_otp).setVisibility(View.GONE);
                findViewById(ViewIds.btn_aadhaar_verify_otp).setVisibility(View.GONE);
                findViewById(ViewIds.btn_aadhaar_verify).setVisibility(View.GONE);
                aadhaarInput.setText(session.getKycSettings().Aadhaarverify.Value);
                aadhaarInput.setFocusable(false);
                aadhaarInput.setEnabled(false);
                aadhaarInput.setCursorVisible(false);
                aadhaarInput.setKeyListener(null);
                aadhaarInput.setBackgroundColor(Color.TRANSPARENT);
                findViewById(ViewIds.note_adhaarnumber).setVisibility(View.GONE);
                findViewById(ViewIds.btn_pan_verify).setVisibility(View.VISIBLE);
            } else if (session.getKycSettings().Aadhaarverify.Value != null) {
                aadhaarInput.setText(session.getKycSettings().Aadhaarverify.Value);
            }

            panInput = findViewById(ViewIds.input_pancardno);
            panError = findViewById(ViewIds.error_pancardno);
            findViewById(ViewIds.btn_pan_verify).setOnClickListener(this);

            // Same locking for PAN, except that a verified PAN hides its verify button instead of
            // showing one.
            if (session.getKycSettings().Pancardverify.Isverified == true) {
                findViewById(ViewIds.pancard_verify).setVisibility(View.VISIBLE);
                findViewById(ViewIds.btn_pan_verify).setVisibility(View.GONE);
                panInput.setText(session.getKycSettings().Pancardverify.Value);
                panInput.setFocusable(false);
                panInput.setEnabled(false);
                panInput.setCursorVisible(false);
                panInput.setKeyListener(null);
                panInput.setBackgroundColor(Color.TRANSPARENT);
            } else if (session.getKycSettings().Pancardverify.Value != null) {
                panInput.setText(session.getKycSettings().Pancardverify.Value);
            }

            statusMessage = findViewById(ViewIds.status_msg);
            // The status text appears only when getKycStatus is exactly APPROVED; for any other
            // status it is hidden and cleared, which matters when initViews reruns after a
            // refresh. The continue button is shown only in this approved branch and only with
            // logoutOption "ON".
            if (session.getKycStatus().equals("APPROVED")) {
                findViewById(ViewIds.status_msg).setVisibility(View.VISIBLE);
                statusMessage.setText("Dear "
                        +session.getUsername()
                        +", your KYC verification has been successfully approved. You can now access all our services. For any assistance, contact us at "
                        +session.getCustomerCareNumber()
                        +". Thank you for choosing."
                        + getString(StringResourceIds.app_name));

                if (logoutOption.equals("ON")) {
                    findViewById(ViewIds.logout).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.btn_con).setVisibility(View.VISIBLE);
                }else {
                    findViewById(ViewIds.logout).setVisibility(View.GONE);
                    findViewById(ViewIds.btn_con).setVisibility(View.GONE);
                }
            } else {
                findViewById(ViewIds.status_msg).setVisibility(View.GONE);
                statusMessage.setText("");
            }

            // These three listeners are set last, so if an earlier step throws, the outer catch
            // skips them.
            findViewById(ViewIds.back).setOnClickListener(this);
            findViewById(ViewIds.logout).setOnClickListener(this);
            findViewById(ViewIds.btn_con).setOnClickListener(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Sending the OTP: the OTP row is hidden right after the request goes out or
            // validation fails, so an older OTP can't be submitted until a new AADHAAR reply shows
            // the row again.
            if (v.getId() == ViewIds.btn_aadhaar_verify_otp) {

                if (validateAadhaar())
                    submitVerification("AADHAAR", aadhaarInput.getText().toString().trim(), "", "");

                findViewById(ViewIds.aadhaar_otp).setVisibility(View.GONE);
                findViewById(ViewIds.btn_aadhaar_verify).setVisibility(View.GONE);
            } else if (v.getId() == ViewIds.btn_aadhaar_verify) {

                // Verifying the OTP checks the Aadhaar field again, then sends the OTP with the
                // otpReference and hash saved from the last AADHAAR reply.
                if (validateAadhaar() && validateOtp())
                    submitVerification("AADHAAR_OTP", otpInput.getText().toString().trim(), otpReference, hash);

            } else if (v.getId() == ViewIds.btn_pan_verify) {
                if (validatePan())
                    submitVerification("PANCARD", panInput.getText().toString().trim(), "", "");

            } else if (v.getId() == ViewIds.back) {
                finish();
            } else if (v.getId() == ViewIds.logout) {
                // Logging out sets the stored API token to ApiConfig.emptyString and finishes; no
                // other screen is started here.
                session.setApiToken(ApiConfig.emptyString);
                finish();
            }else if (v.getId() == ViewIds.btn_con) {
                Intent intent = new Intent(context, MainGateActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order: empty, then the InputValidator format check, then a minimum length
     * of 12 after trimming. An 11-character value that passes the format check still fails here,
     * without moving focus.
     */
    private boolean validateAadhaar() {
        if (aadhaarInput.getText().toString().trim().length() < 1) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusInput(aadhaarInput);
            return false;
        } else if (!InputValidator.isValidAadhaar(aadhaarInput.getText().toString().trim())) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusInput(aadhaarInput);
            return false;
        }else if (aadhaarInput.getText().toString().trim().length() < 12) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            return false;
        }else {
            aadhaarError.setVisibility(View.GONE);
        }
        return true;
    }

    private boolean validatePan() {
        if (panInput.getText().toString().trim().length() < 1) {
            panError.setText(getString(StringResourceIds.err_msg_pan));
            panError.setVisibility(View.VISIBLE);
            focusInput(panInput);
            return false;
        } else if (!InputValidator.isValidPan(panInput.getText().toString().trim())) {
            panError.setText(getString(StringResourceIds.err_msg_v_pan));
            panError.setVisibility(View.VISIBLE);
            focusInput(panInput);
            return false;
        } else {
            panError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Only checks that the trimmed OTP is non-empty; the hint_otp string is also used as the error
     * text.
     */
    public final boolean validateOtp() {
        if (otpInput.getText().toString().trim().length() < 1) {
            otpError.setText(getString(StringResourceIds.hint_otp));
            otpError.setVisibility(View.VISIBLE);
            focusInput(otpInput);
            return false;
        } else {
            otpError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Dismisses the progress dialog first for every action, then branches. For AADHAAR,
     * AADHAAR_OTP and PANCARD, a reply that is the text null or is empty is ignored with no
     * message, and a reply missing statuscode or status throws inside the inner try and is only
     * logged. Example: {"statuscode":"SUCCESS","status":"OTP
     * sent","data":{"otpreference":"r1","hash":"h1"}} stores r1 and h1 and opens the OTP row.
     */
    @Override
    public void onResult(String action, String result) {
        try {
            dismissProgress();
            if (action.equals("AADHAAR")) {
                try {
                    if (!result.equals("null") &&
                            !result.equals("")) {
                        JSONObject jsonObject = new JSONObject(result);
                        String statuscode = jsonObject.getString("statuscode");
                        String status = jsonObject.getString("status");
                        if (statuscode.equals("SUCCESS")) {
                            // A SUCCESS reply without a data key shows nothing and leaves the OTP
                            // row hidden.
                            if (jsonObject.has("data")) {
                                // getString throws if otpreference or hash is absent, so the
                                // success dialog and OTP row appear only when both were read.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                otpReference = data.getString("otpreference");
                                hash = data.getString("hash");
                                session.showMessage(context, DialogType.SUCCESS, statuscode, status);
                                findViewById(ViewIds.aadhaar_otp).setVisibility(View.VISIBLE);
                                findViewById(ViewIds.btn_aadhaar_verify).setVisibility(View.VISIBLE);
                            }
                        } else {
                            session.showMessage(context, DialogType.ALERT, statuscode, status);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else if (action.equals("AADHAAR_OTP") || action.equals("PANCARD")) {
                try {
                    if (!result.equals("null") &&
                            !result.equals("")) {
                        JSONObject jsonObject = new JSONObject(result);
                        String statuscode = jsonObject.getString("statuscode");
                        String status = jsonObject.getString("status");
                        if (statuscode.equals("SUCCESS")) {
                            session.showMessage(context, DialogType.SUCCESS, statuscode, status);
                            // After a successful verification the session is refreshed through
                            // fetchKycStatus instead of the views being edited directly.
                            fetchKycStatus();
                        } else {
                            session.showMessage(context, DialogType.ALERT, statuscode, status);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else if (action.equals("SUCCESS")) {
                initViews();
            } else if (action.equals("FAILED")) {
                session.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), result);
            } else if (action.equals("ERROR")) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), result);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), result);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the first request opens a dialog, since progressDialog starts out null.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Builds one form map per request: the API token and format are always present, and type adds
     * the keys for its endpoint; for example, AADHAAR_OTP sends token, format, otp, otpReference
     * and hash to the verify-OTP URL. type is also passed as the request's last argument, matching
     * the branches in onResult. The otpReference and hash parameters shadow the fields of the same
     * names. Without network only an alert is shown and no dialog opens.
     */
    private void submitVerification(String type, String value, String otpReference, String hash) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> param = new HashMap<>();
                param.put(ApiConfig.apiTokenKey, session.getApiToken());
                param.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (type.equals("AADHAAR")) {
                    param.put(ApiConfig.aadhaarNumberKey, value);
                    RawResultRequest.getInstance(context)
                            .sendRequest(listener, ApiConfig.kycAadhaarSendOtpB2cUrl, param, type);
                } else if (type.equals("AADHAAR_OTP")) {
                    param.put(ApiConfig.otpKey, value);
                    param.put(ApiConfig.otpReferenceKey, otpReference);
                    param.put(ApiConfig.hashKey, hash);
                    RawResultRequest.getInstance(context)
                            .sendRequest(listener, ApiConfig.kycAadhaarVerifyOtpB2cUrl, param, type);
                } else if (type.equals("PANCARD")) {
                    param.put(ApiConfig.panCardKey, value);
                    RawResultRequest.getInstance(context)
                            .sendRequest(listener, ApiConfig.kycPanB2cUrl, param, type);
                }

            } else
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Sends an empty parameter map to verifyTokenUrl through LoginHandler with this activity as
     * listener; the progress dialog opened here is closed at the start of onResult.
     */
    private void fetchKycStatus() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> param = new HashMap<>();
                LoginHandler.getInstance(getApplicationContext())
                        .sendRequest(listener, "1", ApiConfig.verifyTokenUrl, param);
            } else
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The keyboard mode changes only if the view actually took focus; after that it stays
     * always-visible for the rest of the activity.
     */
    private void focusInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The callback is created enabled and bound to this activity's lifecycle; a failure to
     * register is only logged.
     */
    public void registerBackAction(final Runnable action) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    action.run();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

}
