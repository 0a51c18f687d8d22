/*
 * Loads the user's settlement balance and list from the server, shows them in a pull-to-refresh
 * list, and lets the user submit a bank account number and IFSC code together with a stored
 * lat/long. onCreate and pull-to-refresh call fetchSettlement, whose reply comes back to onResult
 * with the SETTLEMENT tag; onResult then fills the balance and rebuilds the list. The Add button
 * first makes sure location permission is granted and location is on, then opens
 * showAccountDialog. A valid submit calls submitAccount, whose SUCCESS, FAILED, ELSE or ERROR
 * reply also lands in onResult, and a FAILED reply reopens the dialog. The bound
 * LocationUpdatesService, the progress dialog reference and the last entered account values are
 * kept in fields and shared across these callbacks and the lifecycle methods.
 */
package com.fenmemex.ipaysettlement.act;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaysettlement.adapter.SettlementAdapter;
import com.fenmemex.ipaysettlement.request.SettlementListRequest;
import com.fenmemex.ipaysettlement.request.SettlementStatusRequest;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Map;

/**
 * SettlementActivity - Activity showing settlement details and adding a settlement bank account.
 */
public class SettlementActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener {

    /**
     * Used both as the Crashlytics log message in every catch block and as the Log tag in debug
     * output.
     */
    public static final String TAG = "SettlementActivity";
    /**
     * Set to the activity itself in onCreate, so dialogs and location checks that need an Activity
     * context can use it.
     */
    public Context context;
    /**
     * Holds the progress dialog most recently shown by fetchSettlement or submitAccount;
     * hideProgress dismisses whatever it points to. Only the latest reference is kept.
     */
    public PopupDialog popupDialog;
    /**
     * Built on the application context in onCreate; supplies the API token, settlement balance,
     * lat/long and the message and progress dialogs.
     */
    public AppSession appSession;
    public CoordinatorLayout coordinatorLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Points to this activity and is passed to both request classes, so their replies reach
     * onResult.
     */
    public ResponseListener listener;
    public TextView balanceText;
    public SettlementAdapter settlementAdapter;

