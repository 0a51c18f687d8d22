/*
 * Collects a customer number, a name and residence details, checks them, and posts them to
 * ApiConfig.ekoCreateCustomerUrl. A press of the register button runs the validators in form order
 * and stops at the first that fails; that validator shows its field's error text and focuses the
 * field. When all checks pass, registerCustomer opens a progress dialog and sends the trimmed
 * values through EkoOtpRequestManager, with this activity as the callback. onResult closes the
 * dialog. On status "00" it opens OTCActivity with the entered name and finishes; any other status
 * shows the response text in an alert.
 */
package com.fenmemex.ekodmr.eko;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.ekorequestmanager.EkoOtpRequestManager;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

import java.util.HashMap;
import java.util.Map;

public class CreateCustomerActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public Context context;
    public AppSession appSession;
    /**
     * Set to this activity in onCreate and handed to the request manager, so replies reach
     * onResult.
     */
    public ResponseListener requestCallback;
    /**
     * Each input has an error label at the same position in the next declaration, and each
     * validator touches only its own pair.
     */
    public EditText custNoInput, nameInput, addressInput, cityInput, stateInput, districtInput, areaInput, pincodeInput;
    public TextView custNoError, nameError, addressError, cityError, stateError, districtError, areaError, pincodeError;
    /**
     * Created in registerCustomer and dismissed in onResult. It stays null until the first submit
     * made while online.
     */
    public PopupDialog progressDialog;
    public static final String TAG = "CreateCustomerActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. focusView switches the mode to always visible once a field
        // fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ekocreatecustomer);

        // Window setup uses a separate session bound to the activity. appSession holds the
        // application context and is used for the dialog, message and request calls.
        new AppSession(CreateCustomerActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
        context = CreateCustomerActivity.this;
        requestCallback = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.add_remitter));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        custNoInput = findViewById(R.id.inputCust_No);
        // Prefilled from the session's customer id. The value sent is whatever the field holds
        // when the button is pressed, so an edited number is the one that gets registered.
        custNoInput.setText(appSession.getCustomerId());
        custNoError = findViewById(R.id.errorinputCustno);
        nameInput = findViewById(R.id.inputName);
        nameError = findViewById(R.id.errorinputName);
        addressInput = findViewById(R.id.inputAddress);
        addressError = findViewById(R.id.errorinputAddress);
        cityInput = findViewById(R.id.inputCity);
        cityError = findViewById(R.id.errorinputCity);
        stateInput = findViewById(R.id.inputState);
        stateError = findViewById(R.id.errorinputState);
        districtInput = findViewById(R.id.inputDistrict);
        districtError = findViewById(R.id.errorinputDistrict);
        areaInput = findViewById(R.id.inputArea);
        areaError = findViewById(R.id.errorinputArea);
        pincodeInput = findViewById(R.id.inputPincode);
        pincodeError = findViewById(R.id.errorinputPincode);
        findViewById(R.id.btn_reg_cust).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the register button is handled; any other view matches no case and nothing
            // happens.
            switch (view.getId()) {
                case R.id.btn_reg_cust:
                    try {
                        // Each failing check returns at once, so one press shows at most one new
                        // error. An error for a later field, left over from an earlier press,
                        // stays visible until that field's check runs again.
                        if (!validateCustNo()) {
                            return;
                        }

                        if (!validateName()) {
                            return;
                        }

                        if (!validateAddress()) {
                            return;
                        }

                        if (!validateCity()) {
                            return;
                        }

                        if (!validateState()) {
                            return;
                        }

                        if (!validateDistrict()) {
                            return;
                        }

                        if (!validateArea()) {
                            return;
                        }

                        if (!validatePincode()) {
                            return;
                        }

                        // Every value is trimmed, the same way the validators read it, so leading
                        // or trailing spaces never reach the request.
                        registerCustomer(custNoInput.getText().toString().trim(),nameInput.getText().toString().trim(),addressInput.getText().toString().trim(),cityInput.getText().toString().trim(),stateInput.getText().toString().trim(),
                                districtInput.getText().toString().trim(),areaInput.getText().toString().trim(),pincodeInput.getText().toString().trim());
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

            }
        } catch (Exception e) {
            // This outer catch covers view.getId() and the switch itself. Exceptions raised inside
            // the case are handled by the inner catch.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final boolean validateCustNo() {
        try {
            // Text that is empty after trimming gets err_msg_number, 1 to 9 characters get
            // err_msg_vnumber, and 10 or more pass. Only the length is checked: "98765 4321" (10
            // characters with an inner space) passes, while "987654321" fails.
            if (custNoInput.getText().toString().trim().isEmpty()) {
                custNoError.setText(getString(R.string.err_msg_number));
                custNoError.setVisibility(View.VISIBLE);
                focusView(custNoInput);
                return false;
            }else if (custNoInput.getText().toString().trim().length()<=9) {
                custNoError.setText(getString(R.string.err_msg_vnumber));
                custNoError.setVisibility(View.VISIBLE);
                focusView(custNoInput);
                return false;
            } else {
                custNoError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Each validator returns false when an exception occurs, which blocks submission just
            // as a failed check does.
            return false;
        }

    }

    public final boolean validateName() {
        try {
            // This check, like those for address, state, district and pincode, rejects only text
            // that is blank after trimming. No length or format is imposed.
            if (nameInput.getText().toString().trim().isEmpty()) {
                nameError.setText(getString(R.string.err_msg_name));
                nameError.setVisibility(View.VISIBLE);
                focusView(nameInput);
                return false;
            } else {
                nameError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    private boolean validateAddress() {
        try {
            if (addressInput.getText().toString().trim().isEmpty()) {
                addressError.setText(getString(R.string.err_msg_address));
                addressError.setVisibility(View.VISIBLE);
                focusView(addressInput);
                return false;
            } else {
                addressError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    private boolean validateCity() {
        try {
            if (cityInput.getText().toString().trim().isEmpty()) {
                // The error text reuses the hint_city string resource; validateArea does the same
                // with hint_area.
                cityError.setText(getString(R.string.hint_city));
                cityError.setVisibility(View.VISIBLE);
                focusView(cityInput);
                return false;
            } else {
                cityError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    private boolean validateState() {
        try {
            if (stateInput.getText().toString().trim().isEmpty()) {
                stateError.setText(getString(R.string.err_msg_state));
                stateError.setVisibility(View.VISIBLE);
                focusView(stateInput);
                return false;
            } else {
                stateError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    private boolean validateDistrict() {
        try {
            if (districtInput.getText().toString().trim().isEmpty()) {
                districtError.setText(getString(R.string.err_msg_district));
                districtError.setVisibility(View.VISIBLE);
                focusView(districtInput);
                return false;
            } else {
                districtError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    public final boolean validateArea() {
        try {
            if (areaInput.getText().toString().trim().isEmpty()) {
                areaError.setText(getString(R.string.hint_area));
                areaError.setVisibility(View.VISIBLE);
                focusView(areaInput);
                return false;
            } else {
                areaError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    public final boolean validatePincode() {
        try {
            // Any non-blank text passes, so the pincode is not checked for digits or length here.
            if (pincodeInput.getText().toString().trim().isEmpty()) {
                pincodeError.setText(getString(R.string.err_msg_pincode));
                pincodeError.setVisibility(View.VISIBLE);
                focusView(pincodeInput);
                return false;
            } else {
                pincodeError.setVisibility(View.GONE);
                return true;
            }
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }

    private void focusView(View view) {
        // requestFocus returns false for a view that cannot take focus, and the keyboard mode then
        // stays as it was. Once the mode is switched to always visible, nothing in this activity
        // resets it.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResult(String s, String response) {
        try {
            if (progressDialog!= null) {
                progressDialog.dismiss();
            }
            // Success here is status "00". The name is read from the field when the response
            // arrives, not when the form was submitted.
            if (s.equals("00")) {
                Intent registerIntent = new Intent(this, OTCActivity.class);
                // OTCActivity receives the name under the ApiConfig.emptyValue key and must read
                // that same key.
                registerIntent.putExtra(ApiConfig.emptyValue,nameInput.getText().toString().trim());
                startActivity(registerIntent);
                finish();
                // Called right after startActivity and finish, so the slide animation applies to
                // this switch of screens.
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }else{
                // Any other status shows the raw response string as the alert body. The form stays
                // filled, so the user can correct it and press again.
                appSession.showMessage(context,
                        DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        response);

            }
        }catch (Exception e){

            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);


        }
    }

    /**
     * The progress dialog opened here is dismissed only in onResult. When offline, no dialog is
     * created and no request is sent.
     */
    public final void registerCustomer(String custNo,String name,String address,String city,String state,String distric,String area,String pincode) {
        try {
            // When offline, only an alert is shown; no dialog is created and the form stays as it
            // is.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // If a later line in this block throws, the catch does not dismiss this dialog, so
                // it remains open.
                progressDialog = appSession.showProgressDialog(context,
                        DialogType.PROGRESS, 0, false);

                Map<String, String> map = new HashMap<>();

                // Keys come from ApiConfig. The customer number goes under custIdKey, the other
                // seven form values each go under the name key or a residence key, and the format
                // key asks for JSON.
                map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                map.put(ApiConfig.custIdKey, custNo);
                map.put(ApiConfig.nameKey, name);
                map.put(ApiConfig.residenceAddressLineKey, address);
                map.put(ApiConfig.residenceCityKey, city);
                map.put(ApiConfig.residenceStateKey, state);
                map.put(ApiConfig.residenceDistrictKey, distric);
                map.put(ApiConfig.residenceAreaKey, area);
                map.put(ApiConfig.residencePincodeKey, pincode);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                // The manager calls back requestCallback, this activity, whose onResult handles
                // both the success and the failure outcome.
                EkoOtpRequestManager.getInstance(context).sendRequest(
                        requestCallback,
                        ApiConfig.ekoCreateCustomerUrl,
                        map
                );
            } else {
                appSession.showMessage(context,
                        DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }
}
