/*
 * Drives a screen where the user enters a customer number and the app then asks a server for that
 * customer's beneficiary list. Location comes first: the activity checks fine-location permission
 * and the device location settings, and it binds to LocationUpdatesService so it can start updates
 * once both are satisfied. A valid number is stored in the session and sent through
 * BeneficiaryListRequest with a progress dialog on screen. The reply comes back to onResult, which
 * opens MoneyIconTextTabsActivity or shows an alert. The fields session, popupDialog, bound and
 * locationService carry state across these callbacks. onCreate binds the service, onStop unbinds
 * it and onRestart binds again.
 */
package com.fenmemex.clare.clareactivity;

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
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.clareimps.BeneficiaryListRequest;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.service.LocationUpdatesService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click listener, its own response listener for the beneficiary request
 * and its own ActionListener2. onCreate registers it as ApiConfig.kycListener, so wallet-balance
 * callbacks from elsewhere land on this instance.
 */
@SuppressLint("SetTextI18n")
public class ClareMoneyActivity extends AppCompatActivity implements View.OnClickListener,
        ResponseListener, ActionListener2 {
    /**
     * Each Crashlytics report writes this tag to the log just before the exception is recorded,
     * and the debug-mode messages use it too.
     */
    public static final String TAG = ClareMoneyActivity.class.getSimpleName();
    /**
     * onCreate sets this to the activity itself. It is used for system services, dialogs, network
     * checks and the request singletons.
     */
    public Context context;
    /**
     * onCreate creates this. onOperatorSelected replaces it only when it receives a non-null
     * session. It supplies wallet names, balances, the API token, the marquee text and the clare
     * service details.
     */
    public AppSession session;
    public EditText customerNoInput;
    /**
     * Holds the progress dialog from the latest fetchBeneficiaries call. It stays null until the
     * first fetch, which is why dismissPopup checks it.
     */
    public PopupDialog popupDialog;
    /**
     * errorText receives the validation messages. validateText is made visible only while the
     * input is exactly 10 characters long. dmrText shows the wallet name and balance.
     */
    public TextView errorText, marqueeText, dmrText, clareMsgText, validateText;
    /**
     * These thirteen coin images each receive a frame animation in startCoinAnimations.
     */
    public ImageView coin0, coin1, coin2, coin3, coin4, coin5, coin6, coin7, coin8, coin9, coin10, coin11, coin12;
    /**
     * Points at this activity. It is handed to BeneficiaryListRequest so that the reply reaches
     * onResult.
     */
    public ResponseListener responseListener;


    /**
     * Set to this activity in onCreate.
     */
    public ActionListener2 actionListener;

    /**
     * Each checkLocationSettings call replaces this with a new SettingsClient, so it holds
     * whichever client was fetched last.
     */
    public SettingsClient fusedLocationClient;

    /**
     * Each settings check rebuilds this, so it always describes the request made in the most
     * recent check.
     */
    public LocationSettingsRequest locationSettingsRequest;


    // Tracks the bound state of the service.
    public boolean bound = false;

    // A reference to the service used to get location updates.
    public LocationUpdatesService locationService = null;

    // Monitors the state of the connection to the service.
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service's binder to be its LocalBinder. The service object
            // taken from it is the one every later requestLocationUpdates call goes through.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            // This callback is the only place that sets bound to true, so onStop unbinds only
            // after a connection has completed.
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost unexpectedly. Clearing both fields
            // lets onRestart bind again.
            locationService = null;
            bound = false;
        }
    };

    /**
     * Only ACCESS_FINE_LOCATION is checked, so a grant of coarse location alone counts as no
     * permission.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests fine location with request code 34, the code onRequestPermissionsResult matches.
     * Both branches of the rationale test send the same request, so its result does not change
     * what happens here.
     */
    private void requestLocationPermission() {
        final boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /**
     * ActionListener2 callback. It adopts the session it is given when that session is not null,
     * and otherwise keeps the current one. It then rewrites dmrText from the DMR wallet when DMR
     * is enabled and from the main wallet when it is not. Only the session argument is used. Any
     * exception is written to the log and nothing else.
     */
    @Override
    public void onOperatorSelected(AppSession session, RechargeBean msg, String responseType, String transID, String msgBalance) {
        try {
            if (session != null) {
                this.session = session;
            }

            // For example, with DMR enabled, a DMR wallet named W and a balance of 500, the text
            // becomes W, then the rupee prefix, then 500, with nothing placed between the name and
            // the prefix.
            if (this.session.isDmrEnabled()) {
                dmrText.setText(this.session.getDmrWalletName() + ApiConfig.rupeeSymbolPrefix + this.session.getDmrBalance());

            } else {
                dmrText.setText(this.session.getMainWalletName() + ApiConfig.rupeeSymbolPrefix + this.session.getMainBalance());

            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);

        }
    }


    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link SettingsClient#checkLocationSettings(LocationSettingsRequest)} method, with the results provided through a {@code Task}.
     */
    private void checkLocationSettings() {
        // Asks Play services whether the device settings can serve the location request built
        // below. On success the bound service starts updates. On a RESOLUTION_REQUIRED failure a
        // system dialog is shown, and its answer comes back to onActivityResult with code 100.
        fusedLocationClient = LocationServices.getSettingsClient(context);

         // The intervals are in milliseconds. The 10000 L value asks for an update about every 10
         // s, and the 5000 L value lets updates arrive no more often than every 5 s, both at high
         // accuracy.
         LocationRequest   mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        locationSettingsRequest = builder.build();
        try {
            // These listeners are registered with the activity, so the Tasks API removes them when
            // the activity stops and a late result after onStop is not delivered.
            fusedLocationClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse realResult) {
                            //noinspection MissingPermission
                            locationService.requestLocationUpdates();

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The failure exception is cast to ApiException to read its status
                            // code, and the switch branches on that code.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied, but this can be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the
                                        // result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Request code 100 is the value onActivityResult tests for
                                        // when the user answers this dialog.
                                        rae.startResolutionForResult(ClareMoneyActivity.this, 100);

                                    } catch (IntentSender.SendIntentException sie) {
                                        // Ignored.
                                    }
                                    break;
                                // Nothing is started in this case. Any status code other than the
                                // two handled here also ends with no dialog and no location
                                // updates.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.

                                    break;
                            }
                        }
                    });
        } catch (Exception ex) {
            // This catch only covers errors raised while building or sending the check. Failures
            // delivered later arrive in the failure listener above.
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    /**
     * Handles the answer to the location-settings dialog opened with code 100. RESULT_OK starts
     * location updates. RESULT_CANCELED runs the settings check again if location is still off, so
     * the dialog keeps returning until the user turns location on. Other request codes only reach
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    locationService.requestLocationUpdates();
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // Checking again here shows the resolution dialog again for as long as
                    // location stays off.
                    if (!AppSession.isLocationEnabled(context)) {
                        checkLocationSettings();
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
    }

    /**
     * Only clicks on the validate view are acted on. Without permission, an explanatory popup
     * appears. With permission, a valid number and location on, updates start, the number is
     * stored, the beneficiaries are fetched and the field is cleared. With a valid number but
     * location off, a settings check runs. With an invalid number, the error text is set, and a
     * settings check also runs if location is off.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == ViewIds.validate) {
                try {

                    if (!hasLocationPermission()) {
                        // The popup cannot be cancelled, so the user must tap one of its two
                        // buttons. The negative button does nothing beyond the default handling in
                        // super.
                        PopupDialog.with(this).setType(DialogType.STANDARD)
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
                                        // Permission is checked again here because it may have
                                        // been granted between the popup opening and the tap.
                                        if (!hasLocationPermission()) {
                                            requestLocationPermission();
                                        } else {
                                            if (!AppSession.isLocationEnabled(context)) {
                                                checkLocationSettings();
                                            }


                                        }
                                    }
                                });

                    } else {
                        if (validateCustomerNo()) {
                            if (AppSession.isLocationEnabled(context)) {
                                // Location updates are started before the request is sent, so the
                                // service is already running while the beneficiary lookup is in
                                // flight.
                                locationService.requestLocationUpdates();
                                // The input is trimmed before it is stored and sent. For example,
                                // " 0123456789 " becomes "0123456789" in both places.
                                session.setCustomerNumber(customerNoInput.getText().toString().trim());
                                fetchBeneficiaries(customerNoInput.getText().toString().trim());
                                // Clearing the field fires CustomerNoWatcher with a length of 0,
                                // which makes validateText invisible again.
                                customerNoInput.setText("");
                            } else {


                                checkLocationSettings();
                            }
                        } else {

                            // With an invalid number, the error text is set, and the settings
                            // check still runs whenever location is off.
                            if (!AppSession.isLocationEnabled(context)) {
                                checkLocationSettings();
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard is kept hidden when the screen opens. focusAndShowKeyboard later switches
        // the window to always visible after a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_clare);

        // This separate AppSession is used only to set up the window. The session field gets its
        // own instance a few lines below.
        AppSession appSession = new AppSession(this);
        appSession.setupWindow(getWindow(), getWindow().getDecorView());

        context = ClareMoneyActivity.this;
        responseListener = this;
        actionListener =this;
        // Registering here means other code can call onOperatorSelected on this activity to
        // refresh the balance shown.
        ApiConfig.kycListener = this;
        session = new AppSession(context);


        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // Both the toolbar title and the message text come from the clare service held by the
        // session. The navigation arrow simply finishes the activity.
        toolbar.setTitle(session.getClareService().getName());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        marqueeText = findViewById(ViewIds.marqueetext);


        // The marquee is shown only when the stored text is longer than one character. For
        // example, "" or "A" hides it. The text is parsed as legacy HTML, and setSelected(true) is
        // what lets a single-line TextView marquee scroll.
        if (session.getMarqueeText().length() > 1) {

            marqueeText.setVisibility(View.VISIBLE);
            marqueeText.setText(Html.fromHtml(session.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else {
            marqueeText.setVisibility(View.GONE);

        }


        coin0 = findViewById(ViewIds.coin0);
        coin1 = findViewById(ViewIds.coin1);
        coin2 = findViewById(ViewIds.coin2);
        coin3 = findViewById(ViewIds.coin3);
        coin4 = findViewById(ViewIds.coin4);
        coin5 = findViewById(ViewIds.coin5);
        coin6 = findViewById(ViewIds.coin6);
        coin7 = findViewById(ViewIds.coin7);
        coin8 = findViewById(ViewIds.coin8);
        coin9 = findViewById(ViewIds.coin9);
        coin10 = findViewById(ViewIds.coin10);
        coin11 = findViewById(ViewIds.coin11);
        coin12 = findViewById(ViewIds.coin12);
        customerNoInput = findViewById(ViewIds.customer_no);
        // The watcher is given the input field so it can confirm the view's id before it reacts.
        customerNoInput.addTextChangedListener(new CustomerNoWatcher(customerNoInput));
        errorText = findViewById(ViewIds.errorinputMobile);
        // validateText and the view clicked at the end of onCreate share the id validate, so the
        // view this watcher shows and hides is the same one that runs onClick.
        validateText = findViewById(ViewIds.validate);


        dmrText = findViewById(ViewIds.dmr);


        // The text matches what onOperatorSelected builds, except that a space separates the
        // wallet name from the rupee prefix here.
        if (session.isDmrEnabled()) {
            dmrText.setText(this.session.getDmrWalletName() + " " + ApiConfig.rupeeSymbolPrefix + this.session.getDmrBalance());

        } else {
            dmrText.setText(this.session.getMainWalletName() + " " + ApiConfig.rupeeSymbolPrefix + this.session.getMainBalance());

        }


        clareMsgText = findViewById(ViewIds.claremsg);
        clareMsgText.setText(session.getClareService().getDisplaymessage());

        // The settings request is sent with a null listener, so its reply never reaches onResult
        // and never dismisses popupDialog.
        requestSettings();


        // Bind to the location updates service.
        bindService(new Intent(ClareMoneyActivity.this, LocationUpdatesService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // The permission flow on entry mirrors onClick. With no permission, the same
        // non-cancellable popup appears. With permission granted but location off, the settings
        // check runs at once.
        if (!hasLocationPermission()) {
            PopupDialog.with(this).setType(DialogType.STANDARD)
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
                            if (!hasLocationPermission()) {
                                requestLocationPermission();
                            } else {
                                if (!AppSession.isLocationEnabled(context)) {
                                    checkLocationSettings();
                                }


                            }
                        }
                    });

        }else{
            if (!AppSession.isLocationEnabled(context)) {
                checkLocationSettings();
            }

        }

        // The click listener is attached only after the service bind request and the permission
        // flow have started.
        findViewById(ViewIds.validate).setOnClickListener(this);

        startCoinAnimations();
    }

    /**
     * Each coin goes through the same four steps. Its image drawable is cleared so that only the
     * background shows, the background is set to the coin's drawable, the drawable is cast to
     * AnimationDrawable and the animation is started. A single try covers all thirteen coins, so a
     * failure on one coin leaves every later coin unstarted.
     */
    public final void startCoinAnimations() {
        try {
            coin0.setImageDrawable(null);
            coin0.setBackgroundResource(DrawableRes.coin0);
            AnimationDrawable frameAnimation0 = (AnimationDrawable) coin0.getBackground();
            frameAnimation0.start();

            coin1.setImageDrawable(null);
            coin1.setBackgroundResource(DrawableRes.coin1);
            AnimationDrawable frameAnimation1 = (AnimationDrawable) coin1.getBackground();
            frameAnimation1.start();

            coin2.setImageDrawable(null);
            coin2.setBackgroundResource(DrawableRes.coin2);
            AnimationDrawable frameAnimation2 = (AnimationDrawable) coin2.getBackground();
            frameAnimation2.start();

            coin3.setImageDrawable(null);
            coin3.setBackgroundResource(DrawableRes.coin3);
            AnimationDrawable frameAnimation3 = (AnimationDrawable) coin3.getBackground();
            frameAnimation3.start();

            coin4.setImageDrawable(null);
            coin4.setBackgroundResource(DrawableRes.coin4);
            AnimationDrawable frameAnimation4 = (AnimationDrawable) coin4.getBackground();
            frameAnimation4.start();

            coin5.setImageDrawable(null);
            coin5.setBackgroundResource(DrawableRes.coin5);
            AnimationDrawable frameAnimation5 = (AnimationDrawable) coin5.getBackground();
            frameAnimation5.start();

            coin6.setImageDrawable(null);
            coin6.setBackgroundResource(DrawableRes.coin6);
            AnimationDrawable frameAnimation6 = (AnimationDrawable) coin6.getBackground();
            frameAnimation6.start();

            coin7.setImageDrawable(null);
            coin7.setBackgroundResource(DrawableRes.coin7);
            AnimationDrawable frameAnimation7 = (AnimationDrawable) coin7.getBackground();
            frameAnimation7.start();

            coin8.setImageDrawable(null);
            coin8.setBackgroundResource(DrawableRes.coin8);
            AnimationDrawable frameAnimation8 = (AnimationDrawable) coin8.getBackground();
            frameAnimation8.start();

            coin9.setImageDrawable(null);
            coin9.setBackgroundResource(DrawableRes.coin9);
            AnimationDrawable frameAnimation9 = (AnimationDrawable) coin9.getBackground();
            frameAnimation9.start();

            coin10.setImageDrawable(null);
            coin10.setBackgroundResource(DrawableRes.coin10);
            AnimationDrawable frameAnimation10 = (AnimationDrawable) coin10.getBackground();
            frameAnimation10.start();

            coin11.setImageDrawable(null);
            coin11.setBackgroundResource(DrawableRes.coin11);
            AnimationDrawable frameAnimation11 = (AnimationDrawable) coin11.getBackground();
            frameAnimation11.start();

            coin12.setImageDrawable(null);
            coin12.setBackgroundResource(DrawableRes.coin12);
            AnimationDrawable frameAnimation12 = (AnimationDrawable) coin12.getBackground();
            frameAnimation12.start();

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Validates the trimmed text. Empty input sets err_msg_number. A length of 9 or less sets
     * err_msg_vnumber. Both failures focus the field and make the keyboard visible. For example,
     * "12345" fails with err_msg_vnumber, while "0123456789" passes, and so does anything longer.
     * Success only hides errorText. Any exception counts as invalid.
     */
    private boolean validateCustomerNo() {
        try {
            if (this.customerNoInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_number));
                focusAndShowKeyboard(this.customerNoInput);
                return false;
            } else if (customerNoInput.getText().toString().trim().length() <= 9) {
                errorText.setText(getString(StringResourceIds.err_msg_vnumber));
                focusAndShowKeyboard(this.customerNoInput);
                return false;
            } else {
                errorText.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }


    /**
     * When the network is available, the progress dialog is shown and a request goes to
     * dmtBeneficiariesUrl with three parameters: the session API token, the customer number under
     * the transferer key and the JSON format value. When it is not, an alert appears and no
     * progress dialog is created, so onResult has nothing to dismiss.
     */
    public final void fetchBeneficiaries(String number) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {


                // The progress dialog is kept in popupDialog so onResult can dismiss it when the
                // reply arrives.
                popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> subParams = new HashMap<>();
                subParams.put(ApiConfig.apiTokenKey, session.getApiToken());
                subParams.put(ApiConfig.transfererKey, number);
                subParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                BeneficiaryListRequest.getInstance(context).sendRequest(responseListener, ApiConfig.dmtBeneficiariesUrl, subParams);

            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }


    /**
     * Sends only the format parameter to settingsUrl. When the network is down, it shows the same
     * no-internet alert that fetchBeneficiaries uses.
     */
    private void requestSettings() {

        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> subParams = new HashMap<>();
                subParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                SessionRequest.getInstance(context).sendRequest(null, ApiConfig.settingsUrl, subParams);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The null check covers a reply that arrives when no fetch has created a progress dialog.
     */
    private void dismissPopup() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    /**
     * Dismisses the progress dialog before anything else, so it closes whatever the outcome. Only
     * an exact, case-sensitive message of "BENE" opens MoneyIconTextTabsActivity with the slide
     * transition. Any other message shows an alert whose body is the type argument. A null message
     * throws inside the try, and the exception is reported after the dialog has already been
     * dismissed.
     */
    @Override
    public void onResult(String message, String type) {
        try {

            dismissPopup();
            if (message.equals("BENE")) {
                startActivity(new Intent(context, MoneyIconTextTabsActivity.class));
                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), type);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * The soft input mode changes only when the field actually takes focus. After that, the window
     * stays in always-visible mode for the rest of the activity.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * An inner class, so it reads the activity's customerNoInput, validateText and context
     * directly rather than through the view it was given.
     */
    public class CustomerNoWatcher implements TextWatcher {

        public View view;

        public CustomerNoWatcher(View customerNoInput) {
            this.view = customerNoInput;

        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The id check means the watcher only acts when it is attached to the customer_no
            // field.
            if (view.getId() == ViewIds.customer_no) {
                try {

                    // Only a length of exactly 10 shows the validate view and hides the keyboard.
                    // Lengths of 9 or 11, for example, make it invisible. The lowercasing has no
                    // part in the test other than the length it yields.
                    if (customerNoInput.getText().toString().toLowerCase(Locale.getDefault()).length() == 10) {
                        validateText.setVisibility(View.VISIBLE);

                        if (customerNoInput != null) {
                            // Flags of 0 hide the keyboard unconditionally for the window that
                            // holds the input field.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(customerNoInput.getWindowToken(), 0);
                        }
                    } else {
                        validateText.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
    }

    /**
     * Handles only request code 34, the code sent by requestLocationPermission. An empty result
     * array means the interaction was cancelled, which is logged only in debug mode. If the
     * permission is granted, the settings check runs when location is off. If it is denied, an
     * indefinite Snackbar offers a shortcut to the app's details screen in system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onRequestPermissionResult");
        }
        if (requestCode == 34) {
            if (grantResults.length <= 0) {

                if (ApiConfig.debugMode) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!AppSession.isLocationEnabled(context)) {
                    checkLocationSettings();
                }
            } else {
                // Permission denied.
                Snackbar.make(findViewById(ViewIds.coordinator), StringResourceIds.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(StringResourceIds.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package name is written out here rather than read from the
                                // context, so the settings screen opens for "com.fenmemex"
                                // whatever package this build runs under.
                                Uri uri = Uri.fromParts("package",
                                        "com.fenmemex", null);
                                intent.setData(uri);
                                // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task
                                // rather than stacking it on this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * onResume, onPause and onStart only call super. Binding and location work happen in onCreate,
     * onRestart and onStop.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binds again only when bound is false. That covers a normal unbind in onStop and a connection
     * dropped by the service.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!bound) {
            // Bind again to the location updates service after a stop.
            bindService(new Intent(ClareMoneyActivity.this, LocationUpdatesService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        // bound is true only after onServiceConnected, so unbinding is skipped when the connection
        // never completed. The bind happens in onCreate and again in onRestart, so after a stop the
        // activity binds once more when it is started again.
        if (bound) {
            // Unbind from the service.
            unbindService(serviceConnection);
            // Resetting the flag is what lets onRestart tell that a new bind is needed.
            bound = false;
        }
        super.onStop();
    }

}