    /**
     * Reassigned on every checkLocationSettings call.
     */
    public SettingsClient settingsClient;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onStop. Code that calls requestLocationUpdates on it depends on the bind having completed.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Mirrors whether serviceConnection is currently bound; onStop reads it before unbinding and
     * onRestart reads it before binding again.
     */
    public boolean isBound = false;
    public LocationSettingsRequest locationSettingsRequest;
    public LinearLayout settlementAmountLayout;
    /**
     * Last values accepted by the account dialog's Submit button. Both start as null, and they are
     * written back into the dialog each time it opens, so a dialog reopened after a FAILED reply
     * shows what the user typed.
     */
    public String accountNumber, ifscCode;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes LocationUpdatesService returns its own LocalBinder, which only
            // works for a service in the same process.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only called when the connection is lost unexpectedly. The reference is cleared so
            // that stale calls are not made on a dead service.
            locationService = null;
            isBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_settlement);
        // A separate AppSession on the activity context, used only to set up the window. The
        // appSession field below uses the application context instead.
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        listener = this;
        // Registers this activity in ApiConfig's static eventListener field. As an ActionListener,
        // its onAction reloads the settlement list.
        ApiConfig.eventListener = this;
        appSession = new AppSession(getApplicationContext());
        coordinatorLayout = findViewById(ViewIds.coordinator);
        swipeRefreshLayout = findViewById(ViewIds.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // The toolbar title comes from the KYC settings stored in the session, not from a fixed
        // string.
        toolbar.setTitle(appSession.getKycSettings().getSettlementname());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        settlementAmountLayout = findViewById(ViewIds.settlement_amt);
        balanceText = findViewById(ViewIds.bal);
        findViewById(ViewIds.add).setOnClickListener(this);
        // The first load passes true to show a blocking progress dialog. Pull-to-refresh passes
        // false because the swipe spinner already shows progress.
        fetchSettlement(true);
        try {
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            fetchSettlement(false);
                        }
                    }
            );
            // BIND_AUTO_CREATE creates the service if it is not running. Binding is asynchronous,
            // so locationService stays null until onServiceConnected runs.
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // Without permission, an explanation dialog comes first, and the system request is
            // made only when the user taps positive. Tapping negative just closes the dialog.
            if (!hasLocationPermission()) {
                PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.location_permission)).setMessage(getString(StringResourceIds.location_des)).setIcon(DrawableRes.per_location).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onNegativeClicked(Dialog dialog) {
                        super.onNegativeClicked(dialog);
                    }

                    @Override
                    public void onPositiveClicked(Dialog dialog) {
                        super.onPositiveClicked(dialog);
                        // Permission is checked again because its state may have changed while the
                        // dialog was open.
                        if (!hasLocationPermission()) {
                            requestLocationPermission();
                        } else if (!AppSession.isLocationEnabled(context)) {
                            checkLocationSettings();
                        }
                    }
                });
            } else if (!AppSession.isLocationEnabled(context)) {
                // Permission is already granted but location is off, so the system settings
                // resolution flow starts.
                checkLocationSettings();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    public void setupRecyclerView() {
        try {
            ApiConfig.isEnabledByDefault = true;
            RecyclerView recyclerView = findViewById(ViewIds.activity_listview);
            // A new adapter is created over the shared AppData.settlementList on every SETTLEMENT
            // reply. Each refresh therefore replaces the adapter instead of notifying the old one.
            settlementAdapter = new SettlementAdapter(this, AppData.settlementList);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(settlementAdapter);
            // Both click handlers are empty, so tapping or long-pressing a settlement row does
            // nothing.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches settlement details from the server.
     */
    private void fetchSettlement(boolean loadingStatus) {
        try {
            // When offline, no request is sent. The swipe spinner is stopped and an alert is shown
            // instead.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                if (loadingStatus) {
                    // The progress dialog appears only on the initial load, when loadingStatus is
                    // true.
                    popupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }
                Map<String, String> params = new HashMap<String, String>();
                // The list request carries only the API token and the response format.
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply is delivered to onResult with the SETTLEMENT tag on success.
                SettlementListRequest.getInstance(
                        getApplicationContext()).sendRequest(listener, ApiConfig.getSettlementAccountsUrl, params);


            } else {
                // Without this, the spinner started by a pull-to-refresh would keep spinning,
                // because onResult is never called when no request is sent.
                swipeRefreshLayout.setRefreshing(false);
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * OnResume of current activity
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * OnResponse of current webservice call response
     *
     * @param TAG_ORDER_ID       - Response Tag
     * @param serverResponseCode - Response message
     */
    @Override
    public void onResult(String TAG_ORDER_ID, String serverResponseCode) {
        try {
            // Both loading indicators are cleared first, whatever the tag, so the same code works
            // for replies to either request.
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            // SETTLEMENT comes from the list request; the other tags come from the account
            // submission. Any unknown tag falls through to the generic alert at the end.
            if (TAG_ORDER_ID.equals("SETTLEMENT")) {
                // The balance is read from appSession rather than from serverResponseCode.
                balanceText.setText(appSession.getSettlementBalance());

                setupRecyclerView();
            } else if (TAG_ORDER_ID.equals("SUCCESS")) {
                appSession.showMessage(context, DialogType.SUCCESS, TAG_ORDER_ID, serverResponseCode);
            } else if (TAG_ORDER_ID.equals("FAILED")) {
                // A FAILED reply shows a non-cancelable alert titled with the tag. Dismissing it
                // reopens the account dialog filled with accountNumber and ifscCode, so the user
                // can correct the values and submit again.
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(TAG_ORDER_ID).setMessage(serverResponseCode).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        showAccountDialog();
                    }
                });
            } else if (TAG_ORDER_ID.equals("ELSE")) {
                // ELSE, ERROR and unknown tags all show the same alert, with the server message
                // under the oops title.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), serverResponseCode);
            } else if (TAG_ORDER_ID.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), serverResponseCode);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), serverResponseCode);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAction(String TAG_ORDER_ID, String serverResponseCode, String error) {
        // Any action event reloads the list without a progress dialog; the arguments are ignored.
        fetchSettlement(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that checkLocationSettings passes to startResolutionForResult.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The user accepted the location settings change, so location updates can
                    // start.
                    locationService.requestLocationUpdates();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // If the user declined and location is still off, the settings prompt is shown
                    // again. It keeps returning until location is enabled.
                    if (!AppSession.isLocationEnabled(context)) {
                        checkLocationSettings();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        try {
            // The Add button follows the same gate as onCreate: permission first, then location
            // enabled, and only then the account dialog.
            if (view.getId() == ViewIds.add) {
                if (!hasLocationPermission()) {
                    PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.location_permission)).setMessage(getString(StringResourceIds.location_des)).setIcon(DrawableRes.per_location).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onNegativeClicked(Dialog dialog) {
                            super.onNegativeClicked(dialog);
                        }

                        @Override
                        public void onPositiveClicked(Dialog dialog) {
                            super.onPositiveClicked(dialog);
                            if (!hasLocationPermission()) {
                                requestLocationPermission();
                            } else if (!AppSession.isLocationEnabled(context)) {
                                checkLocationSettings();
                            }
                        }
                    });

                } else {
                    if (AppSession.isLocationEnabled(context)) {
                        showAccountDialog();
                        // Location updates are started right after the dialog opens, while the
                        // user fills in the fields.
                        locationService.requestLocationUpdates();
                    } else if (!AppSession.isLocationEnabled(context)) {
                        checkLocationSettings();
                    }

                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    private void showAccountDialog() {
        try {
            // The dialog is not cancelable, so only Cancel or a valid Submit closes it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setContentView(LayoutRes.settlement_add);
            TextView title = dialog.findViewById(ViewIds.title);
            EditText ac_no = dialog.findViewById(ViewIds.ac_no);
            ac_no.setText(accountNumber);
            // Puts the cursor after any prefilled text.
            ac_no.setSelection(ac_no.length());
            final TextView errorac_no = dialog.findViewById(ViewIds.errorac_no);
            final EditText ifsc_code = dialog.findViewById(ViewIds.ifsc);
            ifsc_code.setText(ifscCode);
            ifsc_code.setSelection(ifsc_code.length());
            final TextView errorifsc = dialog.findViewById(ViewIds.errorifsc);
            Button cancel = dialog.findViewById(ViewIds.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button btn_submit = dialog.findViewById(ViewIds.btn_submit);
            final EditText finalAc_no = ac_no;
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each field toggles its own error label separately, so both errors can show
                    // at once. For example, an account of "  " with IFSC "ABC" shows only the
                    // account error, and nothing is submitted.
                    if (finalAc_no.getText().toString().trim().length() < 1) {
                        errorac_no.setVisibility(View.VISIBLE);
                    } else {
                        errorac_no.setVisibility(View.GONE);
                    }

                    if (ifsc_code.getText().toString().trim().length() < 1) {
                        errorifsc.setVisibility(View.VISIBLE);
                    } else {
                        errorifsc.setVisibility(View.GONE);
                    }

                    // Both fields must be non-blank after trimming before the dialog closes and
                    // anything is sent.
                    if (finalAc_no.getText().toString().trim().length() > 0 && ifsc_code.getText().toString().trim().length() > 0) {
                        dialog.dismiss();
                        // The values are saved before submitting so a FAILED reply can reopen the
                        // dialog with them.
                        accountNumber = finalAc_no.getText().toString().trim();
                        ifscCode = ifsc_code.getText().toString().trim();
                        submitAccount(finalAc_no.getText().toString().trim(), ifsc_code.getText().toString().trim());
                    }


                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    public void submitAccount(String accont, String ifsc) {
        try {
            // When offline, only an alert is shown. The trimmed values are already saved, so the
            // next Add opens the dialog prefilled.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // Submitting always shows a progress dialog. onResult dismisses it whatever the
                // tag.
                popupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.accountNoKey, accont);
                params.put(ApiConfig.ifscFieldKey, ifsc);
                // Sends whatever lat/long the session currently holds at the moment of submission.
                params.put(ApiConfig.latLongKey, appSession.getLatLong());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply is delivered to onResult with the SUCCESS, FAILED, ELSE or ERROR
                // tags.
                SettlementStatusRequest.getInstance(context).sendRequest(listener, ApiConfig.addSettlementAccountUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * OnPause of current Activity
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * OnRestart of current Activity
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Binds again only if onStop unbound the service, so there is never a second bind on the
        // same connection.
        if (!isBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * OnStop of current Activity
     */
    @Override
    public void onStop() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag guards it. onRestart binds the service again when the screen returns.
        if (isBound) {
            // Unbind from the service.
            unbindService(serviceConnection);
            // The state is reset by hand here because onServiceDisconnected is not called for a
            // deliberate unbind.
            isBound = false;
            locationService = null;
        }
        super.onStop();

    }

    /**
     * Request permission location runtime permission.
     */
    private void requestLocationPermission() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The snackbar stays until the user acts, and the system permission request is made
            // only when they tap its OK action.
            Snackbar.make(findViewById(ViewIds.coordinator2), StringResourceIds.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(StringResourceIds.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request permission
                    ActivityCompat.requestPermissions(SettlementActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
                }
            }).show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Don't ask again".
            ActivityCompat.requestPermissions(SettlementActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
        }
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean hasLocationPermission() {
        // Only fine location is checked; coarse location alone counts as not granted.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receive result of accessing for permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logging happens only when ApiConfig.debugMode is set.
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onRequestPermissionResult");
        }

        // 34 is the same request code that requestLocationPermission uses.
        if (requestCode == 34) {
            // An empty result array means the request was interrupted, so nothing more is done.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if (!AppSession.isLocationEnabled(context)) {
                    // Permission was just granted, so location being off is the only thing left to
                    // resolve.
                    checkLocationSettings();
                }
            } else {
                // Permission denied.
                Snackbar.make(findViewById(ViewIds.coordinator2), StringResourceIds.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction(StringResourceIds.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The settings page is built for the package name given here.
                        Uri uri = Uri.fromParts("package", "com.fenmemex", null);
                        intent.setData(uri);
                        // Starts the settings screen in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
            }
        }
    }

    /**
     * When GPS is not set, shows a dialog to ask to enable it.
     */
    private void checkLocationSettings() {
        // Step 1: Get a reference to the location settings client
        settingsClient = LocationServices.getSettingsClient(context);

        // Step 2: Create a LocationSetting request
        // 2.1 Interval control
        LocationRequest locationRequest = new LocationRequest();
        // Values are in milliseconds: a 10 s preferred interval and a 5 s floor. High accuracy
        // makes the settings check require high-accuracy location mode.
        locationRequest.setInterval(10000);  // requests a location update every 10 sec to get the current location
        locationRequest.setFastestInterval(5 * 1000);  // minimum of 5 sec between location updates
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 2.2 Add all the defined location requests to this builder
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();

        // Step 3: Send a request to location requirements to Google Services
        try {
            // Listeners registered with an Activity are removed when the activity stops, so late
            // callbacks do not reach a stopped screen.
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(SettlementActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // All location requirements are satisfied. Now start getting location
                    locationService.requestLocationUpdates();
                }
            }).addOnFailureListener(SettlementActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The cast assumes the failure is an ApiException that carries a status code.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        // Only RESOLUTION_REQUIRED is handled; any other status code is ignored
                        // without telling the user.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. Need user permission
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                // Shows the system dialog for changing the setting. The answer
                                // comes back to onActivityResult with request code 100.
                                resolvableApiException.startResolutionForResult(SettlementActivity.this, 100);
                            } catch (IntentSender.SendIntentException sie) {
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Hides current progress bar
     */
    private void hideProgress() {
        // The field is null until the first progress dialog is shown, which is the case when the
        // first reply follows a pull-to-refresh rather than the initial load.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }
}
