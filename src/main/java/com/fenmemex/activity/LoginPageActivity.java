/*
 * Runs a login screen with two paths, OTP sign-in by user id or mobile number and password login,
 * and sends each request through a request singleton that gets this activity as its
 * ResponseListener. Every reply lands in onResult, which closes the progress dialog and branches
 * on the result code. Depending on that code it reveals the password controls, asks for an OTP,
 * opens the OTP, registration or main screen, or shows a message. onCreate clears the session's
 * token, login flag and KYC settings, asks for server settings, wires the views, stores the
 * messaging token in the session, binds the location updates service and asks for location and
 * notification permissions. The shared dialog field is replaced by each request that opens a
 * progress dialog and is dismissed by onResult. The service binding is released in onStop and made
 * again in onRestart.
 */
package com.fenmemex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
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
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.LoginOtpRequest;
import com.fenmemex.request.OtpValueRequest;
import com.fenmemex.request.SendStatusRequest;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.service.LocationUpdatesService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives its own clicks and network replies, so the fields below are shared state read and
 * written across click handlers, request callbacks, permission callbacks and lifecycle methods.
 */
public class LoginPageActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * Used both as the Log tag and as the breadcrumb written to Crashlytics before each recorded
     * exception.
     */
    public static final String TAG = "LoginPageActivity";
    /**
     * Set to this in onCreate; the casts to Activity in onResult and onClick depend on that.
     */
    public Context context;

    public EditText usernameInput;
    public TextView usernameError;

    /**
     * Also set to this in onCreate; every request method passes it on, which is how all replies
     * come back to onResult.
     */
    public ResponseListener responseListener;
    public AppSession session;
    public Button loginButton;

    public EditText passwordInput;
    public TextView passwordError;
    public TextView eyeIcon;
    /**
     * Starts true, so the first tap on show_hide_pw switches the password field to visible text.
     */
    public boolean passwordHidden = true;

    public TextView versionText;
    /**
     * Filled in onCreate from the last path segment of an ACTION_VIEW intent's URI, and passed to
     * RegisterPageActivity as the referral code; stays "" when the activity was not opened that
     * way.
     */
    public String deepLinkSegment = "";
    /**
     * Mirrors the agree checkbox; the OTP and login clicks send nothing while this is false, even
     * if the button is clickable.
     */
    public boolean locationAgreed = false;

    /**
     * Both are built on each call to startLocationUpdates and only used there.
     */
    public SettingsClient settingsClient;
    public LocationSettingsRequest locationSettingsRequest;

    /**
     * Set and cleared by serviceConnection; it is null until the asynchronous bind completes, so
     * callers check it or catch the failure.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Guards onStop so the connection is unbound only once, and onRestart so it is bound again
     * only when needed.
     */
    public boolean serviceBound = false;

    public PopupDialog dialog;

    // Monitors the state of the connection to the service.
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because every bindService call in this class targets
            // LocationUpdatesService.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder)service;
            locationService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection is lost unexpectedly; clearing both fields makes
            // onRequestPermissionsResult skip the service call and lets onRestart bind again.
            locationService = null;
            serviceBound = false;
        }
    };

    /**
     * Used by the validators to put the cursor on the failing field; the keyboard is forced
     * visible only if the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the login request; the result reaches onResult through responseListener. Without
     * a network only an alert is shown and no progress dialog opens.
     */
    private void submitLogin() {
        // Any exception here is recorded to Crashlytics and printed; the user sees no message for
        // it.
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                dialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();

                // Both credentials are trimmed, so leading and trailing spaces typed by the user
                // are never sent.
                params.put(ApiConfig.uidKey, usernameInput.getText().toString().trim());
                params.put(ApiConfig.passwordKey, passwordInput.getText().toString().trim());
                params.put(ApiConfig.ipKey, session.getIp());
                // Location and registration id come from the session as stored; these values are
                // sent as they are, even if empty. The IP is the device's current one.
                params.put(ApiConfig.locationKey, session.getLocation());
                params.put(ApiConfig.regIdKey, session.getRegId());
                params.put(ApiConfig.versionKey, ApiConfig.appVersion);
                // For example, a manufacturer "Acme" and a model "X1" are sent as "Acme X1".
                params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
                params.put(ApiConfig.typeKey, "android");
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Mode "0": LoginHandler sends the map built here.
                LoginHandler.getInstance(getApplicationContext()).sendRequest(responseListener, "0", ApiConfig.loginUrl, params);

            } else {
                // Without a network no request is built and the dialog field is left unchanged.
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for an acceptable username and, as a side effect, shows or hides
     * usernameError and moves focus to the input on failure. In mobile-login mode the trimmed text
     * must be longer than 9 characters: "987654321" (9) fails, "9876543210" (10) passes. Otherwise
     * any non-empty trimmed text passes.
     */
    private boolean isUsernameValid() {

        boolean retValue = false;

        try {
            // The empty case is checked first and uses the same error text as the too-short case.
            if (usernameInput.getText().toString().trim().isEmpty()) {
                usernameError.setText(getString(StringResourceIds.err_msg_userid));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
            } else {
                // The session decides which rule applies: length for mobile login, non-empty for
                // anything else.
                if (session.isMobileLogin()) {
                    if (usernameInput.getText().toString().trim().length() > 9) {
                        usernameError.setVisibility(View.GONE);
                        retValue = true;
                    } else {
                        usernameError.setText(getString(StringResourceIds.err_msg_userid));
                        usernameError.setVisibility(View.VISIBLE);
                        focusView(usernameInput);
                    }
                } else {
                    if (!session.isMobileLogin()) {
                        if (usernameInput.getText().toString().trim().isEmpty()) {
                            usernameError.setText(getString(StringResourceIds.err_msg_userid));
                            usernameError.setVisibility(View.VISIBLE);
                            focusView(usernameInput);
                        } else {
                            usernameError.setVisibility(View.GONE);
                            retValue = true;
                        }
                    } else {
                        usernameError.setVisibility(View.GONE);
                        retValue = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            // An exception counts as invalid, so no request is sent after a failed check.
            retValue = false;
        }

        return retValue;
    }

    /**
     * Asks the server to send an OTP to the given number, sending the device IP with it. It is
     * called from onResult after a positive OTP_VAL reply, and the reply goes back to onResult,
     * where the OTP_LOGINOTP branch reads statuscode, status, isreg and hash from a JSON reply.
     */
    public final void requestOtp(String stringNumber) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                dialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.mobileKey, stringNumber);
                params.put(ApiConfig.ipKey, session.getIp());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                LoginOtpRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.loginOtpRequestUrl, params);

            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed username to the forgot-password URL; onClick calls it only after
     * isUsernameValid passes. The request class here receives the activity context, while the
     * other request methods pass the application context.
     */
    public final void requestPasswordReset() {

        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                dialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();

                params.put(ApiConfig.uidKey, usernameInput.getText().toString().trim());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                SendStatusRequest.getInstance(context).sendRequest(responseListener, ApiConfig.forgotUrl, params);

            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Accepts any password that is non-empty after trimming; there is no length or character rule.
     * On failure it shows passwordError and focuses the field.
     */
    public final boolean isPasswordValid() {

        boolean retValue = false;

        try {
            if (passwordInput.getText().toString().trim().isEmpty()) {
                passwordError.setText(getString(StringResourceIds.err_msg_password));
                passwordError.setVisibility(View.VISIBLE);
                focusView(passwordInput);
            } else {
                retValue = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            retValue = false;
        }

        return retValue;
    }

    /**
     * Checks only ACCESS_FINE_LOCATION, not coarse location.
     */
    public final boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests fine location with request code 34, which onRequestPermissionsResult matches. When
     * the system says a rationale should be shown, usually after an earlier denial, an explanation
     * dialog comes first and the request is made only from its positive button.
     */
    public final void requestLocationPermission() {

        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {

            PopupDialog.with(LoginPageActivity.this)
                    .setType(DialogType.IOS)
                    .setTitle(getResources().getString(StringResourceIds.grant_permission))
                    .setMessage(getResources().getString(StringResourceIds.permission_rationale))
                    .setPositiveText(getResources().getString(StringResourceIds.positive))
                    .setNegativeText(getResources().getString(StringResourceIds.negative))
                    .setCancelable(false)
                    .show(new PopupDialogListener() {
                        @Override
                        public void onNegativeClicked(Dialog dialog) {
                            // The negative button only closes the dialog; the permission is not
                            // requested and no later prompt is scheduled.
                            super.onNegativeClicked(dialog);
                        }

                        @Override
                        public void onPositiveClicked(Dialog dialog) {
                            super.onPositiveClicked(dialog);

                            // Must stay 34; onRequestPermissionsResult ignores every other request
                            // code.
                            ActivityCompat.requestPermissions(LoginPageActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);

                        }
                    });

        } else {

            ActivityCompat.requestPermissions(LoginPageActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /**
     * Checks whether the device's location settings satisfy a high-accuracy request; it does not
     * start updates itself. When the check fails with RESOLUTION_REQUIRED, the system dialog is
     * shown with request code 100, and the user's answer arrives in onActivityResult, which then
     * asks the bound service for updates.
     */
    public final void startLocationUpdates() {

        settingsClient = LocationServices.getSettingsClient(context);

        LocationRequest locationRequest = new LocationRequest();

        // Interval 10000 ms, fastest interval 5000 ms and high-accuracy priority, as used elsewhere
        // with these setter names.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        locationSettingsRequest = builder.build();

        try {

            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(LoginPageActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            // Location settings already satisfied; nothing to do.
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Assumes the failure is an ApiException; if the cast throws, the
                            // outer catch does not cover it, because this listener runs later,
                            // after the try block has finished.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                // Other status codes, such as settings that cannot be changed,
                                // fall through and are ignored.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Code 100 is also used for the notification permission
                                        // request, but permission answers go to
                                        // onRequestPermissionsResult, not onActivityResult, so the
                                        // two never meet.
                                        rae.startResolutionForResult(LoginPageActivity.this, 100);
                                    } catch (IntentSender.SendIntentException ignore) {

                                    }
                                    break;
                            }
                        }
                    });

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Single callback for every request in this class, chosen by the res code. The progress dialog
     * is dismissed first so that every reply, including failures, closes the spinner.
     */
    @Override
    public void onResult(String res, String msg) {

        try {

            if (dialog != null)
                dialog.dismiss();

            // OTP_VAL decides the login path: when msg is "1", the password row, forgot link and
            // login button are hidden and an OTP is requested at once for the trimmed username;
            // any other msg reveals the password path and hides the OTP button.
            if (res.equals("OTP_VAL")) {
                if (msg.equals("1")) {
                    findViewById(ViewIds.forgot).setVisibility(View.GONE);
                    findViewById(ViewIds.pwd).setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    findViewById(ViewIds.otplogin).setVisibility(View.VISIBLE);
                    requestOtp(usernameInput.getText().toString().trim());
                } else {
                    findViewById(ViewIds.forgot).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.pwd).setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                    findViewById(ViewIds.otplogin).setVisibility(View.GONE);
                }
            } else if (res.equals("OTP_LOGINOTP")) {
                // getString throws if a key is missing, and the outer catch only records it, so a
                // malformed reply leaves the screen unchanged.
                JSONObject jsonObject = new JSONObject(msg);
                String responseMessage = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                if (responseMessage.equals("LOGINOTP")) {
                    String regMsg = jsonObject.getString("isreg");
                    String hash = jsonObject.getString("hash");

                    // isreg "true" leads to OtpPageHashActivity and "false" leads to registration
                    // with the deep-link referral code; any other value does nothing.
                    if (regMsg.equals("true")) {
                        Intent createIntent = new Intent(context, OtpPageHashActivity.class);
                        createIntent.putExtra(ApiConfig.inputNumberType, usernameInput.getText().toString().trim());
                        createIntent.putExtra(ApiConfig.hashKey, hash);
                        ((Activity) context).startActivity(createIntent);
                        ((Activity) context).finish();
                    } else if (regMsg.equals("false")) {
                        Intent registerIntent = new Intent(context, RegisterPageActivity.class);
                        registerIntent.putExtra(ApiConfig.inputNumberType, usernameInput.getText().toString().trim());
                        registerIntent.putExtra(ApiConfig.hashKey, hash);
                        registerIntent.putExtra(ApiConfig.referralCodeKey, deepLinkSegment);
                        ((Activity) context).startActivity(registerIntent);
                        ((Activity) context).finish();
                    }
                } else {
                    // Any statuscode other than LOGINOTP is shown as a failure, with the
                    // statuscode as title and status as the message.
                    session.showMessage(context, DialogType.FAILED, responseMessage, status);
                }
            } else if (res.equals("SUCCESS")) {
                // The logged-in flag is set before MainGateActivity starts, and this activity
                // finishes so Back does not return to the login form.
                session.setLoggedIn(true);
                startActivity(new Intent(context, MainGateActivity.class));
                ((Activity) context).finish();
            } else if (res.equals("SEND")) {
                // SEND is shown as a success dialog with the server's message as body.
                session.showMessage(context, DialogType.SUCCESS, context.getString(StringResourceIds.success), msg);
            } else if (res.equals("LOGINOTP")) {
                // The trimmed password is handed to OtpPageActivity in the intent.
                Intent otpIntent = new Intent(context, OtpPageActivity.class);
                otpIntent.putExtra(ApiConfig.passwordKey, passwordInput.getText().toString().trim());
                ((Activity) context).startActivity(otpIntent);
                ((Activity) context).finish();
            } else if (res.equals("SET")) {
                // No action needed.
            } else {
                // Any unrecognised code is shown as a failure, with res as the title and msg as
                // the body.
                session.showMessage(context, DialogType.FAILED, res, msg);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Fetches server settings with only the format parameter. It opens no progress dialog, so when
     * its reply reaches onResult the dismiss acts on whatever dialog the field last held, which is
     * null on a fresh screen.
     */
    public final void requestConfig() {

        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                Map<String, String> params = new HashMap<>();

                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                SessionRequest.getInstance(context).sendRequest(responseListener, ApiConfig.settingsUrl, params);

            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * One handler for every view registered in onCreate, dispatched on the view id; any exception
     * is only logged and recorded.
     */
    @Override
    public void onClick(View view) {

        try {

            if (view.getId() == ViewIds.show_hide_pw) {
                // setInputType can change the typeface, so bold is set again after each switch,
                // and the cursor is moved to the end so the user keeps typing where they were.
                if (passwordHidden) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setTypeface(null, Typeface.BOLD);
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordHidden = false;
                    eyeIcon.setTextColor(Color.BLACK);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setTypeface(null, Typeface.BOLD);
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordHidden = true;
                    // The eye icon is solid black while the password is visible and
                    // semi-transparent black while it is hidden.
                    eyeIcon.setTextColor(Color.parseColor("#90000000"));
                }
            } else if (view.getId() == ViewIds.otplogin) {
                // OTP path: the username must be valid and the agreement ticked; then the username
                // is saved in the session and checked with sendLoginOtp.
                if (isUsernameValid()) {
                    if (locationAgreed) {
                        session.setUsername(usernameInput.getText().toString().trim());
                        sendLoginOtp(usernameInput.getText().toString().trim());

                    }
                }

                // The keyboard is hidden whether or not a request was sent; this runs after
                // validation, so it overrides the forced-visible mode that focusView sets on a
                // failed check.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (view.getId() == ViewIds.btn_login) {

                // Checks run in order and stop at the first failure: the password is not validated
                // while the username is invalid, and agreement is checked last.
                if (isUsernameValid()) {
                    if (isPasswordValid()) {
                        if (locationAgreed) {
                            session.setUsername(usernameInput.getText().toString().trim());
                            submitLogin();
                        }
                    }
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (view.getId() == ViewIds.forgot) {
                // The password reset needs only a valid username; the agreement checkbox is not
                // consulted.
                if (isUsernameValid()) {
                    requestPasswordReset();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the password field's window token; both inputs are in the same window, so
                // the effect on the keyboard is the same.
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (view.getId() == ViewIds.btn_tc) {

                // The terms, privacy and company links all open AppPolicyActivity with a title and
                // an address under baseHost, passed under typeKey.
                Intent updateIntent = new Intent(context, AppPolicyActivity.class);

                updateIntent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_term));
                updateIntent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/terms-conditions");

                ((Activity) context).startActivity(updateIntent);

            } else if (view.getId() == ViewIds.btn_pp) {

                Intent updateIntent = new Intent(context, AppPolicyActivity.class);

                updateIntent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_privacy_policy));
                updateIntent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/privacy-policy");

                ((Activity) context).startActivity(updateIntent);

            } else if (view.getId() == ViewIds.btn_help) {

                // Help opens the contact screen with no extras.
                Intent updateIntent = new Intent(context, ContactDetailsActivity.class);

                ((Activity) context).startActivity(updateIntent);

            } else if (view.getId() == ViewIds.btn_com) {

                Intent updateIntent = new Intent(context, AppPolicyActivity.class);

                updateIntent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.app_name));
                updateIntent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost);

                ((Activity) context).startActivity(updateIntent);

            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Revalidates the username after each edit and resets the screen to the OTP step when the
     * field is cleared. The view field records which input it watches; only input_username
     * triggers any action.
     */
    public class UsernameTextWatcher implements TextWatcher {

        public View view;

        public UsernameTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            try {

                if (view.getId() == ViewIds.input_username) {

                    if (!usernameInput.getText().toString().trim().isEmpty()) {
                        // The return value is ignored; the call is made only to show or hide
                        // usernameError as the user types, and on a failure it also moves focus
                        // and forces the keyboard visible.
                        isUsernameValid();
                    } else {
                        usernameError.setVisibility(View.GONE);
                    }

                    // Clearing the field hides the password row, forgot link and login button
                    // again, so a new username always starts from the OTP check.
                    if (usernameInput.getText().toString().trim().length() == 0) {
                        findViewById(ViewIds.forgot).setVisibility(View.GONE);
                        findViewById(ViewIds.pwd).setVisibility(View.GONE);
                        loginButton.setVisibility(View.GONE);
                        findViewById(ViewIds.otplogin).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                // Unlike the other handlers, no TAG breadcrumb is logged before the exception is
                // recorded.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_login);
        // Window setup uses its own AppSession instance, created before the session field is
        // assigned.
        new AppSession(LoginPageActivity.this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        responseListener = this;

        session = new AppSession(context);

        // Each time this screen is created, the API token and KYC settings are cleared and the
        // logged-in flag is reset, so reaching login ends the previous session state.
        session.setApiToken("");
        session.setLoggedIn(false);
        session.setKycSettings("");

        try {

            // The settings request is sent before the views are looked up; its response comes back
            // through onResult and needs no view.
            requestConfig();

            usernameInput = findViewById(ViewIds.input_username);
            usernameError = findViewById(ViewIds.errorinputUserName);
            // At start only the OTP button is shown; the password row, login button and forgot
            // link appear only after an OTP_VAL reply other than "1".
            findViewById(ViewIds.pwd).setVisibility(View.GONE);
            passwordInput = findViewById(ViewIds.input_password);
            passwordError = findViewById(ViewIds.errorinputPassword);
            eyeIcon = findViewById(ViewIds.eye);
            findViewById(ViewIds.show_hide_pw).setOnClickListener(this);
            loginButton = findViewById(ViewIds.btn_login);
            loginButton.setVisibility(View.GONE);
            findViewById(ViewIds.otplogin).setOnClickListener(this);
            findViewById(ViewIds.btn_login).setOnClickListener(this);
            findViewById(ViewIds.forgot).setOnClickListener(this);
            findViewById(ViewIds.forgot).setVisibility(View.GONE);
            findViewById(ViewIds.btn_tc).setOnClickListener(this);
            findViewById(ViewIds.btn_pp).setOnClickListener(this);
            findViewById(ViewIds.btn_help).setOnClickListener(this);
            findViewById(ViewIds.btn_com).setOnClickListener(this);
            usernameInput.addTextChangedListener(new UsernameTextWatcher(usernameInput));

            versionText = findViewById(ViewIds.appversion);

            try {
                // On failure the version label keeps its layout text, and the error is recorded.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = packageInfo.versionName;
                versionText.setText("App Version: " + versionName);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }

            // Both action buttons start greyed and unclickable until the agree checkbox is ticked.
            locationAgreed = false;

            findViewById(ViewIds.otplogin).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_disable));
            findViewById(ViewIds.otplogin).setClickable(false);
            findViewById(ViewIds.btn_login).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_disable));
            findViewById(ViewIds.btn_login).setClickable(false);

            CheckBox agreeCheckBox = findViewById(ViewIds.agree);
            // Ticking restores the themed background and clickability of both buttons; unticking
            // reverses that. onClick also checks locationAgreed, so both guards must agree before
            // a request is sent.
            agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        locationAgreed = true;

                        findViewById(ViewIds.otplogin).setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg_apptheme));
                        findViewById(ViewIds.btn_login).setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg_apptheme));
                        findViewById(ViewIds.otplogin).setClickable(true);
                        findViewById(ViewIds.btn_login).setClickable(true);
                    } else {
                        locationAgreed = false;

                        findViewById(ViewIds.otplogin).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_disable));
                        findViewById(ViewIds.otplogin).setClickable(false);
                        findViewById(ViewIds.btn_login).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_disable));
                        findViewById(ViewIds.btn_login).setClickable(false);
                    }
                }
            });

            // The messaging token arrives asynchronously and is stored as the session's reg id,
            // which submitLogin sends; on failure the stored value is left as it was.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                            if (!task.isSuccessful()) {
                                if (ApiConfig.debugMode) {
                                    Log.w("TOKEN Failed", task.getException());
                                }
                                return;
                            }

                            String newToken = (String) task.getResult();
                            session.setRegId(newToken);
                            if (ApiConfig.debugMode) {
                                Log.e("TOKEN", newToken);
                            }

                        }
                    });

            // Bind to the location updates service.
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // Without fine location, an explanation dialog comes first. Its positive button checks
            // the permission again and either requests it or, if it is now granted, checks
            // location settings when location is off.
            if (!hasFineLocationPermission()) {

                PopupDialog.with(LoginPageActivity.this)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(StringResourceIds.location_permission))
                        .setMessage(getString(StringResourceIds.location_des))
                        .setIcon(DrawableRes.per_location)
                        .setPositiveText(getResources().getString(StringResourceIds.positive))
                        .setNegativeText(getResources().getString(StringResourceIds.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                super.onPositiveClicked(dialog);

                                if (!hasFineLocationPermission()) {
                                    requestLocationPermission();
                                } else {
                                    if (!AppSession.isLocationEnabled(context))
                                        startLocationUpdates();
                                }
                            }
                        });

            } else {
                // With the permission already granted and location off, the settings check runs.
                // With location on, requestLocationPermission is called: the system answers an
                // already-granted request without a prompt, so onRequestPermissionsResult gets
                // code 34 granted and asks the service for updates if it is bound by then.
                if (!AppSession.isLocationEnabled(context))
                    startLocationUpdates();
                else
                    requestLocationPermission();
            }

            // Android 13 and later need POST_NOTIFICATIONS at runtime; this request uses code 100,
            // and its answer reaches onRequestPermissionsResult, which acts only on code 34.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            }

            try {
                Intent intent = getIntent();
                String action = intent.getAction();
                Uri data = intent.getData();

                // Only a VIEW intent with a URI sets the referral segment; any failure here is
                // only logged.
                if (Intent.ACTION_VIEW.equals(action) && data != null)
                    deepLinkSegment = data.getLastPathSegment();

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Bind again to the location updates service that onStop released.
        if (!serviceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        // Unbinding twice throws IllegalArgumentException, so the flag is checked and cleared
        // here; unbinding also lets the service stop when it has no other clients.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Handles only the location request code 34. An empty result array means the request was
     * interrupted, and only a log line is written.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ApiConfig.debugMode)
            Log.e(TAG, "onRequestPermissionResult");

        if (requestCode == 34) {

            if (grantResults.length <= 0) {

                if (ApiConfig.debugMode)
                    Log.e(TAG, "User interaction was cancelled.");

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // When granted with location off, the settings check runs; with location on,
                // updates start directly if the service is bound, and otherwise nothing happens
                // until another trigger.
                if (!AppSession.isLocationEnabled(context))
                    startLocationUpdates();
                else if (locationService != null)
                    locationService.requestLocationUpdates();

            } else {

                // When denied, the dialog's positive button opens this app's system details page,
                // where the user can grant the permission manually.
                PopupDialog.with(LoginPageActivity.this)
                        .setType(DialogType.IOS)
                        .setTitle(getResources().getString(StringResourceIds.grant_permission))
                        .setMessage(getResources().getString(StringResourceIds.permission_denied_explanation))
                        .setPositiveText(getResources().getString(StringResourceIds.settings))
                        .setNegativeText(getResources().getString(StringResourceIds.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                super.onPositiveClicked(dialog);

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // NEW_TASK makes the settings page open in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the result of the settings resolution dialog that startLocationUpdates
        // launches with code 100.
        if (requestCode == 100) {

            switch (resultCode) {

                case Activity.RESULT_OK:
                    // Location settings were changed; start location updates.

                    try {

                        Log.e(TAG, "User agreed to make required location settings changes.");

                        // If the service is not bound yet, locationService is null; the exception
                        // is caught and recorded, and no updates start.
                        locationService.requestLocationUpdates();

                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                // A refusal is only logged; the location flow is not retried.
                case Activity.RESULT_CANCELED:

                    try {
                        Log.e(TAG, "User chose not to make required location settings changes.");
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    break;
            }
        }
    }

    /**
     * Sends the user code to the OTP value URL with a progress dialog; the reply goes to onResult,
     * whose OTP_VAL branch chooses between the OTP and password paths. Without a network only the
     * alert is shown.
     */
    public final void sendLoginOtp(String userCode) {

        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                dialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.uidKey, userCode);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                OtpValueRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.otpValueUrl, params);

            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
