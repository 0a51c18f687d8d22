/*
 * Drives a screen that confirms a remitter with an OTP and, when the server asks for it, with a
 * fingerprint KYC scan. On create, initViews builds up to fifteen optional input rows from the
 * field rules shared in DmrSharedState, binds a location service, and asks for location permission
 * and settings. The add button runs every validator in order and then sends the OTP through
 * RemitterDetailsRequest. The reply comes back through onResult, and a KYC status there opens the
 * scan screen. onActivityResult posts the captured data to the KYC endpoint from a worker thread
 * and reports back on the UI thread. The rule list must be loaded before any row is set up,
 * because the lookup helpers read it.
 */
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

import androidx.annotation.NonNull;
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
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.model.DmrFieldRule;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterDetailsRequest;
import com.fenmemex.listener.ActionListener2;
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

/**
 * Acts as its own click handler for the add and biometric buttons. It is also the ResponseListener
 * that RemitterDetailsRequest calls back through onResult after the OTP is sent. The screen's
 * state lives in the fields below, and initViews reassigns most of them each time it runs.
 */
public class IPayCreateSenderIsVerifiedActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {


    /**
     * Set to this activity in initViews. Network callbacks and dialog listeners use it, and
     * several cast it back to Activity to call finish, so it must stay an Activity instance.
     */
    public Context activityContext;
    public AppSession session;
    /**
     * Holds this activity as a ResponseListener; submitRemitterOtp passes it to
     * RemitterDetailsRequest so that the OTP reply returns through onResult.
     */
    public ResponseListener listener;
    /**
     * Assigned from the toolbar id. initViews sets the title and back arrow through a local
     * variable found by the same id, so both names point at one view.
     */
    public Toolbar toolbar;
    /**
     * Most recent progress dialog from session.showProgressDialog. Each new request overwrites it,
     * and dismissProgress and onResult close it only when it is non-null.
     */
    public PopupDialog progressDialog;

    /**
     * usernameInput is prefilled with the session's remitter mobile and must hold at least ten
     * trimmed characters; otpInput is sent as the OTP once every validator passes.
     */
    public EditText usernameInput, otpInput;
    public TextView usernameError, otpError;

    /**
     * Container of the OTP row; initViews always makes it visible because this screen submits an
     * OTP from the start.
     */
    public LinearLayout otpLayout;

    /**
     * Inputs for the numbered rows. Each is looked up and given an InputWatcher even when its row
     * is hidden, so the hidden inputs still exist and their validators still run on submit.
     */
    public EditText field1Input, field2Input, field3Input, field4Input, field5Input, field6Input, field7Input;
    /**
     * errorFieldN shows the message for fieldNInput. A validator shows it on failure and hides it
     * on success, and the watcher hides it when the input is cleared.
     */
    public TextView errorField1, errorField2, errorField3, errorField4, errorField5, errorField6, errorField7, errorField8, errorField9, errorField10, errorField11, errorField12, errorField13, errorField14, errorField15;
    public EditText field8Input, field9Input, field10Input, field11Input, field12Input, field13Input, field14Input, field15Input;
    /**
     * Prefix of every row error message; a rule whose code is "PIN code" would produce "Please
     * enter the PIN code".
     */
    public String hintPrefix = "Please enter the ";
    /**
     * titleKey and the three selectors below are only compared inside getFieldAttribute. titleKey
     * picks the rule's code, which becomes the row's hint and the tail of its error text.
     */
    public String titleKey = "title";
    /**
     * Selects the rule's hint, which initViews writes into the input as starting text unless it is
     * empty or the literal text "null".
     */
    public String defaultValueKey = "defaultvalue";
    /**
     * Selects the rule's detail: "text" and "numeric" choose the keyboard class, and any other
     * value keeps the input type set by the layout.
     */
    public String typeKey = "type";
    /**
     * Selects the rule's format value in getFieldAttribute.
     */
    public String parameterNameKey = "parametername";
    /**
     * field1Key to field15Key are compared with equals against each rule's label, so a row appears
     * only when a rule carries exactly that label; a rule labelled "Field1" matches nothing.
     */
    public String field1Key = "field1";
    public String field2Key = "field2";
    public String field3Key = "field3";
    public String field4Key = "field4";
    public String field5Key = "field5";
    public String field6Key = "field6";
    public String field7Key = "field7";
    public String field8Key = "field8";
    public String field9Key = "field9";
    public String field10Key = "field10";
    public String field11Key = "field11";
    public String field12Key = "field12";
    public String field13Key = "field13";
    public String field14Key = "field14";
    public String field15Key = "field15";
    public String genderMale = "MALE";
    /**
     * Required rules copied from DmrSharedState.resultList by loadFieldDefinitions and rebuilt on
     * every initViews. Each lookup helper scans it from start to end, so when two rules share a
     * label the later one decides.
     */
    public List<DmrFieldRule> fieldDefinitions;
    /**
     * Simple class name, logged to Crashlytics as a breadcrumb before some exceptions are
     * recorded.
     */
    public static final String TAG = IPayCreateSenderIsVerifiedActivity.class.getSimpleName();

