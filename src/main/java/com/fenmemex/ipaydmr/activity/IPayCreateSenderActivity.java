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
import com.google.gson.Gson;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterAadhaarManager;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterDetailsRequest;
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

public class IPayCreateSenderActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String logTag = IPayCreateSenderActivity.class.getSimpleName();

    public EditText usernameInput, field1Input, field2Input, field3Input, field4Input, field5Input, field6Input, field7Input, field8Input, field9Input, field10Input, field11Input, field12Input, field13Input, field14Input, field15Input, otpInput;
    public TextView usernameError, errorText1, errorText2, errorText3, errorText4, errorText5, errorText6, errorText7, errorText8, errorText9, errorText10, errorText11, errorText12, errorText13, errorText14, errorText15, otpError;
    public LinearLayout otpLayout;
    public AppSession appSession;
    public Context context;
    public PopupDialog progressDialog;
    public ResponseListener resultListener;
    public List<DmrFieldRule> fieldList;
    public String promptPrefix = "Please enter the ";
    public String titleKey = "title", defaultValueKey = "defaultvalue", typeKey = "type", parameterNameKey = "parametername";
    public String field1Key = "field1", field2Key = "field2", field3Key = "field3", field4Key = "field4", field5Key = "field5", field6Key = "field6", field7Key = "field7", field8Key = "field8", field9Key = "field9", field10Key = "field10", field11Key = "field11", field12Key = "field12", field13Key = "field13", field14Key = "field14", field15Key = "field15";
    public String maleGender = "MALE";

    public LocationSettingsRequest mLocationSettingsRequest;
    public SettingsClient mSettingsClient;
    public LocationUpdatesService locationService = null;
    public boolean isBound = false;

    private void initViews() {

        try {
            setContentView(R.layout.activity_ipay_remitter);

            new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

            context = IPayCreateSenderActivity.this;
            resultListener = this;
            appSession = new AppSession(getApplicationContext());
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.add_remitter));
            toolbar.setNavigationIcon(R.drawable.ic_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            loadFieldList();

            usernameInput = findViewById(R.id.input_username);
            usernameInput.setText(appSession.getRemitterMobile());
            usernameError = findViewById(R.id.errorinputUserName);

            field1Input = findViewById(R.id.input_field1);
            errorText1 = findViewById(R.id.errorinputfield1);
            if (hasField(field1Key)) {
                findViewById(R.id.field1).setVisibility(View.VISIBLE);
                field1Input.setHint(getFieldProperty(field1Key, titleKey));

                if (!getFieldProperty(field1Key, defaultValueKey).isEmpty() && !getFieldProperty(field1Key, defaultValueKey).equals("null"))
                    field1Input.setText(getFieldProperty(field1Key, defaultValueKey));
                if (getFieldProperty(field1Key, typeKey).equals("text")) {
                    field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field1Key, typeKey).equals("numeric")) {
                    field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field1).setVisibility(View.GONE);
            }

            field2Input = findViewById(R.id.input_field2);
            errorText2 = findViewById(R.id.errorinputfield2);
            if (hasField(field2Key)) {
                findViewById(R.id.field2).setVisibility(View.VISIBLE);
                field2Input.setHint(getFieldProperty(field2Key, titleKey));
                if (getFieldProperty(field2Key, defaultValueKey).length()>0 && !getFieldProperty(field2Key, defaultValueKey).equals("null"))
                    field2Input.setText(getFieldProperty(field2Key, defaultValueKey));
                if (getFieldProperty(field2Key, typeKey).equals("text")) {
                    field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field2Key, typeKey).equals("numeric")) {
                    field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field2).setVisibility(View.GONE);
            }

            field3Input = findViewById(R.id.input_field3);
            errorText3 = findViewById(R.id.errorinputfield3);
            if (hasField(field3Key)) {
                findViewById(R.id.field3).setVisibility(View.VISIBLE);
                field3Input.setHint(getFieldProperty(field3Key, titleKey));
                if (getFieldProperty(field3Key, defaultValueKey).length()>0 && !getFieldProperty(field3Key, defaultValueKey).equals("null"))
                    field3Input.setText(getFieldProperty(field3Key, defaultValueKey));
                if (getFieldProperty(field3Key, typeKey).equals("text")) {
                    field3Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field3Key, typeKey).equals("numeric")) {
                    field3Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field3).setVisibility(View.GONE);
            }

            field4Input = findViewById(R.id.input_field4);
            errorText4 = findViewById(R.id.errorinputfield4);
            if (hasField(field4Key)) {
                findViewById(R.id.field4).setVisibility(View.VISIBLE);
                field4Input.setHint(getFieldProperty(field4Key, titleKey));
                if (getFieldProperty(field4Key, defaultValueKey).length()>0 && !getFieldProperty(field4Key, defaultValueKey).equals("null"))
                    field4Input.setText(getFieldProperty(field4Key, defaultValueKey));
                if (getFieldProperty(field4Key, typeKey).equals("text")) {
                    field4Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field4Key, typeKey).equals("numeric")) {
                    field4Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field4).setVisibility(View.GONE);
            }

            field5Input = findViewById(R.id.input_field5);
            errorText5 = findViewById(R.id.errorinputfield5);
            if (hasField(field5Key)) {
                findViewById(R.id.field5).setVisibility(View.VISIBLE);
                field5Input.setHint(getFieldProperty(field5Key, titleKey));
                if (getFieldProperty(field5Key, defaultValueKey).length()>0 && !getFieldProperty(field5Key, defaultValueKey).equals("null"))
                    field5Input.setText(getFieldProperty(field5Key, defaultValueKey));
                if (getFieldProperty(field5Key, typeKey).equals("text")) {
                    field5Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field5Key, typeKey).equals("numeric")) {
                    field5Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field5).setVisibility(View.GONE);
            }

            field6Input = findViewById(R.id.input_field6);
            errorText6 = findViewById(R.id.errorinputfield6);
            if (hasField(field6Key)) {
                findViewById(R.id.field6).setVisibility(View.VISIBLE);
                field6Input.setHint(getFieldProperty(field6Key, titleKey));
                if (getFieldProperty(field6Key, defaultValueKey).length()>0 && !getFieldProperty(field6Key, defaultValueKey).equals("null"))
                    field6Input.setText(getFieldProperty(field6Key, defaultValueKey));
                if (getFieldProperty(field6Key, typeKey).equals("text")) {
                    field6Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field6Key, typeKey).equals("numeric")) {
                    field6Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field6).setVisibility(View.GONE);
            }

            field7Input = findViewById(R.id.input_field7);
            errorText7 = findViewById(R.id.errorinputfield7);
            if (hasField(field7Key)) {
                findViewById(R.id.field7).setVisibility(View.VISIBLE);
                field7Input.setHint(getFieldProperty(field7Key, titleKey));
                if (getFieldProperty(field7Key, defaultValueKey).length()>0&& !getFieldProperty(field7Key, defaultValueKey).equals("null"))
                    field7Input.setText(getFieldProperty(field7Key, defaultValueKey));
                if (getFieldProperty(field7Key, typeKey).equals("text")) {
                    field7Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field7Key, typeKey).equals("numeric")) {
                    field7Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field7).setVisibility(View.GONE);
            }

            field8Input = findViewById(R.id.input_field8);
            errorText8 = findViewById(R.id.errorinputfield8);
            if (hasField(field8Key)) {
                findViewById(R.id.field8).setVisibility(View.VISIBLE);
                field8Input.setHint(getFieldProperty(field8Key, titleKey));
                if (getFieldProperty(field8Key, defaultValueKey).length()>0 && !getFieldProperty(field8Key, defaultValueKey).equals("null"))
                    field8Input.setText(getFieldProperty(field8Key, defaultValueKey));
                if (getFieldProperty(field8Key, typeKey).equals("text")) {
                    field8Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field8Key, typeKey).equals("numeric")) {
                    field8Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field8).setVisibility(View.GONE);
            }

            field9Input = findViewById(R.id.input_field9);
            errorText9 = findViewById(R.id.errorinputfield9);
            if (hasField(field9Key)) {
                findViewById(R.id.field9).setVisibility(View.VISIBLE);
                field9Input.setHint(getFieldProperty(field9Key, titleKey));
                if (getFieldProperty(field9Key, defaultValueKey).length()>0 && !getFieldProperty(field9Key, defaultValueKey).equals("null"))
                    field9Input.setText(getFieldProperty(field9Key, defaultValueKey));
                if (getFieldProperty(field9Key, typeKey).equals("text")) {
                    field9Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field9Key, typeKey).equals("numeric")) {
                    field9Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field9).setVisibility(View.GONE);
            }

            field10Input = findViewById(R.id.input_field10);
            errorText10 = findViewById(R.id.errorinputfield10);
            if (hasField(field10Key)) {
                findViewById(R.id.field10).setVisibility(View.VISIBLE);
                field10Input.setHint(getFieldProperty(field10Key, titleKey));
                if (getFieldProperty(field10Key, defaultValueKey).length()>0 && !getFieldProperty(field10Key, defaultValueKey).equals("null"))
                    field10Input.setText(getFieldProperty(field10Key, defaultValueKey));
                if (getFieldProperty(field10Key, typeKey).equals("text")) {
                    field10Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field10Key, typeKey).equals("numeric")) {
                    field10Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field10).setVisibility(View.GONE);
            }

            field11Input = findViewById(R.id.input_field11);
            errorText11 = findViewById(R.id.errorinputfield11);
            if (hasField(field11Key)) {
                findViewById(R.id.field11).setVisibility(View.VISIBLE);
                field11Input.setHint(getFieldProperty(field11Key, titleKey));
                if (getFieldProperty(field11Key, defaultValueKey).length()>0 && !getFieldProperty(field11Key, defaultValueKey).equals("null"))
                    field11Input.setText(getFieldProperty(field11Key, defaultValueKey));
                if (getFieldProperty(field11Key, typeKey).equals("text")) {
                    field11Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field11Key, typeKey).equals("numeric")) {
                    field11Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field11).setVisibility(View.GONE);
            }

            field12Input = findViewById(R.id.input_field12);
            errorText12 = findViewById(R.id.errorinputfield12);
            if (hasField(field12Key)) {
                findViewById(R.id.field12).setVisibility(View.VISIBLE);
                field12Input.setHint(getFieldProperty(field12Key, titleKey));
                if (getFieldProperty(field12Key, defaultValueKey).length()>0 && !getFieldProperty(field12Key, defaultValueKey).equals("null"))
                    field12Input.setText(getFieldProperty(field12Key, defaultValueKey));
                if (getFieldProperty(field12Key, typeKey).equals("text")) {
                    field12Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field12Key, typeKey).equals("numeric")) {
                    field12Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field12).setVisibility(View.GONE);
            }

            field13Input = findViewById(R.id.input_field13);
            errorText13 = findViewById(R.id.errorinputfield13);
            if (hasField(field13Key)) {
                findViewById(R.id.field13).setVisibility(View.VISIBLE);
                field13Input.setHint(getFieldProperty(field13Key, titleKey));
                if (getFieldProperty(field13Key, defaultValueKey).length()>0 && !getFieldProperty(field13Key, defaultValueKey).equals("null"))
                    field13Input.setText(getFieldProperty(field13Key, defaultValueKey));
                if (getFieldProperty(field13Key, typeKey).equals("text")) {
                    field13Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field13Key, typeKey).equals("numeric")) {
                    field13Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field13).setVisibility(View.GONE);
            }

            field14Input = findViewById(R.id.input_field14);
            errorText14 = findViewById(R.id.errorinputfield14);
            if (hasField(field14Key)) {
                findViewById(R.id.field14).setVisibility(View.VISIBLE);
                field14Input.setHint(getFieldProperty(field14Key, titleKey));
                if (getFieldProperty(field14Key, defaultValueKey).length()>0 && !getFieldProperty(field14Key, defaultValueKey).equals("null"))
                    field14Input.setText(getFieldProperty(field14Key, defaultValueKey));
                if (getFieldProperty(field14Key, typeKey).equals("text")) {
                    field14Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field14Key, typeKey).equals("numeric")) {
                    field14Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field14).setVisibility(View.GONE);
            }

            field15Input = findViewById(R.id.input_field15);
            errorText15 = findViewById(R.id.errorinputfield15);
            if (hasField(field15Key)) {
                findViewById(R.id.field15).setVisibility(View.VISIBLE);
                field15Input.setHint(getFieldProperty(field15Key, titleKey));
                if (getFieldProperty(field15Key, defaultValueKey).length()>0 && !getFieldProperty(field15Key, defaultValueKey).equals("null"))
                    field15Input.setText(getFieldProperty(field15Key, defaultValueKey));
                if (getFieldProperty(field15Key, typeKey).equals("text")) {
                    field15Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldProperty(field15Key, typeKey).equals("numeric")) {
                    field15Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(R.id.field15).setVisibility(View.GONE);
            }

            otpLayout = findViewById(R.id.otp);
            otpLayout.setVisibility(View.GONE);
            otpInput = findViewById(R.id.input_otp);
            otpError = findViewById(R.id.errorinputotp);

            findViewById(R.id.btn_sendotp).setOnClickListener(this);
            findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);

            findViewById(R.id.btn_add).setOnClickListener(this);
            findViewById(R.id.btn_add).setVisibility(View.GONE);

            findViewById(R.id.btn_biometric).setOnClickListener(this);
            findViewById(R.id.btn_biometric).setVisibility(View.GONE);

            usernameInput.addTextChangedListener(new FieldTextWatcher(usernameInput));
            field1Input.addTextChangedListener(new FieldTextWatcher(field1Input));
            field2Input.addTextChangedListener(new FieldTextWatcher(field2Input));
            field3Input.addTextChangedListener(new FieldTextWatcher(field3Input));
            field4Input.addTextChangedListener(new FieldTextWatcher(field4Input));
            field5Input.addTextChangedListener(new FieldTextWatcher(field5Input));
            field6Input.addTextChangedListener(new FieldTextWatcher(field6Input));
            field7Input.addTextChangedListener(new FieldTextWatcher(field7Input));
            field8Input.addTextChangedListener(new FieldTextWatcher(field8Input));
            field9Input.addTextChangedListener(new FieldTextWatcher(field9Input));
            field10Input.addTextChangedListener(new FieldTextWatcher(field10Input));
            field11Input.addTextChangedListener(new FieldTextWatcher(field11Input));
            field12Input.addTextChangedListener(new FieldTextWatcher(field12Input));
            field13Input.addTextChangedListener(new FieldTextWatcher(field13Input));
            field14Input.addTextChangedListener(new FieldTextWatcher(field14Input));
            field15Input.addTextChangedListener(new FieldTextWatcher(field15Input));

            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection,
                    BIND_AUTO_CREATE);

            if (!hasLocationPermission()) {
                PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(R.string.location_permission)).setMessage(getString(R.string.location_des)).setIcon(R.drawable.per_location).setPositiveText(getResources().getString(R.string.positive)).setNegativeText(getResources().getString(R.string.negative)).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onNegativeClicked(Dialog dialog) {
                        super.onNegativeClicked(dialog);

                    }

                    @Override
                    public void onPositiveClicked(Dialog dialog) {
                        super.onPositiveClicked(dialog);
                        if (!hasLocationPermission()) {

                            requestLocationPermission();

                            return;
                        }
                        if (!AppSession.isLocationEnabled(context)) {
                            requestLocationUpdates();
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

    // Monitors the state of the connection to the service.
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            isBound = false;
        }
    };

    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //Validation

    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_msg_vnumber));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else
                usernameError.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    private boolean validateField1() {
        try {
            if (isFieldEnabled(field1Key)) {
                if ((getFieldLimit(field1Key, "min") != 0) || (getFieldLimit(field1Key, "max") != 0)) {
                    if (field1Input.getText().toString().trim().length() < getFieldLimit(field1Key, "min")) {
                        errorText1.setText(promptPrefix + getFieldProperty(field1Key, titleKey));
                        errorText1.setVisibility(View.VISIBLE);
                        focusView(field1Input);
                        return false;
                    } else if (getFieldLimit(field1Key, "max") > 0 && field1Input.getText().toString().trim().length() > getFieldLimit(field1Key, "max")) {
                        errorText1.setText(promptPrefix + getFieldProperty(field1Key, titleKey));
                        errorText1.setVisibility(View.VISIBLE);
                        focusView(field1Input);
                        return false;
                    } else
                        errorText1.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    private boolean validateField2() {
        try {
            if (isFieldEnabled(field2Key)) {
                if ((getFieldLimit(field2Key, "min") != 0) || (getFieldLimit(field2Key, "max") != 0)) {
                    if (field2Input.getText().toString().trim().length() < getFieldLimit(field2Key, "min")) {
                        errorText2.setText(promptPrefix + getFieldProperty(field2Key, titleKey));
                        errorText2.setVisibility(View.VISIBLE);
                        focusView(field2Input);
                        return false;
                    } else if (getFieldLimit(field2Key, "max") > 0 && field2Input.getText().toString().trim().length() > getFieldLimit(field2Key, "max")) {
                        errorText2.setText(promptPrefix + getFieldProperty(field2Key, titleKey));
                        errorText2.setVisibility(View.VISIBLE);
                        focusView(field2Input);
                        return false;
                    } else
                        errorText2.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    private boolean validateField3() {
        try {
            if (isFieldEnabled(field3Key)) {
                if ((getFieldLimit(field3Key, "min") != 0) || (getFieldLimit(field3Key, "max") != 0)) {
                    if (field3Input.getText().toString().trim().length() < getFieldLimit(field3Key, "min")) {
                        errorText3.setText(promptPrefix + getFieldProperty(field3Key, titleKey));
                        errorText3.setVisibility(View.VISIBLE);
                        focusView(field3Input);
                        return false;
                    } else if (getFieldLimit(field3Key, "max") > 0 && field3Input.getText().toString().trim().length() > getFieldLimit(field3Key, "max")) {
                        errorText3.setText(promptPrefix + getFieldProperty(field3Key, titleKey));
                        errorText3.setVisibility(View.VISIBLE);
                        focusView(field3Input);
                        return false;
                    } else
                        errorText3.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField4() {
        try {
            if (isFieldEnabled(field4Key)) {
                if ((getFieldLimit(field4Key, "min") != 0) || (getFieldLimit(field4Key, "max") != 0)) {
                    if (field4Input.getText().toString().trim().length() < getFieldLimit(field4Key, "min")) {
                        errorText4.setText(promptPrefix + getFieldProperty(field4Key, titleKey));
                        errorText4.setVisibility(View.VISIBLE);
                        focusView(field4Input);
                        return false;
                    } else if (getFieldLimit(field4Key, "max") > 0 && field4Input.getText().toString().trim().length() > getFieldLimit(field4Key, "max")) {
                        errorText4.setText(promptPrefix + getFieldProperty(field4Key, titleKey));
                        errorText4.setVisibility(View.VISIBLE);
                        focusView(field4Input);
                        return false;
                    } else
                        errorText4.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField5() {
        try {
            if (isFieldEnabled(field5Key)) {
                if ((getFieldLimit(field5Key, "min") != 0) || (getFieldLimit(field5Key, "max") != 0)) {
                    if (field5Input.getText().toString().trim().length() < getFieldLimit(field5Key, "min")) {
                        errorText5.setText(promptPrefix + getFieldProperty(field5Key, titleKey));
                        errorText5.setVisibility(View.VISIBLE);
                        focusView(field5Input);
                        return false;
                    } else if (getFieldLimit(field5Key, "max") > 0 && field5Input.getText().toString().trim().length() > getFieldLimit(field5Key, "max")) {
                        errorText5.setText(promptPrefix + getFieldProperty(field5Key, titleKey));
                        errorText5.setVisibility(View.VISIBLE);
                        focusView(field5Input);
                        return false;
                    } else
                        errorText5.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField6() {
        try {
            if (isFieldEnabled(field6Key)) {
                if ((getFieldLimit(field6Key, "min") != 0) || (getFieldLimit(field6Key, "max") != 0)) {
                    if (field6Input.getText().toString().trim().length() < getFieldLimit(field6Key, "min")) {
                        errorText6.setText(promptPrefix + getFieldProperty(field6Key, titleKey));
                        errorText6.setVisibility(View.VISIBLE);
                        focusView(field6Input);
                        return false;
                    } else if (getFieldLimit(field6Key, "max") > 0 && field6Input.getText().toString().trim().length() > getFieldLimit(field6Key, "max")) {
                        errorText6.setText(promptPrefix + getFieldProperty(field6Key, titleKey));
                        errorText6.setVisibility(View.VISIBLE);
                        focusView(field6Input);
                        return false;
                    } else
                        errorText6.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField7() {
        try {
            if (isFieldEnabled(field7Key)) {
                if ((getFieldLimit(field7Key, "min") != 0) || (getFieldLimit(field7Key, "max") != 0)) {
                    if (field7Input.getText().toString().trim().length() < getFieldLimit(field7Key, "min")) {
                        errorText7.setText(promptPrefix + getFieldProperty(field7Key, titleKey));
                        errorText7.setVisibility(View.VISIBLE);
                        focusView(field7Input);
                        return false;
                    } else if (getFieldLimit(field7Key, "max") > 0 && field7Input.getText().toString().trim().length() > getFieldLimit(field7Key, "max")) {
                        errorText7.setText(promptPrefix + getFieldProperty(field7Key, titleKey));
                        errorText7.setVisibility(View.VISIBLE);
                        focusView(field7Input);
                        return false;
                    } else
                        errorText7.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    private boolean validateField8() {
        try {
            if (isFieldEnabled(field8Key)) {
                if ((getFieldLimit(field8Key, "min") != 0) || (getFieldLimit(field8Key, "max") != 0)) {
                    if (field8Input.getText().toString().trim().length() < getFieldLimit(field8Key, "min")) {
                        errorText8.setText(promptPrefix + getFieldProperty(field8Key, titleKey));
                        errorText8.setVisibility(View.VISIBLE);
                        focusView(field8Input);
                        return false;
                    } else if (getFieldLimit(field8Key, "max") > 0 && field8Input.getText().toString().trim().length() > getFieldLimit(field8Key, "max")) {
                        errorText8.setText(promptPrefix + getFieldProperty(field8Key, titleKey));
                        errorText8.setVisibility(View.VISIBLE);
                        focusView(field8Input);
                        return false;
                    } else
                        errorText8.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField9() {
        try {
            if (isFieldEnabled(field9Key)) {
                if ((getFieldLimit(field9Key, "min") != 0) || (getFieldLimit(field9Key, "max") != 0)) {
                    if (field9Input.getText().toString().trim().length() < getFieldLimit(field9Key, "min")) {
                        errorText9.setText(promptPrefix + getFieldProperty(field9Key, titleKey));
                        errorText9.setVisibility(View.VISIBLE);
                        focusView(field9Input);
                        return false;
                    } else if (getFieldLimit(field9Key, "max") > 0 && field9Input.getText().toString().trim().length() > getFieldLimit(field9Key, "max")) {
                        errorText9.setText(promptPrefix + getFieldProperty(field9Key, titleKey));
                        errorText9.setVisibility(View.VISIBLE);
                        focusView(field9Input);
                        return false;
                    } else
                        errorText9.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField10() {
        try {
            if (isFieldEnabled(field10Key)) {
                if ((getFieldLimit(field10Key, "min") != 0) || (getFieldLimit(field10Key, "max") != 0)) {
                    if (field10Input.getText().toString().trim().length() < getFieldLimit(field10Key, "min")) {
                        errorText10.setText(promptPrefix + getFieldProperty(field10Key, titleKey));
                        errorText10.setVisibility(View.VISIBLE);
                        focusView(field10Input);
                        return false;
                    } else if (getFieldLimit(field10Key, "max") > 0 && field10Input.getText().toString().trim().length() > getFieldLimit(field10Key, "max")) {
                        errorText10.setText(promptPrefix + getFieldProperty(field10Key, titleKey));
                        errorText10.setVisibility(View.VISIBLE);
                        focusView(field10Input);
                        return false;
                    } else
                        errorText10.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField11() {
        try {
            if (isFieldEnabled(field11Key)) {
                if ((getFieldLimit(field11Key, "min") != 0) || (getFieldLimit(field11Key, "max") != 0)) {
                    if (field11Input.getText().toString().trim().length() < getFieldLimit(field11Key, "min")) {
                        errorText11.setText(promptPrefix + getFieldProperty(field11Key, titleKey));
                        errorText11.setVisibility(View.VISIBLE);
                        focusView(field11Input);
                        return false;
                    } else if (getFieldLimit(field11Key, "max") > 0 && field11Input.getText().toString().trim().length() > getFieldLimit(field11Key, "max")) {
                        errorText11.setText(promptPrefix + getFieldProperty(field11Key, titleKey));
                        errorText11.setVisibility(View.VISIBLE);
                        focusView(field11Input);
                        return false;
                    } else
                        errorText11.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField12() {
        try {
            if (isFieldEnabled(field12Key)) {
                if ((getFieldLimit(field12Key, "min") != 0) || (getFieldLimit(field12Key, "max") != 0)) {
                    if (field12Input.getText().toString().trim().length() < getFieldLimit(field12Key, "min")) {
                        errorText12.setText(promptPrefix + getFieldProperty(field12Key, titleKey));
                        errorText12.setVisibility(View.VISIBLE);
                        focusView(field12Input);
                        return false;
                    } else if (getFieldLimit(field12Key, "max") > 0 && field12Input.getText().toString().trim().length() > getFieldLimit(field12Key, "max")) {
                        errorText12.setText(promptPrefix + getFieldProperty(field12Key, titleKey));
                        errorText12.setVisibility(View.VISIBLE);
                        focusView(field12Input);
                        return false;
                    } else
                        errorText12.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField13() {
        try {
            if (isFieldEnabled(field13Key)) {
                if ((getFieldLimit(field13Key, "min") != 0) || (getFieldLimit(field13Key, "max") != 0)) {
                    if (field13Input.getText().toString().trim().length() < getFieldLimit(field13Key, "min")) {
                        errorText13.setText(promptPrefix + getFieldProperty(field13Key, titleKey));
                        errorText13.setVisibility(View.VISIBLE);
                        focusView(field13Input);
                        return false;
                    } else if (getFieldLimit(field13Key, "max") > 0 && field13Input.getText().toString().trim().length() > getFieldLimit(field13Key, "max")) {
                        errorText13.setText(promptPrefix + getFieldProperty(field13Key, titleKey));
                        errorText13.setVisibility(View.VISIBLE);
                        focusView(field13Input);
                        return false;
                    } else
                        errorText13.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField14() {
        try {
            if (isFieldEnabled(field14Key)) {
                if ((getFieldLimit(field14Key, "min") != 0) || (getFieldLimit(field14Key, "max") != 0)) {
                    if (field14Input.getText().toString().trim().length() < getFieldLimit(field14Key, "min")) {
                        errorText14.setText(promptPrefix + getFieldProperty(field14Key, titleKey));
                        errorText14.setVisibility(View.VISIBLE);
                        focusView(field14Input);
                        return false;
                    } else if (getFieldLimit(field14Key, "max") > 0 && field14Input.getText().toString().trim().length() > getFieldLimit(field14Key, "max")) {
                        errorText14.setText(promptPrefix + getFieldProperty(field14Key, titleKey));
                        errorText14.setVisibility(View.VISIBLE);
                        focusView(field14Input);
                        return false;
                    } else
                        errorText14.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateField15() {
        try {
            if (isFieldEnabled(field15Key)) {
                if ((getFieldLimit(field15Key, "min") != 0) || (getFieldLimit(field15Key, "max") != 0)) {
                    if (field15Input.getText().toString().trim().length() < getFieldLimit(field15Key, "min")) {
                        errorText15.setText(promptPrefix + getFieldProperty(field15Key, titleKey));
                        errorText15.setVisibility(View.VISIBLE);
                        focusView(field15Input);
                        return false;
                    } else if (getFieldLimit(field15Key, "max") > 0 && field15Input.getText().toString().trim().length() > getFieldLimit(field15Key, "max")) {
                        errorText15.setText(promptPrefix + getFieldProperty(field15Key, titleKey));
                        errorText15.setVisibility(View.VISIBLE);
                        focusView(field15Input);
                        return false;
                    } else
                        errorText15.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpError.setText(getString(R.string.err_msg_otp));
                otpError.setVisibility(View.VISIBLE);
                focusView(otpInput);
                return false;
            } else
                otpError.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    public class FieldTextWatcher implements TextWatcher {

        public View view;

        public FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if (view.getId() == R.id.input_username) {
                    if (usernameInput.getText().toString().trim().isEmpty())
                        usernameError.setVisibility(View.GONE);
                    else
                        validateUsername();
                } else if (view.getId() == R.id.input_field1) {
                    if (field1Input.getText().toString().trim().isEmpty())
                        errorText1.setVisibility(View.GONE);
                    else
                        validateField1();
                } else if (view.getId() == R.id.input_field2) {
                    if (field2Input.getText().toString().trim().isEmpty())
                        errorText2.setVisibility(View.GONE);
                    else
                        validateField2();
                } else if (view.getId() == R.id.input_field3) {
                    if (field3Input.getText().toString().trim().isEmpty())
                        errorText3.setVisibility(View.GONE);
                    else
                        validateField3();
                } else if (view.getId() == R.id.input_field4) {
                    if (field4Input.getText().toString().trim().isEmpty())
                        errorText4.setVisibility(View.GONE);
                    else
                        validateField4();
                } else if (view.getId() == R.id.input_field5) {
                    if (field5Input.getText().toString().trim().isEmpty())
                        errorText5.setVisibility(View.GONE);
                    else
                        validateField5();
                } else if (view.getId() == R.id.input_field6) {
                    if (field6Input.getText().toString().trim().isEmpty())
                        errorText6.setVisibility(View.GONE);
                    else
                        validateField6();
                } else if (view.getId() == R.id.input_field7) {
                    if (field7Input.getText().toString().trim().isEmpty())
                        errorText7.setVisibility(View.GONE);
                    else
                        validateField7();
                } else if (view.getId() == R.id.input_field8) {
                    if (field8Input.getText().toString().trim().isEmpty())
                        errorText8.setVisibility(View.GONE);
                    else
                        validateField8();
                } else if (view.getId() == R.id.input_field9) {
                    if (field9Input.getText().toString().trim().isEmpty())
                        errorText9.setVisibility(View.GONE);
                    else
                        validateField9();
                } else if (view.getId() == R.id.input_field10) {
                    if (field10Input.getText().toString().trim().isEmpty())
                        errorText10.setVisibility(View.GONE);
                    else
                        validateField10();
                } else if (view.getId() == R.id.input_field11) {
                    if (field11Input.getText().toString().trim().isEmpty())
                        errorText11.setVisibility(View.GONE);
                    else
                        validateField11();
                } else if (view.getId() == R.id.input_field12) {
                    if (field12Input.getText().toString().trim().isEmpty())
                        errorText12.setVisibility(View.GONE);
                    else
                        validateField12();
                } else if (view.getId() == R.id.input_field13) {
                    if (field13Input.getText().toString().trim().isEmpty())
                        errorText13.setVisibility(View.GONE);
                    else
                        validateField13();
                } else if (view.getId() == R.id.input_field14) {
                    if (field14Input.getText().toString().trim().isEmpty())
                        errorText14.setVisibility(View.GONE);
                    else
                        validateField14();
                } else if (view.getId() == R.id.input_field15) {
                    if (field15Input.getText().toString().trim().isEmpty())
                        errorText15.setVisibility(View.GONE);
                    else
                        validateField15();
                }

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_sendotp) {
                try {
                    if (validateUsername() && validateField1() && validateField2() && validateField3() && validateField4() && validateField5() && validateField6() && validateField7() && validateField8() && validateField9() && validateField10() && validateField11() && validateField12() && validateField13() && validateField14() && validateField15()) {
                        sendOtp();
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == R.id.btn_add) {
                try {
                    if (validateUsername() && validateField1() && validateField2() && validateField3() && validateField4() && validateField5() && validateField6() && validateField7() && validateField8() && validateField9() && validateField10() && validateField11() && validateField12() && validateField13() && validateField14() && validateField15() && validateOtp()) {
                        addRemitter(otpInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == R.id.btn_biometric) {
                try {
                    if (!AppSession.isLocationEnabled(context)) {
                        requestLocationUpdates();
                    } else {
                        startKycFlow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void sendOtp() {
        try {
            if (!AppSession.Companion.isNetworkAvailable(context)) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            } else {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put("mobile", appSession.getRemitterMobile());
                params.put(ApiConfig.referenceKeyParam, appSession.getReferenceKey());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (hasField(field1Key))
                    params.put(getFieldProperty(field1Key, parameterNameKey), field1Input.getText().toString().trim());
                if (hasField(field2Key))
                    params.put(getFieldProperty(field2Key, parameterNameKey), field2Input.getText().toString().trim());
                if (hasField(field3Key))
                    params.put(getFieldProperty(field3Key, parameterNameKey), field3Input.getText().toString().trim());
                if (hasField(field4Key))
                    params.put(getFieldProperty(field4Key, parameterNameKey), field4Input.getText().toString().trim());
                if (hasField(field5Key))
                    params.put(getFieldProperty(field5Key, parameterNameKey), field5Input.getText().toString().trim());
                if (hasField(field6Key))
                    params.put(getFieldProperty(field6Key, parameterNameKey), field6Input.getText().toString().trim());
                if (hasField(field7Key))
                    params.put(getFieldProperty(field7Key, parameterNameKey), field7Input.getText().toString().trim());
                if (hasField(field8Key))
                    params.put(getFieldProperty(field8Key, parameterNameKey), field8Input.getText().toString().trim());
                if (hasField(field9Key))
                    params.put(getFieldProperty(field9Key, parameterNameKey), field9Input.getText().toString().trim());
                if (hasField(field10Key))
                    params.put(getFieldProperty(field10Key, parameterNameKey), field10Input.getText().toString().trim());
                if (hasField(field11Key))
                    params.put(getFieldProperty(field11Key, parameterNameKey), field11Input.getText().toString().trim());
                if (hasField(field12Key))
                    params.put(getFieldProperty(field12Key, parameterNameKey), field12Input.getText().toString().trim());
                if (hasField(field13Key))
                    params.put(getFieldProperty(field13Key, parameterNameKey), field13Input.getText().toString().trim());
                if (hasField(field14Key))
                    params.put(getFieldProperty(field14Key, parameterNameKey), field14Input.getText().toString().trim());
                if (hasField(field15Key))
                    params.put(getFieldProperty(field15Key, parameterNameKey), field15Input.getText().toString().trim());
                if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterAadhaarManager.getInstance(context).sendRequest(resultListener, ApiConfig.ipayRemitterUrl, params);
                } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterAadhaarManager.getInstance(context).sendRequest(resultListener, ApiConfig.dmr6RemitterUrl, params);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public final void addRemitter(String otp) {
        try {
            if (!AppSession.Companion.isNetworkAvailable(context)) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            } else {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put("mobile", appSession.getRemitterMobile());
                params.put("remitter_id", appSession.getRemitterId());
                params.put("otp", otp);
                params.put(ApiConfig.outletIdKey, appSession.getOutletId());
                params.put(ApiConfig.referenceKeyParam, appSession.getReferenceKey());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterDetailsRequest.getInstance(context).sendRequest(resultListener, ApiConfig.ipayRemitterValidateUrl, params);
                } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterDetailsRequest.getInstance(context).sendRequest(resultListener, ApiConfig.dmr6RemitterValidateUrl, params);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("TXN11")) {
                otpLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(context.getResources().getString(R.string.success)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                    }
                });
            } else if (result.equals("TXN0") && appSession.getRemitterStatus().equals("0")) {
                otpLayout.setVisibility(View.GONE);
                findViewById(R.id.btn_sendotp).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                initViews();
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(context.getResources().getString(R.string.oops)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        ((Activity) context).finish();
                    }
                });
            } else if (result.equals("TXN0") && appSession.getRemitterStatus().equals("1")) {
                initViews();
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(context.getResources().getString(R.string.success)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        startActivity(new Intent(context, IPayTabsActivity.class));
                        ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        ((Activity) context).finish();
                    }
                });
            } else if (result.equals("KYC")) {
                findViewById(R.id.btn_sendotp).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.btn_biometric).setVisibility(View.VISIBLE);
                startKycFlow();
            } else {
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(context.getResources().getString(R.string.oops)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private List<DmrFieldRule> loadFieldList() {
        fieldList = new ArrayList<>();
        try {
            if (DmrSharedState.resultList != null && DmrSharedState.resultList.size() > 0) {
                for (int i = 0; i < DmrSharedState.resultList.size(); i++) {
                    if (DmrSharedState.resultList.get(i).isRequired()) {
                        DmrFieldRule dmrFieldRule = new DmrFieldRule();
                        dmrFieldRule.setLabel(DmrSharedState.resultList.get(i).getLabel());
                        dmrFieldRule.setCode(DmrSharedState.resultList.get(i).getCode());
                        dmrFieldRule.setDetail(DmrSharedState.resultList.get(i).getDetail());
                        dmrFieldRule.setActive(DmrSharedState.resultList.get(i).isActive());
                        dmrFieldRule.setMaxLength(DmrSharedState.resultList.get(i).getMaxLength());
                        dmrFieldRule.setMinLength(DmrSharedState.resultList.get(i).getMinLength());
                        dmrFieldRule.setPattern(DmrSharedState.resultList.get(i).getPattern());
                        dmrFieldRule.setHint(DmrSharedState.resultList.get(i).getHint());
                        dmrFieldRule.setRequired(DmrSharedState.resultList.get(i).isRequired());
                        dmrFieldRule.setFormat(DmrSharedState.resultList.get(i).getFormat());
                        dmrFieldRule.setRegex(DmrSharedState.resultList.get(i).getRegex());
                        fieldList.add(dmrFieldRule);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return fieldList;
    }

    private String getFieldProperty(String fieldName, String parameter) {
        String property = "";
        try {

            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getLabel().equals(fieldName)) {
                        if (parameter.equals(titleKey))
                            property = fieldList.get(i).getCode();
                        else if (parameter.equals(typeKey))
                            property = fieldList.get(i).getDetail();
                        else if (parameter.equals(defaultValueKey))
                            property = fieldList.get(i).getHint();
                        else if (parameter.equals(parameterNameKey))
                            property = fieldList.get(i).getFormat();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return property;
    }

    private boolean isFieldEnabled(String fieldName) {
        boolean isRequired = false;
        try {

            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getLabel().equals(fieldName)) {
                        isRequired = fieldList.get(i).isActive();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return isRequired;
    }

    private boolean hasField(String fieldName) {
        boolean isRequired = false;
        try {

            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getLabel().equals(fieldName)) {
                        isRequired = fieldList.get(i).isRequired();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return isRequired;
    }

    private int getFieldLimit(String fieldName, String parameter) {
        int property = 0;
        try {

            if (fieldList != null && fieldList.size() > 0) {
                for (int i = 0; i < fieldList.size(); i++) {
                    if (fieldList.get(i).getLabel().equals(fieldName)) {
                        if (parameter.equals("min"))
                            property = fieldList.get(i).getMinLength();
                        else if (parameter.equals("max"))
                            property = fieldList.get(i).getMaxLength();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return property;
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
        if (!isBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection,
                    BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
            locationService = null;
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == Constants.CAPTURE_DATA_REQUEST) {
                String captureStatus = "USER CANCELLED", captureData = "", captureType = "";
                if (data != null) {
                    captureStatus = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) != null ? data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) : "USER CANCELLED";
                    captureData = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) != null ? data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) : "";
                    captureType = data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) != null ? data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) : "";
                }
                if (captureStatus != null) {
                    if (captureStatus.equals("SUCCESS")) {
                        if (AppSession.Companion.isNetworkAvailable(context)) {
                            progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                            JSONObject params = new JSONObject();
                            try {
                                params.put("mobile", appSession.getRemitterMobile());
                                params.put(ApiConfig.outletIdKey, appSession.getOutletId());
                                params.put(ApiConfig.captureDataKey, captureData);
                                params.put(ApiConfig.aadhaarNumberLowerKey, appSession.getAadhaarNumber());
                                params.put(ApiConfig.referenceKeyParam, appSession.getReferenceKey());
                                params.put(ApiConfig.latLongKey, appSession.getLatLong());
                                params.put(ApiConfig.captureTypeKey, captureType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ApiConfig.debugMode) {
                                        Log.e("map : ", params.toString());
                                    }
                                    ApiClient.getInstance().post(ApiConfig.ipayRemitterKycUrl + "?" + ApiConfig.apiTokenKey + "=" + appSession.getApiToken() + "&" + ApiConfig.formatKey + "=" + ApiConfig.jsonKey, params.toString()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    dismissProgress();
                                                    Toast.makeText(IPayCreateSenderActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, final Response response) throws IOException {
                                            final String status_code, status;
                                            final String json = response.body() != null ? response.body().string() : "";
                                            if (ApiConfig.debugMode) {
                                                Log.e("success........", "success" + json);
                                            }
                                            if (json.equals("null") || json.isEmpty() || json.equals("[]")) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        dismissProgress();
                                                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), "No response from server.");
                                                    }
                                                });
                                            } else {
                                                try {
                                                    JSONObject result = new JSONObject(json);
                                                    status_code = result.has("statuscode") ? result.getString("statuscode") : "";
                                                    status = result.has("status") ? result.getString("status") : "";
                                                    if (status_code.equals("TXN")) {
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                dismissProgress();
                                                                Toast.makeText(context, "KYC_UPDATE = " + status, Toast.LENGTH_LONG).show();
                                                                if (ApiConfig.dmrListener != null) {
                                                                    ApiConfig.dmrListener.onOperatorSelected(appSession, null, "REMITTER_DETAILS", "", "");
                                                                    ((Activity) context).finish();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                dismissProgress();
                                                                appSession.showMessage(context, DialogType.ALERT, status_code, status);
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            dismissProgress();
                                                            appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), "Invalid response from server.");
                                                        }
                                                    });
                                                }
                                            }

                                        }
                                    });
                                }
                            }).start();

                        } else {
                            appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
                        }
                    } else {
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + captureStatus, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "USER CANCELLED", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 100) {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        if (locationService != null) {
                            locationService.requestLocationUpdates();
                        } else {
                            Toast.makeText(this, "Lost location permission. Could not request updates.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case Activity.RESULT_CANCELED:
                        if (!AppSession.isLocationEnabled(context)) {
                            requestLocationUpdates();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    //Location
    private void requestLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient = LocationServices.getSettingsClient(context);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
        try {
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    locationService.requestLocationUpdates();
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(IPayCreateSenderActivity.this, 100);
                            } catch (IntentSender.SendIntentException sie) {
                                // The resolution dialog could not be shown; nothing else to do.
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void startKycFlow() {
        try {

            if (Double.parseDouble("0.0") < Double.parseDouble(appSession.getKycCharge())) {
                PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(R.string.kyc_title)).setMessage("E-KYC Charge : ₹ " + appSession.getKycCharge()).setIcon(R.drawable.ic_fingerprint_black).setPositiveText(getResources().getString(R.string.positive)).setNegativeText(getResources().getString(R.string.negative)).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onNegativeClicked(Dialog dialog) {
                        super.onNegativeClicked(dialog);
                    }

                    @Override
                    public void onPositiveClicked(Dialog dialog) {
                        super.onPositiveClicked(dialog);
                        ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderActivity.this, new Gson().fromJson(appSession.getSettingsJson(), SettingResponse.class).getAepsdevicelist(), false, false, true, appSession.getScanOption(), appSession.getPidOptionWadh());
                    }
                });
            } else {
                ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderActivity.this, new Gson().fromJson(appSession.getSettingsJson(), SettingResponse.class).getAepsdevicelist(), false, false, true, appSession.getScanOption(), appSession.getPidOptionWadh());
            }
            if (locationService != null) {
                locationService.requestLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void requestLocationPermission() {
        // The result arrives in onRequestPermissionsResult with request code 34.
        ActivityCompat.requestPermissions(IPayCreateSenderActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);

    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean hasLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ApiConfig.debugMode) {
            Log.e(logTag, "onRequestPermissionResult");
        }
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(logTag, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (!AppSession.isLocationEnabled(context)) {
                    requestLocationUpdates();
                } else {
                    LocationUpdatesService service = this.locationService;
                    if (service != null) {
                        service.requestLocationUpdates();
                    } else {
                        Toast.makeText(this, "Could not updates location.", Toast.LENGTH_LONG).show();
                    }
                }


            } else {

                Snackbar.make(findViewById(R.id.coordinator2), R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.WHITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
}
