/*
 * Collects the details for a new user account, lets the user pick a role and a package, checks the
 * fields and posts them to the create-user endpoint. onCreate binds the views and gives eight of
 * the nine text fields a FieldWatcher for live error display. It also fills the role spinner from
 * the AppSession permissions through AppData.roleList. Picking a role either takes a package id
 * stored in the session or calls requestPackages, whose "PK" result reaches onResult and fills the
 * package spinner from AppData.packageList. The add button runs the validation chain in onClick
 * and then submitCreateUser, and onResult dismisses the shared progressDialog and acts on the
 * result code.
 */
package com.fenmemex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.utilities.InputValidator;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RoleTypeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.PackageListRequest;
import com.fenmemex.request.ResultRequest;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the add button and as the ResponseListener handed to both request
 * singletons, so every network answer lands in onResult on this instance.
 */
public class CreateAccountActivity extends AppCompatActivity  implements View.OnClickListener,ResponseListener {

    /**
     * Label written to the Crashlytics log before an exception is recorded.
     */
    private static final String TAG = CreateAccountActivity.class.getSimpleName();
    EditText numberInput,firstNameInput,emailInput,addressInput,districtInput,pincodeInput,panInput,aadhaarInput,gstInput;
    private TextView numberError,firstNameError,emailError,panError,aadhaarError,gstError,addressError,districtError,pincodeError;
    Context context;
    AppSession appSession;
    ResponseListener responseListener;
    PopupDialog progressDialog;
    LinearLayout hideViewLayout,roleLayout;
    /**
     * Display strings for the two spinners, rebuilt by showPackages and showRoles; index 0 is
     * always a header entry and the real names follow from index 1.
     */
    ArrayList packageNames,roleNames;
    Spinner packageSpinner,roleSpinner;
    /**
     * selectedRoleName starts equal to roleHint, so validateUserType blocks a submit until a real
     * role row is chosen, even though selectedRole starts as "Vendor". roleHint must stay
     * identical to the header text showRoles puts at index 0, because the role listener finds the
     * header row by comparing against it.
     */
    String selectedRole="Vendor",roleHint="Select User Type",selectedRoleName="Select User Type";
    /**
     * selectedPackageId stays empty until a role takes a session package id or the package spinner
     * matches a name; validatePackage rejects "" and the literal "null". selectedPackageName
     * becomes the header row of the package spinner in showPackages.
     */
    String selectedPackageId="",selectedPackageName="Select Package";

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // views can use vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The keyboard starts hidden; focusView switches the window to an always-visible keyboard
        // once a validator moves focus to a bad field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_createusers);
        // Window setup uses a separate AppSession built on the activity context, while the
        // appSession field below is built on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        // Stored so the request calls can pass it as their callback; it is the same object as
        // this.
        responseListener=this;
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.add_user));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        numberInput = findViewById(ViewIds.input_number);
        numberError = findViewById(ViewIds.errorinputMobile);
        firstNameInput = findViewById(ViewIds.input_first);
        firstNameError = findViewById(ViewIds.errorinputFirst);
        emailInput = findViewById(ViewIds.input_email);
        emailError = findViewById(ViewIds.errorinputEmail);
        gstInput = findViewById(ViewIds.input_gst);
        gstError = findViewById(ViewIds.errorinputgst);
        pincodeInput = findViewById(ViewIds.input_pincode);
        pincodeError = findViewById(ViewIds.errorinputpincode);
        addressInput = findViewById(ViewIds.input_address);
        addressError = findViewById(ViewIds.errorinputAddress);
        districtInput = findViewById(ViewIds.input_district);
        districtError = findViewById(ViewIds.error_district);
        panInput = findViewById(ViewIds.input_pancard);
        panError = findViewById(ViewIds.errorinputpancard);
        aadhaarInput = findViewById(ViewIds.input_aadhaar);
        aadhaarError = findViewById(ViewIds.errorinputaadhaar);

        // districtInput gets no watcher, so its error text only changes when validateDistrict runs
        // during a submit.
        numberInput.addTextChangedListener(new FieldWatcher(numberInput));
        firstNameInput.addTextChangedListener(new FieldWatcher(firstNameInput));
        emailInput.addTextChangedListener(new FieldWatcher(emailInput));
        gstInput.addTextChangedListener(new FieldWatcher(gstInput));
        pincodeInput.addTextChangedListener(new FieldWatcher(pincodeInput));
        addressInput.addTextChangedListener(new FieldWatcher(addressInput));
        panInput.addTextChangedListener(new FieldWatcher(panInput));
        aadhaarInput.addTextChangedListener(new FieldWatcher(aadhaarInput));
        roleLayout= findViewById(ViewIds.hide_view_role);

        roleSpinner = findViewById(ViewIds.role);
        hideViewLayout= findViewById(ViewIds.hide_view);
        packageSpinner = findViewById(ViewIds.packages);

        // Roles are added in a fixed order (SDealer, MDealer, Dealer, Vendor), each only when the
        // session allows it. For example, if only canCreateDealer and canCreateVendor are true,
        // the spinner shows roleHint, distributorPanelLabel and retailerPanelLabel in that order.
        List<RoleTypeBean> roleList = new ArrayList<>();
        if(appSession.canCreateSuperDistributor()) {
            roleList.add(new RoleTypeBean("SDealer", ApiConfig.superDistributorPanelLabel));
        }
        if(appSession.canCreateMasterDistributor()) {
            roleList.add(new RoleTypeBean("MDealer", ApiConfig.masterDistributorPanelLabel));
        }
        if(appSession.canCreateDealer()) {
            roleList.add(new RoleTypeBean("Dealer", ApiConfig.distributorPanelLabel));
        }
        if(appSession.canCreateVendor()) {
            roleList.add(new RoleTypeBean("Vendor", ApiConfig.retailerPanelLabel));
        }

        // With no permitted role the list stays empty, so the role controls are hidden and
        // showRoles leaves the spinner without an adapter.
        if (!appSession.canCreateSuperDistributor() && !appSession.canCreateMasterDistributor() && !appSession.canCreateDealer() && !appSession.canCreateVendor()) {
            roleLayout.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.GONE);
        }

        // The role listener reads this shared list to turn a selected display label back into a
        // role code.
        AppData.roleList = roleList;
        showRoles();
        
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                try {
                    // The spinner holds labels, not codes, so the label is read first and then
                    // compared with the header and with each RoleTypeBean.
                    selectedRoleName=roleSpinner.getSelectedItem().toString();
                    if(selectedRoleName.equals(roleHint)){
                        // Choosing the header row clears the code; a submit is still stopped by
                        // validateUserType, which checks selectedRoleName.
                        selectedRole="";
                    }else {
                        if (AppData.roleList != null && AppData.roleList.size() > 0) {
                            for (int i=0;i<AppData.roleList.size();i++){
                                // The loop does not stop at a match, so if two roles shared a
                                // label, the code of the last one would win.
                                if(AppData.roleList.get(i).getRolename().equals(selectedRoleName)){
                                    selectedRole=AppData.roleList.get(i).getRole();
                                    // Cleared on every role change so that a package id chosen for
                                    // the previous role is not carried into the new one.
                                    selectedPackageId="";
                                    // A package preset in the session is used directly; otherwise the user picks one
                                    if(selectedRole.equals("MDealer")){
                                        // The session stores these ids as strings, and the text
                                        // "null" counts as missing. For example, an id of "12"
                                        // hides the package row and sets selectedPackageId to
                                        // "12", while "null" or "" shows the row and fetches the
                                        // list.
                                        if(!appSession.getMasterDealerId().equals("null") && appSession.getMasterDealerId().length() != 0){
                                            hideViewLayout.setVisibility(View.GONE);
                                            selectedPackageId=appSession.getMasterDealerId();
                                        }else {
                                            hideViewLayout.setVisibility(View.VISIBLE);
                                            requestPackages();
                                        }
                                    }else if(selectedRole.equals("Dealer")){
                                        if(!appSession.getDealerId().equals("null") && appSession.getDealerId().length() != 0){
                                            hideViewLayout.setVisibility(View.GONE);
                                            selectedPackageId=appSession.getDealerId();
                                        }
                                        else {
                                            hideViewLayout.setVisibility(View.VISIBLE);
                                            requestPackages();
                                        }
                                    }else if(selectedRole.equals("Vendor")){
                                        if(!appSession.getVendorId().equals("null") && appSession.getVendorId().length() != 0){
                                            hideViewLayout.setVisibility(View.GONE);
                                            selectedPackageId=appSession.getVendorId();
                                        }else {
                                            hideViewLayout.setVisibility(View.VISIBLE);
                                            requestPackages();
                                        }
                                    }else {
                                        // SDealer, and any other code, has no session preset, so
                                        // the package row is always shown and the list fetched.
                                        hideViewLayout.setVisibility(View.VISIBLE);
                                        requestPackages();
                                    }
                                }
                            }
                        } else {
                            // With no roles loaded no label can match, so the code is cleared.
                            selectedRole="";
                        }
                    }
                } catch (Exception e) {
                    // An exception here is logged and reported, and the selection fields keep
                    // whatever they held before the failure.
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                try {
                    selectedPackageName=packageSpinner.getSelectedItem().toString();
                    // A label that matches no package, such as the initial "Select Package"
                    // header, falls through the loop and leaves selectedPackageId as it was.
                    if(selectedPackageName.isEmpty()){
                        selectedPackageId="";
                    }else {
                        if (AppData.packageList != null && !AppData.packageList.isEmpty()) {
                            for (int i=0;i<AppData.packageList.size();i++){
                                // Package names are assumed unique; the loop does not break, so
                                // with duplicate names the id of the last one is used.
                                if(AppData.packageList.get(i).getName().equals(selectedPackageName)){
                                    selectedPackageId=AppData.packageList.get(i).getId();
                                }
                            }
                        } else {
                            selectedPackageId="";
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only the add button is routed to onClick; the toolbar back arrow has its own listener
        // that finishes the activity.
        findViewById(ViewIds.btn_add).setOnClickListener(this);





    }

    /**
     * Only the default restore runs; the selection fields are not put in the bundle, so they start
     * again from their initial values when the activity is recreated.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * One callback serves both requests: "PK" refills the package spinner, "SUCCESS" confirms and
     * resets the form, "FAILED" and "ERROR" show the oops title with the server text, and any
     * other code becomes the dialog title itself.
     */
    @Override
    public void onResult(String resultCode, String result) {
        try {
            // Both requests store their spinner in progressDialog, so it is dismissed before
            // branching on the code; the null check covers a callback that arrives when no
            // progress dialog was ever shown.
            if (progressDialog != null)
                progressDialog.dismiss();
            if (resultCode.equals("PK")) {
                // showPackages reads AppData.packageList, the same list the package listener
                // searches to map a chosen name to its id.
                showPackages();
            } else if (resultCode.equals("SUCCESS")) {
                // The success dialog cannot be cancelled by tapping outside it, and its dismiss
                // handler only runs the default behaviour.
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(resultCode).setMessage(result).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog param1Dialog) {
                        super.onDismissClicked(param1Dialog);
                    }
                });
                // After a successful create, both spinners are rebuilt so the selection goes back
                // to position 0. The text fields are then cleared, and each clear fires that
                // field's FieldWatcher, where it has one, with empty text, which hides its error.
                showPackages();
                showRoles();
                gstInput.setText("");
                pincodeInput.setText("");
                firstNameInput.setText("");
                numberInput.setText("");
                addressInput.setText("");
                emailInput.setText("");
                districtInput.setText("");
                panInput.setText("");
                aadhaarInput.setText("");
                // The package row is hidden again, as it is before any role is chosen.
                hideViewLayout.setVisibility(View.GONE);
            } else if (resultCode.equals("FAILED")) {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), result);
            } else if (resultCode.equals("ERROR")) {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), result);
            } else
                appSession.showMessage(context, DialogType.FAILED, resultCode, result);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * This fetches the package list for the chosen role. The answer comes back through onResult
     * with the code "PK".
     */
    private void requestPackages() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // This is kept in progressDialog so that onResult can dismiss it.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // The package list request carries only the API token and the response-format
                // flag.
                Map<String,String> map = new HashMap<String, String>();
                map.put(ApiConfig.apiTokenKey, this.appSession.getApiToken());
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                PackageListRequest.getInstance(context).sendRequest(responseListener, ApiConfig.packagesUrl, map);

            } else {
                // When offline only an alert is shown; no progress dialog is created, so
                // progressDialog keeps any earlier value.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }




    /**
     * Builds the form map from the values onClick has already trimmed, shows a progress dialog
     * that onResult dismisses, and sends the map to the create-user endpoint; all keys come from
     * ApiConfig.
     */
    private void submitCreateUser(String selectedRole,String packageId,String username,String firstName,String number,String address,String email,String district,String pincode,String pan,String aadhaar) {


        try {
            // The network check comes before the progress dialog so that an offline tap shows only
            // the alert.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String,String> map = new HashMap<String, String>();
                map.put(ApiConfig.apiTokenKey, this.appSession.getApiToken());
                map.put(ApiConfig.roleKey,selectedRole );
                map.put(ApiConfig.packageIdKey,packageId );
                map.put(ApiConfig.mobileKey, number);
                map.put(ApiConfig.nameKey, firstName);
                map.put(ApiConfig.emailKey, email);
                map.put(ApiConfig.addressLabel, address);
                map.put(ApiConfig.pinKey, pincode);
                map.put(ApiConfig.districtKey, district);
                map.put(ApiConfig.aadhaarNumberKey, aadhaar);
                map.put(ApiConfig.panCardKey, pan);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                ResultRequest.getInstance(context).sendRequest(responseListener, ApiConfig.createUserUrl, map);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Rebuilds the package spinner with selectedPackageName first and the package names after it,
     * where k is always i + 1. For example, with header "Select Package" and packages A and B, the
     * list is "Select Package", "A", "B". A new adapter moves the selection back to position 0; a
     * null or empty package list leaves the old adapter in place.
     */
    private void showPackages() {
        try {
            if (context != null) {
                if (AppData.packageList != null && AppData.packageList.size() > 0) {
                    packageNames = new ArrayList<>();
                    packageNames.add(0, selectedPackageName );
                    int k=1;
                    for (int i=0;i<AppData.packageList.size();i++){
                        packageNames.add(k, AppData.packageList.get(i).getName());
                        k++;
                    }


                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, packageNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    packageSpinner.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Builds the same kind of list for roles, with roleHint at index 0 and the labels from
     * AppData.roleList after it in list order; an empty or null role list leaves the spinner as it
     * was.
     */
    private void showRoles() {
        try {
            if (context != null) {
                if (AppData.roleList != null && AppData.roleList.size() > 0) {
                    roleNames = new ArrayList<>();
                    roleNames.add(0, roleHint );
                    int k=1;
                    for (int i=0;i<AppData.roleList.size();i++){
                        roleNames.add(k, AppData.roleList.get(i).getRolename());
                        k++;
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, roleNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    roleSpinner.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Keyboard mode changes only when the view actually takes focus, which replaces the hidden
     * mode set in onCreate for the rest of the activity's life.
     */
    private void focusView(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The checks run in a set order: empty first, then InputValidator.isValidAadhaar, then a minimum
     * of 12 characters after trimming. The first failure sets its own message.
     */
    private boolean validateAadhaarField() {
        if (aadhaarInput.getText().toString().trim().length()<1) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusView(aadhaarInput);
            return false;
        } else if (!InputValidator.isValidAadhaar(aadhaarInput.getText().toString().trim())) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusView(aadhaarInput);
            return false;
        }else if (aadhaarInput.getText().toString().trim().length()<12) {
            aadhaarError.setText(getString(StringResourceIds.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            focusView(aadhaarInput);
            return false;
        } else {
            aadhaarError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Any non-blank text passes; a value of only spaces trims to empty and fails.
     */
    private boolean validateAddressField() {
        try {
            if (addressInput.getText().toString().trim().isEmpty()) {
                addressError.setText(getString(StringResourceIds.err_msg_address));
                addressError.setVisibility(View.VISIBLE);
                focusView(addressInput);
                return false;
            } else {
                addressError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }
    /**
     * Unlike the other field checks, this one does not move focus to the district field, so its
     * error appears without the keyboard opening there.
     */
    private boolean validateDistrict() {
        try {
            if (districtInput.getText().toString().trim().length() < 1) {
                districtError.setText(getString(StringResourceIds.err_msg_district));
                districtError.setVisibility(View.VISIBLE);
                return false;
            } else {
                districtError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VA");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }
    /**
     * Empty and malformed addresses both get the same error text.
     */
    private boolean validateEmailField() {
        try {
            String email = emailInput.getText().toString().trim();
            if (email.isEmpty() || !isValidEmail(email)) {
                emailError.setText(getString(StringResourceIds.err_v_msg_email));
                emailError.setVisibility(View.VISIBLE);
                focusView(emailInput);
                return false;
            } else {
                emailError.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }
    /**
     * Only checks that the trimmed name is non-blank; no length or character rule is applied.
     */
    private boolean validateNameField() {
        try {
            if (firstNameInput.getText().toString().trim().isEmpty()) {
                firstNameError.setText(getString(StringResourceIds.err_msg_name));
                firstNameError.setVisibility(View.VISIBLE);
                focusView(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }
    /**
     * Called only from FieldWatcher while the GST field holds text, and it uses the GST hint
     * string as its error message.
     */
    private boolean validateGstField() {
        try {
            if (gstInput.getText().toString().trim().isEmpty()) {
                gstError.setText(getString(StringResourceIds.hint_gstin));
                gstError.setVisibility(View.VISIBLE);
                focusView(gstInput);
                return false;
            } else {
                gstError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }
    /**
     * The only rules are non-blank and more than nine characters after trimming. For example,
     * "987654321" (9 characters) fails and "9876543210" (10) passes; there is no upper bound or
     * digit check here.
     */
    private boolean validateNumberField() {
        try {
            if (numberInput.getText().toString().trim().isEmpty()) {
                numberError.setText(getString(StringResourceIds.err_msg_number));
                numberError.setVisibility(View.VISIBLE);
                focusView(numberInput);
                return false;
            } else {
                if (numberInput.getText().toString().trim().length()<=9) {
                    numberError.setText(getString(StringResourceIds.err_msg_vnumber));
                    numberError.setVisibility(View.VISIBLE);
                    focusView(numberInput);
                    return false;
                }else {
                    numberError.setVisibility(View.GONE);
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
     * Package errors appear in a dialog rather than in an inline error view, because the package
     * row may be hidden when the id comes from the session.
     */
    private boolean validatePackage() {
        try {
            if (selectedPackageId.isEmpty() || selectedPackageId.equals("null")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_package));
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }
    /**
     * A non-empty value must also pass InputValidator.isValidPan.
     */
    private boolean validatePanField() {
        if (panInput.getText().toString().trim().isEmpty()) {
            panError.setText(getString(StringResourceIds.err_msg_pan));
            panError.setVisibility(View.VISIBLE);
            focusView(panInput);
            return false;
        } else if (!InputValidator.isValidPan(panInput.getText().toString().trim())) {
            panError.setText(getString(StringResourceIds.err_msg_v_pan));
            panError.setVisibility(View.VISIBLE);
            focusView(panInput);
            return false;
        } else {
            panError.setVisibility(View.GONE);
        }
        return true;
    }
    /**
     * Only checks for non-blank text; the error shown is the pincode hint string.
     */
    private boolean validatePincodeField() {
        try {
            if (pincodeInput.getText().toString().trim().length()<1) {
                pincodeError.setText(getString(StringResourceIds.hint_pincode));
                pincodeError.setVisibility(View.VISIBLE);
                focusView(pincodeInput);
                return false;
            } else {
                pincodeError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;
    }

    /**
     * Checks the label rather than the code, since the header row is what the role listener
     * recognises by text.
     */
    private boolean validateUserType() {
        try {
            if (selectedRoleName.equals(roleHint)) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_user_type));
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Runs the checks in order: role, package, mobile, name, email, district, pincode, address,
     * PAN, Aadhaar. The && chain stops at the first failure, so only one error shows at a time and
     * focus goes to that field. For example, with a role and package set but both the mobile and
     * email blank, only the mobile error appears.
     */
    @Override
    public void onClick(View paramView) {
        try {
            if (paramView.getId() == ViewIds.btn_add) {
                try {
                    if (selectedRole != null) {
                        if (validateUserType()) {
                            if (selectedPackageId != null) {
                                if (validatePackage() && validateNumberField() && validateNameField() &&
                                        validateEmailField() && validateDistrict() && validatePincodeField()
                                        && validateAddressField() && validatePanField() && validateAadhaarField()) {


                                    // Every text value is trimmed before it is sent, matching the
                                    // trimmed values the validators checked.
                                    submitCreateUser(selectedRole,selectedPackageId,"",firstNameInput.getText().toString().trim(),numberInput.getText().toString().trim(),addressInput.getText().toString().trim(),emailInput.getText().toString().trim(),districtInput.getText().toString().trim(),pincodeInput.getText().toString().trim(),panInput.getText().toString().trim(),aadhaarInput.getText().toString().trim());

                                }
                            }

                        }
                    }

                }catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            }
            return;
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }



    /**
     * One watcher class serves every watched field and picks its branch by the id of the view it
     * was built for. Non-blank text runs that field's validator, which may show an error and move
     * focus; blank text only hides the error, so clearing a field, as onResult does after a
     * success, never shows a required-field message.
     */
    public class FieldWatcher implements TextWatcher {

        private final View watchedView;

        /**
         * The constructor is private to this class, so only the enclosing activity creates
         * watchers.
         */
        private FieldWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Each branch reads the text again from the matching field instead of using
                // editable; both refer to the same content.
                if(watchedView.getId() == ViewIds.input_gst){
                    if (!gstInput.getText().toString().trim().isEmpty()){
                        validateGstField();

                    } else {
                        gstError.setVisibility(View.GONE);

                    }
                }
                else if(watchedView.getId() == ViewIds.input_first){
                    if (!firstNameInput.getText().toString().trim().isEmpty()){
                        validateNameField();

                    } else {
                        firstNameError.setVisibility(View.GONE);

                    }
                }
                else if(watchedView.getId() == ViewIds.input_number){
                    if (!numberInput.getText().toString().trim().isEmpty()){
                        validateNumberField();
                    } else {
                        numberError.setVisibility(View.GONE);
                    }
                }
                else if(watchedView.getId() == ViewIds.input_pincode){
                    if (!pincodeInput.getText().toString().trim().isEmpty()) {
                        validatePincodeField();

                    } else {
                        pincodeError.setVisibility(View.GONE);

                    }
                }
                else if(watchedView.getId() == ViewIds.input_address){
                    if (!addressInput.getText().toString().trim().isEmpty()) {
                        validateAddressField();

                    } else {
                        addressError.setVisibility(View.GONE);

                    }
                }
                else if(watchedView.getId() == ViewIds.input_email){
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        validateEmailField();

                    } else {
                        emailError.setVisibility(View.GONE);

                    }
                }

                else if(watchedView.getId() == ViewIds.input_aadhaar){
                    if (!aadhaarInput.getText().toString().trim().isEmpty()) {
                        validateAadhaarField();

                    } else {
                        aadhaarError.setVisibility(View.GONE);

                    }
                }
                else if(watchedView.getId() == ViewIds.input_pancard){
                    if (!panInput.getText().toString().trim().isEmpty()) {
                        validatePanField();

                    } else {
                        panError.setVisibility(View.GONE);

                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Left empty; only afterTextChanged does any work.
         */
        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        /**
         * Left empty for the same reason; validation runs after the text has changed.
         */
        @Override
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }
    }

}
