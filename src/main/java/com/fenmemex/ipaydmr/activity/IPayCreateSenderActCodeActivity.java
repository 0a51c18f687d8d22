package com.fenmemex.ipaydmr.activity;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lordafen.scandata.Constants;
import com.lordafen.scandata.ScanFingerprintDataActivity;
import com.lordafen.scandata.SettingResponse;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.R;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterAadhaarManager;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterLookupManager;
import com.fenmemex.ipaydmr.model.DmrFieldRule;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.utils.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IPayCreateSenderActCodeActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String LOG_TAG = IPayCreateSenderActCodeActivity.class.getSimpleName();
    public PopupDialog progressDialog;
    public Context context;
    public ResponseListener resultListener;
    public AppSession session;
    public EditText usernameInput, field1Input, field2Input, field3Input, field4Input, field5Input, field6Input;
    public TextView usernameError, field1Error, field2Error, field3Error, field4Error, field5Error, field6Error;
    public EditText otpInput;
    public TextView otpError;
    public LinearLayout otpLayout;
    /**
     * Prefix for field errors. The message is this text followed by the rule title, for example
     * "Please enter the " + "Name".
     */
    public String errorPrefix = "Please enter the ";

    public EditText field7Input;
    public EditText field8Input;
    public EditText field9Input;
    public EditText field10Input;
    public EditText field11Input;
    public EditText field12Input;
    public EditText field13Input;
    public EditText field14Input;
    public EditText field15Input;

    public TextView field7Error;
    public TextView field8Error;
    public TextView field9Error;
    public TextView field10Error;
    public TextView field11Error;
    public TextView field12Error;
    public TextView field13Error;
    public TextView field14Error;
    public TextView field15Error;

    public String keyTitle = "title";
    public String keyDefaultValue = "defaultvalue";
    public String keyType = "type";
    public String keyParameterName = "parametername";

    public String fieldKey1 = "field1";
    public String fieldKey2 = "field2";
    public String fieldKey3 = "field3";
    public String fieldKey4 = "field4";
    public String fieldKey5 = "field5";
    public String fieldKey6 = "field6";
    public String fieldKey7 = "field7";
    public String fieldKey8 = "field8";
    public String fieldKey9 = "field9";
    public String fieldKey10 = "field10";
    public String fieldKey11 = "field11";
    public String fieldKey12 = "field12";
    public String fieldKey13 = "field13";
    public String fieldKey14 = "field14";
    public String fieldKey15 = "field15";

    static {
        // Enables loading vector drawables through compat resources for every instance. It runs
        // once, when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public List fieldList;

    public String defaultGender = "MALE";

    /* Location */
    public LocationUpdatesService locationService = null;
    public SettingsClient settingsClient;
    public boolean serviceBound = false;
    public LocationSettingsRequest locationSettingsRequest;

    /**
     * Keeps locationService and serviceBound in step with the binding. Both are cleared when the
     * service disconnects, so a null check is the test for availability.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LocationUpdatesService.LocalBinder locationServiceBinder = (LocationUpdatesService.LocalBinder) binder;
            locationService = locationServiceBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            serviceBound = false;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens. focusViewAndShowKeyboard later switches
        // this mode on a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }

    private void initViews() {

        try {
            setContentView(R.layout.activity_ipay_remitter);
            new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
            context = IPayCreateSenderActCodeActivity.this;
            resultListener = IPayCreateSenderActCodeActivity.this;
            session = new AppSession(getApplicationContext());

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("Register Remitter");
            toolbar.setNavigationIcon(DrawableRes.ic_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            loadFieldList();
            // get reference to the views
            usernameInput = findViewById(R.id.input_username);
            // The mobile number comes from the session, so the username check passes immediately
            // when that number is at least 10 characters.
            usernameInput.setText(session.getRemitterMobile());
            usernameError = findViewById(R.id.errorinputUserName);

            field1Input = findViewById(R.id.input_field1);
            field1Error = findViewById(R.id.errorinputfield1);
            // Rule-driven setup, repeated for every field below. The row is shown only when its
            // rule is visible, the rule title becomes the hint, and the input type is set only for
            // "text" or "numeric". Any other type keeps the layout's input type.
            if (isFieldVisible(fieldKey1)) {
                findViewById(R.id.field1).setVisibility(View.VISIBLE);
                field1Input.setHint(getFieldAttribute(fieldKey1, keyTitle));
                // A default value is prefilled only when it is non-empty and not the literal text
                // "null", so a rule that serialized a missing default as "null" leaves the box
                // empty.
                if (getFieldAttribute(fieldKey1, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey1, keyDefaultValue).equals("null")) {
                    field1Input.setText(getFieldAttribute(fieldKey1, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey1, keyType).equals("text")) {
                    field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey1, keyType).equals("numeric")) {
                    field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field1).setVisibility(View.GONE);
            }

            field2Input = findViewById(R.id.input_field2);
            field2Error = findViewById(R.id.errorinputfield2);
            if (isFieldVisible(fieldKey2)) {
                findViewById(R.id.field2).setVisibility(View.VISIBLE);
                field2Input.setHint(getFieldAttribute(fieldKey2, keyTitle));
                if (getFieldAttribute(fieldKey2, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey2, keyDefaultValue).equals("null")) {
                    field2Input.setText(getFieldAttribute(fieldKey2, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey2, keyType).equals("text")) {
                    field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey2, keyType).equals("numeric")) {
                    field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field2).setVisibility(View.GONE);
            }

            field3Input = findViewById(R.id.input_field3);
            field3Error = findViewById(R.id.errorinputfield3);
            if (isFieldVisible(fieldKey3)) {
                findViewById(R.id.field3).setVisibility(View.VISIBLE);
                field3Input.setHint(getFieldAttribute(fieldKey3, keyTitle));
                if (getFieldAttribute(fieldKey3, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey3, keyDefaultValue).equals("null")) {
                    field3Input.setText(getFieldAttribute(fieldKey3, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey3, keyType).equals("text")) {
                    field3Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey3, keyType).equals("numeric")) {
                    field3Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field3).setVisibility(View.GONE);
            }

            field4Input = findViewById(R.id.input_field4);
            field4Error = findViewById(R.id.errorinputfield4);
            if (isFieldVisible(fieldKey4)) {
                findViewById(R.id.field4).setVisibility(View.VISIBLE);
                field4Input.setHint(getFieldAttribute(fieldKey4, keyTitle));
                if (getFieldAttribute(fieldKey4, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey4, keyDefaultValue).equals("null")) {
                    field4Input.setText(getFieldAttribute(fieldKey4, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey4, keyType).equals("text")) {
                    field4Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey4, keyType).equals("numeric")) {
                    field4Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field4).setVisibility(View.GONE);
            }

            field5Input = findViewById(R.id.input_field5);
            field5Error = findViewById(R.id.errorinputfield5);
            if (isFieldVisible(fieldKey5)) {
                findViewById(R.id.field5).setVisibility(View.VISIBLE);
                field5Input.setHint(getFieldAttribute(fieldKey5, keyTitle));
                if (getFieldAttribute(fieldKey5, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey5, keyDefaultValue).equals("null")) {
                    field5Input.setText(getFieldAttribute(fieldKey5, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey5, keyType).equals("text")) {
                    field5Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey5, keyType).equals("numeric")) {
                    field5Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field5).setVisibility(View.GONE);
            }

            field6Input = findViewById(R.id.input_field6);
            field6Error = findViewById(R.id.errorinputfield6);
            if (isFieldVisible(fieldKey6)) {
                findViewById(R.id.field6).setVisibility(View.VISIBLE);
                field6Input.setHint(getFieldAttribute(fieldKey6, keyTitle));
                if (getFieldAttribute(fieldKey6, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey6, keyDefaultValue).equals("null")) {
                    field6Input.setText(getFieldAttribute(fieldKey6, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey6, keyType).equals("text")) {
                    field6Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey6, keyType).equals("numeric")) {
                    field6Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field6).setVisibility(View.GONE);
            }

            field7Input = findViewById(R.id.input_field7);
            field7Error = findViewById(R.id.errorinputfield7);
            if (isFieldVisible(fieldKey7)) {
                findViewById(R.id.field7).setVisibility(View.VISIBLE);
                field7Input.setHint(getFieldAttribute(fieldKey7, keyTitle));
                if (getFieldAttribute(fieldKey7, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey7, keyDefaultValue).equals("null")) {
                    field7Input.setText(getFieldAttribute(fieldKey7, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey7, keyType).equals("text")) {
                    field7Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey7, keyType).equals("numeric")) {
                    field7Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field7).setVisibility(View.GONE);
            }

            field8Input = findViewById(R.id.input_field8);
            field8Error = findViewById(R.id.errorinputfield8);
            if (isFieldVisible(fieldKey8)) {
                findViewById(R.id.field8).setVisibility(View.VISIBLE);
                field8Input.setHint(getFieldAttribute(fieldKey8, keyTitle));
                if (getFieldAttribute(fieldKey8, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey8, keyDefaultValue).equals("null")) {
                    field8Input.setText(getFieldAttribute(fieldKey8, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey8, keyType).equals("text")) {
                    field8Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey8, keyType).equals("numeric")) {
                    field8Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field8).setVisibility(View.GONE);
            }

            field9Input = findViewById(R.id.input_field9);
            field9Error = findViewById(R.id.errorinputfield9);
            if (isFieldVisible(fieldKey9)) {
                findViewById(R.id.field9).setVisibility(View.VISIBLE);
                field9Input.setHint(getFieldAttribute(fieldKey9, keyTitle));
                if (getFieldAttribute(fieldKey9, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey9, keyDefaultValue).equals("null")) {
                    field9Input.setText(getFieldAttribute(fieldKey9, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey9, keyType).equals("text")) {
                    field9Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey9, keyType).equals("numeric")) {
                    field9Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field9).setVisibility(View.GONE);
            }

            field10Input = findViewById(R.id.input_field10);
            field10Error = findViewById(R.id.errorinputfield10);
            if (isFieldVisible(fieldKey10)) {
                findViewById(R.id.field10).setVisibility(View.VISIBLE);
                field10Input.setHint(getFieldAttribute(fieldKey10, keyTitle));
                if (getFieldAttribute(fieldKey10, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey10, keyDefaultValue).equals("null")) {
                    field10Input.setText(getFieldAttribute(fieldKey10, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey10, keyType).equals("text")) {
                    field10Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey10, keyType).equals("numeric")) {
                    field10Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field10).setVisibility(View.GONE);
            }

            field11Input = findViewById(R.id.input_field11);
            field11Error = findViewById(R.id.errorinputfield11);
            if (isFieldVisible(fieldKey11)) {
                findViewById(R.id.field11).setVisibility(View.VISIBLE);
                field11Input.setHint(getFieldAttribute(fieldKey11, keyTitle));
                if (getFieldAttribute(fieldKey11, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey11, keyDefaultValue).equals("null")) {
                    field11Input.setText(getFieldAttribute(fieldKey11, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey11, keyType).equals("text")) {
                    field11Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey11, keyType).equals("numeric")) {
                    field11Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field11).setVisibility(View.GONE);
            }

            field12Input = findViewById(R.id.input_field12);
            field12Error = findViewById(R.id.errorinputfield12);
            if (isFieldVisible(fieldKey12)) {
                findViewById(R.id.field12).setVisibility(View.VISIBLE);
                field12Input.setHint(getFieldAttribute(fieldKey12, keyTitle));
                if (getFieldAttribute(fieldKey12, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey12, keyDefaultValue).equals("null")) {
                    field12Input.setText(getFieldAttribute(fieldKey12, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey12, keyType).equals("text")) {
                    field12Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey12, keyType).equals("numeric")) {
                    field12Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field12).setVisibility(View.GONE);
            }

            field13Input = findViewById(R.id.input_field13);
            field13Error = findViewById(R.id.errorinputfield13);
            if (isFieldVisible(fieldKey13)) {
                findViewById(R.id.field13).setVisibility(View.VISIBLE);
                field13Input.setHint(getFieldAttribute(fieldKey13, keyTitle));
                if (getFieldAttribute(fieldKey13, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey13, keyDefaultValue).equals("null")) {
                    field13Input.setText(getFieldAttribute(fieldKey13, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey13, keyType).equals("text")) {
                    field13Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey13, keyType).equals("numeric")) {
                    field13Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field13).setVisibility(View.GONE);
            }

            field14Input = findViewById(R.id.input_field14);
            field14Error = findViewById(R.id.errorinputfield14);
            if (isFieldVisible(fieldKey14)) {
                findViewById(R.id.field14).setVisibility(View.VISIBLE);
                field14Input.setHint(getFieldAttribute(fieldKey14, keyTitle));
                if (getFieldAttribute(fieldKey14, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey14, keyDefaultValue).equals("null")) {
                    field14Input.setText(getFieldAttribute(fieldKey14, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey14, keyType).equals("text")) {
                    field14Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey14, keyType).equals("numeric")) {
                    field14Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field14).setVisibility(View.GONE);
            }

            field15Input = findViewById(R.id.input_field15);
            field15Error = findViewById(R.id.errorinputfield15);
            if (isFieldVisible(fieldKey15)) {
                findViewById(R.id.field15).setVisibility(View.VISIBLE);
                field15Input.setHint(getFieldAttribute(fieldKey15, keyTitle));
                if (getFieldAttribute(fieldKey15, keyDefaultValue).length() > 0 && !getFieldAttribute(fieldKey15, keyDefaultValue).equals("null")) {
                    field15Input.setText(getFieldAttribute(fieldKey15, keyDefaultValue));
                }
                if (getFieldAttribute(fieldKey15, keyType).equals("text")) {
                    field15Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(fieldKey15, keyType).equals("numeric")) {
                    field15Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field15).setVisibility(View.GONE);
            }

            otpLayout = findViewById(R.id.otp);
            // An OTP flag of "0" means an OTP is expected. The row is shown here, and validateOtp
            // and submitRegistration follow the same flag.
            if (session.getOtpFlag().equals("0")) {
                otpLayout.setVisibility(View.VISIBLE);
            } else {
                otpLayout.setVisibility(View.GONE);
            }

            otpInput = findViewById(R.id.input_otp);
            otpError = findViewById(R.id.errorinputotp);

            // get reference to button
            findViewById(R.id.btn_sendotp).setOnClickListener(this);
            // Only the send button is shown at first. The biometric button stays hidden until the
            // server answers with status "KYC".
            findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);

            findViewById(R.id.btn_add).setVisibility(View.GONE);

            findViewById(R.id.btn_biometric).setOnClickListener(this);
            findViewById(R.id.btn_biometric).setVisibility(View.GONE);

            usernameInput.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(usernameInput));
            field1Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field1Input));
            field2Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field2Input));
            field3Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field3Input));
            field4Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field4Input));
            field5Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field5Input));
            field6Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field6Input));

            field7Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field7Input));
            field8Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field8Input));
            field9Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field9Input));
            field10Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field10Input));
            field11Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field11Input));
            field12Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field12Input));
            field13Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field13Input));
            field14Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field14Input));
            field15Input.addTextChangedListener(new IPayCreateSenderActCodeActivity.FieldTextWatcher(field15Input));

            // Bind to the location service.
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // Without the fine-location permission, the app explains first and asks only after the
            // user taps positive. A negative tap leaves location off without asking again.
            if (!hasLocationPermission()) {
                PopupDialog.with(IPayCreateSenderActCodeActivity.this)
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
                                if (!hasLocationPermission()) {
                                    requestLocationPermission();
                                } else {
                                    // With permission already granted, location updates are
                                    // requested only when device location is switched off.
                                    // requestLocationUpdates then prompts to enable it.
                                    if (!AppSession.isLocationEnabled(context)) {
                                        requestLocationUpdates();
                                    }
                                }
                            }
                        });
            } else {
                if (!AppSession.isLocationEnabled(context)) {
                    requestLocationUpdates();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This is safe to call before any dialog exists, and calling it again on a dismissed dialog
     * relies on PopupDialog allowing a repeated dismiss.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    public class FieldTextWatcher implements TextWatcher {

        public View watchedView;

        public FieldTextWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Validation runs live while typing, but only for non-empty text. Clearing a field hides
         * its error instead of showing a "required" message, so empty required fields are caught
         * only on submit.
         */
        @Override
        public void afterTextChanged(Editable s) {

            try {
                // The watcher is matched to its field by view id, so each input's id must stay
                // unique and match one of these branches. A field with no branch is simply not
                // validated live.
                if (watchedView.getId() == R.id.input_username) {
                    if (!usernameInput.getText().toString().trim().isEmpty()) {
                        validateUsername();
                    } else {
                        usernameError.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field1) {
                    if (!field1Input.getText().toString().trim().isEmpty()) {
                        validateField1();
                    } else {
                        field1Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field2) {
                    if (!field2Input.getText().toString().trim().isEmpty()) {
                        validateField2();
                    } else {
                        field2Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field3) {
                    if (!field3Input.getText().toString().trim().isEmpty()) {
                        validateField3();
                    } else {
                        field3Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field4) {
                    if (!field4Input.getText().toString().trim().isEmpty()) {
                        validateField4();
                    } else {
                        field4Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field5) {
                    if (!field5Input.getText().toString().trim().isEmpty()) {
                        validateField5();
                    } else {
                        field5Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field6) {
                    if (!field6Input.getText().toString().trim().isEmpty()) {
                        validateField6();
                    } else {
                        field6Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field7) {
                    if (!field7Input.getText().toString().trim().isEmpty()) {
                        validateField7();
                    } else {
                        field7Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field8) {
                    if (!field8Input.getText().toString().trim().isEmpty()) {
                        validateField8();
                    } else {
                        field8Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field9) {
                    if (!field9Input.getText().toString().trim().isEmpty()) {
                        validateField9();
                    } else {
                        field9Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field10) {
                    if (!field10Input.getText().toString().trim().isEmpty()) {
                        validateField10();
                    } else {
                        field10Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field11) {
                    if (!field11Input.getText().toString().trim().isEmpty()) {
                        validateField11();
                    } else {
                        field11Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field12) {
                    if (!field12Input.getText().toString().trim().isEmpty()) {
                        validateField12();
                    } else {
                        field12Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field13) {
                    if (!field13Input.getText().toString().trim().isEmpty()) {
                        validateField13();
                    } else {
                        field13Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field14) {
                    if (!field14Input.getText().toString().trim().isEmpty()) {
                        validateField14();
                    } else {
                        field14Error.setVisibility(View.GONE);
                    }
                } else if (watchedView.getId() == R.id.input_field15) {
                    if (!field15Input.getText().toString().trim().isEmpty()) {
                        validateField15();
                    } else {
                        field15Error.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Requesting focus switches the window to keep the keyboard visible. This reverses the
     * always-hidden mode set in onCreate, and that change stays for the rest of the activity's
     * life.
     */
    private void focusViewAndShowKeyboard(final View v) {
        if (v.requestFocus()) {
            // Show the soft keyboard for the focused view.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The mobile number must have at least 10 characters after trimming. Empty input gets the
     * "number" message, and 1 to 9 characters get the "valid number" message. Example: "987654321"
     * has 9 characters and fails. Only the length is checked here, not the digits.
     */
    private boolean validateUsername() {
        try {

            // Trimming makes whitespace-only input count as empty.
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(StringResourceIds.err_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                focusViewAndShowKeyboard(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(StringResourceIds.err_msg_vnumber));
                usernameError.setVisibility(View.VISIBLE);
                focusViewAndShowKeyboard(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Length check for field1, on the trimmed text. It applies only when the rule is required and
     * has at least one non-zero limit. Example: min 4, max 10, input "  abc " trims to 3
     * characters and fails with "Please enter the " plus the title. Hidden fields always pass,
     * because their rule is absent from fieldList.
     */
    public final boolean validateField1() {
        try {
            if (isFieldRequired(fieldKey1)) {
                // A rule with min 0 and max 0 skips the check entirely. A rule with only min set,
                // say min 3 and max 0, has no upper limit: max is checked only when above 0.
                if (getFieldLimit(fieldKey1, "min") != 0 || getFieldLimit(fieldKey1, "max") != 0) {
                    // The lower bound is inclusive. A length equal to min passes.
                    if (field1Input.getText().toString().trim().length() < getFieldLimit(fieldKey1, "min")) {
                        field1Error.setText(errorPrefix + getFieldAttribute(fieldKey1, keyTitle));
                        field1Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field1Input);
                        return false;
                    } else if (getFieldLimit(fieldKey1, "max") > 0 && field1Input.getText().toString().trim().length() > getFieldLimit(fieldKey1, "max")) {
                        field1Error.setText(errorPrefix + getFieldAttribute(fieldKey1, keyTitle));
                        field1Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field1Input);
                        return false;
                    } else {
                        field1Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only when a lookup or view call throws, so a field is treated as invalid
        // whenever its check cannot run.
        return false;
    }

    /**
     * Same rule as validateField1, applied to field2 and its rule.
     */
    public final boolean validateField2() {
        try {
            if (isFieldRequired(fieldKey2)) {
                if (getFieldLimit(fieldKey2, "min") != 0 || getFieldLimit(fieldKey2, "max") != 0) {
                    if (field2Input.getText().toString().trim().length() < getFieldLimit(fieldKey2, "min")) {
                        field2Error.setText(errorPrefix + getFieldAttribute(fieldKey2, keyTitle));
                        field2Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field2Input);
                        return false;
                    } else if (getFieldLimit(fieldKey2, "max") > 0 && field2Input.getText().toString().trim().length() > getFieldLimit(fieldKey2, "max")) {
                        field2Error.setText(errorPrefix + getFieldAttribute(fieldKey2, keyTitle));
                        field2Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field2Input);
                        return false;
                    } else {
                        field2Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field3.
     */
    public final boolean validateField3() {
        try {
            if (isFieldRequired(fieldKey3)) {
                if (getFieldLimit(fieldKey3, "min") != 0 || getFieldLimit(fieldKey3, "max") != 0) {
                    if (field3Input.getText().toString().trim().length() < getFieldLimit(fieldKey3, "min")) {
                        field3Error.setText(errorPrefix + getFieldAttribute(fieldKey3, keyTitle));
                        field3Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field3Input);
                        return false;
                    } else if (getFieldLimit(fieldKey3, "max") > 0 && field3Input.getText().toString().trim().length() > getFieldLimit(fieldKey3, "max")) {
                        field3Error.setText(errorPrefix + getFieldAttribute(fieldKey3, keyTitle));
                        field3Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field3Input);
                        return false;
                    } else {
                        field3Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field4.
     */
    public final boolean validateField4() {
        try {
            if (isFieldRequired(fieldKey4)) {
                if (getFieldLimit(fieldKey4, "min") != 0 || getFieldLimit(fieldKey4, "max") != 0) {
                    if (field4Input.getText().toString().trim().length() < getFieldLimit(fieldKey4, "min")) {
                        field4Error.setText(errorPrefix + getFieldAttribute(fieldKey4, keyTitle));
                        field4Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field4Input);
                        return false;
                    } else if (getFieldLimit(fieldKey4, "max") > 0 && field4Input.getText().toString().trim().length() > getFieldLimit(fieldKey4, "max")) {
                        field4Error.setText(errorPrefix + getFieldAttribute(fieldKey4, keyTitle));
                        field4Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field4Input);
                        return false;
                    } else {
                        field4Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field5.
     */
    public final boolean validateField5() {
        try {
            if (isFieldRequired(fieldKey5)) {
                if (getFieldLimit(fieldKey5, "min") != 0 || getFieldLimit(fieldKey5, "max") != 0) {
                    if (field5Input.getText().toString().trim().length() < getFieldLimit(fieldKey5, "min")) {
                        field5Error.setText(errorPrefix + getFieldAttribute(fieldKey5, keyTitle));
                        field5Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field5Input);
                        return false;
                    } else if (getFieldLimit(fieldKey5, "max") > 0 && field5Input.getText().toString().trim().length() > getFieldLimit(fieldKey5, "max")) {
                        field5Error.setText(errorPrefix + getFieldAttribute(fieldKey5, keyTitle));
                        field5Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field5Input);
                        return false;
                    } else {
                        field5Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field6.
     */
    public final boolean validateField6() {
        try {
            if (isFieldRequired(fieldKey6)) {
                if (getFieldLimit(fieldKey6, "min") != 0 || getFieldLimit(fieldKey6, "max") != 0) {
                    if (field6Input.getText().toString().trim().length() < getFieldLimit(fieldKey6, "min")) {
                        field6Error.setText(errorPrefix + getFieldAttribute(fieldKey6, keyTitle));
                        field6Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field6Input);
                        return false;
                    } else if (getFieldLimit(fieldKey6, "max") > 0 && field6Input.getText().toString().trim().length() > getFieldLimit(fieldKey6, "max")) {
                        field6Error.setText(errorPrefix + getFieldAttribute(fieldKey6, keyTitle));
                        field6Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field6Input);
                        return false;
                    } else {
                        field6Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field7.
     */
    public final boolean validateField7() {
        try {
            if (isFieldRequired(fieldKey7)) {
                if (getFieldLimit(fieldKey7, "min") != 0 || getFieldLimit(fieldKey7, "max") != 0) {
                    if (field7Input.getText().toString().trim().length() < getFieldLimit(fieldKey7, "min")) {
                        field7Error.setText(errorPrefix + getFieldAttribute(fieldKey7, keyTitle));
                        field7Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field7Input);
                        return false;
                    } else if (getFieldLimit(fieldKey7, "max") > 0 && field7Input.getText().toString().trim().length() > getFieldLimit(fieldKey7, "max")) {
                        field7Error.setText(errorPrefix + getFieldAttribute(fieldKey7, keyTitle));
                        field7Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field7Input);
                        return false;
                    } else {
                        field7Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field8.
     */
    public final boolean validateField8() {
        try {
            if (isFieldRequired(fieldKey8)) {
                if (getFieldLimit(fieldKey8, "min") != 0 || getFieldLimit(fieldKey8, "max") != 0) {
                    if (field8Input.getText().toString().trim().length() < getFieldLimit(fieldKey8, "min")) {
                        field8Error.setText(errorPrefix + getFieldAttribute(fieldKey8, keyTitle));
                        field8Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field8Input);
                        return false;
                    } else if (getFieldLimit(fieldKey8, "max") > 0 && field8Input.getText().toString().trim().length() > getFieldLimit(fieldKey8, "max")) {
                        field8Error.setText(errorPrefix + getFieldAttribute(fieldKey8, keyTitle));
                        field8Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field8Input);
                        return false;
                    } else {
                        field8Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field9.
     */
    public final boolean validateField9() {
        try {
            if (isFieldRequired(fieldKey9)) {
                if (getFieldLimit(fieldKey9, "min") != 0 || getFieldLimit(fieldKey9, "max") != 0) {
                    if (field9Input.getText().toString().trim().length() < getFieldLimit(fieldKey9, "min")) {
                        field9Error.setText(errorPrefix + getFieldAttribute(fieldKey9, keyTitle));
                        field9Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field9Input);
                        return false;
                    } else if (getFieldLimit(fieldKey9, "max") > 0 && field9Input.getText().toString().trim().length() > getFieldLimit(fieldKey9, "max")) {
                        field9Error.setText(errorPrefix + getFieldAttribute(fieldKey9, keyTitle));
                        field9Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field9Input);
                        return false;
                    } else {
                        field9Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field10.
     */
    public final boolean validateField10() {
        try {
            if (isFieldRequired(fieldKey10)) {
                if (getFieldLimit(fieldKey10, "min") != 0 || getFieldLimit(fieldKey10, "max") != 0) {
                    if (field10Input.getText().toString().trim().length() < getFieldLimit(fieldKey10, "min")) {
                        field10Error.setText(errorPrefix + getFieldAttribute(fieldKey10, keyTitle));
                        field10Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field10Input);
                        return false;
                    } else if (getFieldLimit(fieldKey10, "max") > 0 && field10Input.getText().toString().trim().length() > getFieldLimit(fieldKey10, "max")) {
                        field10Error.setText(errorPrefix + getFieldAttribute(fieldKey10, keyTitle));
                        field10Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field10Input);
                        return false;
                    } else {
                        field10Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field11.
     */
    public final boolean validateField11() {
        try {
            if (isFieldRequired(fieldKey11)) {
                if (getFieldLimit(fieldKey11, "min") != 0 || getFieldLimit(fieldKey11, "max") != 0) {
                    if (field11Input.getText().toString().trim().length() < getFieldLimit(fieldKey11, "min")) {
                        field11Error.setText(errorPrefix + getFieldAttribute(fieldKey11, keyTitle));
                        field11Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field11Input);
                        return false;
                    } else if (getFieldLimit(fieldKey11, "max") > 0 && field11Input.getText().toString().trim().length() > getFieldLimit(fieldKey11, "max")) {
                        field11Error.setText(errorPrefix + getFieldAttribute(fieldKey11, keyTitle));
                        field11Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field11Input);
                        return false;
                    } else {
                        field11Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field12.
     */
    public final boolean validateField12() {
        try {
            if (isFieldRequired(fieldKey12)) {
                if (getFieldLimit(fieldKey12, "min") != 0 || getFieldLimit(fieldKey12, "max") != 0) {
                    if (field12Input.getText().toString().trim().length() < getFieldLimit(fieldKey12, "min")) {
                        field12Error.setText(errorPrefix + getFieldAttribute(fieldKey12, keyTitle));
                        field12Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field12Input);
                        return false;
                    } else if (getFieldLimit(fieldKey12, "max") > 0 && field12Input.getText().toString().trim().length() > getFieldLimit(fieldKey12, "max")) {
                        field12Error.setText(errorPrefix + getFieldAttribute(fieldKey12, keyTitle));
                        field12Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field12Input);
                        return false;
                    } else {
                        field12Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field13.
     */
    public final boolean validateField13() {
        try {
            if (isFieldRequired(fieldKey13)) {
                if (getFieldLimit(fieldKey13, "min") != 0 || getFieldLimit(fieldKey13, "max") != 0) {
                    if (field13Input.getText().toString().trim().length() < getFieldLimit(fieldKey13, "min")) {
                        field13Error.setText(errorPrefix + getFieldAttribute(fieldKey13, keyTitle));
                        field13Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field13Input);
                        return false;
                    } else if (getFieldLimit(fieldKey13, "max") > 0 && field13Input.getText().toString().trim().length() > getFieldLimit(fieldKey13, "max")) {
                        field13Error.setText(errorPrefix + getFieldAttribute(fieldKey13, keyTitle));
                        field13Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field13Input);
                        return false;
                    } else {
                        field13Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field14.
     */
    public final boolean validateField14() {
        try {
            if (isFieldRequired(fieldKey14)) {
                if (getFieldLimit(fieldKey14, "min") != 0 || getFieldLimit(fieldKey14, "max") != 0) {
                    if (field14Input.getText().toString().trim().length() < getFieldLimit(fieldKey14, "min")) {
                        field14Error.setText(errorPrefix + getFieldAttribute(fieldKey14, keyTitle));
                        field14Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field14Input);
                        return false;
                    } else if (getFieldLimit(fieldKey14, "max") > 0 && field14Input.getText().toString().trim().length() > getFieldLimit(fieldKey14, "max")) {
                        field14Error.setText(errorPrefix + getFieldAttribute(fieldKey14, keyTitle));
                        field14Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field14Input);
                        return false;
                    } else {
                        field14Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as validateField1, applied to field15.
     */
    public final boolean validateField15() {
        try {
            if (isFieldRequired(fieldKey15)) {
                if (getFieldLimit(fieldKey15, "min") != 0 || getFieldLimit(fieldKey15, "max") != 0) {
                    if (field15Input.getText().toString().trim().length() < getFieldLimit(fieldKey15, "min")) {
                        field15Error.setText(errorPrefix + getFieldAttribute(fieldKey15, keyTitle));
                        field15Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field15Input);
                        return false;
                    } else if (getFieldLimit(fieldKey15, "max") > 0 && field15Input.getText().toString().trim().length() > getFieldLimit(fieldKey15, "max")) {
                        field15Error.setText(errorPrefix + getFieldAttribute(fieldKey15, keyTitle));
                        field15Error.setVisibility(View.VISIBLE);
                        focusViewAndShowKeyboard(field15Input);
                        return false;
                    } else {
                        field15Error.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The OTP is required only when the session OTP flag is "0", and then any non-empty trimmed
     * text passes. For any other flag value the OTP row is hidden and the check always passes.
     */
    public final boolean validateOtp() {
        try {
            if (session.getOtpFlag().equals("0")) {
                if (otpInput.getText().toString().trim().length() < 1) {
                    otpError.setText(getString(StringResourceIds.err_msg_otp));
                    otpError.setVisibility(View.VISIBLE);
                    focusViewAndShowKeyboard(otpInput);
                    return false;
                } else {
                    otpError.setVisibility(View.GONE);
                    return true;
                }
            } else {
                otpLayout.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_sendotp) {
                try {
                    // The && chain stops at the first failing check. Only that field shows its
                    // error and takes focus, and fields after it are not validated on this tap.
                    // Reordering the chain changes which field the user is sent to first.
                    if (validateUsername() && validateField1() && validateField2() && validateField3() && validateField4() && validateField5() && validateField6() && validateField7() && validateField8() && validateField9() && validateField10() && validateField11() && validateField12() && validateField13() && validateField14() && validateField15() && validateOtp()) {
                        // The OTP text is passed even when the OTP row is hidden.
                        // submitRegistration adds it only when the OTP flag is "0".
                        submitRegistration(otpInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == R.id.btn_biometric) {
                try {
                    if (!AppSession.isLocationEnabled(context)) {
                        requestLocationUpdates();
                    } else {
                        startFingerprintScan();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the registration request from the session (token, mobile, reference key, format) and
     * the visible field values. The result comes back through onResult.
     */
    public final void submitRegistration(String otp) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                // This progress dialog is dismissed in onResult. If no request is sent, it
                // stays open.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // Each field is sent under its rule's parametername. If two visible rules share a
                // parametername, the later field's value replaces the earlier one in the map, and
                // a rule parametername equal to "mobile" or another fixed key would overwrite that
                // key too.
                Map map = new HashMap();
                map.put(ApiConfig.apiTokenKey, session.getApiToken());
                map.put("mobile", session.getRemitterMobile());
                // The "otp" key is present only when the OTP flag is "0", matching validateOtp.
                if (session.getOtpFlag().equals("0")) {
                    map.put("otp", otp);
                }
                map.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (isFieldVisible(fieldKey1)) {
                    map.put(getFieldAttribute(fieldKey1, keyParameterName), field1Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey2)) {
                    map.put(getFieldAttribute(fieldKey2, keyParameterName), field2Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey3)) {
                    map.put(getFieldAttribute(fieldKey3, keyParameterName), field3Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey4)) {
                    map.put(getFieldAttribute(fieldKey4, keyParameterName), field4Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey5)) {
                    map.put(getFieldAttribute(fieldKey5, keyParameterName), field5Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey6)) {
                    map.put(getFieldAttribute(fieldKey6, keyParameterName), field6Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey7)) {
                    map.put(getFieldAttribute(fieldKey7, keyParameterName), field7Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey8)) {
                    map.put(getFieldAttribute(fieldKey8, keyParameterName), field8Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey9)) {
                    map.put(getFieldAttribute(fieldKey9, keyParameterName), field9Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey10)) {
                    map.put(getFieldAttribute(fieldKey10, keyParameterName), field10Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey11)) {
                    map.put(getFieldAttribute(fieldKey11, keyParameterName), field11Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey12)) {
                    map.put(getFieldAttribute(fieldKey12, keyParameterName), field12Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey13)) {
                    map.put(getFieldAttribute(fieldKey13, keyParameterName), field13Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey14)) {
                    map.put(getFieldAttribute(fieldKey14, keyParameterName), field14Input.getText().toString().trim());
                }

                if (isFieldVisible(fieldKey15)) {
                    map.put(getFieldAttribute(fieldKey15, keyParameterName), field15Input.getText().toString().trim());
                }

                // The endpoint depends on the session DMR provider. A provider name that matches
                // neither constant sends nothing.
                if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterAadhaarManager.getInstance(context).sendRequest(resultListener, ApiConfig.ipayRemitterUrl, map);
                } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterAadhaarManager.getInstance(context).sendRequest(resultListener, ApiConfig.dmr6RemitterUrl, map);
                }

            } else {
                // Offline: an alert is shown and nothing is queued for later.
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Remitter lookup by mobile and outlet id. It is used after a "TXN11" reply, and its answer
     * also arrives in onResult.
     */
    public final void sendVerificationRequest(String mobileNumber) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map map = new HashMap();
                map.put(ApiConfig.apiTokenKey, session.getApiToken());
                map.put("mobile", mobileNumber);
                map.put(ApiConfig.outletIdKey, session.getOutletId());
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterLookupManager.getInstance(context).sendRequest(resultListener, ApiConfig.ipayRemitterDetailsUrl, map);
                } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterLookupManager.getInstance(context).sendRequest(resultListener, ApiConfig.dmr6RemitterDetailsUrl, map);
                }
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * One handler serves both the registration and the lookup replies, so the status codes below
     * must stay distinct across the two endpoints.
     */
    @Override
    public void onResult(String status, String message) {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // "TXN11" triggers a follow-up lookup of the same remitter instead of moving on.
            if (status.equals("TXN11")) {

                sendVerificationRequest(session.getRemitterMobile());

            } else if (status.equals("TXN")) {

                // On "TXN", the next screen depends on the OTP flag. Flag "0" goes to the verified
                // screen, and any other flag goes to the tabs screen.
                if (session.getOtpFlag().equals("0")) {

                    Intent i = new Intent(context, IPayCreateSenderIsVerifiedActivity.class);
                    startActivity(i);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
                } else {

                    Intent i = new Intent(context, IPayTabsActivity.class);
                    startActivity(i);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
                }

            } else if (status.equals("IRN")) {

                // "IRN" offers to restart this screen. Only the positive button relaunches it, and
                // negative leaves the form as it is.
                PopupDialog.with(context)
                        .setType(DialogType.STANDARD)
                        .setTitle(status)
                        .setMessage("Remitter not registered correctly. Please submit registration data again.")
                        .setIcon(DrawableRes.today_report)
                        .setPositiveText(context.getResources().getString(StringResourceIds.positive))
                        .setNegativeText(context.getResources().getString(StringResourceIds.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                super.onPositiveClicked(dialog);
                                // Starts a fresh instance of this activity and finishes the
                                // current one, so the field rules are loaded again from the shared
                                // list.
                                Intent intent = new Intent(context, IPayCreateSenderActCodeActivity.class);
                                ((Activity) context).startActivity(intent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
                            }
                        });
            } else if (status.equals("RNF")) {

                // "RNF" sends the user to the other create-sender screen and closes this one.
                Intent i = new Intent(context, IPayCreateSenderActivity.class);
                startActivity(i);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
            } else if (status.equals("KYC")) {
                // "KYC" hides the send and add buttons, shows the biometric button, and starts a
                // scan at once. The button stays so the user can retry the scan.
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.btn_biometric).setVisibility(View.VISIBLE);
                startFingerprintScan();
            } else {
                // Any other status shows the server message as an alert, and the form stays
                // editable.
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ApiConfig.debugMode) {
            Log.e(LOG_TAG, "onRequestPermissionResult");
        }

        // 34 is the request code passed in requestLocationPermission. The two values must match.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // An interrupted permission request delivers empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(LOG_TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted, the user is first asked to switch on device location
                // if it is off. Otherwise updates start from the bound service, if it is connected
                // yet.
                if (!AppSession.isLocationEnabled(context)) {
                    requestLocationUpdates();
                } else {
                    if (locationService != null) {
                        locationService.requestLocationUpdates();
                    } else {
                        Toast.makeText(this, "Could not updates location.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                Snackbar.make(findViewById(R.id.coordinator2), StringResourceIds.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.WHITE)
                        .setAction(StringResourceIds.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings screen opens for the fixed package name given here,
                                // not for the running context's package.
                                Uri uri = Uri.fromParts("package",
                                        "com.fenmemex", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Result from the fingerprint scan screen. Status, data and type default to "USER
            // CANCELLED", "" and "" when data is missing or an extra is null.
            if (requestCode == Constants.CAPTURE_DATA_REQUEST) {

                String _CAPTURE_DATA_STATUS = "USER CANCELLED";
                String _CAPTURE_DATA = "";
                String _CAPTURE_TYPE = "";
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) != null)
                        _CAPTURE_DATA_STATUS = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS);

                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) != null)
                        _CAPTURE_DATA = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA);

                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) != null)
                        _CAPTURE_TYPE = data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE);
                }

                if (_CAPTURE_DATA_STATUS != null) {
                    // Only "SUCCESS" submits the capture. Any other status is shown to the user as
                    // a toast.
                    if (_CAPTURE_DATA_STATUS.equals("SUCCESS")) {

                        if (AppSession.Companion.isNetworkAvailable(context)) {

                            progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                            // The KYC body is JSON with mobile, outlet, capture data, aadhaar
                            // number, reference key, lat-long and capture type. If a put throws,
                            // the request still goes out with the keys set before the failure.
                            final JSONObject map = new JSONObject();
                            try {
                                map.put("mobile", session.getRemitterMobile());
                                map.put(ApiConfig.outletIdKey, session.getOutletId());
                                map.put(ApiConfig.captureDataKey, _CAPTURE_DATA);
                                map.put(ApiConfig.aadhaarNumberLowerKey, session.getAadhaarNumber());
                                map.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
                                map.put(ApiConfig.latLongKey, session.getLatLong());
                                map.put(ApiConfig.captureTypeKey, _CAPTURE_TYPE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ApiConfig.debugMode) {
                                        // Only the keys are logged; the payload holds biometric and identity data.
                                        Log.e("map : ", "keys=" + map.names());
                                    }

                                    // The token and format travel in the query string, and the
                                    // JSON goes in the body. The reply is handled on an OkHttp
                                    // thread, so all UI work is posted with runOnUiThread.
                                    ApiClient.getInstance()
                                            .post(ApiConfig.ipayRemitterKycUrl + "?" + ApiConfig.apiTokenKey + "=" + session.getApiToken() + "&" + ApiConfig.formatKey + "=" + ApiConfig.jsonKey,
                                                    map.toString())
                                            .enqueue(new Callback() {
                                        @Override
                                        public void onFailure(final Call call, final IOException e) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    dismissProgress();
                                                    Toast.makeText(IPayCreateSenderActCodeActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, final Response response) throws IOException {

                                            // A missing body is treated as empty text, and the
                                            // check below then reports it.
                                            String result = response.body() != null ? response.body().string() : "";

                                            if (ApiConfig.debugMode) {
                                                Log.e("success........", "success" + result);
                                            }

                                            // Replies of "null", empty or "[]" close the progress
                                            // dialog with a message.
                                            if (result.equals("null") || result.isEmpty() || result.equals("[]")) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        dismissProgress();
                                                        session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), "No response from server.");
                                                    }
                                                });
                                            } else {

                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);

                                                    // A missing statuscode or status becomes "", which
                                                    // lands in the alert branch.
                                                    String code = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";

                                                    String msg = jsonObject.has("status") ? jsonObject.getString("status") : "";

                                                    if (code.equals("TXN")) {

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                dismissProgress();
                                                                Toast.makeText(context, "KYC_UPDATE = " + msg, Toast.LENGTH_LONG).show();
                                                                // The screen closes after a successful KYC only when
                                                                // a global action listener is set. Without one, only
                                                                // the toast appears.
                                                                if (ApiConfig.dmrListener != null) {
                                                                    ApiConfig.dmrListener.onOperatorSelected(session, null, "REMITTER_DETAILS", "", "");
                                                                    ((Activity) context).finish();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                dismissProgress();
                                                                session.showMessage(context, DialogType.ALERT, code, msg);
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            dismissProgress();
                                                            session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), "Invalid response.");
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
                        }
                    } else {
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + _CAPTURE_DATA_STATUS, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "USER CANCELLED", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 100) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (locationService != null) {
                            locationService.requestLocationUpdates();
                        } else {
                            Toast.makeText(this, "Could not updates location.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    // If the user declines to enable location, the request is made again while
                    // location stays off, so the prompt comes back.
                    case Activity.RESULT_CANCELED:
                        if (!AppSession.isLocationEnabled(context)) {
                            requestLocationUpdates();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /* Location */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // The request code 34 is checked again in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                34);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Bind to the location service again, since onStop released it.
        if (!serviceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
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
        // Unbinds only if the connection had completed, since unbinding a service that is not
        // bound throws.
        if (serviceBound) {
            // Unbind from the location service.
            unbindService(serviceConnection);
            serviceBound = false;
            locationService = null;
        }
        super.onStop();
    }

    /**
     * Checks whether device settings allow the location request. If they do, updates start. If the
     * failure can be resolved by the user, the system dialog is shown and its answer arrives in
     * onActivityResult with code 100.
     */
    private void requestLocationUpdates() {
        settingsClient = LocationServices.getSettingsClient(context);

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();

        try {
            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            locationService.requestLocationUpdates();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Location settings can be resolved by showing a dialog to the user.
                            if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                try {
                                    // Show the dialog; the result arrives in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(IPayCreateSenderActCodeActivity.this, 100);
                                } catch (IntentSender.SendIntentException sie) {
                                }
                            }
                        }
                    });
        } catch (Exception unlikely) {
            unlikely.printStackTrace();
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(unlikely);
        }
    }

    public final void startFingerprintScan() {
        try {

            // A charge above zero needs confirmation before scanning. The value is parsed as a
            // decimal, so "0.00" skips the dialog. Text that is not a number throws, is logged,
            // and no scan starts.
            if (0.0d < Double.parseDouble(session.getKycCharge())) {
                PopupDialog.with(context)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(StringResourceIds.kyc_title))
                        .setMessage("E-KYC Charge : \u20b9 " + session.getKycCharge())
                        .setIcon(DrawableRes.ic_fingerprint_black)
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

                                // The device list is parsed from the settings JSON saved in the
                                // session each time a scan starts.
                                ScanFingerprintDataActivity.Companion.startWithResult(
                                        IPayCreateSenderActCodeActivity.this,
                                        new Gson().fromJson(session.getSettingsJson(), SettingResponse.class).getAepsdevicelist(),
                                        false,
                                        false,
                                        true,
                                        session.getScanOption(),
                                        session.getPidOptionWadh());
                            }
                        });


            } else {

                ScanFingerprintDataActivity.Companion.startWithResult(
                        IPayCreateSenderActCodeActivity.this,
                        new Gson().fromJson(session.getSettingsJson(), SettingResponse.class).getAepsdevicelist(),
                        false,
                        false,
                        true,
                        session.getScanOption(),
                        session.getPidOptionWadh());
            }

            // for updates location.
            if (locationService != null) {
                locationService.requestLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Copies only the rules marked visible out of the shared result list into fieldList. Every
     * lookup helper reads fieldList, never the shared list, so a hidden rule is reported as not
     * visible and not required, and returns 0 limits and empty attributes. Must run before any
     * field view is configured in initViews, because those lookups all read fieldList.
     */
    public final List loadFieldList() {

        // fieldList is replaced, not appended to, so calling this again does not duplicate
        // entries. If the shared list is null or empty, every field ends up hidden.
        fieldList = new ArrayList();

        try {
            if (DmrSharedState.resultList != null && DmrSharedState.resultList.size() > 0) {
                for (int a = 0; a < DmrSharedState.resultList.size(); a++) {
                    // Each rule is copied into a new DmrFieldRule rather than stored by reference,
                    // so later edits to fieldList do not touch the shared list.
                    if (DmrSharedState.resultList.get(a).isRequired()) {
                        DmrFieldRule model = new DmrFieldRule();
                        model.setLabel(DmrSharedState.resultList.get(a).getLabel());
                        model.setCode(DmrSharedState.resultList.get(a).getCode());
                        model.setDetail(DmrSharedState.resultList.get(a).getDetail());
                        model.setActive(DmrSharedState.resultList.get(a).isActive());
                        model.setMinLength(DmrSharedState.resultList.get(a).getMinLength());
                        model.setMaxLength(DmrSharedState.resultList.get(a).getMaxLength());
                        model.setPattern(DmrSharedState.resultList.get(a).getPattern());
                        model.setHint(DmrSharedState.resultList.get(a).getHint());
                        model.setRequired(DmrSharedState.resultList.get(a).isRequired());
                        model.setFormat(DmrSharedState.resultList.get(a).getFormat());
                        model.setRegex(DmrSharedState.resultList.get(a).getRegex());
                        fieldList.add(model);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return fieldList;
    }

    /**
     * Returns the rule's min or max length for the field key, or 0 when the key is not in
     * fieldList or the limit name is neither "min" nor "max". The validators read "both limits are
     * 0" as "no length check", so a missing rule never blocks submission.
     */
    public final int getFieldLimit(String field, String limit) {
        int size = 0;
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int a = 0; a < fieldList.size(); a++) {
                    if (((DmrFieldRule) fieldList.get(a)).getLabel().equals(field)) {
                        if (limit.equals("min")) {
                            size = ((DmrFieldRule) fieldList.get(a)).getMinLength();
                        } else if (limit.equals("max")) {
                            size = ((DmrFieldRule) fieldList.get(a)).getMaxLength();
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return size;
    }

    /**
     * True only when a visible rule with this exact name exists. Since fieldList holds only
     * visible rules, a missing key and a hidden rule give the same answer.
     */
    public final boolean isFieldVisible(String field) {
        boolean empty = false;
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int a = 0; a < fieldList.size(); a++) {
                    if (((DmrFieldRule) fieldList.get(a)).getLabel().equals(field)) {
                        empty = ((DmrFieldRule) fieldList.get(a)).isRequired();
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return empty;
    }

    /**
     * False for unknown keys, so fields with no rule never fail validation.
     */
    public final boolean isFieldRequired(String field) {
        boolean empty = false;
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int a = 0; a < fieldList.size(); a++) {
                    if (((DmrFieldRule) fieldList.get(a)).getLabel().equals(field)) {
                        empty = ((DmrFieldRule) fieldList.get(a)).isActive();
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return empty;
    }

    /**
     * Looks up one attribute of the rule whose name equals the field key. The loop does not stop
     * at the first match, so if the rule list repeats a name, the last entry wins. An unknown
     * field key or attribute name returns an empty string. Callers compare the result with equals
     * and length directly.
     */
    public final String getFieldAttribute(String field, String attribute) {
        String title = "";
        try {
            if (fieldList != null && fieldList.size() > 0) {
                for (int a = 0; a < fieldList.size(); a++) {
                    if (((DmrFieldRule) fieldList.get(a)).getLabel().equals(field)) {
                        if (attribute.equals("title")) {
                            title = ((DmrFieldRule) fieldList.get(a)).getCode();
                        } else if (attribute.equals("type")) {
                            title = ((DmrFieldRule) fieldList.get(a)).getDetail();
                        } else if (attribute.equals("defaultvalue")) {
                            title = ((DmrFieldRule) fieldList.get(a)).getHint();
                        } else if (attribute.equals("parametername")) {
                            title = ((DmrFieldRule) fieldList.get(a)).getFormat();
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return title;
    }
}
