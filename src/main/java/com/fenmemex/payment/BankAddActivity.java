package com.fenmemex.payment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.RawResultRequest;
import com.fenmemex.utilities.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Verifies a bank account (number plus IFSC) or a UPI id. It then refreshes the user data and
 * rebuilds the screen from the session.
 */
public class BankAddActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = BankAddActivity.class.getSimpleName();
    // EditText fields where the user enters account details
    public EditText ifscInput, upiInput, accountNumberInput;

    // Holds the context of the current screen
    public Context context;

    // Handles showing dialogs like progress or alert
    public AppSession session;

    // Response listener to handle API responses
    public ResponseListener resultListener;

    // TextViews for showing validation errors
    public TextView accountNumberError, ifscError, upiError;

    // Dialog that appears when an action is in progress
    public PopupDialog progressDialog;

    public String acno = "", ifsc = "", upiid = "";

    @Override
    public void onClick(View view) {
        try {
            // Handle account verification
            if (view.getId() == ViewIds.btn_account_verify) {
                // Short-circuit evaluation: the IFSC is only checked, and its error only shown,
                // once the account number is non-empty.
                if (!validateAccountNumber() || !validateIfsc()) {
                    return;
                }
                // Inputs are trimmed before sending, matching the trimmed values checked by the
                // validators.
                submitVerification("BANK", accountNumberInput.getText().toString().trim(), ifscInput.getText().toString().trim(), "");

            } else if (view.getId() == ViewIds.btn_upi_verify) {
                // Handle UPI verification
                if (!validateUpi()) {
                    return;
                }
                // For the "VPA" type the IFSC and profile arguments are empty and ignored.
                submitVerification("VPA", upiInput.getText().toString().trim(), "", "");

            } else if (view.getId() == ViewIds.back) {
                // Handle back navigation
                finish();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_bankadd);

        // Sets up the views and listeners
        initViews();
    }

    /**
     * This is called again after a successful status refresh, so every view and listener is
     * re-bound from the current session data.
     */
    public void initViews() {
        try {
            // The back gesture finishes the activity, the same as the on-screen back button.
            setBackPressHandler(() -> finish());

            // This AppSession uses the activity, because window settings need it. The stored
            // session below uses the application context.
            new AppSession(this).setupWindow(this.getWindow(), getWindow().getDecorView());
            context = this;
            resultListener = this;

            // Initialize the session
            this.session = new AppSession(getApplicationContext());

            // Link the account number input field from the layout
            this.accountNumberInput = findViewById(ViewIds.input_accountnumber);
            this.ifscInput = findViewById(ViewIds.input_ifsccode);
            this.accountNumberError = findViewById(ViewIds.error_accountnumber);
            this.ifscError = findViewById(ViewIds.error_ifsccode);

            // Attach the click listener (this class handles it) for bank verification button
            findViewById(ViewIds.btn_account_verify).setOnClickListener(this);

            // If the account number is already verified from the user's session
            if (session.getKycSettings().Bankacverify.Isverified) {

                // Show that the account has been verified
                findViewById(ViewIds.account_verify).setVisibility(View.VISIBLE);

                // Hide the verification button
                findViewById(ViewIds.btn_account_verify).setVisibility(View.GONE);

                // Set the verified account number in the input field
                this.accountNumberInput.setText(session.getKycSettings().Bankacverify.Number);

                // Make the input field read-only (non-editable)
                this.accountNumberInput.setFocusable(false);
                // Disabling the field, hiding the cursor and removing the key listener together
                // block all typing, not just focus.
                this.accountNumberInput.setEnabled(false);
                this.accountNumberInput.setCursorVisible(false);
                this.accountNumberInput.setKeyListener(null);
                // The transparent background makes the locked field read as plain text.
                this.accountNumberInput.setBackgroundColor(Color.TRANSPARENT);

                // Show IFSC verification status
                findViewById(ViewIds.ifsccode_verify).setVisibility(View.VISIBLE);

                // Set IFSC code and make field read-only as well
                this.ifscInput.setText(session.getKycSettings().Bankacverify.Ifsc);
                this.ifscInput.setFocusable(false);
                this.ifscInput.setEnabled(false);
                this.ifscInput.setCursorVisible(false);
                this.ifscInput.setKeyListener(null);
                this.ifscInput.setBackgroundColor(Color.TRANSPARENT);

            } else {
                // If not verified, just pre-fill existing account number and IFSC
                if (session.getKycSettings().Bankacverify.Number != null)
                    this.accountNumberInput.setText(session.getKycSettings().Bankacverify.Number);

                if (session.getKycSettings().Bankacverify.Ifsc != null)
                    this.ifscInput.setText(session.getKycSettings().Bankacverify.Ifsc);
            }

            // Link the UPI input field from the layout
            this.upiInput = findViewById(ViewIds.input_upiid);
            this.upiError = findViewById(ViewIds.error_upiid);

            // Attach the click listener (this class handles it) for UPI verification button
            findViewById(ViewIds.btn_upi_verify).setOnClickListener(this);

            // If UPI ID is already verified from the user's session
            if (session.getKycSettings().VPAverify.Isverified) {

                // Show verified UI
                findViewById(ViewIds.upiid_verify).setVisibility(View.VISIBLE);

                // Hide the verification button
                findViewById(ViewIds.btn_upi_verify).setVisibility(View.GONE);

                // Set verified UPI ID in the input field
                this.upiInput.setText(session.getKycSettings().VPAverify.vpa);

                // Make the input field read-only
                this.upiInput.setFocusable(false);
                this.upiInput.setEnabled(false);
                this.upiInput.setCursorVisible(false);
                this.upiInput.setKeyListener(null);
                this.upiInput.setBackgroundColor(Color.TRANSPARENT);

                // Show name associated with UPI ID in error TextView (used here for confirmation)
                this.upiError.setText(session.getKycSettings().VPAverify.vpaname);
                this.upiError.setVisibility(View.VISIBLE);
                // This is an ARGB value: fully opaque dark green, to set it apart from error text.
                this.upiError.setTextColor(Color.parseColor("#ff007700")); // Green text for success

            } else {
                // If not verified, just pre-fill existing UPI ID
                if (session.getKycSettings().VPAverify.vpa != null)
                    this.upiInput.setText(session.getKycSettings().VPAverify.vpa);
            }

            // Setup back button click listener
            findViewById(ViewIds.back).setOnClickListener(this);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Registers a back-press handler through the OnBackPressedDispatcher.
     *
     * @param handler - Runnable executed when back is triggered
     */
    public void setBackPressHandler(final Runnable handler) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handler.run();
                }
            });
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Validates the account number entered by the user.
     */
    private boolean validateAccountNumber() {

        // Only an empty value (after trimming) is rejected; the length and characters of the
        // account number are not checked here.
        if (accountNumberInput.getText().toString().trim().length() < 1) {
            accountNumberError.setText(getString(StringResourceIds.hint_bene_ac_no));
            accountNumberError.setVisibility(View.VISIBLE);
            requestFocusOn(accountNumberInput);
            return false;
        } else {
            accountNumberError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Validates the IFSC code entered by the user.
     */
    private boolean validateIfsc() {

        if (ifscInput.getText().toString().trim().length() < 1) {
            ifscError.setText(getString(StringResourceIds.hint_bene_ifsc));
            ifscError.setVisibility(View.VISIBLE);
            requestFocusOn(ifscInput);
            return false;
        } else {
            ifscError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Validates the UPI ID entered by the user for correct format.
     */
    public final boolean validateUpi() {
        // An empty value gets its own message; a non-empty value must also pass
        // InputValidator.isValidUpi.
        if (upiInput.getText().toString().trim().length() < 1) {
            upiError.setText(getString(StringResourceIds.hint_upiid));
            upiError.setVisibility(View.VISIBLE);
            requestFocusOn(upiInput);
            return false;
        } else if (!InputValidator.isValidUpi(upiInput.getText().toString().trim())) {
            upiError.setText(getString(StringResourceIds.err_msg_upi));
            upiError.setVisibility(View.VISIBLE);
            requestFocusOn(upiInput);
            return false;
        } else {
            upiError.setVisibility(View.GONE);
        }

        return true;
    }

    private void dismissProgress() {
        // The null check covers results that arrive before any progress dialog was shown.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Brings the focus to the input field and shows the keyboard.
     *
     * @param view The input field that should receive focus.
     */
    private void requestFocusOn(View view) {

        // The soft-input mode changes only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            dismissProgress(); // Hide any progress indicator
            // "BANK" and "VPA" are the type tags that submitVerification passes to
            // RawResultRequest; "SUCCESS", "FAILED" and "ERROR" come from the status refresh.
            if (type.equals("BANK") || type.equals("VPA")) {

                // Check if the backend returned a valid message
                if (message.equals("null") || message.equals("")) return;

                JSONObject object = new JSONObject(message);
                // getString throws when a key is missing, and the exception is caught below.
                String status = object.getString("statuscode"); // API response code
                String msg = object.getString("status");        // API message

                if (status.equals("SUCCESS")) {

                    // Show success message to user
                    session.showMessage(context, DialogType.SUCCESS, status, msg);

                    // Refresh or fetch the latest verification status from backend
                    fetchVerificationStatus();

                } else {
                    // Show alert dialog with the error message
                    session.showMessage(context, DialogType.ALERT, status, msg);
                }
            } else if (type.equals("SUCCESS")) {
                // Reload the UI based on the latest verification status
                initViews();

            } else if (type.equals("FAILED")) {
                // Show general failure message
                session.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), message);

            } else if (type.equals("ERROR")) {
                // Show alert dialog for error
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);

            } else {
                // Show generic alert for unknown result types
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }


    /**
     * Sends data to the API for the user to verify his account or UPI.
     *
     * @param type    The type of verification: either "BANK" or "VPA" (UPI ID)
     * @param number  The account number or UPI ID to be verified
     * @param ifsc    The IFSC code (only used if type is "BANK")
     * @param profile Unused
     */
    private void submitVerification(String type, String number, String ifsc, String profile) {
        try {
            // Check if internet is available before making a request
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // Show progress dialog
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // Set up request parameters
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The type decides which extra parameters are added and which URL is used; the
                // same type is echoed back to onResult.
                if (type.equals("BANK")) {
                    // Add bank account number and IFSC to parameters
                    params.put(ApiConfig.acNumberKey, number); // Account number
                    params.put(ApiConfig.ifscQueryKey, ifsc);  // IFSC code

                    // Send bank verification request to the API
                    RawResultRequest.getInstance(context).sendRequest(resultListener, ApiConfig.kycBankAccountB2cUrl, params, type);
                } else if (type.equals("VPA")) {

                    // Add UPI (VPA) ID to parameters
                    params.put(ApiConfig.vpaKey, number); // UPI ID

                    // Send UPI verification request to the API
                    RawResultRequest.getInstance(context).sendRequest(resultListener, ApiConfig.kycVpaB2cUrl, params, type);
                }

            } else {
                // Show alert if network is not available
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }


    /**
     * Sends a request to the server to fetch the latest verification status of the user.
     * This request is used after bank or UPI verification is completed to check updated profile info.
     */
    private void fetchVerificationStatus() {

        try {
            // Check if the device is connected to the internet before making the API call
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // Show progress dialog to the user
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // Parameters for the API request
                HashMap<String, String> params = new HashMap<>();

                // Send a request to fetch the latest verification data
                LoginHandler.getInstance(getApplicationContext()).sendRequest(resultListener, "1", ApiConfig.verifyTokenUrl, params);
            } else {
                // Show alert dialog if there's no internet connection
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

}
