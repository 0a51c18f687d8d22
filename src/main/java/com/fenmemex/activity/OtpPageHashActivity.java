/*
 * Runs an OTP login screen that identifies the login by a request id and a server-issued hash.
 * onCreate reads requestId and hash from the intent, sizes the PinView, starts the countdown and
 * registers an SMS Retriever receiver that feeds received codes into the PinView. verifyOtp posts
 * the code with the current hash, and resendOtp asks for a new OTP using requestId. onResult
 * dismisses the shared progressDialog and branches on the tag: OTP chains into requestOtp,
 * OTP_LOGINOTP carries JSON whose new hash replaces the stored one and restarts the countdown, and
 * SUCCESS logs the session in.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.receiver.MySMSBroadcastReceiver;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.LoginOtpRequest;
import com.fenmemex.request.OtpVerifyRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so every request started here reports back through onResult.
 */
public class OtpPageHashActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener{

    public static final String TAG = OtpPageHashActivity.class.getSimpleName();

    public Context context;

    /**
     * Set to this activity in onCreate and handed to each request; null before onCreate runs.
     */
    public ResponseListener responseListener;

    public AppSession appSession;

    /**
     * Holds the latest progress dialog opened by a request so onResult can dismiss it; null until
     * the first request.
     */
    public PopupDialog progressDialog;

    public PinView pinView;

    public MySMSBroadcastReceiver smsReceiver;

    public TextView timerText, sendText, resendView;

    public String pendingText = "";

    /**
     * Read from the intent under inputNumberType and sent under mobileKey both when verifying and
     * when resending.
     */
    public String requestId = "";

    /**
     * Starts as the intent's hashKey value and is replaced by the hash in each LOGINOTP reply, so
     * verifyOtp sends the most recent one.
     */
    public String hash = "";

