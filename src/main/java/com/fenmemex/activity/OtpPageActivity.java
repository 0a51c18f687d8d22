/*
 * Runs the OTP step of login: it shows a countdown, takes a code typed by the user or received by
 * SMS, and posts that code with the stored login fields. onCreate reads the extra kept in mobile,
 * sizes the PinView, starts the countdown and registers an SMS Retriever receiver whose listener
 * fills the PinView. The verify and resend buttons go through onClick to requests that answer
 * later in onResult, which dismisses the shared progressDialog and branches on the tag.
 * startCountdown hides the resend button while it ticks and shows it when time runs out.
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
import com.fenmemex.request.LoginRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

/**
 * Acts as its own ResponseListener, so every request started here reports back through onResult.
 */
public class OtpPageActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener{

    public static final String TAG = OtpPageActivity.class.getSimpleName();

    public Context context;

    /**
     * Set to this activity in onCreate and handed to each request; it is null before onCreate
     * runs.
     */
    public ResponseListener responseListener;

    public AppSession appSession;

    /**
     * Holds the most recent progress dialog opened by verifyOtp or resendOtp so onResult can
     * dismiss it; null until the first request.
     */
    public PopupDialog progressDialog;

    public PinView pinView;

    public MySMSBroadcastReceiver smsReceiver;

    public Timer timer = new Timer();

    public TextView timerText, sendText, resendView;

    /**
     * Filled in onCreate from the intent extra stored under passwordKey and sent back under
     * passwordKey by both verifyOtp and resendOtp; stays empty when the intent has no extras.
     */
    public String mobile = "";

    private void setupBackHandler() {
        try {
            // Back navigation opens LoginPageActivity and finishes this screen, so this page is
            // not left behind it on the stack.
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
            e.printStackTrace();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for the soft keyboard to be hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // Window setup uses an AppSession built on the activity, while the session kept in
        // appSession is built on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        setupBackHandler();

        try {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A missing key leaves null in mobile; a non-String value throws
                // ClassCastException before the assignment, so mobile keeps its empty value and
                // the error is reported.
                mobile = (String) bundle.get(ApiConfig.passwordKey);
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
        // Only an OTP length of exactly 8 changes anything: the PinView then shows 8 boxes and the
        // static ApiConfig.pinLength becomes 8 for the whole app; other lengths leave both as they
        // were.
        if(appSession.getOtpLength() == 8){
            pinView.setItemCount(8);
            ApiConfig.pinLength = 8;
        }

        timerText = findViewById(R.id.reverse_timer);
            timerText.setVisibility(View.VISIBLE);

            // getOtpTimer is used as a number of seconds; startCountdown turns it into
            // milliseconds.
            startCountdown(appSession.getOtpTimer(), timerText);

            resendView = findViewById(R.id.btn_resend);

            // Resend stays hidden until the first countdown finishes.
            resendView.setVisibility(View.GONE);

        findViewById(R.id.btn_resend).setOnClickListener(this);
        findViewById(R.id.btn_otp).setOnClickListener(this);



        // The retriever's success and failure listeners do nothing, so a failed start only means
        // no code arrives by SMS and the user must type it.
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
                // The received text is pasted as is; verification fires by itself only when the
                // trimmed text is longer than 5 characters, so at least 6.
                pinView.setText(otp);
                if(Objects.requireNonNull(pinView.getText()).toString().trim().length() > 5) {
                    verifyOtp(pinView.getText().toString().trim());
                }
            }

            @Override
            public void onTimeout(){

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
        // Same gate as the SMS path: a trimmed code of 6 or more characters is sent, and anything
        // shorter is ignored without a message.
        if (pinView.getText().toString().trim().length() > 5) {
            verifyOtp(pinView.getText().toString().trim());
        }
    } else if (v.getId() == R.id.btn_resend) {
        resendOtp();
    }
}
catch(Exception e){
    FirebaseCrashlytics.getInstance().log(TAG);
    FirebaseCrashlytics.getInstance().recordException(e);
    e.printStackTrace();

}
    }

