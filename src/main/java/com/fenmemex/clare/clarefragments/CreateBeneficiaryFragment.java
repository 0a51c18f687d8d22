/*
 * Collects a new beneficiary, either a bank account with its IFSC code or a UPI handle, can verify
 * it with the server first, and then submits it. transferMode, "0" for bank and "1" for UPI, is
 * set by the radio group and decides which fields are validated, which are sent empty and which
 * verify endpoint is called. verifyAccount and addBeneficiary each open a progress dialog and send
 * a request with this fragment as callback, and onResult closes that dialog. After a "SUCCESS"
 * answer onResult asks ApiConfig.eventListener to reload the beneficiary list, and after every
 * answer it notifies ApiConfig.clareListener.
 */
package com.fenmemex.clare.clarefragments;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.clareimps.StatusRequest;
import com.fenmemex.clare.clareimps.UpiRequest;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * progressDialog and transferMode are shared state between the click handlers, the request methods
 * and onResult.
 */
public class CreateBeneficiaryFragment extends Fragment implements View.OnClickListener, ResponseListener {
    /**
     * Used as the Crashlytics log message before recorded exceptions.
     */
    public static final String TAG = "b";
    public TextView errorUsername, errorName, errorNumber, errorIfsc, errorMobile, errorUpi;
    public EditText usernameInput, nameInput, accountInput, ifscInput, mobileInput, upiInput;
    public ResponseListener callback;
    public AppSession session;
    public PopupDialog progressDialog;
    /**
     * Starts in bank mode, and only the radio group listener changes it to "1".
     */
    public String transferMode = "0";
    public RadioGroup transferModeGroup;
    public LinearLayout dmrLayout;
    public View rootView;
    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = this;
        session = new AppSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_clcreatebenef, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinator);

        dmrLayout = rootView.findViewById(R.id.dmr_view);

        // The radio group is made visible only when the session's transfer modes include "UPI".
        // While it is hidden the user cannot leave bank mode, since transferMode changes only
        // through that group.
        if (!session.getClareService().getTransfermodes().isEmpty()) {
            if (session.getClareService().getTransfermodes().contains("UPI"))
                dmrLayout.setVisibility(View.VISIBLE);
            else
                dmrLayout.setVisibility(View.GONE);
        } else {
            dmrLayout.setVisibility(View.GONE);
            // Forces bank mode when the session lists no transfer modes, matching the hidden mode
            // row.
            transferMode = "0";
        }


        transferModeGroup = rootView.findViewById(R.id.radiogroupdmr);
        transferModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode swaps which input rows are visible but keeps their text, so
                // values typed in the other mode remain in place and are not sent.
                if (checkedId == R.id.bank) {
                    transferMode = "0";
                    rootView.findViewById(R.id.upiaddress).setVisibility(View.GONE);
                    rootView.findViewById(R.id.accountnumber).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ifsc).setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.upi) {
                    transferMode = "1";
                    rootView.findViewById(R.id.upiaddress).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.accountnumber).setVisibility(View.GONE);
                    rootView.findViewById(R.id.ifsc).setVisibility(View.GONE);
                }
            }
        });

        usernameInput = rootView.findViewById(R.id.input_username);
        errorUsername = rootView.findViewById(R.id.errorinputusername);
        // Prefilled with the logged-in username, although addBeneficiary sends the remitter's
        // number from the session as the transferer rather than this value.
        usernameInput.setText(session.getUsername());

        nameInput = rootView.findViewById(R.id.input_name);
        errorName = rootView.findViewById(R.id.errorinputname);

        accountInput = rootView.findViewById(R.id.input_number);
        errorNumber = rootView.findViewById(R.id.errorinputnumber);

        ifscInput = rootView.findViewById(R.id.input_ifsc);
        errorIfsc = rootView.findViewById(R.id.errorinputifsc);

        mobileInput = rootView.findViewById(R.id.input_mobile);
        errorMobile = rootView.findViewById(R.id.errorinputmobile);

        upiInput = rootView.findViewById(R.id.input_upi);
        errorUpi = rootView.findViewById(R.id.errorinputupi);

        // Both verify buttons and the add button share onClick, which tells them apart by view id.
        rootView.findViewById(R.id.verify).setOnClickListener(this);
        rootView.findViewById(R.id.verifyupi).setOnClickListener(this);

        rootView.findViewById(R.id.btn_addbenef).setOnClickListener(this);
        // Its result is ignored here. It only serves to open the location settings early when no
        // location is stored and GPS is off.
        checkLocationEnabled();
        return rootView;
    }

    @Override
    public void onResult(String type, String response) {


        try {
            // Runs first so the dialog closes whatever the answer type is.
            dismissProgress();

            if (type.equals("SUCCESS")) {
                // When BeneficiaryListFragment is the registered listener this reloads its list,
                // and the null arguments are not read there.
                if (ApiConfig.eventListener != null)
                    ApiConfig.eventListener.onAction(null, null, null);
                // The server's response text itself is shown as the success message.
                session.showMessage(getActivity(), DialogType.SUCCESS, getString(R.string.success), response);
                // Only the name, account number, IFSC and mobile fields are cleared; the username
                // and UPI handle keep their text.
                nameInput.setText("");
                accountInput.setText("");
                ifscInput.setText("");
                mobileInput.setText("");
            } else if (type.equals("UPI")) {

                // "UPI" comes from verification. Empty, "null" or "[]" bodies are ignored
                // silently. On status "SUCCESS" the returned account name fills nameInput so the
                // user can save it as shown; any other status is shown as an alert and leaves the
                // name as typed.
                if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                    // The body must be a JSON object. Any other text that is not one of the
                    // ignored values throws here and ends in the catch below, where it is only
                    // logged and recorded.
                    JSONObject jsonResponse = new JSONObject(response);
                    // Missing keys fall back to empty strings, so a partial response still shows
                    // a dialog.
                    String statu = "", remark = "", name = "";

                    if (jsonResponse.has("status"))
                        statu = jsonResponse.getString("status");

                    if (jsonResponse.has("remark"))
                        remark = jsonResponse.getString("remark");

                    if (jsonResponse.has("acname"))
                        name = jsonResponse.getString("acname");

                    // The comparison is exact and case-sensitive, so a status of "success" counts
                    // as failure and leaves the typed name.
                    boolean verified = statu.equals("SUCCESS");
                    if (verified)
                        nameInput.setText(name);
                    // After a bank verification any UPI handle text is cleared; in UPI mode it is
                    // kept for the add request.
                    if (transferMode.equals("0"))
                        upiInput.setText("");
                    // The status becomes the dialog title and the remark its message, so if both
                    // keys are missing the alert is blank.
                    session.showMessage(getActivity(), verified ? DialogType.SUCCESS : DialogType.ALERT, statu, remark);
                }
            } else {
                // Any other type shows the response text itself as the alert message.
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(R.string.oops), response);
            }

            // Runs after every answer type, including failures. When TransferListFragment is
            // registered, its three-argument onResult reloads the transaction list.
            if (ApiConfig.clareListener != null)
                ApiConfig.clareListener.onResult(null, null, null);

        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
        }
    }

    @Override
    public void onClick(View v) {
        // The inner catches only log, while this outer catch also records the exception to
        // Crashlytics.
        try {
            if (v.getId() == R.id.btn_addbenef) {
                try {
                    if (transferMode.equals("0")) {
                        // The checks are chained with &&, so they stop at the first failure and
                        // only that field shows an error and takes focus. For example, an empty
                        // account number together with an empty IFSC shows only the account number
                        // error.
                        if (validateAccountNumber() && validateIfsc() && validateAccountName() && validateMobile())
                            addBeneficiary(usernameInput.getText().toString().trim(), nameInput.getText().toString().trim(), accountInput.getText().toString().trim(), ifscInput.getText().toString().trim(), mobileInput.getText().toString().trim(), "");
                    } else {
                        if (transferMode.equals("1")) {
                            // UPI mode sends an empty account number and IFSC, and bank mode above
                            // sends an empty UPI handle.
                            if (validateUpi() && validateAccountName() && validateMobile())
                                addBeneficiary(usernameInput.getText().toString().trim(), nameInput.getText().toString().trim(), "", "", mobileInput.getText().toString().trim(), upiInput.getText().toString().trim());
                        }
                    }
                } catch (Exception E) {
                    Log.e("Exception", " == " + E);
                }
            } else if (v.getId() == R.id.verify) {
                try {
                    // Verification needs a stored location because verifyAccount sends
                    // session.getLatLong(). Validation runs first, so the location check only
                    // happens for complete input.
                    if (validateAccountNumber() && validateIfsc() && checkLocationEnabled())
                        verifyAccount(accountInput.getText().toString().trim(), ifscInput.getText().toString().trim(), "");
                } catch (Exception E) {
                    Log.e("Exception", " == " + E);
                }

            } else if (v.getId() == R.id.verifyupi) {
                try {
                    // validateUpi also checks transferMode, so in bank mode it passes without
                    // looking at the field.
                    if (validateUpi() && checkLocationEnabled())
                        verifyAccount("", "", upiInput.getText().toString().trim());
                } catch (Exception E) {
                    Log.e("Exception", " == " + E);
                }
            }
        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
        }
    }

    private void focusView(View view) {
        // Only when focus is granted is the keyboard forced visible, overriding the hidden state
        // set in onCreateView.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateAccountName() {
        try {
            // Whitespace-only input counts as empty because of trim.
            if (nameInput.getText().toString().trim().isEmpty()) {
                errorName.setText(getString(R.string.account_name));
                errorName.setVisibility(View.VISIBLE);
                focusView(nameInput);
                return false;
            } else
                errorName.setVisibility(View.GONE);
        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().recordException(E);
            return true;
        }
        return true;
    }

    /**
     * Only emptiness is checked, so any non-empty account number passes.
     */
    private boolean validateAccountNumber() {
        try {
            if (accountInput.getText().toString().trim().isEmpty()) {
                errorNumber.setText(getString(R.string.account_no));
                errorNumber.setVisibility(View.VISIBLE);
                focusView(accountInput);
                return false;
            } else {
                errorNumber.setVisibility(View.GONE);
            }
        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().recordException(E);
            return true;
        }

        return true;
    }

    /**
     * Only emptiness is checked, not the IFSC format.
     */
    private boolean validateIfsc() {
        try {
            if (ifscInput.getText().toString().trim().isEmpty()) {
                errorIfsc.setText(getString(R.string.ifsc));
                errorIfsc.setVisibility(View.VISIBLE);
                focusView(ifscInput);
                return false;
            } else
                errorIfsc.setVisibility(View.GONE);

        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().recordException(E);
            return true;
        }
        return true;
    }

    private boolean validateMobile() {
        try {
            if (mobileInput.getText().toString().trim().isEmpty()) {
                errorMobile.setText(getString(R.string.err_msg_mobile));
                errorMobile.setVisibility(View.VISIBLE);
                focusView(mobileInput);
                return false;
            } else if (mobileInput.getText().toString().trim().length() <= 9) {
                errorMobile.setText(getString(R.string.err_msg_vmobile));
                errorMobile.setVisibility(View.VISIBLE);
                focusView(mobileInput);
                return false;
            } else
                errorMobile.setVisibility(View.GONE);
        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().recordException(E);
            return true;
        }
        return true;
    }

    public final boolean validateUpi() {
        try {
            // In bank mode the UPI field is neither checked nor has its error hidden, and true is
            // returned.
            if (transferMode.equals("1")) {
                if (upiInput.getText().toString().trim().isEmpty()) {
                    errorUpi.setText(getString(R.string.error_upi));
                    errorUpi.setVisibility(View.VISIBLE);
                    focusView(upiInput);
                    return false;
                } else
                    errorUpi.setVisibility(View.GONE);
            }
        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().recordException(E);
            return true;
        }
        return true;
    }

    private void dismissProgress() {
        // Null until the first request opens a dialog, so an answer can arrive with nothing to
        // close.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is queried, so a device with just network location on counts as
        // disabled.
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public void verifyAccount(String acNumber, String ifsc, String upi) {

        try {
            // When offline no dialog is opened, so onResult has nothing of this call's to dismiss.
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                // The dialog is kept so that dismissProgress in onResult can close it; a second
                // tap replaces the reference, and the earlier dialog is then no longer dismissed.
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.transfererKey, session.getCustomerNumber());
                // Bank verification sends an empty UPI handle and UPI verification sends an empty
                // account number and IFSC, so the same keys are present in both cases.
                params.put(ApiConfig.accountNoFieldKey, acNumber);
                params.put(ApiConfig.ifscFieldKey, ifsc);
                params.put(ApiConfig.upiHandleKey, upi);
                params.put(ApiConfig.latLongKey, session.getLatLong());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The endpoint follows the current transferMode, not which button was pressed.
                if (transferMode.equals("0"))
                    UpiRequest.getInstance(getActivity()).sendRequest(callback, ApiConfig.dmtVerifyBankUrl, params);
                else if (transferMode.equals("1"))
                    UpiRequest.getInstance(getActivity()).sendRequest(callback, ApiConfig.dmtVerifyUpiUrl, params);
                else
                    session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));

            } else {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
        }
    }

    public final void addBeneficiary(String uname, String acname, String acnumber, String ifsc, String number, String upi) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {

                // Unlike verifyAccount, the add request carries no location.
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.transfererKey, session.getCustomerNumber());
                params.put(ApiConfig.beneMobileKey, number);
                params.put(ApiConfig.accountNameFieldKey, acname);
                params.put(ApiConfig.accountNoFieldKey, acnumber);
                params.put(ApiConfig.ifscFieldKey, ifsc);
                params.put(ApiConfig.upiHandleKey, upi);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // callback is this fragment, so the answer is handled in onResult, where "SUCCESS"
                // clears the form.
                StatusRequest.getInstance(getActivity()).sendRequest(callback, ApiConfig.dmtAddBeneficiaryUrl, params);

            } else
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
            Log.e("Exception", " == " + E);
        }
    }

    public final void openLocationSettings() {
        try {
            Intent gpsOptionsIntent = new Intent();
            // Opens the system screen where the user can switch location on; the fragment is not
            // told when they return.
            gpsOptionsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsOptionsIntent);
        } catch (Exception E) {
            Log.e("Exception", " == " + E);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
        }
    }

    public final boolean checkLocationEnabled() {
        try {
            // An empty stored location returns false even when GPS is on, and the settings screen
            // opens only if GPS is also off.
            if (session.getLatLong().isEmpty()) {
                if (!isGpsEnabled(requireActivity()))
                    openLocationSettings();

                return false;
            } else
                return true;
        } catch (Exception and) {
            Log.e("Exception", " == " + and);
            FirebaseCrashlytics.getInstance().recordException(and);
            return true;
        }
    }
}
