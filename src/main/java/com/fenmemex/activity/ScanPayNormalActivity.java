/*
 * Lets the user pick a payee by a 10-character number, either typed into the input field or read
 * from a scanned QR code, and then looks up that payee's name over the network. Typed text goes
 * through InputNumberWatcher and validateNumber. The QR button checks the camera permission and
 * then launches BarcodeScanningActivity, whose result onActivityResult parses as JSON. Both paths
 * end in submitNumber, which opens a progress dialog, keeps it in progressDialog and sends the
 * request with this activity as listener. onResult then closes that dialog and either opens
 * QRScannerNormalActivity or shows an alert.
 */
package com.fenmemex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import com.fenmemex.qrcodescanner.BarcodeScanningActivity;
import com.fenmemex.request.UserProfileRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanPayNormalActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public final String TAG = ScanPayNormalActivity.class.getSimpleName();
    /**
     * Passed to every requestPermissions call in requestCameraPermission.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 1;
    /**
     * Extra key under which the scanner's OK result carries the scanned text, read in
     * onActivityResult.
     */
    public final String QR_SCAN_RELULT_CALL_BACK = "GOT_QR_SCAN_RELULT";
    /**
     * Extra key whose presence in a non-OK scanner result triggers the scan-error dialog.
     */
    public final String ERROR_CALL_BACK = "error_decoding_image";
    public EditText numberInput;
    public TextView errorText;
    /**
     * Always this activity, so the network answer arrives in onResult.
     */
    public ResponseListener responseListener;
    /**
     * Set by submitNumber only when the network is available, so onResult must null-check it
     * before dismissing.
     */
    public PopupDialog progressDialog;
    public Context context;
    public AppSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_normalscan);
        // Used only for window setup; a second AppSession is kept in session for the rest of the
        // activity.
        AppSession appSession = new AppSession(ScanPayNormalActivity.this);
        appSession.setupWindow(getWindow(),getWindow().getDecorView());
        context = ScanPayNormalActivity.this;
        responseListener = this;
        session = new AppSession(context);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.my_qrcode));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        numberInput = findViewById(ViewIds.input_number);
        // The keyboard is asked to show here, but the ALWAYS_HIDDEN mode set at the end of
        // onCreate replaces this mode, so the screen opens with the keyboard hidden.
        focusView(numberInput);
        errorText = findViewById(ViewIds.errorNumber);
        findViewById(ViewIds.QRCODE_IMG).setOnClickListener(this);
        findViewById(ViewIds.my_QRCode).setOnClickListener(this);
        //input field validation
        numberInput.addTextChangedListener(new InputNumberWatcher(numberInput));
        //hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Switches the window to an always-visible keyboard only when the view actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @SuppressLint({"NonConstantResourceId"})
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == ViewIds.QRCODE_IMG) {
                try {
                    //check for camera permission
                    if (!hasCameraPermission()) {
                        // The dialog is shown without waiting for an answer, so the permission
                        // check just below still fails on this click and the scanner opens only on
                        // a later tap once permission is granted.
                        PopupDialog.with(ScanPayNormalActivity.this).setType(DialogType.STANDARD).
                                setTitle(getString(StringResourceIds.camera_permission)).
                                setMessage(getString(StringResourceIds.camera_des)).
                                setIcon(DrawableRes.ic_camera_click).
                                setPositiveText(getResources().getString(StringResourceIds.positive)).
                                setNegativeText(getResources().getString(StringResourceIds.negative)).
                                setCancelable(false).
                                show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);
                                        //request camera permission
                                        if (!hasCameraPermission()) {
                                            requestCameraPermission();
                                        }
                                    }
                                });
                    }
                    //open camera
                    if (hasCameraPermission()) {
                        Intent intent = new Intent(context, BarcodeScanningActivity.class);
                        // Request code 101 is what onActivityResult matches to parse the scanned
                        // payload.
                        startActivityForResult(intent, 101);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == ViewIds.my_QRCode) {
                try {
                    // Opens the screen showing the user's own QR code.
                    startActivity(new Intent(context, QRCodeNormalActivity.class));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * True only when the CAMERA runtime permission is currently granted to this app.
     */
    public final boolean hasCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are handled before the request code is checked; the error dialog appears
        // only when the scanner put an error extra, so a plain cancel with no data does nothing.
        if (resultCode != RESULT_OK) {
            if (data != null && data.getStringExtra(ERROR_CALL_BACK) != null) {
                session.showMessage(context,DialogType.FAILED,getResources().getString(StringResourceIds.oops), getString(StringResourceIds.qc_code_scan_error));

            }
        } else if (requestCode == 101) {
            if (data != null) {
                String scanResult = data.getStringExtra(QR_SCAN_RELULT_CALL_BACK);
                try {
                    if (scanResult != null) {
                        // Text that is not valid JSON throws here and falls to the catch, which
                        // shows the generic "something" toast.
                        JSONObject scanJson = new JSONObject(scanResult);
                        // The default "0" has length 1, so a payload with no username key fails
                        // the length check and its raw text is shown in a toast.
                        String username = "0";
                        if (scanJson.has("username")) {
                            username = scanJson.getString("username");
                        }
                        // Only exactly 10 characters are looked up: "9876543210" goes to
                        // submitNumber, while "12345" only shows the scanned text.
                        if (username.length() == 10) {
                            //hit name api
                            submitNumber(username);
                        } else {
                            Toast.makeText(context, scanResult, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();
                }
            }
        }
    }



    @Override
    public void onResult(String responseCode, String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (responseCode.equals("200")) {
                Intent returnIntent = new Intent(context, QRScannerNormalActivity.class);
                returnIntent.putExtra(ApiConfig.opCodeKey,message);
                returnIntent.putExtra(ApiConfig.typeKey,"false");
                ((Activity)context).startActivity(returnIntent);
            } else if (responseCode.equals("201")) {
                session.showMessage(context,DialogType.ALERT,getResources().getString(StringResourceIds.oops), message);
            }else {
                session.showMessage(context,DialogType.ALERT,getResources().getString(StringResourceIds.oops), message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends a name lookup for the given number; the progress dialog is kept in a field so
     * onResult can close it.
     */
    public final void submitNumber(String number) {
        try {
            // Without a network the request is never sent, no progress dialog is created and an
            // internet alert is shown instead.
            if (AppSession.Companion.isNetworkAvailable(context)){
                // The dialog is kept in the field so onResult can close it once the answer
                // arrives.
                progressDialog = session.showProgressDialog(context,DialogType.PROGRESS,0,false);
                Map<String,String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey,session.getApiToken());
                // The looked-up number goes under uidKey together with the stored API token and
                // the JSON format flag.
                params.put(ApiConfig.uidKey,number);
                params.put(ApiConfig.formatKey,ApiConfig.jsonKey);
                // The activity itself receives the answer through onResult.
                UserProfileRequest.getInstance(context).sendRequest(responseListener, ApiConfig.nameByUsernameUrl,params);
            }else session.showMessage(context,DialogType.ALERT,getResources().getString(StringResourceIds.oops),getString(StringResourceIds.internet));
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both branches make the same request, so the rationale check does not change what the user
     * sees.
     */
    public final void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(ScanPayNormalActivity.this,
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_CAMERA_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(ScanPayNormalActivity.this,
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Watches the number field and sends a lookup whenever the trimmed text reaches 10 characters.
     */
    public class InputNumberWatcher implements TextWatcher {

        public View view;

        public InputNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Guards against the watcher being attached to any view other than the number field.
            if (view.getId() == ViewIds.input_number) {
                try {
                    if (!numberInput.getText().toString().trim().isEmpty()) {
                        validateNumber();
                        // This runs on every edit, so going from 10 to 11 characters and back to
                        // 10 sends the request again.
                        if (numberInput.getText().toString().trim().length() == 10) {
                            // The user's own username is refused with a generic toast instead of
                            // being looked up.
                            if (!numberInput.getText().toString().trim().equals(session.getUsername())) {
                                //hit the api
                                submitNumber(numberInput.getText().toString().trim());
                            } else {
                                Toast.makeText(context, context.getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            // Any length other than 10 keeps focus in the field so typing can
                            // continue.
                            focusView(numberInput);
                        }
                    } else {
                        // Clearing the field, or entering only spaces, hides any earlier error.
                        errorText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Judges the trimmed length: 0 shows err_msg_number, 1 to 9 (for example 5) shows
     * err_msg_vnumber, and 10 or more hides the error. Failing cases also refocus the field and
     * return false. An exception is logged and the method falls through to true.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                errorText.setText(getString(StringResourceIds.err_msg_number));
                errorText.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() > 9) {
                errorText.setVisibility(View.GONE);
            } else {
                errorText.setText(getString(StringResourceIds.err_msg_vnumber));
                errorText.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
}
