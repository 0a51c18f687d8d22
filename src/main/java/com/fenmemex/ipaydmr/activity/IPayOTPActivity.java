/*
 * Runs the OTP screen for money-transfer beneficiary and refund operations. It reads a beneficiary
 * or transaction id, an OTP reference, an account-number extra and an action code from the
 * launching intent, then lets the user submit or resend an OTP. The action code (ADD_BEN, VAL_BEN,
 * DEL or REFUND) decides which parameters are built. Together with the session's DMR provider, it
 * also picks the endpoint and request manager that receive them. Each request opens a progress
 * dialog and reports back through onResult, which dismisses it and routes on the reply type: TXN
 * ends the flow, while SEND and ADD update fields that later calls send.
 */
package com.fenmemex.ipaydmr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.ipayrequestmanager.AddBeneficiaryRequestManager;
import com.fenmemex.ipaydmr.ipayrequestmanager.BeneficiaryListRequestManager;
import com.fenmemex.ipaydmr.ipayrequestmanager.OtpReferenceRequest;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterStatusRequest;
import com.fenmemex.ipaydmr.ipayrequestmanager.StatusResponseManager;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts both as the click handler for the submit and resend buttons and as the callback target
 * passed to every request manager.
 */
public class IPayOTPActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = IPayOTPActivity.class.getSimpleName();
    private EditText otpInput;
    public AppSession session;
    public PopupDialog progressDialog;
    private TextView errorView;
    public Context context;
    public ResponseListener responseListener;
    /**
     * Holds the beneficiary id, or the transaction id for REFUND, which is sent under txnIdKey.
     * The default "0" is non-empty, so the isEmpty checks pass even when no extras arrive.
     */
    public String beneficiaryId = "0";

    /**
     * Replaced by the result of a SEND reply and sent as tranIdKey when a refund is verified.
     */
    public String otpReference = "0";

    /**
     * Action code that chooses the submit and resend branches. The default "false" matches none of
     * them, so both buttons do nothing until a real code is set.
     */
    public String action = "false";

    /**
     * Filled from the account-number extra and sent as uniqueRefIdKey in verifyRefund.
     */
    public String extraReference = "0";

    static {
        // Runs once when the class loads, so vector drawables can be inflated from resources on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry. focusAndShowKeyboard switches this to always visible
        // once the OTP field needs attention.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_otp);
        // A short-lived session built on the activity context is used only to style the window.
        // The application-context session below is kept for API data and dialogs.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        // Passed to every request manager so that replies arrive in onResult.
        responseListener = this;
        session = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otp));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow and the system back action both reopen IPayTabsActivity and
                // finish this screen, so the OTP screen does not stay on the back stack.
                startActivity(new Intent(context, IPayTabsActivity.class));
                ((Activity) context).finish();
            }
        });

        otpInput = findViewById(R.id.input_otp);
        errorView = findViewById(R.id.errorinputOTP);
        try {
            // If the beneficiary id or action extra is absent, that field becomes null and the
            // isEmpty or equals call below throws. The catch only logs it, and the button and
            // watcher wiring after the try still runs.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                beneficiaryId = (String) bundle.get("beneficiary_id");
                otpReference = (String) bundle.get("otpReference");
                extraReference = (String) bundle.get(ApiConfig.accountNumberKey);
                action = (String) bundle.get("false");
            }
            // Only a VAL_BEN entry requests an OTP automatically. The other actions wait for the
            // resend button.
            if (!beneficiaryId.isEmpty() && action.equals("VAL_BEN")) {
                requestOtp(action);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }

        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);
        otpInput.addTextChangedListener(new OtpTextWatcher(otpInput));

        // Registered after the views are wired so that back behaves like the toolbar arrow. A
        // failure here is reported to Crashlytics instead of crashing.
        setBackPressedAction(() -> {
            try {
                startActivity(new Intent(context, IPayTabsActivity.class));
                ((Activity) context).finish();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        });

    }

    private void focusAndShowKeyboard(View view) {
        // The soft input mode changes only when the view accepts focus. If focus is refused, the
        // keyboard stays hidden.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true for any OTP that is not blank after trimming, and hides the error. Blank input
     * shows the hint as an error and focuses the field. Length and digits are not checked, and an
     * exception also yields false, so nothing is submitted.
     */
    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().isEmpty()) {
                errorView.setText(getString(R.string.hint_otp));
                errorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(otpInput);
                return false;
            } else {
                errorView.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    @Override
    public void onResult(String action, String result) {
        try {
            // Dismissed before routing, so every reply, including error replies, clears the
            // progress dialog opened by the request methods.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // TXN marks a completed verification. For DEL, the beneficiary is also dropped from
            // the shared pending list held in DmrSharedState.
            if (action.equals("TXN")) {
                if (beneficiaryId.length() > 0 && this.action.equals("DEL")) {
                    removeBeneficiaryFromCache(beneficiaryId);
                }
                // The dialog cannot be cancelled, so only its dismiss button closes it, and that
                // returns to IPayTabsActivity.
                PopupDialog.with(this)
                        .setType(DialogType.SUCCESS)
                        .setTitle(context.getResources().getString(R.string.success))
                        .setMessage(result)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                startActivity(new Intent(context, IPayTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        });
                // Clears the OTP field while the dialog is up. The TextWatcher then sees empty
                // text and hides any error.
                otpInput.setText("");
            } else if (action.equals("SEND")) {
                // A SEND reply carries a new OTP reference. verifyRefund later sends it as
                // tranIdKey, so each resend replaces the earlier value.
                otpReference = result;
                session.showMessage(context, DialogType.SUCCESS, getString(R.string.success), context.getResources().getString(R.string.otp_send));

            } else if (action.equals("ADD")) {
                // An ADD reply carries a beneficiary id, which verifyBeneficiary then sends as
                // beneficiary_id.
                beneficiaryId = result;
                session.showMessage(context, DialogType.SUCCESS, getString(R.string.success), context.getResources().getString(R.string.otp_send));

            } else {
                // Any other reply type shows the result text as an alert and leaves the screen
                // open for another try.
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), result);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // ADD_BEN and VAL_BEN both verify a beneficiary, DEL confirms a deletion, and REFUND
            // also needs a non-empty OTP reference. An unmatched action makes the click do
            // nothing, with no message shown.
            if (v.getId() == R.id.btn_otc) {
                if (validateOtp()) {
                    if (!beneficiaryId.isEmpty() && action.equals("ADD_BEN"))
                        verifyBeneficiary(otpInput.getText().toString().trim());
                    else if (!beneficiaryId.isEmpty() && action.equals("VAL_BEN"))
                        verifyBeneficiary(otpInput.getText().toString().trim());
                    else if (!beneficiaryId.isEmpty() && action.equals("DEL"))
                        verifyBeneficiaryDeletion(otpInput.getText().toString().trim());
                    else if (!beneficiaryId.isEmpty() && action.equals("REFUND") && otpReference.length() > 0) {
                        verifyRefund(otpInput.getText().toString().trim());
                    }
                }
            } else if (v.getId() == R.id.re_otc) {
                // The stored action code is passed to requestOtp unchanged, so a resend rebuilds
                // the same kind of request the screen was opened for.
                if (!beneficiaryId.isEmpty()) {
                    if (action.equals("ADD_BEN"))
                        requestOtp("ADD_BEN");
                    else if (action.equals("VAL_BEN"))
                        requestOtp("VAL_BEN");
                    else if (action.equals("DEL"))
                        requestOtp("DEL");
                    else if (action.equals("REFUND")) {
                        requestOtp("REFUND");
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Watches the OTP field so that the error clears as soon as text is typed. An empty field only
     * hides the error, so the hint appears only after a submit.
     */
    private class OtpTextWatcher implements TextWatcher {

        private View view;

        private OtpTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            try {
                // The id check limits this watcher's work to the OTP field, whatever view it is
                // given.
                if (view.getId() == R.id.input_otp) {
                    if (!otpInput.getText().toString().trim().isEmpty()) {
                        validateOtp();
                    } else {
                        errorView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Sends the OTP that confirms a beneficiary removal to the provider's remove-validate URL. The
     * reply goes to onResult, where TXN also prunes the cached list.
     */
    public final void verifyBeneficiaryDeletion(String otp) {

        try {
            if (!AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
                return;
            }
            // Progress is shown only after the network check passes. It is dismissed in
            // onResult.
            progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.apiTokenKey, session.getApiToken());
            // Deletion and verifyBeneficiary both send the stored remitter id.
            params.put("remitter_id", session.getRemitterId());
            params.put("beneficiary_id", beneficiaryId);
            params.put("otp", otp);
            params.put(ApiConfig.outletIdKey, session.getOutletId());
            params.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

            // The provider string picks the endpoint. If it matches neither name, no request is
            // sent.
            if (session.getDmrProvider().equals(ApiConfig.ipayName))
                RemitterStatusRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayBeneficiaryRemoveValidateUrl, params);
            else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                RemitterStatusRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6BeneficiaryRemoveValidateUrl, params);

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Remove beneficiary during delete
    public final void removeBeneficiaryFromCache(String accNo) {
        try {
            // Removes only the first entry whose getId() equals the argument; onResult passes the
            // beneficiary id. The break ends the loop right after the removal, so the shifted
            // indexes are never visited. For example, with ids [A, B, B] and B given, only index 1
            // is removed, leaving [A, B].
            if (DmrSharedState.pendingList.size() > 0) {
                for (int i = 0; i < DmrSharedState.pendingList.size(); i++) {
                    if (DmrSharedState.pendingList.get(i).getId().equals(accNo)) {
                        DmrSharedState.pendingList.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Verifies the OTP for a new or revalidated beneficiary, sending the bank and beneficiary
     * details from the launching intent along with the ids. The action field is passed to the
     * request manager as well, so ADD_BEN and VAL_BEN share this method.
     */
    public final void verifyBeneficiary(String otp) {
        try {
            if (!AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
                return;
            }
            progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.apiTokenKey, session.getApiToken());
            params.put("remitter_id", session.getRemitterId());
            params.put("beneficiary_id", beneficiaryId);
            params.put("otp", otp);
            // These values are read from the intent on each call. Any extra that is absent is put
            // into the map as null.
            params.put("bankid", getIntent().getStringExtra("bankid"));
            params.put("benificiary_name", getIntent().getStringExtra("benificiary_name"));
            params.put("benificiary_mobile", getIntent().getStringExtra("benificiary_mobile"));
            params.put("benificiary_account_no", getIntent().getStringExtra("benificiary_account_no"));
            params.put("benificiary_ifsc", getIntent().getStringExtra("benificiary_ifsc"));
            params.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
            params.put(ApiConfig.outletIdKey, session.getOutletId());
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

            if (session.getDmrProvider().equals(ApiConfig.ipayName))
                BeneficiaryListRequestManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayBeneficiaryRegisterValidateUrl, params, action);
            else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                BeneficiaryListRequestManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6BeneficiaryRegisterValidateUrl, params, action);

        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // method to handle back pressed action
    public void setBackPressedAction(final Runnable runnable) {
        try {
            // Using this activity as the lifecycle owner removes the callback when the activity is
            // destroyed. Because it is created enabled, it handles every back press while the
            // activity is alive.
            getOnBackPressedDispatcher().addCallback(
                    this, new OnBackPressedCallback(true) {

                        @Override
                        public void handleOnBackPressed() {
                            runnable.run();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends or resends an OTP for the given action code. Each branch opens a progress dialog after
     * the network check, then picks the endpoint from the session's DMR provider. An unknown
     * action code sends nothing and opens no dialog.
     */
    public final void requestOtp(String action) {
        try {
            if (!AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
                return;
            }

            if (action.equals("REFUND")) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                // For refunds, the beneficiaryId field holds the transaction id, sent under
                // txnIdKey.
                params.put(ApiConfig.txnIdKey, beneficiaryId);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    StatusResponseManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipaySendRefundOtpUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    StatusResponseManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6SendRefundOtpUrl, params);
            } else if (action.equals("ADD_BEN")) {

                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                // Both mobile and benificiary_mobile take the same beneficiary mobile extra.
                params.put("mobile", getIntent().getStringExtra("benificiary_mobile"));
                params.put("bankid", getIntent().getStringExtra("bankid"));
                params.put("benificiary_name", getIntent().getStringExtra("benificiary_name"));
                params.put("benificiary_mobile", getIntent().getStringExtra("benificiary_mobile"));
                params.put("benificiary_account_no", getIntent().getStringExtra("benificiary_account_no"));
                params.put("benificiary_ifsc", getIntent().getStringExtra("benificiary_ifsc"));
                // The session's reference is the register reference: each register (or resend)
                // reply stores its referenceKey there, and verification sends the same value.
                params.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
                params.put(ApiConfig.outletIdKey, session.getOutletId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The two providers get different requests here. For iPay it goes to the register
                // URL through AddBeneficiaryRequestManager, and for dmr6 to the resend-OTP URL
                // through OtpReferenceRequest.
                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    AddBeneficiaryRequestManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayBeneficiaryRegisterUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    OtpReferenceRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6BeneficiaryResendOtpUrl, params);
            } else if (action.equals("VAL_BEN")) {
                // VAL_BEN and DEL send the same parameter set, without a reference key, and differ
                // only in the URL.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiaryId);
                params.put(ApiConfig.outletIdKey, session.getOutletId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    OtpReferenceRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayBeneficiaryResendOtpUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    OtpReferenceRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6BeneficiaryResendOtpUrl, params);
            } else if (action.equals("DEL")) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiaryId);
                params.put(ApiConfig.outletIdKey, session.getOutletId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    OtpReferenceRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayBeneficiaryRemoveUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    OtpReferenceRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6BeneficiaryRemoveUrl, params);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }


    /**
     * Confirms a refund OTP. The transaction id comes from beneficiaryId, tranIdKey from the
     * reference set by the intent or the latest SEND reply, and uniqueRefIdKey from the
     * account-number extra.
     */
    public final void verifyRefund(String otp) {
        try {
            if (!AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
                return;
            }
            progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.apiTokenKey, session.getApiToken());
            params.put(ApiConfig.txnIdKey, beneficiaryId);
            params.put(ApiConfig.tranIdKey, otpReference);
            params.put(ApiConfig.uniqueRefIdKey, extraReference);
            params.put("otp", otp);
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

            if (session.getDmrProvider().equals(ApiConfig.ipayName))
                StatusResponseManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ipayVerifyRefundOtpUrl, params);
            else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                StatusResponseManager.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.dmr6VerifyRefundOtpUrl, params);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }
}
