/*
 * Collects PAN, Aadhaar, email, bank account and IFSC, prefilled from AppSession, and checks each
 * field as it is typed and again on submit. Valid values go with the API token and stored lat/long
 * to the KYC initiate endpoint through KycOtpRequester, whose reply returns to onResult. An
 * "UPDATE" reply with statuscode "TXN" and a data object opens KycOtpIPayActivity with the typed
 * values plus the returned otpReferenceID and hash. Alongside, the activity binds
 * LocationUpdatesService from onCreate and onRestart and unbinds it in onStop. It asks for fine
 * location with request code 34 and for a settings fix with request code 100;
 * onRequestPermissionsResult and onActivityResult match those codes.
 */
package com.fenmemex.ipaykyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.R;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.utilities.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click handler and its own ResponseListener, so submit clicks and network replies
 * both land in this instance.
 */
public class KYCIPayActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = KYCIPayActivity.class.getSimpleName();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The mobile number field is shown but disabled; the other five are editable and each has a
     * matching error TextView on the next line.
     */
    public EditText numberInput, panInput,aadhaarInput,emailInput,accountNumberInput, ifscInput;
    public TextView  numberError, panError, aadhaarError, emailError, accountNumberError, ifscError;

    /**
     * Set to the activity itself in onCreate, so the casts to Activity in onResult hold.
     */
    public Context appContext;

    public ResponseListener responseListener;
    /**
     * Kept so onResult can dismiss the dialog that submitKyc opened.
     */
    public PopupDialog progressDialog;
    public ActionListener2 callbackListener;

    public AppSession appSession;


    public SettingsClient locationClient;
    public LocationSettingsRequest locationSettings;
    /**
     * Filled and cleared only by serviceConnection, so it is null until the bind completes and
     * again after a disconnect.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Tracks whether serviceConnection is connected; onStop reads it to unbind and onRestart reads
     * it to bind again.
     */
    public boolean bound = false;

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean hasLocationPermission() {
        // Only fine location is checked; coarse location alone counts as not granted.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus; otherwise the window
     * mode is left as onCreate set it.
     */
    private void focusViewWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void requestLocationPermission() {

        // True once the user has denied the permission without choosing never ask again, so the
        // snackbar explains first.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {

            Snackbar.make(findViewById(ViewIds.coordinator2), StringResourceIds.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(StringResourceIds.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 34 must match the check in onRequestPermissionsResult,
                            // or the reply is ignored.
                            ActivityCompat.requestPermissions(KYCIPayActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
                        }
                    }).show();

        } else {

            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);

        }
    }

    /**
     * Checks whether device settings meet a high-accuracy request; it does not start updates
     * itself, and when settings need changing it shows the system dialog whose answer comes back
     * to onActivityResult with code 100.
     */
    private void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        try {

            locationClient = LocationServices.getSettingsClient(appContext);

            LocationRequest locationRequest = new LocationRequest();
            // Asks for a fix every 10000 ms (10 s) and accepts them as often as every 5000 ms.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            locationSettings = builder.build();

            Task<LocationSettingsResponse> locationResponse = locationClient.checkLocationSettings(locationSettings);

            locationResponse.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                }
            });

            locationResponse.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    int statusCode = ((ApiException) e).getStatusCode();

                    switch (statusCode) {
                        // Only a resolvable settings problem is acted on; any other status code
                        // ends here with nothing shown.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {

                                ResolvableApiException rae = (ResolvableApiException) e;

                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                rae.startResolutionForResult(KYCIPayActivity.this, 100);
                            } catch (IntentSender.SendIntentException ignored) {
                                // The resolution dialog could not be shown; nothing else to do.
                            }
                            break;
                    }
                }
            });


        } catch (Exception e) {
            // Failures while building or sending the check are logged and reported to Crashlytics
            // instead of closing the screen.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(TAG);
            crashlytics.recordException(e);
        }
    }


    /**
     * Sends the form only when a network is available; the reply is handled in onResult, which
     * dismisses the progress dialog opened here.
     */
    private void submitKyc() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                progressDialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());

                // Every typed value is trimmed, so surrounding spaces never reach the server.
                params.put(ApiConfig.emailKey, emailInput.getText().toString().trim());

                params.put(ApiConfig.aadhaarNumberKey, aadhaarInput.getText().toString().trim());
                params.put(ApiConfig.panCardKey, panInput.getText().toString().trim());

                // Uses the position last stored in the session, not a fresh fix from
                // locationService.
                params.put(ApiConfig.latLongKey, appSession.getLatLong());

                params.put(ApiConfig.bankAccountNoKey, accountNumberInput.getText().toString().trim());
                params.put(ApiConfig.bankIfscCamelKey, ifscInput.getText().toString().trim());

                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The reply arrives through onResult, since responseListener is this activity.
                KycOtpRequester.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayKycInitiateUrl, params);

            } else {
                // Offline, no request is made and only an alert is shown.
                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(TAG);
            crashlytics.recordException(e);
            if (ApiConfig.debugMode) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Checks run in order: empty gives the required message, an InputValidator rejection gives the
     * invalid message, then fewer than 12 characters gives the invalid message too. Only the first
     * two branches move focus to the field. Example: an 11-character value that InputValidator
     * accepts still fails on the length check.
     */
    private boolean validateAadhaar() {
        if (aadhaarInput.getText().toString().trim().length() < 1) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);

            focusViewWithKeyboard(aadhaarInput);

            return false;
        } else if (!InputValidator.isValidAadhaar(aadhaarInput.getText().toString().trim())) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);

            focusViewWithKeyboard(aadhaarInput);

            return false;
        }
        else if (aadhaarInput.getText().toString().trim().length() < 12) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);

            return false;
        }
        else {
            aadhaarError.setVisibility(View.GONE);
            return true;
        }
    }
    /**
     * The empty test repeats what isValidEmail already rejects; any exception is reported and the
     * method answers false, so a crash while reading the field blocks submission.
     */
    private boolean validateEmail() {
        try {
            String email = emailInput.getText().toString().trim();

            if (email.isEmpty() || !isValidEmail(email)) {
                emailError.setText(getString(StringResourceIds.err_v_msg_email));
                emailError.setVisibility(View.VISIBLE);

                focusViewWithKeyboard(emailInput);

                return false;
            } else {
                emailError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(TAG);
            crashlytics.recordException(e);
        }
        return false;
    }

    /**
     * Validating number
     */
    private boolean validateNumber() {
        // Passes only with 10 or more characters after trimming: "98765" (5) fails with the
        // invalid message, while "9876543210" (10) passes. The field is disabled, so this runs
        // only from its text watcher, not from the submit path.
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                numberError.setText(getString(StringResourceIds.err_msg_number));
                numberError.setVisibility(View.VISIBLE);

                focusViewWithKeyboard(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberError.setText(getString(StringResourceIds.err_msg_vnumber));
                numberError.setVisibility(View.VISIBLE);

                focusViewWithKeyboard(numberInput);
                return false;
            } else {
                numberError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(TAG);
            crashlytics.recordException(e);
        }
        return false;
    }


    private boolean validatePan() {
        // Empty gives the required message; any other value must satisfy
        // InputValidator.isValidPan.
        if (panInput.getText().toString().trim().length() < 1) {
            panError.setText(getString(StringResourceIds.err_msg_pan));
            panError.setVisibility(View.VISIBLE);

            focusViewWithKeyboard(panInput);

            return false;
        } else if (!InputValidator.isValidPan(panInput.getText().toString().trim())) {
            panError.setText(getString(StringResourceIds.err_msg_v_pan));
            panError.setVisibility(View.VISIBLE);

            focusViewWithKeyboard(panInput);

            return false;
        } else {
            panError.setVisibility(View.GONE);
            return true;
        }
    }


    /**
     * The progress dialog is closed before the result is examined, so it closes on every outcome,
     * including a parse failure.
     */
    @Override
    public void onResult(String result, String response) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result.equals("UPDATE")) {

                // Missing keys become empty strings rather than throwing, so a reply without
                // "statuscode" falls to the alert branch below.
                JSONObject responseObj = new JSONObject(response);

                String status = responseObj.has("status") ? responseObj.getString("status") : "";
                String statusCode = responseObj.has("statuscode") ? responseObj.getString("statuscode") : "";

                String timeStamp = responseObj.has("timestamp") ? responseObj.getString("timestamp") : "";
                String ipayUUID = responseObj.has("ipay_uuid") ? responseObj.getString("ipay_uuid") : "";

                String orderId = responseObj.has("orderid") ? responseObj.getString("orderid") : "";
                String environment = responseObj.has("environment") ? responseObj.getString("environment") : "";

                // Only "TXN" moves on to the OTP screen; any other code shows statuscode as the
                // title and status as the message.
                if (statusCode.equals("TXN")) {

                    // If "data" is absent after a "TXN" code, nothing is shown and the user stays
                    // on this screen.
                    if (responseObj.has("data")) {

                        JSONObject data = responseObj.getJSONObject("data");

                        String aadhaar = data.has("aadhaar") ? data.getString("aadhaar") : "";
                        String otpreferenceID = data.has("otpReferenceID") ? data.getString("otpReferenceID") : "";
                        String hash = data.has("hash") ? data.getString("hash") : "";


                        Intent intent = new Intent(appContext, KycOtpIPayActivity.class);
                        // Values are taken from the input fields, not from the reply, so the next
                        // screen gets exactly what was sent.
                        intent.putExtra("aadhaar", aadhaarInput.getText().toString().trim());
                        intent.putExtra("pancard", panInput.getText().toString().trim());
                        intent.putExtra("email", emailInput.getText().toString().trim());
                        intent.putExtra("acno", accountNumberInput.getText().toString().trim());
                        intent.putExtra("ifsc", ifscInput.getText().toString().trim());
                        intent.putExtra("otpReferenceID", otpreferenceID);
                        intent.putExtra("hash", hash);
                        ((Activity) appContext).startActivity(intent);
                        ((Activity) appContext).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
                    }

                } else {
                    appSession.showMessage(appContext, DialogType.ALERT, statusCode, status);
                }

            } else if (result.equals("SUCCESS")) {

            } else if (result.equals("FAILED")) {
                // A failed call shows the result word itself as the title and the raw response as
                // the message.
                appSession.showMessage(appContext, DialogType.FAILED, result, response);

            } else if (result.equals("ERROR")) {
                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);

            } else {
                // Any result word not matched above is shown like "ERROR".
                appSession.showMessage(appContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            }

        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(TAG);
            crashlytics.recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Validating Account Number
     */
    public final boolean validateAccountNumber() {
        // Only checks that the field is non-empty; its hint string doubles as the error text.
        if (accountNumberInput.getText().toString().trim().length() < 1) {
            accountNumberError.setText(getString( StringResourceIds.hint_bene_ac_no));
            accountNumberError.setVisibility(View.VISIBLE);

            focusViewWithKeyboard(accountNumberInput);

            return false;
        } else {
            accountNumberError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Validating IFSC Code
     */
    public final boolean validateIfsc() {
        // Like the account check, only emptiness is tested; the IFSC format is not checked here.
        if (ifscInput.getText().toString().trim().length() < 1) {
            ifscError.setText(getString(StringResourceIds.hint_bene_ifsc));
            ifscError.setVisibility(View.VISIBLE);

            focusViewWithKeyboard(ifscInput);

            return false;
        } else {
            ifscError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Code 100 is the settings dialog from startLocationUpdates; OK asks the bound service for
     * updates, while cancel runs the settings check again if location is still off, so the dialog
     * shows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            try {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        locationService.requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        if (!AppSession.isLocationEnabled(appContext)) {
                            startLocationUpdates();
                        }

                        break;
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log(TAG);
                crashlytics.recordException(e);
            }
        }

    }

    // Monitors the state of the connection to the service.
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        // Casts the binder to LocationUpdatesService.LocalBinder, so it only works for that
        // service's in-process binder; locationService and bound are always set or cleared
        // together.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            bound = false;
        }
    };

    /**
     * Validators run through && in a fixed order, so the first failure shows its error and focus
     * and the rest are skipped: a valid PAN with an empty Aadhaar stops at Aadhaar without
     * checking email. Location must also be enabled, and updates are requested before the form is
     * sent.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.btn_reg:
                    if (validatePan() && validateAadhaar() && validateEmail() && validateAccountNumber() && validateIfsc() && AppSession.isLocationEnabled(appContext)) {
                        locationService.requestLocationUpdates();
                        submitKyc();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(TAG);
            crashlytics.recordException(e);
        }
    }

    /**
     * Builds the form from session values, fits each field with an error-clearing watcher, binds
     * the location service, then either asks for permission through a dialog or goes straight to
     * the settings check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with the keyboard hidden; focusViewWithKeyboard later switches it to always
        // visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_kycipay);

        // This AppSession is built on the activity for window setup; the field below uses the
        // application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        appContext = this;

        // Passed to KycOtpRequester so its replies reach this activity's onResult.
        responseListener = this;

        callbackListener = ApiConfig.secondaryListener;

        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        toolbar.setTitle(getString(StringResourceIds.kyc_otp));

        toolbar.setNavigationIcon(DrawableRes.ic_arrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        numberError = findViewById(ViewIds.errorinputNumber);

        panError = findViewById(ViewIds.errorinputpancard);

        aadhaarError = findViewById(ViewIds.errorinputaadhaar);

        emailError = findViewById(ViewIds.errorinputEmail);

        accountNumberError = findViewById(ViewIds.errorinputacnumber);

        ifscError = findViewById(ViewIds.errorinputifsccode);



        numberInput = findViewById(ViewIds.input_number);
        // The mobile number is shown from the session and cannot be edited.
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);

        numberInput.setText(appSession.getMobileNumber());

        panInput = findViewById(ViewIds.input_pancard);

        panInput.setText(appSession.getPanCard());

        aadhaarInput = findViewById(ViewIds.input_aadhaar);

        aadhaarInput.setText(appSession.getAadhaarNumber());

        emailInput = findViewById(ViewIds.input_email);

        emailInput.setText(appSession.getEmail());

        accountNumberInput = findViewById(ViewIds.input_acnumber);

        accountNumberInput.setText(appSession.getBankAccountNumber());

        ifscInput = findViewById(ViewIds.input_ifsc);

        ifscInput.setText(appSession.getIfscCode());

        // Each watcher keeps its own view, so one class serves all six fields by comparing ids.
        numberInput.addTextChangedListener(new ErrorClearingWatcher(numberInput));

        panInput.addTextChangedListener(new ErrorClearingWatcher(panInput));

        aadhaarInput.addTextChangedListener(new ErrorClearingWatcher(aadhaarInput));

        emailInput.addTextChangedListener(new ErrorClearingWatcher(emailInput));

        accountNumberInput.addTextChangedListener(new ErrorClearingWatcher(accountNumberInput));

        ifscInput.addTextChangedListener(new ErrorClearingWatcher(ifscInput));

        findViewById(ViewIds.btn_reg).setOnClickListener(this);

        // Bound here and again in onRestart, since onStop unbinds it.
        bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // Without permission a non-cancelable dialog explains why; only its positive button
        // continues to the system request.
        if (!hasLocationPermission()) {

            PopupDialog.with(this)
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
                            // Permission may have been granted while the dialog was open, so it is
                            // checked again here.
                            if (!hasLocationPermission()) {
                                requestLocationPermission();
                            } else {
                                if (!AppSession.isLocationEnabled(appContext)) {
                                    startLocationUpdates();
                                }
                            }
                        }
                    });
        } else {
            // With permission already held, the settings check runs only when location is off.
            if (!AppSession.isLocationEnabled(appContext)) {
                startLocationUpdates();
            }
        }

    }

    /**
     * Adds nothing to the base behaviour; binding is done in onCreate and onRestart instead.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * After onStop has unbound the service, bound is false, so returning to the screen binds once
     * more.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Bind again to the location updates service that onStop released.
        if (!bound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only code 34 is handled, the one requestLocationPermission uses.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onRequestPermissionResult");
        }

        if (requestCode == 34) {
            // An empty result array means the request was interrupted; nothing is shown and the
            // user can try again.
            if (grantResults.length <= 0) {
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once granted, the settings check runs only if location is still off.
                if (!AppSession.isLocationEnabled(appContext)) {
                    startLocationUpdates();
                }
            } else {
                // Notify the user via a SnackBar that they have rejected a core permission.

                Snackbar.make(findViewById(ViewIds.coordinator2), StringResourceIds.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setAction(StringResourceIds.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens the app details screen for the fixed package name "com.fenmemex",
                        // where the permission can be turned on by hand.
                        Uri uri = Uri.fromParts("package", "com.fenmemex", null);
                        intent.setData(uri);
                        // NEW_TASK opens the settings screen as a separate task from this
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
            }
        }
    }

    /**
     * Re-validates one field on each edit; a field trimmed to empty just hides its error, so the
     * required message appears only from submit. Because validators move focus on failure, an
     * invalid edit keeps the keyboard on that field.
     */
    public class ErrorClearingWatcher implements TextWatcher {

        public View watchedView;

        public ErrorClearingWatcher(View view) {
            this.watchedView = view;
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
                // The id chain covers all six inputs; a view with any other id is ignored.
                if (watchedView.getId() == ViewIds.input_number) {
                    if (!numberInput.getText().toString().trim().isEmpty()) {
                        validateNumber();
                    } else {
                        numberError.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == ViewIds.input_pancard) {
                    if (!panInput.getText().toString().trim().isEmpty()) {
                        validatePan();
                    } else {
                        panError.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == ViewIds.input_email) {
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        validateEmail();
                    } else {
                        emailError.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == ViewIds.input_aadhaar) {
                    if (!aadhaarInput.getText().toString().trim().isEmpty()) {
                        validateAadhaar();
                    } else {
                        aadhaarError.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == ViewIds.input_acnumber) {
                    if (!accountNumberInput.getText().toString().trim().isEmpty()) {
                        validateAccountNumber();
                    } else {
                        accountNumberError.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == ViewIds.input_ifsc) {
                    if (!ifscInput.getText().toString().trim().isEmpty()) {
                        validateIfsc();
                    } else {
                        ifscError.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                // Unlike the other handlers, no Crashlytics log line is written before the
                // exception is recorded.
                crashlytics.recordException(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Unbinds only while connected, then clears bound so onRestart knows to bind again; unbinding
     * an unbound connection would throw.
     */
    @Override
    public void onStop() {
        if (bound) {
            // Unbind from the service.
            unbindService(serviceConnection);
            bound = false;
        }
        super.onStop();
    }
}