    private void setupBackHandler() {
        try {
            // Back navigation opens LoginPageActivity and finishes this screen, so it is not left
            // on the stack.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Intent intent = new Intent(context, LoginPageActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for the soft keyboard to be hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // Window setup uses an AppSession built on the activity, while appSession itself is built
        // on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        setupBackHandler();

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A missing key yields null. If the requestId cast throws ClassCastException, hash
                // is never read and keeps its empty value; the error is reported.
                requestId = (String) bundle.get(ApiConfig.inputNumberType);
                hash = (String) bundle.get(ApiConfig.hashKey);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

            sendText = findViewById(R.id.textView_send);
            // Shows the uid from index 8 on; a uid of 8 characters or fewer adds nothing after
            // the prompt.
            sendText.setText(getString(R.string.please_type_the_verification_code_sent_to) + appSession.getUsername().substring(Math.min(8, appSession.getUsername().length())));

        pinView = findViewById(R.id.firstPinView);
        // Only an OTP length of exactly 8 changes anything: the PinView shows 8 boxes and the
        // static ApiConfig.pinLength becomes 8 app-wide; other lengths leave both unchanged.
        if(appSession.getOtpLength() == 8){
            pinView.setItemCount(8);
            ApiConfig.pinLength = 8;
        }

            timerText = findViewById(R.id.reverse_timer);

            timerText.setVisibility(View.VISIBLE);

            // getOtpTimer is used as seconds; startCountdown converts it to milliseconds.
            startCountdown(appSession.getOtpTimer(), timerText);

            resendView = findViewById(R.id.btn_resend);

            // Resend stays hidden until the first countdown finishes.
            resendView.setVisibility(View.GONE);

        findViewById(R.id.btn_resend).setOnClickListener(this);
        findViewById(R.id.btn_otp).setOnClickListener(this);
        // The retriever listeners do nothing, so a failed start only means the code must be typed
        // by hand.
        requestSmsConsent();
        smsReceiver = new MySMSBroadcastReceiver();
        // SEND_PERMISSION limits delivery to senders holding that permission, and
        // RECEIVER_EXPORTED lets the system deliver the SMS_RETRIEVED broadcast from outside the
        // app.
        registerReceiver(smsReceiver,
                new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION,
                null,
                Context.RECEIVER_EXPORTED);
        smsReceiver.setListener(new MySMSBroadcastReceiver.OtpListener() {
            @Override
            public void onOTPReceived(String otp) {
                pinView.setText(otp);
                // Auto-verification fires only when the trimmed pasted text is longer than 5
                // characters, so at least 6.
                if(Objects.requireNonNull(pinView.getText()).toString().trim().length() > 5){
                    verifyOtp(pinView.getText().toString().trim());
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        if(smsReceiver != null){
            context.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_otp) {
                // A trimmed code shorter than 6 characters is ignored without a message.
                if (pinView.getText().toString().trim().length() > 5) {
                    verifyOtp(pinView.getText().toString().trim());
                }

            } else if (v.getId() == R.id.btn_resend) {
                // Resend is keyed by requestId, which resendOtp receives as its mobile argument.
                resendOtp(requestId);
            }
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);

        }
    }

    private void verifyOtp(String otp) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // Stored in the field so onResult can dismiss it when the reply arrives.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.ipKey, appSession.getIp());
                // The login is identified by requestId under mobileKey together with the current
                // hash, not by a stored username.
                params.put(ApiConfig.mobileKey, requestId);
                params.put(ApiConfig.regIdKey, appSession.getRegId());
                params.put(ApiConfig.locationKey, appSession.getLocation());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                params.put(ApiConfig.otpKey, otp);
                params.put(ApiConfig.hashKey, hash);
                params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
                params.put(ApiConfig.typeKey, "android");
                // The app version goes under versionPrefix as its key.
                params.put(ApiConfig.versionPrefix, ApiConfig.appVersion);
                // The reply is not returned here; it arrives later in onResult.
                OtpVerifyRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.loginOtpNoAuthUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    private void requestSmsConsent() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(
                aVoid -> {
                    // Successfully started retriever, expect broadcast intent
                }
        );
        task.addOnFailureListener(
                e -> {
                    // Failed to start retriever
                });
    }

    @Override
    public void onResult(String tag, String respond){
        try {
            // Null only when no request has opened a dialog yet.
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            if(tag.equals("OTP")){
                // An OTP tag starts a follow-up request instead of showing a message, and that
                // request's reply also comes back to this method.
                requestOtp();
            }
            else if(tag.equals("OTP_LOGINOTP")) {
                // The body must be a JSON object with statuscode and status; a missing key or
                // non-JSON text throws JSONException, which the catch below reports after the
                // dialog is already dismissed.
                JSONObject jsonObject = new JSONObject(respond);
                String code = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                if(code.equals("LOGINOTP")) {
                    // The new hash is saved before the countdown restarts, so the next verifyOtp
                    // sends it; a status code other than LOGINOTP only shows the status with the
                    // code as title.
                    hash = jsonObject.getString("hash");
                    startCountdown(appSession.getOtpTimer(), timerText);
                    appSession.showMessage(context, DialogType.SUCCESS, getResources().getString(R.string.success), status);
                }
                else{
                    appSession.showMessage(context, DialogType.FAILED, code, status);
                }
            }
            else if (tag.equals("SUCCESS")) {
                // The login flag is set before the next screen starts, and this activity is
                // finished so back cannot return here.
                appSession.setLoggedIn(true);
                startActivity(new Intent(context, MainGateActivity.class));
                ((Activity) context).finish();
            }
            else if (tag.equals("FAILED")) {
                appSession.showMessage(context, DialogType.FAILED, tag, respond);
            }
            else {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(R.string.oops), respond);
            }
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    /**
     * Posts an empty parameter map to verifyTokenUrl with handler mode "1". This path is reached
     * only when onResult gets the "OTP" tag.
     */
    public final void requestOtp() {
        try {
        if (AppSession.Companion.isNetworkAvailable(context)) {
            // When reached from onResult, the previous dialog has already been dismissed before
            // this one replaces it in the field.
            progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
            Map<String, String> params = new HashMap<>();
            LoginHandler.getInstance(getApplicationContext()).sendRequest(responseListener, "1", ApiConfig.verifyTokenUrl, params);
        }
        else {
            appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
        }
    }
    catch (Exception e) {
        FirebaseCrashlytics.getInstance().log(TAG);
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}

    /**
     * Posts only the given id, the IP and the JSON format flag to loginOtpRequestUrl; the reply
     * returns through onResult.
     */
    public final void resendOtp(String mobile) {
        try {

        if (AppSession.Companion.isNetworkAvailable(context)) {
            progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.mobileKey, mobile);
            params.put(ApiConfig.ipKey, appSession.getIp());
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

            LoginOtpRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.loginOtpRequestUrl, params);
        }
        else {
            appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
        }
    }
    catch (Exception e) {
        FirebaseCrashlytics.getInstance().log(TAG);
        FirebaseCrashlytics.getInstance().recordException(e);
        e.printStackTrace();
    }
}

    /**
     * Each call starts a new CountDownTimer. The parameter receives the digits while the timerText
     * field controls visibility; callers pass the field, so both are the same view.
     */
    public void startCountdown(int totalTime, final TextView timerText) {
        // Runs one second longer than totalTime and ticks every second; with totalTime 60 the
        // timer length is 61000 ms.
        new CountDownTimer(totalTime*1000+1000, 1000) {
            public void onTick(long millisUntilFinished) {
                OtpPageHashActivity.this.timerText.setVisibility(View.VISIBLE);
                // Resend is hidden on every tick, even if an earlier countdown had already shown
                // it.
                resendView.setVisibility(View.GONE);
                // Splits the remaining whole seconds into minutes and seconds: 75000 ms left gives
                // 75 s, shown as 01:15.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) (millisUntilFinished / 1000) / 60;
                timerText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
                // When time runs out the countdown text is hidden and the resend button is shown
                // in black.
                timerText.setText("00:00");
                OtpPageHashActivity.this.timerText.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
                resendView.setTextColor(Color.BLACK);
            }
        }.start();
    }
}
