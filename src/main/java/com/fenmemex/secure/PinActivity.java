/*
 * Locks a logged-in session behind a PIN screen. A ten-key keypad fills a PIN code view, and once
 * it holds more than three characters the code is sent with the API token for server verification.
 * The reply arrives in onResult, which opens the main gate screen for "1" and the login screen for
 * "2", reports an error for anything else, and then clears the code. When the session is valid and
 * PIN is enabled, a fingerprint prompt is also offered at start-up and from a button, and a
 * successful scan leads to the splash screen. A profile banner offers logout, and a reset link
 * opens ForgotMpinActivity.
 */
package com.fenmemex.secure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import co.infinum.goldfinger.Goldfinger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.activity.SplashScreenActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.squareup.picasso.Picasso;

import org.aviran.cookiebar2.CookieBar;

import java.util.HashMap;
import java.util.Map;

public class PinActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = PinActivity.class.getSimpleName();

    public Context context;
    public ResponseListener responseListener;
    public PopupDialog progressDialog;
    public TextView welcomeText, titleText ;
    public AppSession appSession;
    public PinPFCodeView pinCodeView;
    public AppCompatImageView profileImage;
    /**
     * Created only in the onCreate branch that also makes the fingerprint button visible.
     */
    public Goldfinger fingerprintManager;
    public View deleteButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting the window feature has to happen before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        AppSession windowSession = new AppSession(this);
        windowSession.setupWindow(window, window.getDecorView());

        context = this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());
        // Only a logged-in session with a token and PIN enabled stays on this screen
        if (appSession.isSessionExpired()) {
            // goToSplash finishes the activity, but onCreate keeps running to its end.
            goToSplash();
        } else if (appSession.isLoggedIn()) {
            if (!appSession.getApiToken().isEmpty()) {
                if (!appSession.isPinEnabled()) {
                    goToSplash();
                }
            } else {
                goToSplash();
            }
        }else{
            goToSplash();
        }

        // This layout is inflated even when a redirect to the splash screen was started above,
        // because finish() does not end onCreate early.
        setContentView(LayoutRes.pin_activity);

        pinCodeView = findViewById(ViewIds.code_view);
        // Must follow setContentView, because it looks up the ten keypad buttons in this layout.
        bindKeypadButtons();

        welcomeText = findViewById(ViewIds.text_wel);
        if (appSession.getUsername() != null && !appSession.getUsername().isEmpty()) {
            welcomeText.setText("Hi, " + appSession.getUsername());
        } else {
            welcomeText.setText(getString(StringResourceIds.welcome));
        }

        profileImage = findViewById(ViewIds.imgProfile);
        // A null path and the literal string "null" both count as no picture. Otherwise the path
        // is appended to the base URL, and Picasso shows the default drawable if loading fails.
        if (appSession.getKycSettings().getProfilepicturepath() != null && !appSession.getKycSettings().getProfilepicturepath().equals("null")) {
            Picasso.get().load(appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath()).error(DrawableRes.reg_bearded_man).into(profileImage);
        } else {
            ImageLoader.loadResource(profileImage, DrawableRes.reg_bearded_man, true);
        }

        titleText = findViewById(ViewIds.title_text_view);
        titleText.setText(getString(StringResourceIds.lock_screen_title_pin));

        deleteButton = findViewById(ViewIds.button_delete);
        // The delete button stays hidden until a digit is entered. updateDeleteButton then toggles
        // it by code length.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setOnLongClickListener(deleteLongClickListener);

        findViewById(ViewIds.pic_click).setOnClickListener(this);
        findViewById(ViewIds.button_finger_print).setOnClickListener(this);
        findViewById(ViewIds.title_resetpin).setOnClickListener(this);

        // Repeats the session checks from above. Each failing branch hides the fingerprint button.
        // Only when all checks pass is a Goldfinger instance created and a prompt started straight
        // away.
        if (!appSession.isSessionExpired()) {
            if (appSession.isLoggedIn()) {
                if (appSession.isPinEnabled()) {
                    if (!appSession.getApiToken().isEmpty()) {
                        findViewById(ViewIds.button_finger_print).setVisibility(View.VISIBLE);
                        fingerprintManager = new Goldfinger.Builder(context).logEnabled(false).build();
                        // buildFingerprintPrompt runs twice: once for the null check and once more
                        // to build the prompt that is actually passed in.
                        if (fingerprintManager.canAuthenticate(15) && buildFingerprintPrompt() != null) {
                            fingerprintManager.authenticate(buildFingerprintPrompt(), new Goldfinger.Callback() {
                                @Override
                                public void onError(Exception e) {
                                }

                                @Override
                                public void onResult(Goldfinger.Result result) {
                                    // Success is detected by comparing the string forms of the
                                    // result's reason and type. Errors and other results do
                                    // nothing, leaving PIN entry available.
                                    if (String.valueOf(result.reason()).equals("AUTHENTICATION_SUCCESS") &&
                                            String.valueOf(result.type()).equals("SUCCESS")) {
                                        // A successful scan goes to the splash screen, not
                                        // straight to the main gate screen.
                                        goToSplash();
                                    }
                                }
                            });
                        }
                    } else {
                        findViewById(ViewIds.button_finger_print).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(ViewIds.button_finger_print).setVisibility(View.GONE);
                }
            } else {
                findViewById(ViewIds.button_finger_print).setVisibility(View.GONE);
            }
        } else {
            findViewById(ViewIds.button_finger_print).setVisibility(View.GONE);
        }


        // Replaces the listener set to this activity earlier, so onClick never receives
        // fingerprint button taps. The button is visible only in the branch that created
        // fingerprintManager.
        findViewById(ViewIds.button_finger_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerprintManager.canAuthenticate(15) && buildFingerprintPrompt() != null) {
                    fingerprintManager.authenticate(buildFingerprintPrompt(), new Goldfinger.Callback() {
                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onResult(Goldfinger.Result result) {
                            if (String.valueOf(result.reason()).equals("AUTHENTICATION_SUCCESS") &&
                                    String.valueOf(result.type()).equals("SUCCESS")) {
                                goToSplash();
                            }
                        }
                    });
                }
            }
        });

    }
    /**
     * Returns null if the builder throws. Both callers treat null as no prompt and skip
     * authentication.
     */
    public Goldfinger.PromptParams buildFingerprintPrompt() {
        try {
            return new Goldfinger.PromptParams.Builder(this)
                    .title("Sign in using fingerprint")
                    .description("Place your Finger on the fingerprint scanner to process")
                    .negativeButtonText("Enter Pin")
                    .build();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Every keypad button shares this listener, and the digit is read from the tapped button's
     * label.
     */
    public final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                String digit = ((TextView) v).getText().toString();

                // A label that is not exactly one character is ignored, so nothing is appended.
                if (digit.length() != 1) {
                    return;
                }

                int length = pinCodeView.appendDigit(digit);

                updateDeleteButton(length);
            }
            // Checked on every tap. For example, the fourth digit turns "123" into "1234", and the
            // code is sent for verification.
            if (pinCodeView.getCode().length() > 3) {
                validatePinOnServer(pinCodeView.getCode());
            }
        }
    };

    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // deleteLastDigit returns the new length, which decides whether the delete button
            // stays visible.
            int length = pinCodeView.deleteLastDigit();
            updateDeleteButton(length);
        }
    };

    public final View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Clears the whole code. Returning true consumes the long press, so the single-delete
            // click does not also fire.
            pinCodeView.clearCode();
            updateDeleteButton(0);
            return true;
        }
    };

    /**
     * Shows and enables the button for a positive length and hides it for zero or less. It never
     * disables the button.
     */
    public final void updateDeleteButton(int length) {
        try {
            if (length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            if (length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * All ten digit buttons share digitClickListener. Each button's text supplies its digit.
     */
    public final void bindKeypadButtons() {
        findViewById(ViewIds.button_0).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_1).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_2).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_3).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_4).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_5).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_6).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_7).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_8).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_9).setOnClickListener(digitClickListener);
    }


    /**
     * Without a connection, an alert is shown and the code stays entered, because clearing only
     * happens in onResult.
     */
    public final void validatePinOnServer(String pin) {
        try {
            if(AppSession.Companion.isNetworkAvailable(context)) {
                // Stored so that onResult can dismiss it when the verifier replies.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.pinKey, pin);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // PinVerifier reports back through onResult, which expects the service name "PIN"
                // for this request.
                PinVerifier.getInstance(context).sendRequest(responseListener, ApiConfig.verifyPinUrl, params);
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
    public void onResult(String service, String response_msg){
        try{
            // Dismisses the progress dialog before branching, so no outcome leaves it showing.
            hideProgress();
            if(service.equals("PIN")){
                // A reply of "1" opens the main gate screen and "2" opens the login screen. Both
                // finish this activity so that back does not return to the lock screen.
                if(response_msg.equals("1")){
                    Intent intent = new Intent(getApplicationContext(), MainGateActivity.class);
                    startActivity(intent);
                    ((Activity)context).finish();
                }else if(response_msg.equals("2")){
                    Intent intent = new Intent(getApplicationContext(), LoginPageActivity.class);
                    startActivity(intent);
                    ((Activity)context).finish();
                }else{
                    Toast.makeText(this, "Pin validation error", Toast.LENGTH_SHORT).show();
                }
            }else {
                // A reply from any service other than "PIN" is shown as an alert containing the
                // response text.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response_msg);
            }
            // The code is cleared after every reply, so the next attempt starts from an empty
            // entry.
            pinCodeView.clearCode();
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+ e);
        }
    }


    /**
     * Shows a top banner with the profile picture, username and email. It can be swiped away or
     * closed with its close button. Logout opens the login screen and finishes this activity.
     */
    public void showProfileCookieBar(final Context context) {
        try {
            CookieBar.build((Activity) context)
                    .setCustomView(LayoutRes.custom_profile)
                    .setCustomViewInitializer(new CookieBar.CustomViewInitializer() {
                        @Override
                        public void initView(View cookie) {
                            // Note: you can bind data or set listeners here.
                            AppCompatImageView cookieProfileImage = cookie.findViewById(ViewIds.profile_img);
                            // Uses the same null checks as onCreate, but loads nothing when there
                            // is no path, so the banner keeps its layout's own image.
                            if (appSession.getKycSettings().getProfilepicturepath() != null && !appSession.getKycSettings().getProfilepicturepath().equals("null")) {
                                Picasso.get().load( appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath()).error(DrawableRes.reg_bearded_man).into(cookieProfileImage);
                            }

                            ((TextView) cookie.findViewById(ViewIds.name)).setText(appSession.getUsername());
                            ((TextView) cookie.findViewById(ViewIds.mailid)).setText( appSession.getEmail());
                            cookie.findViewById(ViewIds.close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CookieBar.dismiss(PinActivity.this);
                                }
                            });
                            cookie.findViewById(ViewIds.logout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The banner is dismissed before the login screen opens.
                                    CookieBar.dismiss(PinActivity.this);
                                    Intent intent = new Intent(getApplicationContext(), LoginPageActivity.class);
                                    startActivity(intent);
                                    ((Activity)context).finish();
                                }
                            });
                        }
                    })
                    .setEnableAutoDismiss(false)
                    .setSwipeToDismiss(true)
                    .setDuration(30000L)
                    .setCookiePosition(Gravity.TOP)
                    .show();
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception",  " == " + e);
        }
    }

    @Override
    public void onClick(View v) {
        try{
            // Handles only the profile picture and the reset link, because the fingerprint
            // button's listener is replaced in onCreate.
            if(v.getId() == ViewIds.pic_click){
                showProfileCookieBar(context);
            }else if(v.getId() == ViewIds.title_resetpin){
                // This activity is not finished here, so leaving the reset screen returns to the
                // lock screen.
                Intent startIntent = new Intent(context, ForgotMpinActivity.class);
                ((Activity)context).startActivity(startIntent);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception",  " == " + e);
        }
    }

    /**
     * Opens the splash screen, finishes this activity and applies the slide transition. It is
     * called for every failed session check and after a fingerprint success.
     */
    public final void goToSplash(){
        try {
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            startActivity(intent);
            ((Activity)context).finish();
            ((Activity)context).overridePendingTransition( AnimRes.slide_right, AnimRes.abc_anim);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void hideProgress() {
        // The dialog is null until the first verification request has been sent.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