    /**
     * Non-null only while bound: set in onServiceConnected and cleared on disconnect and in
     * onStop. Binding completes later than bindService returns, so right after binding it can
     * still be null; most callers check it first.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Tracks whether serviceConnection is bound, so onStop unbinds only when bound and onRestart
     * binds again only after an unbind.
     */
    public boolean serviceBound = false;
    /**
     * Created anew on each startLocationUpdates call, together with the settings request it
     * checks.
     */
    public SettingsClient locationClient;
    public LocationSettingsRequest locationSettingsRequest;
    // Monitors the state of the connection to the service.
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocationUpdatesService.LocalBinder, and getService hands back
            // the service instance that later location calls use.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection is lost without unbindService; clearing the reference sends
            // later callers into their null branches.
            locationService = null;
            serviceBound = false;
        }
    };

    static {
        // Runs once when the class is loaded, before any instance's onCreate, so compat widgets
        // can use vector drawables from resources, such as the toolbar arrow.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Hides the keyboard at start and leaves all setup to initViews, so onResult can rebuild the
     * screen by calling the same method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // focusView later switches this to always visible when a validation error moves focus to
        // an input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }

    private void initViews() {
        // The whole setup shares one catch: an exception is logged and recorded, and every step
        // after it is skipped, which can leave the screen only partly wired.
        try {
            // Must come before every findViewById below. When onResult calls initViews again, this
            // replaces the whole view tree, so the old views, watchers and listeners are dropped
            // and fresh ones attached.
            setContentView(LayoutRes.activity_ipay_remitter);
            // A separate AppSession built on the activity is used only to style the window; the
            // session field below is built on the application context and used everywhere else.
            AppSession appSession = new AppSession(IPayCreateSenderIsVerifiedActivity.this);
            appSession.setupWindow(this.getWindow(), this.getWindow().getDecorView());
            activityContext = this;
            listener = this;
            toolbar = findViewById(ViewIds.toolbar);
            session = new AppSession(getApplicationContext());

            // Shadows the toolbar field; both come from the same id.
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            toolbar.setTitle("Verified Remitter");
            toolbar.setNavigationIcon(DrawableRes.ic_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow closes the screen without setting a result.
                    finish();
                }
            });

            // Has to run before any row is built, because isFieldEnabled and getFieldAttribute
            // read fieldDefinitions; with no rules loaded, every row below is hidden.
            fieldDefinitions = loadFieldDefinitions();

            usernameInput = findViewById(ViewIds.input_username);
            // The prefill happens before the watchers are attached further down, so it does not
            // trigger validation or show an error on first display.
            usernameInput.setText(session.getRemitterMobile());
            usernameError = findViewById(ViewIds.errorinputUserName);

            // Each numbered row follows the same steps: find the input and error views, then show
            // or hide the wrapper view that carries the row's own id.
            field1Input = findViewById(ViewIds.input_field1);
            errorField1 = findViewById(ViewIds.errorinputfield1);
            // Shown only when a rule labelled field1 exists and its isRequired flag is true.
            // loadFieldDefinitions keeps only such rules, so this is true exactly when the label
            // is present.
            if (isFieldEnabled(field1Key)) {
                findViewById(ViewIds.field1).setVisibility(View.VISIBLE);
                // The rule's code becomes the hint; getFieldAttribute returns an empty string when
                // no rule matches.
                field1Input.setHint(getFieldAttribute(field1Key, titleKey));

                // Prefills the rule's hint value when it is non-empty and not the word "null".
                // Each getFieldAttribute call rescans the rule list, three times for this one
                // test.
                if (getFieldAttribute(field1Key, defaultValueKey).length() > 0 && !getFieldAttribute(field1Key, defaultValueKey).equals("null")) {
                    field1Input.setText(getFieldAttribute(field1Key, defaultValueKey));
                }

                // A type of "text" gives a plain text keyboard and "numeric" a number keyboard; a
                // rule with, say, "alphanumeric" matches neither and keeps the layout's input
                // type.
                if (getFieldAttribute(field1Key, typeKey).equals("text")) {
                    field1Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field1Key, typeKey).equals("numeric")) {
                    field1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                // A hidden row keeps its watcher and validator; validateField1 then finds no rule
                // and passes.
                findViewById(ViewIds.field1).setVisibility(View.GONE);
            }

            // Second row, with the same steps as the first, driven by the rule labelled field2 and
            // the views input_field2, errorinputfield2 and field2.
            field2Input = findViewById(ViewIds.input_field2);
            errorField2 = findViewById(ViewIds.errorinputfield2);
            if (isFieldEnabled(field2Key)) {
                findViewById(ViewIds.field2).setVisibility(View.VISIBLE);
                field2Input.setHint(getFieldAttribute(field2Key, titleKey));

                if (getFieldAttribute(field2Key, defaultValueKey).length() > 0 && !getFieldAttribute(field2Key, defaultValueKey).equals("null")) {
                    field2Input.setText(getFieldAttribute(field2Key, defaultValueKey));
                }

                if (getFieldAttribute(field2Key, typeKey).equals("text")) {
                    field2Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field2Key, typeKey).equals("numeric")) {
                    field2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field2).setVisibility(View.GONE);
            }

            // Third row, keyed by field3. Its default text is written before its watcher exists,
            // so a prefilled value is not checked until the user edits it or taps add.
            field3Input = findViewById(ViewIds.input_field3);
            errorField3 = findViewById(ViewIds.errorinputfield3);
            if (isFieldEnabled(field3Key)) {
                findViewById(ViewIds.field3).setVisibility(View.VISIBLE);
                field3Input.setHint(getFieldAttribute(field3Key, titleKey));

                if (getFieldAttribute(field3Key, defaultValueKey).length() > 0 && !getFieldAttribute(field3Key, defaultValueKey).equals("null")) {
                    field3Input.setText(getFieldAttribute(field3Key, defaultValueKey));
                }

                if (getFieldAttribute(field3Key, typeKey).equals("text")) {
                    field3Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field3Key, typeKey).equals("numeric")) {
                    field3Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field3).setVisibility(View.GONE);
            }

            // Fourth row, keyed by field4. A rule with detail "numeric" switches the input to
            // TYPE_CLASS_NUMBER; setInputType replaces the whole type, including any flags set in
            // the layout.
            field4Input = findViewById(ViewIds.input_field4);
            errorField4 = findViewById(ViewIds.errorinputfield4);
            if (isFieldEnabled(field4Key)) {
                findViewById(ViewIds.field4).setVisibility(View.VISIBLE);
                field4Input.setHint(getFieldAttribute(field4Key, titleKey));

                if (getFieldAttribute(field4Key, defaultValueKey).length() > 0 && !getFieldAttribute(field4Key, defaultValueKey).equals("null")) {
                    field4Input.setText(getFieldAttribute(field4Key, defaultValueKey));
                }

                if (getFieldAttribute(field4Key, typeKey).equals("text")) {
                    field4Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field4Key, typeKey).equals("numeric")) {
                    field4Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field4).setVisibility(View.GONE);
            }

            // Fifth row, keyed by field5; an empty hint from the rule leaves whatever text the
            // layout gave the input.
            field5Input = findViewById(ViewIds.input_field5);
            errorField5 = findViewById(ViewIds.errorinputfield5);
            if (isFieldEnabled(field5Key)) {
                findViewById(ViewIds.field5).setVisibility(View.VISIBLE);
                field5Input.setHint(getFieldAttribute(field5Key, titleKey));

                if (getFieldAttribute(field5Key, defaultValueKey).length() > 0 && !getFieldAttribute(field5Key, defaultValueKey).equals("null")) {
                    field5Input.setText(getFieldAttribute(field5Key, defaultValueKey));
                }

                if (getFieldAttribute(field5Key, typeKey).equals("text")) {
                    field5Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field5Key, typeKey).equals("numeric")) {
                    field5Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field5).setVisibility(View.GONE);
            }

            // Sixth row, keyed by field6; the visibility change applies to the wrapper field6, not
            // to the input itself.
            field6Input = findViewById(ViewIds.input_field6);
            errorField6 = findViewById(ViewIds.errorinputfield6);
            if (isFieldEnabled(field6Key)) {
                findViewById(ViewIds.field6).setVisibility(View.VISIBLE);
                field6Input.setHint(getFieldAttribute(field6Key, titleKey));

                if (getFieldAttribute(field6Key, defaultValueKey).length() > 0 && !getFieldAttribute(field6Key, defaultValueKey).equals("null")) {
                    field6Input.setText(getFieldAttribute(field6Key, defaultValueKey));
                }

                if (getFieldAttribute(field6Key, typeKey).equals("text")) {
                    field6Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field6Key, typeKey).equals("numeric")) {
                    field6Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field6).setVisibility(View.GONE);
            }

            // Seventh row, keyed by field7.
            field7Input = findViewById(ViewIds.input_field7);
            errorField7 = findViewById(ViewIds.errorinputfield7);
            if (isFieldEnabled(field7Key)) {
                findViewById(ViewIds.field7).setVisibility(View.VISIBLE);
                field7Input.setHint(getFieldAttribute(field7Key, titleKey));

                if (getFieldAttribute(field7Key, defaultValueKey).length() > 0 && !getFieldAttribute(field7Key, defaultValueKey).equals("null")) {
                    field7Input.setText(getFieldAttribute(field7Key, defaultValueKey));
                }

                if (getFieldAttribute(field7Key, typeKey).equals("text")) {
                    field7Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field7Key, typeKey).equals("numeric")) {
                    field7Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field7).setVisibility(View.GONE);
            }

            // Eighth row, keyed by field8; if no rule carries that label, the wrapper is set to
            // GONE and the row takes no layout space.
            field8Input = findViewById(ViewIds.input_field8);
            errorField8 = findViewById(ViewIds.errorinputfield8);
            if (isFieldEnabled(field8Key)) {
                findViewById(ViewIds.field8).setVisibility(View.VISIBLE);
                field8Input.setHint(getFieldAttribute(field8Key, titleKey));

                if (getFieldAttribute(field8Key, defaultValueKey).length() > 0 && !getFieldAttribute(field8Key, defaultValueKey).equals("null")) {
                    field8Input.setText(getFieldAttribute(field8Key, defaultValueKey));
                }

                if (getFieldAttribute(field8Key, typeKey).equals("text")) {
                    field8Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field8Key, typeKey).equals("numeric")) {
                    field8Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field8).setVisibility(View.GONE);
            }

            // Ninth row, keyed by field9.
            field9Input = findViewById(ViewIds.input_field9);
            errorField9 = findViewById(ViewIds.errorinputfield9);
            if (isFieldEnabled(field9Key)) {
                findViewById(ViewIds.field9).setVisibility(View.VISIBLE);
                field9Input.setHint(getFieldAttribute(field9Key, titleKey));

                if (getFieldAttribute(field9Key, defaultValueKey).length() > 0 && !getFieldAttribute(field9Key, defaultValueKey).equals("null")) {
                    field9Input.setText(getFieldAttribute(field9Key, defaultValueKey));
                }

                if (getFieldAttribute(field9Key, typeKey).equals("text")) {
                    field9Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field9Key, typeKey).equals("numeric")) {
                    field9Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field9).setVisibility(View.GONE);
            }

            // Tenth row, keyed by field10; the match is exact equality, so a rule labelled field10
            // never matches field1 or the reverse.
            field10Input = findViewById(ViewIds.input_field10);
            errorField10 = findViewById(ViewIds.errorinputfield10);
            if (isFieldEnabled(field10Key)) {
                findViewById(ViewIds.field10).setVisibility(View.VISIBLE);
                field10Input.setHint(getFieldAttribute(field10Key, titleKey));

                if (getFieldAttribute(field10Key, defaultValueKey).length() > 0 && !getFieldAttribute(field10Key, defaultValueKey).equals("null")) {
                    field10Input.setText(getFieldAttribute(field10Key, defaultValueKey));
                }

                if (getFieldAttribute(field10Key, typeKey).equals("text")) {
                    field10Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field10Key, typeKey).equals("numeric")) {
                    field10Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field10).setVisibility(View.GONE);
            }

            // Eleventh row, keyed by field11.
            field11Input = findViewById(ViewIds.input_field11);
            errorField11 = findViewById(ViewIds.errorinputfield11);
            if (isFieldEnabled(field11Key)) {
                findViewById(ViewIds.field11).setVisibility(View.VISIBLE);
                field11Input.setHint(getFieldAttribute(field11Key, titleKey));

                if (getFieldAttribute(field11Key, defaultValueKey).length() > 0 && !getFieldAttribute(field11Key, defaultValueKey).equals("null")) {
                    field11Input.setText(getFieldAttribute(field11Key, defaultValueKey));
                }

                if (getFieldAttribute(field11Key, typeKey).equals("text")) {
                    field11Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field11Key, typeKey).equals("numeric")) {
                    field11Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field11).setVisibility(View.GONE);
            }
            // Twelfth row, keyed by field12.
            field12Input = findViewById(ViewIds.input_field12);
            errorField12 = findViewById(ViewIds.errorinputfield12);
            if (isFieldEnabled(field12Key)) {
                findViewById(ViewIds.field12).setVisibility(View.VISIBLE);
                field12Input.setHint(getFieldAttribute(field12Key, titleKey));

                if (getFieldAttribute(field12Key, defaultValueKey).length() > 0 && !getFieldAttribute(field12Key, defaultValueKey).equals("null")) {
                    field12Input.setText(getFieldAttribute(field12Key, defaultValueKey));
                }

                if (getFieldAttribute(field12Key, typeKey).equals("text")) {
                    field12Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field12Key, typeKey).equals("numeric")) {
                    field12Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field12).setVisibility(View.GONE);
            }
            // Thirteenth row, keyed by field13.
            field13Input = findViewById(ViewIds.input_field13);
            errorField13 = findViewById(ViewIds.errorinputfield13);
            if (isFieldEnabled(field13Key)) {
                findViewById(ViewIds.field13).setVisibility(View.VISIBLE);
                field13Input.setHint(getFieldAttribute(field13Key, titleKey));

                if (getFieldAttribute(field13Key, defaultValueKey).length() > 0 && !getFieldAttribute(field13Key, defaultValueKey).equals("null")) {
                    field13Input.setText(getFieldAttribute(field13Key, defaultValueKey));
                }

                if (getFieldAttribute(field13Key, typeKey).equals("text")) {
                    field13Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field13Key, typeKey).equals("numeric")) {
                    field13Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field13).setVisibility(View.GONE);
            }
            // Fourteenth row, keyed by field14.
            field14Input = findViewById(ViewIds.input_field14);
            errorField14 = findViewById(ViewIds.errorinputfield14);
            if (isFieldEnabled(field14Key)) {
                findViewById(ViewIds.field14).setVisibility(View.VISIBLE);
                field14Input.setHint(getFieldAttribute(field14Key, titleKey));

                if (getFieldAttribute(field14Key, defaultValueKey).length() > 0 && !getFieldAttribute(field14Key, defaultValueKey).equals("null")) {
                    field14Input.setText(getFieldAttribute(field14Key, defaultValueKey));
                }

                if (getFieldAttribute(field14Key, typeKey).equals("text")) {
                    field14Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field14Key, typeKey).equals("numeric")) {
                    field14Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field14).setVisibility(View.GONE);
            }
            // Last numbered row, keyed by field15. A loaded rule whose label is not one of field1
            // to field15 is never shown or checked.
            field15Input = findViewById(ViewIds.input_field15);
            errorField15 = findViewById(ViewIds.errorinputfield15);
            if (isFieldEnabled(field15Key)) {
                findViewById(ViewIds.field15).setVisibility(View.VISIBLE);
                field15Input.setHint(getFieldAttribute(field15Key, titleKey));

                if (getFieldAttribute(field15Key, defaultValueKey).length() > 0 && !getFieldAttribute(field15Key, defaultValueKey).equals("null")) {
                    field15Input.setText(getFieldAttribute(field15Key, defaultValueKey));
                }

                if (getFieldAttribute(field15Key, typeKey).equals("text")) {
                    field15Input.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (getFieldAttribute(field15Key, typeKey).equals("numeric")) {
                    field15Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                findViewById(ViewIds.field15).setVisibility(View.GONE);
            }
            // The OTP row is always visible and the send-OTP button hidden, so the add button
            // submits an OTP the user already has.
            otpLayout = findViewById(ViewIds.otp);
            otpLayout.setVisibility(View.VISIBLE);
            otpInput = findViewById(ViewIds.input_otp);
            otpError = findViewById(ViewIds.errorinputotp);
            findViewById(ViewIds.btn_sendotp).setVisibility(View.GONE);
            // btn_add runs the full validation chain in onClick before the OTP is sent.
            findViewById(ViewIds.btn_add).setOnClickListener(this);
            findViewById(ViewIds.btn_add).setVisibility(View.VISIBLE);
            // btn_biometric gets its listener now while hidden; onResult shows it when the server
            // answers with KYC.
            findViewById(ViewIds.btn_biometric).setOnClickListener(this);
            findViewById(ViewIds.btn_biometric).setVisibility(View.GONE);

            // Watchers are attached only after every input has its starting text. Each watcher
            // keeps its own view so that afterTextChanged can tell which row changed.
            usernameInput.addTextChangedListener(new InputWatcher(usernameInput));
            field1Input.addTextChangedListener(new InputWatcher(field1Input));
            field2Input.addTextChangedListener(new InputWatcher(field2Input));
            field3Input.addTextChangedListener(new InputWatcher(field3Input));
            field4Input.addTextChangedListener(new InputWatcher(field4Input));
            field5Input.addTextChangedListener(new InputWatcher(field5Input));
            field6Input.addTextChangedListener(new InputWatcher(field6Input));
            field7Input.addTextChangedListener(new InputWatcher(field7Input));
            field8Input.addTextChangedListener(new InputWatcher(field8Input));
            field9Input.addTextChangedListener(new InputWatcher(field9Input));
            field10Input.addTextChangedListener(new InputWatcher(field10Input));
            field11Input.addTextChangedListener(new InputWatcher(field11Input));
            field12Input.addTextChangedListener(new InputWatcher(field12Input));
            field13Input.addTextChangedListener(new InputWatcher(field13Input));
            field14Input.addTextChangedListener(new InputWatcher(field14Input));
            field15Input.addTextChangedListener(new InputWatcher(field15Input));

            // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected fires
            // later, so locationService may still be null during the checks just below.
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            // Check that the user hasn't revoked permissions by going to Settings.
            if (hasLocationPermissionGranted()) {
                // The settings check runs only when AppSession reports location as not enabled;
                // when it reports enabled, nothing more happens here.
                if (!AppSession.isLocationEnabled(activityContext)) {
                    startLocationUpdates();
                }
            } else {
                // Explains the permission first in a dialog that cannot be cancelled by tapping
                // outside; choosing the negative button leaves location unrequested.
                PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.location_permission)).setMessage(getString(StringResourceIds.location_des)).setIcon(DrawableRes.per_location).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onNegativeClicked(Dialog dialog) {
                        super.onNegativeClicked(dialog);
                    }

                    @Override
                    public void onPositiveClicked(Dialog dialog) {
                        super.onPositiveClicked(dialog);
                        // The permission is checked again on tap because it may have been granted
                        // since the dialog opened.
                        if (!hasLocationPermissionGranted()) {
                            requestLocationPermission();
                        } else {
                            if (!AppSession.isLocationEnabled(activityContext)) {
                                startLocationUpdates();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void requestLocationPermission() {
        // Asks only for fine location, with request code 34. onRequestPermissionsResult tests that
        // same number, so changing one without the other would drop the result.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);

    }

    private void startLocationUpdates() {
        // The settings client asks Play services whether the device settings satisfy the request
        // built below.
        locationClient = LocationServices.getSettingsClient(activityContext);

        // The request only describes what to check: high accuracy, a 10000 ms interval and a 5000
        // ms fastest interval. The updates themselves are started through locationService.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();

        try {
            // Listeners registered with the activity are removed when it stops, so a settings
            // answer that arrives after onStop is not delivered.
            locationClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // Settings already satisfy the request, so the bound service is told to begin
                    // updates.
                    locationService.requestLocationUpdates();
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Only a failure that needs user resolution is handled; any other status code
                    // ends here with no message.
                    if (((ApiException) e).getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Opens the system dialog to change settings; its answer comes back to
                            // onActivityResult with request code 100.
                            resolvable.startResolutionForResult(IPayCreateSenderIsVerifiedActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error.
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building or scheduling the settings check, not failures the
            // task reports later through its listener.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean hasLocationPermissionGranted() {
        // True only for fine location; coarse location alone counts as not granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored after the super call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onRequestPermissionResult");
        }
        if (requestCode == 34) {
            // An empty result means the dialog was interrupted; nothing is retried and only a
            // debug log is written.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if (!AppSession.isLocationEnabled(activityContext)) {
                    // Granted: if AppSession says location is off, the settings check runs.
                    // Otherwise the service is asked directly, or a toast appears when it is not
                    // bound yet.
                    startLocationUpdates();
                } else if (locationService != null) {
                    locationService.requestLocationUpdates();
                } else {
                    Toast.makeText(this, "Could not updates location.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Denied: an indefinite snackbar stays on screen and offers a shortcut to the app
                // details page in system settings.
                Snackbar.make(findViewById(ViewIds.coordinator2),
                        StringResourceIds.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.WHITE)
                        .setAction(StringResourceIds.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.fenmemex", null);
                                intent.setData(uri);
                                // NEW_TASK opens the settings page in its own task, apart from
                                // this activity's stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();

            }
        }
    }


    /**
     * Passes only with ten or more trimmed characters. Empty text shows err_msg_number, and one to
     * nine characters, such as "98765" with five, show err_msg_vnumber. Only the length is
     * checked, not whether the characters are digits.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(StringResourceIds.err_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                // Focusing the input also forces the keyboard to show, through focusView.
                focusView(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(StringResourceIds.err_msg_vnumber));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception counts as invalid, which stops the submit chain in onClick.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Checks only that the trimmed OTP is non-empty; its length and characters are not checked
     * here.
     */
    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpError.setText(getString(StringResourceIds.err_msg_otp));
                otpError.setVisibility(View.VISIBLE);
                focusView(otpInput);
                return false;
            } else {
                otpError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds fieldDefinitions from the shared result list, keeping only rules whose isRequired
     * is true. It returns the same list it assigned, so initViews stores one and the same object.
     * A null or empty shared list yields an empty list, which hides every row and lets every row
     * validator pass.
     */
    private List<DmrFieldRule> loadFieldDefinitions() {
        fieldDefinitions = new ArrayList<>();
        try {
            if (DmrSharedState.resultList != null && DmrSharedState.resultList.size() > 0) {
                for (int i = 0; i < DmrSharedState.resultList.size(); i++) {
                    if (DmrSharedState.resultList.get(i).isRequired()) {
                        // Each kept rule is rebuilt property by property into a new DmrFieldRule
                        // instead of adding the shared entry itself.
                        DmrFieldRule fieldDefinition = new DmrFieldRule();
                        fieldDefinition.setLabel(DmrSharedState.resultList.get(i).getLabel());
                        fieldDefinition.setCode(DmrSharedState.resultList.get(i).getCode());
                        fieldDefinition.setDetail(DmrSharedState.resultList.get(i).getDetail());
                        fieldDefinition.setActive(DmrSharedState.resultList.get(i).isActive());
                        fieldDefinition.setMinLength(DmrSharedState.resultList.get(i).getMinLength());
                        fieldDefinition.setMaxLength(DmrSharedState.resultList.get(i).getMaxLength());
                        fieldDefinition.setPattern(DmrSharedState.resultList.get(i).getPattern());
                        fieldDefinition.setHint(DmrSharedState.resultList.get(i).getHint());
                        fieldDefinition.setRequired(DmrSharedState.resultList.get(i).isRequired());
                        fieldDefinition.setFormat(DmrSharedState.resultList.get(i).getFormat());
                        fieldDefinition.setRegex(DmrSharedState.resultList.get(i).getRegex());

                        fieldDefinitions.add(fieldDefinition);

                    }
                }
            }

        } catch (Exception e) {
            // An exception partway through keeps the rules copied before it; the later ones are
            // missing for this screen.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return fieldDefinitions;
    }

    /**
     * Checks lengths only when the rule's isActive flag is true (isFieldRequired) and at least one
     * limit is non-zero. The trimmed length must be at least min, and at most max when max is
     * above zero. With min 6 and max 6, "12345" fails on min, "1234567" fails on max and "123456"
     * passes. Both failures show the same message.
     */
    private boolean validateField1() {
        try {
            if (isFieldRequired(field1Key)) {
                // With both limits at zero, for example when no rule matches, the text is not
                // checked at all, even when empty.
                if (getFieldLimit(field1Key, "min") != 0 || getFieldLimit(field1Key, "max") != 0) {
                    // Empty text fails here whenever min is one or more.
                    if (field1Input.getText().toString().trim().length() < getFieldLimit(field1Key, "min")) {
                        errorField1.setText(hintPrefix + getFieldAttribute(field1Key, titleKey));
                        errorField1.setVisibility(View.VISIBLE);
                        focusView(field1Input);
                        return false;
                    } else if (getFieldLimit(field1Key, "max") > 0 && field1Input.getText().toString().trim().length() > getFieldLimit(field1Key, "max")) {
                        errorField1.setText(hintPrefix + getFieldAttribute(field1Key, titleKey));
                        errorField1.setVisibility(View.VISIBLE);
                        focusView(field1Input);
                        return false;
                    } else {
                        // Passing hides any error left from an earlier check.
                        errorField1.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any exception makes the row invalid.
            return false;
        }
        return true;
    }

    /**
     * Same checks for the field2 rule; with min 10 and max 12, an 11-character entry passes and a
     * 13-character one fails on max.
     */
    private boolean validateField2() {
        try {
            if (isFieldRequired(field2Key)) {
                if (getFieldLimit(field2Key, "min") != 0 || getFieldLimit(field2Key, "max") != 0) {
                    if (field2Input.getText().toString().trim().length() < getFieldLimit(field2Key, "min")) {
                        errorField2.setText(hintPrefix + getFieldAttribute(field2Key, titleKey));
                        errorField2.setVisibility(View.VISIBLE);
                        focusView(field2Input);
                        return false;
                    } else if (getFieldLimit(field2Key, "max") > 0 && field2Input.getText().toString().trim().length() > getFieldLimit(field2Key, "max")) {
                        errorField2.setText(hintPrefix + getFieldAttribute(field2Key, titleKey));
                        errorField2.setVisibility(View.VISIBLE);
                        focusView(field2Input);
                        return false;
                    } else {
                        errorField2.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field3; with min 0 and max 5, any text up to five characters passes,
     * including empty, since the min test cannot fail.
     */
    private boolean validateField3() {
        try {
            if (isFieldRequired(field3Key)) {
                if (getFieldLimit(field3Key, "min") != 0 || getFieldLimit(field3Key, "max") != 0) {
                    if (field3Input.getText().toString().trim().length() < getFieldLimit(field3Key, "min")) {
                        errorField3.setText(hintPrefix + getFieldAttribute(field3Key, titleKey));
                        errorField3.setVisibility(View.VISIBLE);
                        focusView(field3Input);
                        return false;
                    } else if (getFieldLimit(field3Key, "max") > 0 && field3Input.getText().toString().trim().length() > getFieldLimit(field3Key, "max")) {
                        errorField3.setText(hintPrefix + getFieldAttribute(field3Key, titleKey));
                        errorField3.setVisibility(View.VISIBLE);
                        focusView(field3Input);
                        return false;
                    } else {
                        errorField3.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field4; with min 4 and max 0 only the lower bound applies, so "abc" fails
     * and a 40-character entry passes.
     */
    private boolean validateField4() {
        try {
            if (isFieldRequired(field4Key)) {
                if (getFieldLimit(field4Key, "min") != 0 || getFieldLimit(field4Key, "max") != 0) {
                    if (field4Input.getText().toString().trim().length() < getFieldLimit(field4Key, "min")) {
                        errorField4.setText(hintPrefix + getFieldAttribute(field4Key, titleKey));
                        errorField4.setVisibility(View.VISIBLE);
                        focusView(field4Input);
                        return false;
                    } else if (getFieldLimit(field4Key, "max") > 0 && field4Input.getText().toString().trim().length() > getFieldLimit(field4Key, "max")) {
                        errorField4.setText(hintPrefix + getFieldAttribute(field4Key, titleKey));
                        errorField4.setVisibility(View.VISIBLE);
                        focusView(field4Input);
                        return false;
                    } else {
                        errorField4.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field5; spaces at the ends are trimmed before counting, so "  ab  " counts
     * as 2 and fails a min of 3.
     */
    private boolean validateField5() {
        try {
            if (isFieldRequired(field5Key)) {
                if (getFieldLimit(field5Key, "min") != 0 || getFieldLimit(field5Key, "max") != 0) {
                    if (field5Input.getText().toString().trim().length() < getFieldLimit(field5Key, "min")) {
                        errorField5.setText(hintPrefix + getFieldAttribute(field5Key, titleKey));
                        errorField5.setVisibility(View.VISIBLE);
                        focusView(field5Input);
                        return false;
                    } else if (getFieldLimit(field5Key, "max") > 0 && field5Input.getText().toString().trim().length() > getFieldLimit(field5Key, "max")) {
                        errorField5.setText(hintPrefix + getFieldAttribute(field5Key, titleKey));
                        errorField5.setVisibility(View.VISIBLE);
                        focusView(field5Input);
                        return false;
                    } else {
                        errorField5.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field6; a rule whose isActive is false skips every check, so even text far
     * longer than its max passes.
     */
    private boolean validateField6() {
        try {
            if (isFieldRequired(field6Key)) {
                if (getFieldLimit(field6Key, "min") != 0 || getFieldLimit(field6Key, "max") != 0) {
                    if (field6Input.getText().toString().trim().length() < getFieldLimit(field6Key, "min")) {
                        errorField6.setText(hintPrefix + getFieldAttribute(field6Key, titleKey));
                        errorField6.setVisibility(View.VISIBLE);
                        focusView(field6Input);
                        return false;
                    } else if (getFieldLimit(field6Key, "max") > 0 && field6Input.getText().toString().trim().length() > getFieldLimit(field6Key, "max")) {
                        errorField6.setText(hintPrefix + getFieldAttribute(field6Key, titleKey));
                        errorField6.setVisibility(View.VISIBLE);
                        focusView(field6Input);
                        return false;
                    } else {
                        errorField6.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field7; focus moves to this row only if every earlier validator in onClick
     * passed.
     */
    private boolean validateField7() {
        try {
            if (isFieldRequired(field7Key)) {
                if (getFieldLimit(field7Key, "min") != 0 || getFieldLimit(field7Key, "max") != 0) {
                    if (field7Input.getText().toString().trim().length() < getFieldLimit(field7Key, "min")) {
                        errorField7.setText(hintPrefix + getFieldAttribute(field7Key, titleKey));
                        errorField7.setVisibility(View.VISIBLE);
                        focusView(field7Input);
                        return false;
                    } else if (getFieldLimit(field7Key, "max") > 0 && field7Input.getText().toString().trim().length() > getFieldLimit(field7Key, "max")) {
                        errorField7.setText(hintPrefix + getFieldAttribute(field7Key, titleKey));
                        errorField7.setVisibility(View.VISIBLE);
                        focusView(field7Input);
                        return false;
                    } else {
                        errorField7.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field8; with min 1 and max 1, exactly one character passes, and an empty
     * entry fails on min at submit time.
     */
    private boolean validateField8() {
        try {
            if (isFieldRequired(field8Key)) {
                if (getFieldLimit(field8Key, "min") != 0 || getFieldLimit(field8Key, "max") != 0) {
                    if (field8Input.getText().toString().trim().length() < getFieldLimit(field8Key, "min")) {
                        errorField8.setText(hintPrefix + getFieldAttribute(field8Key, titleKey));
                        errorField8.setVisibility(View.VISIBLE);
                        focusView(field8Input);
                        return false;
                    } else if (getFieldLimit(field8Key, "max") > 0 && field8Input.getText().toString().trim().length() > getFieldLimit(field8Key, "max")) {
                        errorField8.setText(hintPrefix + getFieldAttribute(field8Key, titleKey));
                        errorField8.setVisibility(View.VISIBLE);
                        focusView(field8Input);
                        return false;
                    } else {
                        errorField8.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field9. The limits are fetched with getFieldLimit for each comparison, so
     * one check can scan the rule list up to four times.
     */
    private boolean validateField9() {
        try {
            if (isFieldRequired(field9Key)) {
                if (getFieldLimit(field9Key, "min") != 0 || getFieldLimit(field9Key, "max") != 0) {
                    if (field9Input.getText().toString().trim().length() < getFieldLimit(field9Key, "min")) {
                        errorField9.setText(hintPrefix + getFieldAttribute(field9Key, titleKey));
                        errorField9.setVisibility(View.VISIBLE);
                        focusView(field9Input);
                        return false;
                    } else if (getFieldLimit(field9Key, "max") > 0 && field9Input.getText().toString().trim().length() > getFieldLimit(field9Key, "max")) {
                        errorField9.setText(hintPrefix + getFieldAttribute(field9Key, titleKey));
                        errorField9.setVisibility(View.VISIBLE);
                        focusView(field9Input);
                        return false;
                    } else {
                        errorField9.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field10; with min 8 and max 8, "12345678" passes and "1234 5678" fails,
     * since the inner space counts.
     */
    private boolean validateField10() {
        try {
            if (isFieldRequired(field10Key)) {
                if (getFieldLimit(field10Key, "min") != 0 || getFieldLimit(field10Key, "max") != 0) {
                    if (field10Input.getText().toString().trim().length() < getFieldLimit(field10Key, "min")) {
                        errorField10.setText(hintPrefix + getFieldAttribute(field10Key, titleKey));
                        errorField10.setVisibility(View.VISIBLE);
                        focusView(field10Input);
                        return false;
                    } else if (getFieldLimit(field10Key, "max") > 0 && field10Input.getText().toString().trim().length() > getFieldLimit(field10Key, "max")) {
                        errorField10.setText(hintPrefix + getFieldAttribute(field10Key, titleKey));
                        errorField10.setVisibility(View.VISIBLE);
                        focusView(field10Input);
                        return false;
                    } else {
                        errorField10.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field11; a min above max, such as 5 and 3, rejects every entry: short ones
     * fail on min and long ones on max.
     */
    private boolean validateField11() {
        try {
            if (isFieldRequired(field11Key)) {
                if (getFieldLimit(field11Key, "min") != 0 || getFieldLimit(field11Key, "max") != 0) {
                    if (field11Input.getText().toString().trim().length() < getFieldLimit(field11Key, "min")) {
                        errorField11.setText(hintPrefix + getFieldAttribute(field11Key, titleKey));
                        errorField11.setVisibility(View.VISIBLE);
                        focusView(field11Input);
                        return false;
                    } else if (getFieldLimit(field11Key, "max") > 0 && field11Input.getText().toString().trim().length() > getFieldLimit(field11Key, "max")) {
                        errorField11.setText(hintPrefix + getFieldAttribute(field11Key, titleKey));
                        errorField11.setVisibility(View.VISIBLE);
                        focusView(field11Input);
                        return false;
                    } else {
                        errorField11.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field12; a negative max behaves like zero, because the upper check requires
     * max above zero.
     */
    private boolean validateField12() {
        try {
            if (isFieldRequired(field12Key)) {
                if (getFieldLimit(field12Key, "min") != 0 || getFieldLimit(field12Key, "max") != 0) {
                    if (field12Input.getText().toString().trim().length() < getFieldLimit(field12Key, "min")) {
                        errorField12.setText(hintPrefix + getFieldAttribute(field12Key, titleKey));
                        errorField12.setVisibility(View.VISIBLE);
                        focusView(field12Input);
                        return false;
                    } else if (getFieldLimit(field12Key, "max") > 0 && field12Input.getText().toString().trim().length() > getFieldLimit(field12Key, "max")) {
                        errorField12.setText(hintPrefix + getFieldAttribute(field12Key, titleKey));
                        errorField12.setVisibility(View.VISIBLE);
                        focusView(field12Input);
                        return false;
                    } else {
                        errorField12.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field13; length counts UTF-16 units, so most letters count once and a
     * character outside the basic plane counts twice.
     */
    private boolean validateField13() {
        try {
            if (isFieldRequired(field13Key)) {
                if (getFieldLimit(field13Key, "min") != 0 || getFieldLimit(field13Key, "max") != 0) {
                    if (field13Input.getText().toString().trim().length() < getFieldLimit(field13Key, "min")) {
                        errorField13.setText(hintPrefix + getFieldAttribute(field13Key, titleKey));
                        errorField13.setVisibility(View.VISIBLE);
                        focusView(field13Input);
                        return false;
                    } else if (getFieldLimit(field13Key, "max") > 0 && field13Input.getText().toString().trim().length() > getFieldLimit(field13Key, "max")) {
                        errorField13.setText(hintPrefix + getFieldAttribute(field13Key, titleKey));
                        errorField13.setVisibility(View.VISIBLE);
                        focusView(field13Input);
                        return false;
                    } else {
                        errorField13.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same checks for field14; the message is the prefix plus the rule's code, so an empty code
     * leaves only the prefix.
     */
    private boolean validateField14() {
        try {
            if (isFieldRequired(field14Key)) {
                if (getFieldLimit(field14Key, "min") != 0 || getFieldLimit(field14Key, "max") != 0) {
                    if (field14Input.getText().toString().trim().length() < getFieldLimit(field14Key, "min")) {
                        errorField14.setText(hintPrefix + getFieldAttribute(field14Key, titleKey));
                        errorField14.setVisibility(View.VISIBLE);
                        focusView(field14Input);
                        return false;
                    } else if (getFieldLimit(field14Key, "max") > 0 && field14Input.getText().toString().trim().length() > getFieldLimit(field14Key, "max")) {
                        errorField14.setText(hintPrefix + getFieldAttribute(field14Key, titleKey));
                        errorField14.setVisibility(View.VISIBLE);
                        focusView(field14Input);
                        return false;
                    } else {
                        errorField14.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Last row validator; onClick calls it just before validateOtp, so an OTP error appears only
     * after every row passes.
     */
    private boolean validateField15() {
        try {
            if (isFieldRequired(field15Key)) {
                if (getFieldLimit(field15Key, "min") != 0 || getFieldLimit(field15Key, "max") != 0) {
                    if (field15Input.getText().toString().trim().length() < getFieldLimit(field15Key, "min")) {
                        errorField15.setText(hintPrefix + getFieldAttribute(field15Key, titleKey));
                        errorField15.setVisibility(View.VISIBLE);
                        focusView(field15Input);
                        return false;
                    } else if (getFieldLimit(field15Key, "max") > 0 && field15Input.getText().toString().trim().length() > getFieldLimit(field15Key, "max")) {
                        errorField15.setText(hintPrefix + getFieldAttribute(field15Key, titleKey));
                        errorField15.setVisibility(View.VISIBLE);
                        focusView(field15Input);
                        return false;
                    } else {
                        errorField15.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Returns the min or max length of the rule whose label equals fieldName; any other
     * lengthType, or no match, gives 0. When several rules share a label, the last one wins. A
     * rule with a null label throws on equals, and the catch then returns what was found before
     * it.
     */
    private int getFieldLimit(String fieldName, String lengthType) {
        int length = 0;
        try {
            if (fieldDefinitions != null && fieldDefinitions.size() > 0) {
                for (int i = 0; i < fieldDefinitions.size(); i++) {
                    if (fieldDefinitions.get(i).getLabel().equals(fieldName)) {
                        if (lengthType.equals("min")) {
                            length = fieldDefinitions.get(i).getMinLength();
                        } else if (lengthType.equals("max")) {
                            length = fieldDefinitions.get(i).getMaxLength();
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return length;
    }

    /**
     * Returns the matching rule's isRequired flag, which decides row visibility; a label with no
     * rule gives false.
     */
    private boolean isFieldEnabled(String fieldName) {
        boolean isEnabled = false;
        try {
            if (fieldDefinitions != null && fieldDefinitions.size() > 0) {
                for (int i = 0; i < fieldDefinitions.size(); i++) {
                    if (fieldDefinitions.get(i).getLabel().equals(fieldName)) {
                        isEnabled = fieldDefinitions.get(i).isRequired();

                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return isEnabled;
    }

    /**
     * Returns the matching rule's isActive flag, which decides whether a row's validator checks
     * lengths; a label with no rule gives false.
     */
    private boolean isFieldRequired(String fieldName) {
        boolean isRequired = false;
        try {
            if (fieldDefinitions != null && fieldDefinitions.size() > 0) {
                for (int i = 0; i < fieldDefinitions.size(); i++) {
                    if (fieldDefinitions.get(i).getLabel().equals(fieldName)) {
                        isRequired = fieldDefinitions.get(i).isActive();

                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return isRequired;
    }

    /**
     * Maps a selector to a rule property: titleKey to code, typeKey to detail, defaultValueKey to
     * hint and parameterNameKey to format. Unknown selectors and unmatched labels return the empty
     * string.
     */
    private String getFieldAttribute(String fieldName, String attributeType) {
        String attributeValue = "";
        try {
            if (fieldDefinitions != null && fieldDefinitions.size() > 0) {
                for (int i = 0; i < fieldDefinitions.size(); i++) {
                    if (fieldDefinitions.get(i).getLabel().equals(fieldName)) {
                        if (attributeType.equals(titleKey)) {
                            attributeValue = fieldDefinitions.get(i).getCode();
                        } else if (attributeType.equals(typeKey)) {
                            attributeValue = fieldDefinitions.get(i).getDetail();
                        } else if (attributeType.equals(defaultValueKey)) {
                            attributeValue = fieldDefinitions.get(i).getHint();
                        } else if (attributeType.equals(parameterNameKey)) {
                            attributeValue = fieldDefinitions.get(i).getFormat();
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return attributeValue;
    }

    /**
     * One watcher per input, each remembering its view; only afterTextChanged does any work.
     */
    public class InputWatcher implements TextWatcher {
        public View inputView;

        public InputWatcher(View view) {
            this.inputView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Validates as the user types, but hides the error when the text becomes blank, so
         * clearing a row does not leave a stale message; blank rows are still checked on submit.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Dispatch is by view id, so these ids must match the ones looked up in initViews.
                if (inputView.getId() == ViewIds.input_username) {
                    if (!usernameInput.getText().toString().trim().isEmpty()) {
                        validateUsername();
                    } else {
                        usernameError.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field1) {
                    if (!field1Input.getText().toString().trim().isEmpty()) {
                        validateField1();
                    } else
                        errorField1.setVisibility(View.GONE);
                } else if (inputView.getId() == ViewIds.input_field2) {
                    if (!field2Input.getText().toString().trim().isEmpty()) {
                        validateField2();
                    } else
                        errorField2.setVisibility(View.GONE);
                } else if (inputView.getId() == ViewIds.input_field3) {
                    if (!field3Input.getText().toString().trim().isEmpty()) {
                        validateField3();
                    } else
                        errorField3.setVisibility(View.GONE);
                } else if (inputView.getId() == ViewIds.input_field4) {
                    if (!field4Input.getText().toString().trim().isEmpty()) {
                        validateField4();
                    } else
                        errorField4.setVisibility(View.GONE);
                } else if (inputView.getId() == ViewIds.input_field5) {
                    if (!field5Input.getText().toString().trim().isEmpty()) {
                        validateField5();
                    } else
                        errorField5.setVisibility(View.GONE);
                } else if (inputView.getId() == ViewIds.input_field6) {
                    if (!field6Input.getText().toString().trim().isEmpty()) {
                        validateField6();
                    } else {
                        errorField6.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field7) {
                    if (!field7Input.getText().toString().trim().isEmpty()) {
                        validateField7();
                    } else {
                        errorField7.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field8) {
                    if (!field8Input.getText().toString().trim().isEmpty()) {
                        validateField8();
                    } else {
                        errorField8.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field9) {
                    if (!field9Input.getText().toString().trim().isEmpty()) {
                        validateField9();
                    } else {
                        errorField9.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field10) {
                    if (!field10Input.getText().toString().trim().isEmpty()) {
                        validateField10();
                    } else {
                        errorField10.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field11) {
                    if (!field11Input.getText().toString().trim().isEmpty()) {
                        validateField11();
                    } else {
                        errorField11.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field12) {
                    if (!field12Input.getText().toString().trim().isEmpty()) {
                        validateField12();
                    } else {
                        errorField12.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field13) {
                    if (!field13Input.getText().toString().trim().isEmpty()) {
                        validateField13();
                    } else {
                        errorField13.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field14) {
                    if (!field14Input.getText().toString().trim().isEmpty()) {
                        validateField14();
                    } else {
                        errorField14.setVisibility(View.GONE);
                    }
                } else if (inputView.getId() == ViewIds.input_field15) {
                    if (!field15Input.getText().toString().trim().isEmpty()) {
                        validateField15();
                    } else {
                        errorField15.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                // A failure in one check is logged and recorded, and the keystroke otherwise has
                // no effect.
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * requestFocus returns false when the view cannot take focus, such as one inside a GONE row,
     * and the keyboard mode is then left alone. Once set to always visible, it stays so for the
     * rest of the activity.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            IPayCreateSenderIsVerifiedActivity.this.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Unbind from the service.
        if (serviceBound) {
            // Unbinds on every stop so the service is not held while the screen is not visible;
            // onRestart binds again.
            unbindService(serviceConnection);
            serviceBound = false;
            locationService = null;
        }
        super.onStop();
    }

    /**
     * Handles two request codes: the fingerprint capture started from startKycScan, matched by
     * Constants.CAPTURE_DATA_REQUEST, and the location settings dialog raised with code 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == Constants.CAPTURE_DATA_REQUEST) {
                // Capture data and type default to empty strings. The status defaults to "USER
                // CANCELLED" when the intent or its status extra is missing.
                String encodedXMLData = "";
                String captureType = "";
                String resultStatus;
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS) != null) {
                        resultStatus = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS);
                    } else {
                        resultStatus = "USER CANCELLED";
                    }
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_DATA) != null) {
                        encodedXMLData = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA);
                    }
                    if (data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE) != null) {
                        captureType = data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE);
                    }
                } else {
                    resultStatus = "USER CANCELLED";
                }

                if (resultStatus != null) {
                    // Only the exact status "SUCCESS" goes on; any other status is shown in a
                    // toast and nothing is sent.
                    if (resultStatus.equals("SUCCESS")) {
                        // Without a network, the captured data is dropped after an alert, and the
                        // user has to scan again.
                        if (AppSession.Companion.isNetworkAvailable(activityContext)) {
                            // The progress dialog opened here is closed by dismissProgress on
                            // every path of the callback below.
                            progressDialog = session.showProgressDialog(activityContext, DialogType.PROGRESS, 0, false);
                            // The body carries the remitter mobile, outlet id, capture data, the
                            // value under aadhaarNumberLowerKey, the reference key, coordinates
                            // and capture type. A JSONException is only printed, and the body is
                            // sent with whatever was added.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("mobile", session.getRemitterMobile());
                                json.put(ApiConfig.outletIdKey, session.getOutletId());
                                json.put(ApiConfig.captureDataKey, encodedXMLData);
                                json.put(ApiConfig.aadhaarNumberLowerKey, session.getAadhaarNumber());
                                json.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
                                json.put(ApiConfig.latLongKey, session.getLatLong());
                                json.put(ApiConfig.captureTypeKey, captureType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The thread only builds the URL and schedules the call. enqueue is
                            // itself asynchronous, so the thread ends right away and the callbacks
                            // run on the HTTP client's threads.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ApiConfig.debugMode) {
                                        Log.e("map : ", json.toString());
                                    }
                                    // The API token and format travel as query parameters;
                                    // everything else goes in the JSON body.
                                    ApiClient.getInstance().post(ApiConfig.ipayRemitterKycUrl
                                            + "?" + ApiConfig.apiTokenKey + "=" + session.getApiToken()
                                            + "&" + ApiConfig.formatKey + "=" + ApiConfig.jsonKey, json.toString()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // Callbacks run off the main thread, so every UI
                                            // change goes through runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgress();
                                                    Toast.makeText(IPayCreateSenderIsVerifiedActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The body can be read only once; a missing body is
                                            // treated as empty text.
                                            String responsestring = "";
                                            if (response.body() != null) {
                                                responsestring = response.body().string();
                                            } else {
                                                responsestring = "";
                                            }
                                            if (ApiConfig.debugMode) {
                                                Log.e("success........", "success" + responsestring);
                                            }
                                            // Empty text, the word "null" and an empty JSON array
                                            // all count as invalid responses.
                                            if (!responsestring.equals("null") && !responsestring.isEmpty() && !responsestring.equals("[]")) {
                                                try {
                                                    JSONObject jObjError = new JSONObject(responsestring);
                                                    String api_status_code = "";
                                                    String message = "";
                                                    // statuscode and status are optional; a missing
                                                    // statuscode stays empty and so leads to the failure
                                                    // branch.
                                                    if (jObjError.has("statuscode")) {
                                                        api_status_code = jObjError.getString("statuscode");
                                                    }
                                                    if (jObjError.has("status")) {
                                                        message = jObjError.getString("status");
                                                    }

                                                    // "TXN" is the only status code treated as a
                                                    // successful KYC update.
                                                    if (api_status_code.equals("TXN")) {
                                                        // Copied into locals that never change, because
                                                        // anonymous classes can capture only effectively
                                                        // final variables.
                                                        String finalMessage = message;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                dismissProgress();
                                                                Toast.makeText(activityContext, "KYC_UPDATE = " + finalMessage, Toast.LENGTH_LONG).show();

                                                                // The screen finishes only when a dmrListener is
                                                                // registered; otherwise it stays open after the
                                                                // toast.
                                                                ActionListener2 dmrListener = ApiConfig.dmrListener;
                                                                if (dmrListener != null) {
                                                                    // Passes the session to the registered listener with
                                                                    // the tag "REMITTER_DETAILS" and no selected item.
                                                                    dmrListener.onOperatorSelected(session, null, "REMITTER_DETAILS", "", "");
                                                                    ((Activity) activityContext).finish();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        String finalApi_status_code = api_status_code;
                                                        String finalMessage = message;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissProgress();
                                                                // Any other status code becomes the alert title,
                                                                // with the server's status text as the message.
                                                                session.showMessage(activityContext, DialogType.ALERT, finalApi_status_code, finalMessage);
                                                            }
                                                        });
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // A body that does not parse as a JSON object ends
                                                    // here with a generic toast.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissProgress();
                                                            Toast.makeText(activityContext, "Invalid response.", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        Toast.makeText(activityContext, "Invalid response.", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                }
                            }).start();

                        } else {
                            session.showMessage(activityContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
                        }
                    } else {
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + resultStatus, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "USER CANCELLED", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 100) {
                // Answer from the location settings dialog opened in startLocationUpdates.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        if (locationService != null) {
                            // Settings were changed, so updates start if the service is bound;
                            // otherwise only a toast appears.
                            locationService.requestLocationUpdates();
                        } else {
                            Toast.makeText(this, "Could not updates location.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        if (!AppSession.isLocationEnabled(activityContext)) {
                            // Declined: the check runs again whenever AppSession still reports
                            // location as off, which can show the same dialog again.
                            startLocationUpdates();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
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
     * Runs when the user comes back after onStop; it binds again because onStop unbound.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!serviceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == ViewIds.btn_add) {
                try {
                    // && stops at the first false, so only the first invalid row shows an error
                    // and takes focus; the OTP is checked last.
                    if (validateUsername() && validateField1() && validateField2() && validateField3() && validateField4() && validateField5() && validateField6()
                            && validateField7() && validateField8() && validateField9() && validateField10() && validateField11() && validateField12()
                            && validateField13() && validateField14() && validateField15() && validateOtp()) {
                        submitRemitterOtp(otpInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    // Exceptions here are only logged, not recorded.
                    Log.e("Exception", " == " + e);
                }

            } else if (v.getId() == ViewIds.btn_biometric) {
                try {
                    // With location reported off, the tap runs the settings check instead of the
                    // scan, and the user taps again once it is on.
                    if (!AppSession.isLocationEnabled(activityContext)) {
                        startLocationUpdates();
                    } else {
                        startKycScan();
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

    /**
     * Sends the OTP with the stored remitter data; the reply reaches onResult through listener.
     */
    private void submitRemitterOtp(String otp) {
        try {
            // Offline: an alert is shown and no progress dialog is opened.
            if (!AppSession.Companion.isNetworkAvailable(activityContext)) {
                session.showMessage(activityContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
                return;
            }
            progressDialog = session.showProgressDialog(activityContext, DialogType.PROGRESS, 0, false);

            // All values, including the token and format, go to RemitterDetailsRequest in one map.
            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.apiTokenKey, session.getApiToken());
            params.put("mobile", session.getRemitterMobile());
            params.put("remitter_id", session.getRemitterId());
            params.put("otp", otp);
            params.put(ApiConfig.outletIdKey, session.getOutletId());
            params.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
            // The URL depends on the provider name in the session: ipayName and dmr6Name each have
            // their own validate URL, and any other provider sends nothing.
            if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
                RemitterDetailsRequest.getInstance(activityContext).sendRequest(listener, ApiConfig.ipayRemitterValidateUrl, params);
            } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                RemitterDetailsRequest.getInstance(activityContext).sendRequest(listener, ApiConfig.dmr6RemitterValidateUrl, params);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Does nothing when no progress dialog has been shown yet.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Receives the OTP reply. For "TXN0", the branch depends on the session's remitter status read
     * at this moment. "0" shows an alert and finishes on dismiss. "1" rebuilds the screen, shows
     * success and then opens IPayTabsActivity. "KYC" switches to the biometric button and starts
     * the scan. Any other case, including TXN0 with another remitter status, shows an alert and
     * stays.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (status.equals("TXN0") && session.getRemitterStatus().equals("0")) {
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(activityContext.getResources().getString(StringResourceIds.oops)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        ((Activity) activityContext).finish();
                    }
                });
            } else if (status.equals("TXN0") && session.getRemitterStatus().equals("1")) {
                // Re-running initViews replaces the content view, reloads the rules and calls
                // bindService again with the same connection.
                initViews();
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(activityContext.getResources().getString(StringResourceIds.success)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        // On dismiss, the tabs screen opens with a slide transition and this one
                        // finishes.
                        startActivity(new Intent(activityContext, IPayTabsActivity.class));
                        ((Activity) activityContext).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
                        ((Activity) activityContext).finish();
                    }
                });

            } else if (status.equals("KYC")) {
                // Hides both OTP buttons, so the only way forward is the biometric button, which
                // can also retry the scan.
                findViewById(ViewIds.btn_sendotp).setVisibility(View.GONE);
                findViewById(ViewIds.btn_add).setVisibility(View.GONE);
                findViewById(ViewIds.btn_biometric).setVisibility(View.VISIBLE);
                startKycScan();
            } else {
                // Other statuses only show the alert; dismissing it leaves the form as it is, so
                // the user can correct it and tap add again.
                PopupDialog.with(this).setType(DialogType.ALERT).setTitle(activityContext.getResources().getString(StringResourceIds.oops)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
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

    private void startKycScan() {
        try {
            // The charge string is parsed as a double. Above zero, such as "5", the user must
            // confirm the amount first, while "0" or "0.00" goes straight to the scan. A
            // non-numeric charge throws, and the catch skips the scan.
            if (Double.parseDouble("0.0") < Double.parseDouble(session.getKycCharge())) {
                PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.kyc_title)).setMessage("E-KYC Charge : \u20b9 " + session.getKycCharge()).setIcon(DrawableRes.ic_fingerprint_black).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onNegativeClicked(Dialog dialog) {
                        super.onNegativeClicked(dialog);
                    }

                    @Override
                    public void onPositiveClicked(Dialog dialog) {
                        super.onPositiveClicked(dialog);
                        // Starts the capture screen with startWithResult. The device list comes
                        // from the session's settings JSON, parsed again with Gson on each call,
                        // along with the session's scan option and PID option values.
                        ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderIsVerifiedActivity.this, new Gson().fromJson(session.getSettingsJson(), SettingResponse.class).getAepsdevicelist(), false, false, true, session.getScanOption(), session.getPidOptionWadh());
                    }
                });
            } else {
                ScanFingerprintDataActivity.Companion.startWithResult(IPayCreateSenderIsVerifiedActivity.this, new Gson().fromJson(session.getSettingsJson(), SettingResponse.class).getAepsdevicelist(), false, false, true, session.getScanOption(), session.getPidOptionWadh());
            }

            // Location updates are requested right away, while the dialog or capture screen is
            // still open, if the service is bound.
            if (locationService != null) {
                locationService.requestLocationUpdates();
            }
        } catch (
                Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