    /**
     * Sends the full login-with-OTP request. The reply comes back through onResult with a tag
     * that picks the branch.
     */
    private void verifyOtp(String otp){
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                // Stored in the field so onResult can dismiss it when the reply arrives.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.uidKey, appSession.getUsername());
                params.put(ApiConfig.passwordKey, mobile);
                params.put(ApiConfig.otpKey, otp);
                params.put(ApiConfig.ipKey, appSession.getIp());
                params.put(ApiConfig.locationKey, appSession.getLocation());
                params.put(ApiConfig.regIdKey, appSession.getRegId());
                params.put(ApiConfig.versionKey, ApiConfig.appVersion);
                // Device name joins manufacturer and model with one space.
                params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
                params.put(ApiConfig.typeKey, "android");
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Nothing is returned here; the reply arrives later in onResult.
                LoginRequest.getInstance(getApplicationContext()).postRequest(responseListener, ApiConfig.loginOtpUrl, params);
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

    public final void requestSmsConsent() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(
                v -> {
                }
        );
        task.addOnFailureListener(
                e -> {
                });
    }

    @Override
    public void onResult(String tag, String respond) {
try {
    // Null only when no request has opened a dialog yet.
    if (progressDialog != null) {
        progressDialog.dismiss();
    }

    if (tag.equals("LOGINOTP")) {
        appSession.showMessage(context, DialogType.SUCCESS, tag, respond);
        // Restarting the countdown also hides the resend button again until the new countdown
        // finishes.
        startCountdown(appSession.getOtpTimer(), timerText);
    } else if (tag.equals("SUCCESS")) {
        // The login flag is set before the next screen starts, and this activity is finished so
        // back cannot return to the OTP page.
        appSession.setLoggedIn(true);
        startActivity(new Intent(context, MainGateActivity.class));
        ((Activity) context).finish();
    } else if (tag.equals("FAILED")) {
        appSession.showMessage(context, DialogType.FAILED, tag, respond);
    } else {
        appSession.showMessage(context, DialogType.FAILED, getResources().getString(R.string.oops), respond);
    }
}
catch(Exception e){
    FirebaseCrashlytics.getInstance().log(TAG);
    FirebaseCrashlytics.getInstance().recordException(e);
    e.printStackTrace();

}
    }

    /**
     * Resend repeats the first login call without an OTP. LoginHandler's mode "0" is passed
     * through unchanged.
     */
    public final void resendOtp() {
        try {
        if (AppSession.Companion.isNetworkAvailable(context)) {
            progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.uidKey, appSession.getUsername());
            params.put(ApiConfig.passwordKey, mobile);

            params.put(ApiConfig.ipKey, appSession.getIp());
            params.put(ApiConfig.locationKey, appSession.getLocation());
            params.put(ApiConfig.regIdKey, appSession.getRegId());
            params.put(ApiConfig.versionKey, ApiConfig.appVersion);
            params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
            params.put(ApiConfig.typeKey, "android");
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
            LoginHandler.getInstance(getApplicationContext()).sendRequest(responseListener, "0", ApiConfig.loginUrl, params);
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
     * field controls visibility; each caller passes the field, so both are the same view.
     */
    public void startCountdown(int totalTime, final TextView timerText) {
        // Runs one second longer than totalTime and ticks every second; with totalTime 60 the
        // timer length is 61000 ms.
        new CountDownTimer(totalTime*1000+1000, 1000) {
            public void onTick(long millisUntilFinished) {
                OtpPageActivity.this.timerText.setVisibility(View.VISIBLE);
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
                // At the end the countdown text is hidden and the resend button is shown in black.
                timerText.setText("00:00");
                OtpPageActivity.this.timerText.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
                resendView.setTextColor(Color.BLACK);
            }
        }.start();
    }
}
