/*
 * Runs the OTP step of a KYC flow. onCreate reads the customer's identity and bank details, an OTP
 * reference and a hash from the launching intent, then wires the resend and submit buttons to
 * onClick. Resend posts the identity details through KycOtpRequester. Submit checks the OTP field,
 * then posts the OTP with the reference and hash through KycValidationRequester. Both requesters,
 * and the token check in fetchUserDetails, report to the same onResult, which chooses its handling
 * by tag string: UPDATE for a resend reply, KYC_VALID for a validation reply, ERROR for failures.
 * progressDialog is shared state: resend and submit set it, and every reply dismisses it.
 */
package com.fenmemex.ipaykyc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.LoginHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen where the user enters the OTP for the KYC flow. It can resend the OTP (initiate request)
 * or submit it (validate request), and it handles both replies in onResult.
 */
public class KycOtpIPayActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Label written to Crashlytics before each recorded exception in this activity.
     */
    public static final String TAG = KycOtpIPayActivity.class.getSimpleName();
    public EditText input_otp;
    public TextView otpError;
    public Context activityContext;
    public ResponseListener responseListener;
    public ActionListener2 configListener;
    public AppSession appSession;
    public PopupDialog progressDialog;

    /**
     * Identity and bank details from the intent, sent again on resend. They start empty, so when
     * no extras arrive the length checks in onClick skip the resend.
     */
    public String aadhaar = "";
    public String pancard = "";
    public String email = "";
    public String accountNumber = "";
    public String ifsc = "";
    /**
     * Reference and hash from the intent, which submitKyc sends with the entered OTP; onClick does
     * not check them before submitting.
     */
    public String otpReferenceID = "";
    public String hash = "";

    static {
        // Lets AppCompat load vector drawables from resources for the whole class, before any
        // instance inflates its layout or toolbar icon.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Tells the two buttons registered in onCreate apart by view id. Resend runs only when all
     * five identity and bank fields are non-empty. Submit runs only after isOtpInputValid passes.
     * Any exception, such as a null field left by a missing extra, is logged and recorded instead
     * of crashing the screen.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.otpresend) {
                if ((aadhaar.length() > 0) && (pancard.length() > 0) && (email.length() > 0) && (accountNumber.length() > 0) && (ifsc.length() > 0)) {
                    resendOtp(aadhaar, pancard, email, accountNumber, ifsc);
                }
            } else if (view.getId() == R.id.btn_reg) {
                if (isOtpInputValid()) {
                    submitKyc();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns true when the trimmed OTP has at least one character, and hides the error label.
     * Otherwise it shows the error, focuses the field, raises the keyboard and returns false. For
     * example, "  " trims to length 0 and fails, while " 4" passes. An exception also yields
     * false, so nothing is submitted.
     */
    public final boolean isOtpInputValid() {
        try {
            if (!(input_otp.getText().toString().trim().length() >= 1)) {
                otpError.setText(getString(R.string.err_msg_otp));
                otpError.setVisibility(View.VISIBLE);
                showSoftInput(input_otp);
                return false;
            } else
                otpError.setVisibility(View.GONE);
        } catch (Exception e) {
            android.util.Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Forces the keyboard visible only if the view actually took focus. This overrides the
     * ALWAYS_HIDDEN mode set in onCreate.
     */
    private void showSoftInput(View view) {
        if (view.requestFocus()) {
            Window window = this.getWindow();
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The keyboard stays hidden until validation fails. The layout must be set before the
     * findViewById calls below. responseListener is this activity, so every request started here
     * reports back to onResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_kycipayotp);
        new AppSession(KycOtpIPayActivity.this).setupWindow(getWindow(), getWindow().getDecorView());

        activityContext = this;
        responseListener = this;
        configListener = ApiConfig.secondaryListener;
        appSession = new AppSession(getApplicationContext());

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.kyc_otp));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // The back arrow only closes the screen; no request is sent and nothing is cancelled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            // Each value is cast to String. A key missing from the extras leaves its field null
            // rather than empty. A non-String value throws into the catch, so the fields after it
            // keep their empty defaults.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                aadhaar = (String) extras.get("aadhaar");
                pancard = (String) extras.get("pancard");
                email = (String) extras.get("email");
                accountNumber = (String) extras.get("acno");
                ifsc = (String) extras.get("ifsc");
                otpReferenceID = (String) extras.get("otpReferenceID");
                hash = (String) extras.get("hash");
            }
        } catch (Exception e) {
            android.util.Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        input_otp = findViewById(R.id.input_otp);

        otpError = findViewById(R.id.errorinputotp);

        // Both buttons share onClick, which dispatches on the view id.
        findViewById(R.id.otpresend).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
    }

    /**
     * Handles every reply by its tag. The progress dialog is closed first, whatever the tag, so a
     * failure never leaves the spinner up.
     */
    @Override
    public void onResult(String TAG, String result) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Resend reply. A token check is sent before parsing. The JSON status becomes the
            // message and statuscode the title, and only a statuscode of TXN gives a success
            // dialog. A missing key leaves an empty string: for example, {"status":"OTP sent"}
            // alone shows an alert with an empty title. A body that is not JSON throws into the
            // catch after the token check has already gone out.
            if (TAG.equals("UPDATE")) {
                fetchUserDetails();

                String message = "";
                String statusCode = "";

                JSONObject object = new JSONObject(result);

                if (object.has("status")) {
                    message = object.getString("status");
                }
                if (object.has("statuscode")) {
                    statusCode = object.getString("statuscode");
                }

                if (statusCode.equals("TXN")) {
                    appSession.showMessage(activityContext, DialogType.SUCCESS, statusCode, message);
                } else {
                    appSession.showMessage(activityContext, DialogType.ALERT, statusCode, message);
                }

                input_otp.setText("");
            } else if (TAG.equals("KYC_VALID")) {
                // Validation reply, parsed the same way as UPDATE. Here the dialog cannot be
                // cancelled, and dismissing it finishes the activity whether the code was TXN or
                // not.
                fetchUserDetails();

                String message = "";
                String statusCode = "";

                JSONObject object = new JSONObject(result);

                if (object.has("status")) {
                    message = object.getString("status");
                }
                if (object.has("statuscode")) {
                    statusCode = object.getString("statuscode");
                }

                if (statusCode.equals("TXN")) {
                    PopupDialog.with(this)
                            .setType(DialogType.SUCCESS)
                            .setTitle(statusCode)
                            .setMessage(message)
                            .setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);
                            finish();
                        }
                    });
                } else {
                    PopupDialog.with(this)
                            .setType(DialogType.ALERT)
                            .setTitle(statusCode)
                            .setMessage(message)
                            .setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);
                            finish();
                        }
                    });
                }

                input_otp.setText("");
            } else if (TAG.equals("SUCCESS")) {
            } else if (TAG.equalsIgnoreCase("FAILED") && result.equalsIgnoreCase("LOGIN FAILED")) {
                // Runs for a reply tagged FAILED whose body is LOGIN FAILED, compared ignoring
                // case. It clears the stored token, opens the login screen and closes this one
                // with a slide animation, then shows the body as a toast.
                appSession.setApiToken(ApiConfig.emptyString);

                Intent firstTimeInstall = new Intent(activityContext, LoginPageActivity.class);

                startActivity(firstTimeInstall);
                ((Activity) activityContext).finish();
                ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                Toast.makeText(activityContext, "" + result, Toast.LENGTH_LONG).show();
            } else if (TAG.equals("ERROR")) {
                // ERROR replies carry a prepared message from the requesters, such as the 404 or
                // 503 text, and are shown unchanged.
                appSession.showMessage(activityContext, DialogType.ALERT, getResources().getString(R.string.oops), result);
            } else {
                // Any other tag falls through to here and shows the raw body in an alert. That
                // includes ELSE from the validation requester for a "null", "" or "[]" body.
                appSession.showMessage(activityContext, DialogType.ALERT, getResources().getString(R.string.oops), result);
            }

            // Runs after every branch that did not throw, SUCCESS included, so the OTP must be
            // typed again after any reply.
            input_otp.setText("");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(KycOtpIPayActivity.TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            android.util.Log.e("Exception", " == " + e);
        }
    }

    /**
     * Posts the trimmed OTP, the session token, the reference and the hash to the validation
     * endpoint. The reply returns to onResult tagged KYC_VALID, ELSE or ERROR. Without a network
     * it only shows an alert and opens no dialog.
     */
    private void submitKyc() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                // Stored so onResult can close it. A second tap replaces the reference, and
                // the earlier dialog is no longer held.
                progressDialog = appSession.showProgressDialog(activityContext, DialogType.PROGRESS, 0, false);

                Map<String, String> jsonParams = new HashMap<>();

                jsonParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                jsonParams.put(ApiConfig.otpReferenceIdKey, otpReferenceID);
                jsonParams.put(ApiConfig.hashKey, hash);
                jsonParams.put(ApiConfig.otpKey, input_otp.getText().toString().trim());
                jsonParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                KycValidationRequester.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayKycValidateUrl, jsonParams);

            } else {
                appSession.showMessage(activityContext, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }
    }

    /**
     * Asks LoginHandler to check the saved token with an empty parameter map. It passes this
     * activity's listener, so its reply also lands in onResult. It is called after each resend or
     * validation reply, before that reply is parsed.
     */
    private void fetchUserDetails() {
        try {
            if (AppSession.Companion.isNetworkAvailable(activityContext)) {

                Map<String, String> jsonParams = new HashMap<>();

                LoginHandler.getInstance(getApplicationContext()).sendRequest(responseListener, "1", ApiConfig.verifyTokenUrl, jsonParams);

            } else {
                appSession.showMessage(activityContext, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            android.util.Log.e("Exception", " == " + e);
        }
    }

    /**
     * Posts the identity and bank details, the token and the session's location to the initiate
     * endpoint; the reply arrives in onResult tagged UPDATE or ERROR. It reads its arguments, not
     * the fields, so onClick passes the fields in explicitly.
     */
    public final void resendOtp(String aadhaar, String pancard, String emailId, String accountNumber,
                                String bankIfsc) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                progressDialog = appSession.showProgressDialog(activityContext, DialogType.PROGRESS, 0, false);

                Map<String, String> jsonParams = new HashMap<>();

                jsonParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());

                jsonParams.put(ApiConfig.emailKey, emailId);
                jsonParams.put(ApiConfig.aadhaarNumberKey, aadhaar);
                jsonParams.put(ApiConfig.panCardKey, pancard);
                jsonParams.put(ApiConfig.bankAccountNoKey, accountNumber);
                jsonParams.put(ApiConfig.bankIfscCamelKey, bankIfsc);
                jsonParams.put(ApiConfig.latLongKey, appSession.getLatLong());
                jsonParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                KycOtpRequester.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayKycInitiateUrl, jsonParams);

            } else {
                appSession.showMessage(activityContext, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            if (ApiConfig.debugMode)
                Log.e(TAG, e.toString());
        }
    }
}
