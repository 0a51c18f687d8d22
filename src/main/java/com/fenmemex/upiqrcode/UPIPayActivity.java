package com.fenmemex.upiqrcode;

import android.Manifest;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.qrcodescanner.QrCodeActivity;
import com.fenmemex.service.LocationUpdatesService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that implements the click listener for its own buttons and the ResponseListener that
 * receives the verification reply, so one instance holds the input fields and receives both kinds
 * of callback.
 */
public class UPIPayActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * Tag used for Logcat debug messages and as the Crashlytics breadcrumb before each recorded
     * exception.
     */
    public final String logTag = "QRCScanner-MainActivity";
    /**
     * Extra key that onActivityResult reads from the scanner's result intent to get the raw QR
     * text.
     */
    public final String scanResultExtraKey = "got_qr_scan_relult";
    public final String decodeErrorKey = "error_decoding_image";
    public Context context;
    public AppSession appSession;
    public LocationSettingsRequest locationSettingsRequest;
    public SettingsClient settingsClient;
    public PopupDialog progressDialog;

    /**
     * Stays null until onServiceConnected runs, and goes back to null on disconnect. Every
     * requestLocationUpdates call below goes through this field.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Tracks whether unbindService is needed in onStop and whether onRestart must bind again, so
     * the activity never unbinds twice.
     */
    public boolean serviceBound = false;

    public EditText upiIdInput;
    public TextView payToText;
    public TextView errorText;
    /**
     * Set from a scanned QR code in onActivityResult or from the input field after a successful
     * verification in onResult. It is then passed on as the payee handle.
     */
    public String upiId;
    /**
     * Filled from the pn parameter of a scan or from acname in a verification reply. An empty
     * value stops both of those paths from moving to the next screen.
     */
    public String payeeName;
    /**
     * Points at this activity, so the verification request sent in startUpiVerification calls back
     * into onResult.
     */
    public ResponseListener paymentListener;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_upiscan);

    // Window setup uses its own short-lived AppSession; the appSession field created below is the
    // one the rest of the class uses.
    new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
    context = this;
    paymentListener = this;

    appSession = new AppSession(context);
    Toolbar toolbar = findViewById(ViewIds.toolbar);
    toolbar.setTitle(context.getResources().getString(StringResourceIds.UPI_SCAN));
    toolbar.setNavigationIcon(DrawableRes.ic_arrow);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });

    payToText = findViewById(ViewIds.payto);
    upiIdInput = findViewById(ViewIds.input_upiid);
    focusAndShowKeyboard(upiIdInput);
    errorText = findViewById(ViewIds.errorNumber);

    // The tick stays hidden until onResult gets a SUCCESS status for the typed handle.
    findViewById(ViewIds.success_tick).setVisibility(View.GONE);

    findViewById(ViewIds.verify).setOnClickListener(this);

    findViewById(ViewIds.btn_submit).setOnClickListener(this);

    // Verify is made INVISIBLE rather than GONE, so it keeps its space in the layout when the
    // session has VPA checking turned off.
    if (appSession.isVpaVerifyEnabled()) {
        findViewById(ViewIds.verify).setVisibility(View.VISIBLE);
    } else {
        findViewById(ViewIds.verify).setVisibility(View.INVISIBLE);
    }

    findViewById(ViewIds.QRCODE_IMG).setOnClickListener(this);

    // Hides or refreshes the error text as the user types; see UpiTextWatcher.
    upiIdInput.addTextChangedListener(new UpiTextWatcher(upiIdInput));

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    Intent serviceIntent = new Intent(this, LocationUpdatesService.class);
    // BIND_AUTO_CREATE starts the service if it is not running. The bind is asynchronous, so
    // locationService is set later, in serviceConnection.
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    // Without fine location permission, the app explains why first and asks the system only after
    // the user taps positive. Negative just closes the dialog.
    if (!hasLocationPermission()) {
        PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.location_permission)).setMessage(getString(StringResourceIds.location_des)).setIcon(DrawableRes.per_location).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
            @Override
            public void onNegativeClicked(Dialog dialog) {
                super.onNegativeClicked(dialog);
            }

            @Override
            public void onPositiveClicked(Dialog dialog) {
                super.onPositiveClicked(dialog);
                // Permission is checked again when the button is pressed, because it may have
                // changed while the dialog was open. If it is already granted, only the location
                // settings are checked.
                if (!hasLocationPermission()) {
                    requestLocationPermission();
                } else if (!AppSession.isLocationEnabled(context)) checkLocationSettings();
            }
        });
    } else {
        // With permission already held, only a location switch that is turned off needs handling,
        // and checkLocationSettings takes care of it.
        if (!AppSession.isLocationEnabled(context)) checkLocationSettings();
    }
}

    private void focusAndShowKeyboard(View input) {
        // Focuses the view and asks for the soft keyboard to be shown.
        if (input.requestFocus()) {
            // The soft input mode changes only when requestFocus succeeds, for example when the
            // view is focusable and visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /*Defines callbacks for service binding*/
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast works only because LocationUpdatesService hands out its LocalBinder from
            // the same process.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            // From here on, the request code 34 and 100 handlers and the verify button can reach
            // locationService.requestLocationUpdates.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            serviceBound = false;
        }
    };

    /**
     * Asks for fine location with request code 34. onRequestPermissionsResult matches that code
     * and starts location updates on a grant.
     */
    private void requestLocationPermission() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(UPIPayActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
        } else {
            ActivityCompat.requestPermissions(UPIPayActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as no permission here.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the camera with request code 2. A grant does not open the scanner by itself, so the
     * user taps the QR icon again.
     */
    private void requestCameraPermission() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(UPIPayActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            ActivityCompat.requestPermissions(UPIPayActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // Checks the device location settings and asks the user to resolve them if needed.
    private void checkLocationSettings() {
        // Describes a high-accuracy request at a 10 000 ms interval, with updates no closer than 5
        // 000 ms, and asks Play services whether the device settings can meet it.
        settingsClient = LocationServices.getSettingsClient(context);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
        try {
            Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(locationSettingsRequest);

            // When the settings already meet the request, nothing more happens here. Updates begin
            // elsewhere, for example through the verify button.
            result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                }
            });
            result.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // The failure is cast to ApiException. Only RESOLUTION_REQUIRED opens the
                    // system dialog; any other status code is dropped without a message.
                    if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The system dialog's answer comes back to onActivityResult with
                            // request code 100.
                            resolvable.startResolutionForResult(UPIPayActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                        }
                    }
                }
            });
        } catch (Exception error) {
            // Any exception thrown while starting the check is logged and sent to Crashlytics
            // instead of being raised.
            Log.e("Exception", " == " + error);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                try {
                    if (resultCode == RESULT_OK) {
                        // The user turned location on in the system dialog, so updates start now
                        // through the bound service. A refusal returns without any message.
                        locationService.requestLocationUpdates();
                    } else {
                        return;
                    }
                } catch (Exception error) {
                    Log.e("Exception", " == " + error);
                }

                break;

            case 101:
                try {
                    if (resultCode == RESULT_OK && data != null) {
                        try {
                            // The scanner returns the decoded QR text under scanResultExtraKey; a
                            // null value shows the generic error toast below.
                            String upiQrData = data.getStringExtra(scanResultExtraKey);
                            try {
                                if (upiQrData != null) {
                                    // Text that is not a UPI payment link is ignored with no
                                    // message, and the input field is left as it was.
                                    if (upiQrData.contains("upi://pay?")) {
                                        String[] upiQrParams = upiQrData.replace("upi://pay?", "").split("&");

                                        // Reset before parsing, so values from an earlier scan
                                        // cannot carry over when this code lacks pa or pn.
                                        upiId = "";
                                        payeeName = "";
                                        for (String parameter : upiQrParams) {
                                            // Matching uses contains and replaceFirst, and a later
                                            // matching part overwrites an earlier one. Uri.decode
                                            // turns percent escapes such as %40 back into
                                            // characters.
                                            if (parameter.contains("pa=")) {
                                                upiId = Uri.decode(parameter.replaceFirst("pa=", ""));
                                            }
                                            if (parameter.contains("pn=")) {
                                                payeeName = parameter.replaceFirst("pn=", "");
                                                payeeName = Uri.decode(payeeName);
                                            }
                                        }

                                        // The cursor is moved to the end, so any further typing
                                        // adds to the scanned handle.
                                        if (upiId.length() > 0) {
                                            upiIdInput.setText(upiId);
                                            upiIdInput.setSelection(upiIdInput.length());
                                        }
                                        if (payeeName.length() > 0) {
                                            payToText.setText("Pay to " + payeeName);
                                        }

                                        // Only a code that carries both a handle and a name skips
                                        // ahead to UPIQRScanActivity, with the full QR text passed
                                        // along as data. Otherwise the user stays here with
                                        // whatever fields were filled in.
                                        if (upiId.length() > 0 && payeeName.length() > 0 && upiQrData.length() > 0) {
                                            Intent i = new Intent(context, UPIQRScanActivity.class);
                                            i.putExtra(ApiConfig.accountNameFieldKey, payeeName);
                                            i.putExtra(ApiConfig.upiHandleKey, upiId);
                                            i.putExtra(ApiConfig.upiDataKey, upiQrData);
                                            ((Activity) context).startActivity(i);
                                            ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                            return;
                                        }
                                    }
                                } else {
                                    // A result that arrives with no scan text at all gets a
                                    // generic error toast.
                                    Toast.makeText(context, context.getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception error) {
                                Toast.makeText(context, context.getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception error) {
                            Log.e("Exception", " == " + error);
                        }
                    } else {
                        return;
                    }

                } catch (Exception error) {
                    Log.e("Exception", " == " + error);
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.QRCODE_IMG) {
                try {
                    // Without the camera, the explanation dialog is shown and the scanner is not
                    // opened on this tap, even if permission is granted from the dialog.
                    if (!hasCameraPermission()) {
                        PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.camera_permission)).setMessage(getString(StringResourceIds.camera_des)).setIcon(DrawableRes.ic_camera_click).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                super.onPositiveClicked(dialog);
                                if (!hasCameraPermission()) {
                                    requestCameraPermission();
                                }
                            }
                        });
                    } else if (hasCameraPermission()) {
                        Intent i = new Intent(UPIPayActivity.this, QrCodeActivity.class);
                        // Request code 101 sends the scan result to the case 101 branch of
                        // onActivityResult.
                        startActivityForResult(i, 101);
                    }
                } catch (Exception error) {
                    Log.e("Exception", " == " + error);
                    FirebaseCrashlytics.getInstance().log(logTag);
                    FirebaseCrashlytics.getInstance().recordException(error);
                }

            } else if (view.getId() == ViewIds.btn_submit) {
                try {
                    // A typed handle goes ahead without server verification. The account name is
                    // empty, and the same trimmed text is sent as both handle and data.
                    if (validateUpiIdInput()) {
                        Intent i = new Intent(context, UPIQRScanActivity.class);
                        i.putExtra(ApiConfig.accountNameFieldKey, "");
                        i.putExtra(ApiConfig.upiHandleKey, upiIdInput.getText().toString().trim());
                        i.putExtra(ApiConfig.upiDataKey, upiIdInput.getText().toString().trim());
                        ((Activity) context).startActivity(i);
                        ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    }
                } catch (Exception error) {
                    Log.e("Exception", " == " + error);
                    FirebaseCrashlytics.getInstance().recordException(error);
                }

            } else if (view.getId() == ViewIds.verify) {
                try {
                    // Verification needs location permission, a non-blank handle and location
                    // turned on, because the request carries the stored latitude and longitude.
                    if (hasLocationPermission()) {
                        if (validateUpiIdInput() && AppSession.isLocationEnabled(context)) {
                            // Asks the service for a fresh location fix before the request is
                            // sent. The parameters still read appSession.getLatLong at send time.
                            locationService.requestLocationUpdates();
                            startUpiVerification(upiIdInput.getText().toString().trim());
                        } else if (!AppSession.isLocationEnabled(context)) {
                            checkLocationSettings();
                        }
                    } else {
                        // Shows the same permission explanation as onCreate, so a user who
                        // declined at first can still grant permission from the verify button.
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
                                } else if (!AppSession.isLocationEnabled(context))
                                    checkLocationSettings();
                            }
                        });

                    }
                } catch (Exception error) {
                    Log.e("Exception", " == " + error);
                    FirebaseCrashlytics.getInstance().log(logTag);
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }
        } catch (Exception error) {
            Log.e("Exception", " == " + error);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Returns false only when the trimmed input is empty, after showing the error and focusing the
     * field. Any other text counts as valid, and if an exception is thrown it is logged and true
     * is returned.
     */
    public final boolean validateUpiIdInput() {
        boolean isvalidate = true;

        try {
            if (upiIdInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_upi));
                errorText.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(upiIdInput);
                return false;
            } else {
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception error) {
            Log.e("Exception", " == " + error);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(error);
        }
        return isvalidate;
    }

    /**
     * Sends the handle for verification when the network is available. Without a network, an alert
     * is shown and no request or progress dialog is made.
     */
    public void startUpiVerification(String upiHandle) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The dialog is kept in a field so that onResult can dismiss it whatever
                // the outcome.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // Request parameters are the session API token, the transferer id, the handle, the
                // stored location, and the response format set to the JSON value.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.transfererKey, appSession.getTransfererId());
                params.put(ApiConfig.upiHandleKey, upiHandle);
                params.put(ApiConfig.latLongKey, appSession.getLatLong());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The response comes back through onResult, because paymentListener is this
                // activity.
                UpiPaymentRequester.getInstance(context).sendRequest(paymentListener, ApiConfig.dmtVerifyUpiUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception error) {
            Log.e("Exception", " == " + error);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    @Override
    public void onResult(String methodName, String response) {
        try {
            dismissProgressDialog();
            String status = "";
            String remark = "";
            String acname = "";
            if (methodName.equals("UPI")) {
                // The bodies "null", empty and "[]" are treated as no answer, and nothing is shown
                // apart from the dismissed dialog.
                if (response.equals("null") || response.equals("") || response.equals("[]")) {
                } else {
                    // Missing status, remark or acname keys leave those values as empty strings,
                    // so a body without status falls through to the remark toast.
                    JSONObject data = new JSONObject(response);
                    if (data.has("status")) {
                        status = data.getString("status");
                    }
                    if (data.has("remark")) {
                        remark = data.getString("remark");
                    }
                    if (data.has("acname")) {
                        acname = data.getString("acname");
                    }
                    // The status must equal "SUCCESS" exactly, case included. Any other value
                    // shows the server's remark as a toast.
                    if (status.equals("SUCCESS")) {
                        // Example: for {"status":"SUCCESS","acname":"Shop A"}, the screen shows
                        // "Pay to Shop A", the tick appears, and UPIQRScanActivity opens with the
                        // typed handle as both handle and data.
                        upiId = upiIdInput.getText().toString().trim();
                        payeeName = acname;
                        payToText.setText("Pay to " + payeeName);
                        findViewById(ViewIds.success_tick).setVisibility(View.VISIBLE);

                        // When acname is empty, the tick still shows but the user is not moved to
                        // the next screen.
                        if (!upiId.isEmpty() && !payeeName.isEmpty()) {
                            Intent i = new Intent(context, UPIQRScanActivity.class);
                            i.putExtra(ApiConfig.accountNameFieldKey, payeeName);
                            i.putExtra(ApiConfig.upiHandleKey, upiId);
                            i.putExtra(ApiConfig.upiDataKey, upiId);
                            ((Activity) context).startActivity(i);
                            ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                        }
                    } else {
                        Toast.makeText(context, remark, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (methodName.equals("FAILED")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            } else if (methodName.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            }
        } catch (Exception error) {
            Log.e("Exception", " == " + error);
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * progressDialog is null until the first verification is sent, so this check lets onResult run
     * safely before any request.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * onStop unbinds, so a return to the foreground through onRestart needs a new bind; onCreate's
     * bind covers the first start.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Bind again to the location updates service that onStop released.
        if (!serviceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ApiConfig.debugMode) {
            Log.e(logTag, "onRequestPermissionResult");
        }
        if (requestCode == 34) {
            // An empty array means the request was interrupted, so there is no decision to act on.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(logTag, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                locationService.requestLocationUpdates();
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                Snackbar.make(findViewById(ViewIds.coordinatorprepaid), StringResourceIds.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setAction(StringResourceIds.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK opens the system settings screen in its own task,
                        // not on top of this activity's stack.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The settings page opened is the one for the fixed package name
                        // "com.fenmemex".
                        Uri uri = Uri.fromParts("package", "com.fenmemex", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
            }
        }
        // Code 1 has the same cancel and deny handling as the other codes; a grant does nothing
        // further.
        if (requestCode == 1) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(logTag, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                Snackbar.make(findViewById(ViewIds.coordinatorprepaid), StringResourceIds.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setAction(StringResourceIds.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.fenmemex", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
            }
        }

        // A camera grant only returns. The scanner opens on the next tap of the QR icon, when
        // hasCameraPermission passes.
        if (requestCode == 2) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(logTag, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.

            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                Snackbar.make(findViewById(ViewIds.coordinatorprepaid), StringResourceIds.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setAction(StringResourceIds.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        // Uses the same settings intent as the location branch, so a permanently
                        // denied camera can be turned on from the app details screen.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.fenmemex", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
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

    @Override
    public void onStop() {
        // The service is bound in onCreate and again in onRestart after this unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Watches only the UPI input. An inner class, so it can reach the activity's fields and
     * validateUpiIdInput.
     */
    public class UpiTextWatcher implements TextWatcher {

        public View view;

        public UpiTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // The view id check keeps the handler limited to the UPI input if this watcher is ever
            // attached to another view.
            if (view.getId() == ViewIds.input_upiid) {
                try {
                    // Typing non-blank text hides an earlier error through validateUpiIdInput.
                    // Clearing the field hides the error without showing the empty message, which
                    // appears only on submit or verify.
                    if (!upiIdInput.getText().toString().trim().isEmpty()) {
                        validateUpiIdInput();
                    } else {
                        errorText.setVisibility(View.GONE);
                    }
                } catch (Exception error) {
                    Log.e("Exception", " == " + error);
                    FirebaseCrashlytics.getInstance().log(logTag);
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
