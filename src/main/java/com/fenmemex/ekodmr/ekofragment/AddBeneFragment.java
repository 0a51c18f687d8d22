/*
 * Collects a new payee's details for a money-transfer customer, checks each field, and sends
 * either an add-recipient request or a paid account-verification request. Button clicks reach
 * onClick, which runs the field validators in order and then calls addBeneficiary,
 * sendAccountVerification or showBankDialog. Picking a bank in the dialog stores selectedBankCode
 * and selectedIfscCode, which later requests send. Replies arrive asynchronously: the two-argument
 * onResult handles add-recipient and bank-lookup statuses and sets ifscVisible, which onClick
 * reads to decide whether the IFSC field is checked and sent. The three-argument onResult handles
 * verification replies. Each request opens progressDialog before sending, and each onResult closes
 * it.
 */
package com.fenmemex.ekodmr.ekofragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.eko.AddBeneMain;
import com.fenmemex.ekodmr.ekorequestmanager.EkoStatusRequestManager;
import com.fenmemex.ekodmr.ekorequestmanager.EkoVerificationRequestManager;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.RechargeRequest;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.secure.PinCodeDialog;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own ResponseListener and OperatorListener, so the request managers call back
 * into the onResult methods of this same instance.
 */
public class AddBeneFragment extends Fragment implements OnClickListener, ResponseListener, OperatorListener {

    public static final String TAG = "a";

    /**
     * Each error view pairs with the input of the same meaning; a validator makes its error view
     * visible on failure and hides it on success.
     */
    public TextView userIdError, nameError, numberError, bankError, ifscError, mobileError;
    /**
     * searchField is not found in the fragment layout but in each new bank dialog view, so it
     * points at the last dialog that was built.
     */
    public EditText userIdInput, accountNumberInput, nameInput, ifscInput, bankInput, mobileInput, searchField;

    /**
     * Both listener fields are set to this in onCreate and are handed to the request managers,
     * which report back through them.
     */
    public ResponseListener responseListener;
    public OperatorListener rechargeListener;

    public AppSession session;
    public View rootView;
    public androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    public PopupDialog progressDialog;
    /**
     * Raw list of bank names rebuilt from AppData.ekoBankList and replaced by a filtered list
     * while searching; item clicks index into it, so it must match what the dialog's list view
     * shows.
     */
    public ArrayList bankList;
    public ListView bankListView;
    public ArrayAdapter bankAdapter;
    public TextView bankNameView;
    /**
     * Both codes start empty and are only set when a bank row is tapped, so requests made before
     * any pick send empty strings.
     */
    public String selectedBankCode = "", selectedIfscCode = "";
    /**
     * ifscVisible decides whether onClick validates and sends the typed IFSC; onResult sets both
     * flags together from the status code.
     */
    public boolean ifscVisible = false, validateRequired = false;
    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate; the keyboard stays hidden until a
        // failed validation calls focusAndShowKeyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        responseListener = this;
        rechargeListener = this;
        // The session supplies the API token, customer id, username, PIN setting and the progress
        // and message dialogs used throughout.
        session = new AppSession(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hidden keyboard mode is applied again when the view is built, undoing any
        // always-visible mode set earlier by a failed validation.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_ekoaddbenef, container, false);

        coordinatorLayout = rootView.findViewById(R.id.coordinator);

        userIdInput = rootView.findViewById(R.id.input_username);
        userIdError = rootView.findViewById(R.id.errorinputusername);
        nameError = rootView.findViewById(R.id.errorinputName);
        nameInput = rootView.findViewById(R.id.input_name);
        numberError = rootView.findViewById(R.id.errorinputNumber);
        accountNumberInput = rootView.findViewById(R.id.input_number);
        bankError = rootView.findViewById(R.id.errorinputbank);
        bankInput = rootView.findViewById(R.id.input_bank);
        ifscError = rootView.findViewById(R.id.errorinputIfsc);
        ifscInput = rootView.findViewById(R.id.input_ifsc);
        // The IFSC field starts empty; it is also cleared on every status reply in onResult.
        ifscInput.setText("");
        mobileError = rootView.findViewById(R.id.errorinputMobile);
        mobileInput = rootView.findViewById(R.id.input_mobile);

        // All three clickable views share onClick, which tells them apart by view id.
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_addbenef).setOnClickListener(this);
        rootView.findViewById(R.id.mdi_bank).setOnClickListener(this);

        // The user id is the customer's number kept in the session, the one whose recipients the
        // list shows.
        userIdInput.setText(session.getCustomerId());

        return rootView;
    }

    /**
     * Builds a fresh list of names in the same order as AppData.ekoBankList; if the shared list is
     * null or empty the result is an empty list and the dialog shows no rows. It is called on
     * every search keystroke, so filtering always starts again from the full list.
     */
    private void fillBankList() {
        bankList = new ArrayList();

        if (AppData.ekoBankList != null && !AppData.ekoBankList.isEmpty()) {
            for (int i = 0; i < AppData.ekoBankList.size(); i++) {
                bankList.add(i, AppData.ekoBankList.get(i).getBankName());
            }
        }
    }

    /**
     * Only when the view actually takes focus is the window switched to an always-visible
     * keyboard, and that mode stays until onCreateView sets it back.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Each validator returns true and hides its error when the trimmed text passes, returns false
     * after showing the error and focusing the field, and treats any exception as a failure after
     * logging it.
     */
    private boolean validateName() {

        try {
            if (nameInput.getText().toString().trim().isEmpty()) {
                nameError.setText(getString(R.string.hint_bene_name));
                nameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(nameInput);

                return false;
            } else {

                nameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            // Exceptions go to both logcat and Crashlytics, and the method then reports the field
            // as invalid.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            return false;
        }
    }

    private boolean validateAccountNumber() {

        try {
            if (accountNumberInput.getText().toString().trim().isEmpty()) {
                numberError.setText(getString(R.string.hint_bene_name));
                numberError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(accountNumberInput);

                return false;
            } else {

                numberError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            return false;
        }
    }

    /**
     * The user id passes only when its trimmed length is above 9: "9876543210" (10 characters)
     * passes, while "98765" shows the same error as an empty field.
     */
    private boolean validateUserId() {

        try {
            if (userIdInput.getText().toString().trim().isEmpty()) {
                userIdError.setText(getString(R.string.err_msg_userid));
                userIdError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(userIdInput);
                return false;
            } else if (userIdInput.getText().toString().trim().length() > 9) {

            } else {
                userIdError.setText(getString(R.string.err_msg_userid));
                userIdError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(userIdInput);
                return false;
            }
            userIdError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            return false;
        }
    }

    /**
     * Same length rule as validateUserId, but an empty number and a short number (9 characters or
     * fewer) get different error texts.
     */
    public final boolean validateMobile() {

        try {
            if (mobileInput.getText().toString().trim().isEmpty()) {
                mobileError.setText(getString(R.string.err_msg_number));
                mobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(mobileInput);
                return false;
            } else if (mobileInput.getText().toString().trim().length() > 9) {

            } else {
                mobileError.setText(getString(R.string.err_msg_vnumber));
                mobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(mobileInput);
                return false;
            }
            mobileError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            return false;
        }
    }

    /**
     * Called only while ifscVisible is true; otherwise the IFSC field is neither checked nor sent.
     */
    private boolean validateIfsc() {

        try {
            if (ifscInput.getText().toString().trim().isEmpty()) {
                ifscError.setText(getString(R.string.err_msg_ifsc));
                ifscError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(ifscInput);

                return false;
            } else {
                ifscError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            return false;
        }
    }

    /**
     * The validators are joined with &&, so evaluation stops at the first failing field: only that
     * field shows its error and takes focus, and later fields keep whatever error state they had.
     */
    @Override
    public void onClick(View view) {

        try {
            if (view.getId() == R.id.btn_validate) {

                try {
                    // With the IFSC section shown, verification sends the typed IFSC as its first
                    // field; without it, the bank code chosen in the dialog is sent instead.
                    if (ifscVisible) {

                        if (validateUserId() && validateName() && validateAccountNumber() && validateIfsc() && validateMobile()) {

                            // The request only goes out after the user confirms this
                            // non-cancelable dialog; the negative button just closes it.
                            PopupDialog.with(getActivity())
                                    .setType(DialogType.STANDARD)
                                    .setTitle(requireActivity().getResources().getString(R.string.attention))
                                    .setMessage(ApiConfig.validateBeneficiaryMessage)
                                    .setIcon(R.drawable.wallet_recharge)
                                    .setPositiveText(requireActivity().getResources().getString(R.string.positive))
                                    .setNegativeText(requireActivity().getResources().getString(R.string.negative))
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dialog) {
                                            super.onNegativeClicked(dialog);
                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dialog) {
                                            super.onPositiveClicked(dialog);
                                            // The operator id and amount are fixed strings that
                                            // sendAccountVerification passes through as the
                                            // operator and amount parameters.
                                            String stateCode = "166";
                                            String amount = "1";
                                            sendAccountVerification(stateCode, amount, ifscInput.getText().toString().trim(), accountNumberInput.getText().toString().trim());
                                        }
                                    });


                        }
                    } else {

                        if (validateUserId() && validateName() && validateAccountNumber() && validateMobile()) {

                            PopupDialog.with(getActivity())
                                    .setType(DialogType.STANDARD)
                                    .setTitle(requireActivity().getResources().getString(R.string.attention))
                                    .setMessage(ApiConfig.validateBeneficiaryMessage)
                                    .setIcon(R.drawable.wallet_recharge)
                                    .setPositiveText(requireActivity().getResources().getString(R.string.positive))
                                    .setNegativeText(requireActivity().getResources().getString(R.string.negative))
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dialog) {
                                            super.onNegativeClicked(dialog);
                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dialog) {
                                            super.onPositiveClicked(dialog);
                                            String stateCode = "166";
                                            String amount = "1";
                                            // selectedBankCode is still empty here if no bank was
                                            // tapped in the dialog.
                                            sendAccountVerification(stateCode, amount, selectedBankCode, accountNumberInput.getText().toString().trim());
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }


            } else if (view.getId() == R.id.btn_addbenef) {

                try {
                    // When the IFSC section is shown, the typed IFSC is sent; otherwise an empty
                    // string is passed so addBeneficiary builds the recipient id from the bank
                    // code.
                    if (ifscVisible) {
                        if (validateUserId() && validateName() && validateAccountNumber() && validateIfsc() && validateMobile()) {
                            addBeneficiary(userIdInput.getText().toString().trim(), nameInput.getText().toString().trim(),
                                    accountNumberInput.getText().toString().trim(),
                                    ifscInput.getText().toString().trim(),
                                    mobileInput.getText().toString().trim(), selectedBankCode, selectedIfscCode);

                        }
                    } else {
                        if (validateUserId() && validateName() && validateAccountNumber() && validateMobile()) {
                            addBeneficiary(userIdInput.getText().toString().trim(), nameInput.getText().toString().trim(),
                                    accountNumberInput.getText().toString().trim(),
                                    "",
                                    mobileInput.getText().toString().trim(), selectedBankCode, selectedIfscCode);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }

            } else if (view.getId() == R.id.mdi_bank) {
                try {
                    // The hosting activity serves as the context for inflating and showing the
                    // bank dialog.
                    showBankDialog(getActivity());
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the add-recipient request; bankID and eifscCode come from selectedBankCode and
     * selectedIfscCode, and eifscCode goes out under the bank id key. The reply reaches the
     * two-argument onResult.
     */
    public final void addBeneficiary(String userID, String name, String accountNumber, String ifscCode, String mobile
            , String bankID, String eifscCode) {

        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {

                // The dialog is kept in progressDialog so that onResult can dismiss it.
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                String benfVal;

                // Recipient id is the account number joined with the IFSC, or with the bank code when no IFSC is given
                if (!ifscCode.isEmpty()) {

                    // For account "123456789012" with IFSC "ABCD0123456" this gives
                    // "123456789012_ABCD0123456"; with no IFSC and bank code "XYZ" it gives
                    // "123456789012_XYZ".
                    benfVal = accountNumber + "_" + ifscCode;

                } else {
                    benfVal = accountNumber + "_" + bankID;
                }

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.custIdKey, userID);
                params.put(ApiConfig.recipientNameKey, name);
                params.put(ApiConfig.recipientMobileKey, mobile);
                params.put(ApiConfig.recipientIdKey, benfVal);
                params.put(ApiConfig.bankIdSnakeKey, eifscCode);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                EkoStatusRequestManager.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.ekoAddRecipientUrl, params);
            } else {
                // With no network only an alert is shown; no progress dialog is opened, so none is
                // left waiting for onResult.
                session.showMessage(getActivity(), DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Each call inflates a new dialog, rebuilds the name list, wires the search box and row
     * clicks, and on Done asks the server for the chosen bank's details.
     */
    public void showBankDialog(Context activity) {
        try {
            View view = View.inflate(activity, R.layout.abc_dialog, null);
            fillBankList();

            bankNameView = view.findViewById(R.id.ifsc_select);
            bankListView = view.findViewById(R.id.banklist);
            // bankAdapter wraps the list built just above; each search keystroke puts a new
            // adapter on the list view instead.
            bankAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, bankList);
            searchField = view.findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // An empty query restores the full list of names.
                    if (s.length() == 0) {
                        fillBankList();
                        bankListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, bankList));
                    } else {
                        // Filtering starts from the full list each time, so deleting characters
                        // widens the results again. Matching is a case-insensitive substring test:
                        // the query "ple" keeps "Sample Bank".
                        fillBankList();
                        ArrayList filterServiceList = new ArrayList(bankList.size());
                        for (int i = 0; i < bankList.size(); i++) {
                            String bankName = (String) bankList.get(i);
                            if (bankName.toLowerCase().contains(s.toString().toLowerCase())) {
                                filterServiceList.add(bankName);
                            }
                        }
                        // After this, bankList is the filtered list, so a tapped row position
                        // indexes into the filtered names shown.
                        bankList.clear();
                        bankList = filterServiceList;
                        bankListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, bankList));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            bankListView.setAdapter(bankAdapter);

            // The tapped name is looked up by exact equality in AppData.ekoBankList and the first
            // match wins, so duplicate names resolve to the earliest entry. The match fills the
            // bank field, both selected codes and the dialog's header text.
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                    if (AppData.ekoBankList != null && !AppData.ekoBankList.isEmpty()) {

                        for (int i = 0; i < AppData.ekoBankList.size(); i++) {
                            if (AppData.ekoBankList.get(i).getBankName().equals(bankList.get(position))) {
                                bankInput.setText(AppData.ekoBankList.get(i).getBankName());
                                selectedBankCode = AppData.ekoBankList.get(i).getBankCode();
                                selectedIfscCode = AppData.ekoBankList.get(i).getBankId();
                                bankNameView.setText(AppData.ekoBankList.get(i).getBankCode());
                                return;
                            }
                        }
                    }
                }
            });

            // Done closes the dialog and looks up the bank by selectedBankCode, which keeps its
            // previous value, or stays empty, if no row was tapped; Cancel only closes the dialog.
            dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            requestBankByCode(selectedBankCode);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Asks for bank details with lookup type "bank_code"; the status in the reply decides, in the
     * two-argument onResult, whether the IFSC section and the validate button are shown.
     */
    public final void requestBankByCode(String code) {

        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {

                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.bankIfscKey, code);
                params.put(ApiConfig.typeKey, "bank_code");
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                EkoVerificationRequestManager.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.ekoGetBankUrl, params);
            } else {
                session.showMessage(getActivity(), DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Starts the verification request through the recharge endpoint. FieldOne is an IFSC or a bank
     * code, and FieldTwo is the account number. The result arrives in onResult.
     */
    public final void sendAccountVerification(String oId, String Amount, String FieldOne, String FieldTwo) {
        // With the network up, the request is either built inside the PIN callback, so nothing is
        // sent until a PIN is entered, or sent at once; both paths send the same parameters except
        // the PIN.
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                // The PIN rule needs both the session's PIN setting and the banking category's
                // flag to read exactly "true".
                if (session.isPinEnabled() && AppSession.getPinRequired(ApiConfig.bankingCategory).equals("true")) {
                    PinCodeDialog.show(getActivity(), new PinCodeCallback() {
                        @Override
                        public void onPinEntered(String enPin, String enOldPin, String checkSum) {
                            progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);
                            Map<String, String> params = new HashMap<>();

                            params.put(ApiConfig.apiTokenKey, session.getApiToken());
                            params.put(ApiConfig.mnKey, session.getUsername());
                            params.put(ApiConfig.operatorKey, oId);
                            params.put(ApiConfig.amountKey, Amount);
                            params.put(ApiConfig.field1Key, FieldOne);
                            params.put(ApiConfig.field2Key, FieldTwo);
                            // The request id joins the API token and the current time in
                            // milliseconds, e.g. token "t" at 12345 ms gives "t_12345", so
                            // repeated requests get different ids.
                            params.put(ApiConfig.requestIdKey, session.getApiToken() + "_" + System.currentTimeMillis());
                            params.put(ApiConfig.pinKey, enPin);
                            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                            RechargeRequest.getInstance(getActivity()).sendRequest(rechargeListener, ApiConfig.rechargeUrl, params);
                        }
                    });


                } else {
                    progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                    Map<String, String> params = new HashMap<>();

                    params.put(ApiConfig.apiTokenKey, session.getApiToken());
                    params.put(ApiConfig.mnKey, session.getUsername());
                    params.put(ApiConfig.operatorKey, oId);
                    params.put(ApiConfig.amountKey, Amount);
                    params.put(ApiConfig.field1Key, FieldOne);
                    params.put(ApiConfig.field2Key, FieldTwo);
                    params.put(ApiConfig.requestIdKey, session.getApiToken() + "_" + System.currentTimeMillis());
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                    RechargeRequest.getInstance(getActivity()).sendRequest(rechargeListener, ApiConfig.rechargeUrl, params);
                }
            } else {
                session.showMessage(getActivity(), DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles replies from the add-recipient and bank-lookup requests. The IFSC field is cleared
     * on every reply, before the status code is checked.
     */
    @Override
    public void onResult(String statusCode, String message) {

        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            ifscInput.setText("");

            // On success the dialog's dismiss action opens AddBeneMain and finishes the current
            // activity; the inputs are cleared right away, before the dialog is closed.
            if (statusCode.equals("0")) {
                PopupDialog.with(getActivity())
                        .setType(DialogType.SUCCESS)
                        .setTitle(requireActivity().getString(R.string.success))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                startActivity(new Intent(getActivity(), AddBeneMain.class));

                                requireActivity().finish();
                            }
                        });

                nameInput.setText("");
                accountNumberInput.setText("");
                ifscInput.setText("");
                mobileInput.setText("");
            } else if (statusCode.equals("41")) {
                // Codes 41, 4 and 1 toggle the IFSC field and the validate button
                ifscVisible = true;
                // Code 41 shows both the IFSC section and the validate button.
                validateRequired = true;
                rootView.findViewById(R.id.ifscshow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_validate).setVisibility(View.VISIBLE);
            } else if (statusCode.equals("4")) {
                // Code 4 shows the IFSC section but hides the validate button.
                ifscVisible = true;
                validateRequired = false;
                rootView.findViewById(R.id.ifscshow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_validate).setVisibility(View.GONE);
            } else if (statusCode.equals("1")) {
                // Code 1 hides the IFSC section and shows the validate button.
                ifscVisible = false;
                validateRequired = true;
                rootView.findViewById(R.id.ifscshow).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_validate).setVisibility(View.VISIBLE);
            } else if (statusCode.equals("PP")) {
                // "PP" resets both flags but leaves the views as they were, then shows the server
                // message.
                ifscVisible = false;
                validateRequired = false;
                session.showMessage(getActivity(), DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        message);
            } else {
                // Any other code only shows the message; the flags and views keep their current
                // state.
                session.showMessage(getActivity(), DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Handles the verification reply. Only the "RECHARGE" code with a bean is examined in detail;
     * SUCCESS, PENDING and FAILED each store the bean's balance in the session before showing a
     * result.
     */
    @Override
    public void onResult(String rechargeCode, String message, RechargeBean rechargeBean) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (rechargeCode.equals("RECHARGE") && rechargeBean != null) {

                if (rechargeBean.getStatus().equals("SUCCESS")) {

                    session.setMainBalance(rechargeBean.getBalance());

                    // The remark is JSON text unless it is the literal string "null", in which
                    // case it is shown as it is.
                    if (!rechargeBean.getRemark().equals("null")) {
                        // A remark without a "data" object throws here, and the catch block below
                        // logs it without showing a dialog.
                        JSONObject jsonObject = new JSONObject(rechargeBean.getRemark());
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        String benefName = "", Account_Number = "", ifscCode = "", bankName = "";

                        // Each field present in the reply overwrites the matching input, while
                        // "bank" is only used in the popup text.
                        if (dataObject.has("recipient_name")) {
                            benefName = dataObject.getString("recipient_name");
                            nameInput.setText(benefName);
                        }

                        if (dataObject.has("account")) {
                            Account_Number = dataObject.getString("account");
                            accountNumberInput.setText(Account_Number);
                        }
                        if (dataObject.has("ifsc")) {
                            ifscCode = dataObject.getString("ifsc");
                            ifscInput.setText(ifscCode);
                        }
                        if (dataObject.has("bank")) {
                            bankName = dataObject.getString("bank");
                        }


                        // The popup reads the inputs rather than the parsed values, so any field
                        // missing from the reply shows what the user typed; both buttons only
                        // close it.
                        PopupDialog.with(getActivity())
                                .setType(DialogType.STANDARD)
                                .setTitle(rechargeBean.getStatus())
                                .setMessage("Bank : " + bankName
                                        + "\n" + "Name : " + nameInput.getText().toString().trim()
                                        + "\n" + "A/C No. : " + accountNumberInput.getText().toString().trim()
                                        + "\n" + "IFSC : " + ifscInput.getText().toString().trim())
                                .setIcon(R.drawable.fund_trans_dmr)
                                .setPositiveText(requireActivity().getResources().getString(R.string.positive))
                                .setNegativeText(requireActivity().getResources().getString(R.string.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);

                                    }
                                });
                    } else {
                        session.showMessage(getActivity(), DialogType.ALERT, rechargeBean.getStatus(), rechargeBean.getRemark());
                    }
                } else if (rechargeBean.getStatus().equals("PENDING")) {
                    session.setMainBalance(rechargeBean.getBalance());
                    if (!rechargeBean.getRemark().equals("null")) {
                        JSONObject jsonObject = new JSONObject(rechargeBean.getRemark());

                        // For PENDING, the dialog shows the "message" field of the remark JSON.
                        session.showMessage(getActivity(), DialogType.SUCCESS, rechargeBean.getStatus(), jsonObject.getString("message"));

                    } else {
                        session.showMessage(getActivity(), DialogType.ALERT, rechargeBean.getStatus(), rechargeBean.getRemark());
                    }
                } else if (rechargeBean.getStatus().equals("FAILED")) {
                    session.setMainBalance(rechargeBean.getBalance());

                    if (!rechargeBean.getRemark().equals("null")) {
                        JSONObject jsonObject = new JSONObject(rechargeBean.getRemark());

                        session.showMessage(getActivity(), DialogType.SUCCESS, rechargeBean.getStatus(), jsonObject.getString("message"));
                    } else {
                        session.showMessage(getActivity(), DialogType.ALERT, rechargeBean.getStatus(), rechargeBean.getRemark());
                    }
                } else {
                    // Statuses other than SUCCESS, PENDING and FAILED show the raw remark and
                    // leave the balance unchanged.
                    session.showMessage(getActivity(), DialogType.ALERT, rechargeBean.getStatus(), rechargeBean.getRemark());
                }

            } else {
                // A code other than "RECHARGE", or a missing bean, shows only the message passed
                // in.
                session.showMessage(getActivity(), DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        message);
            }
        } catch (Exception e) {
            // This log line includes rechargeBean through string concatenation, so a missing bean
            // is logged as "null".
            FirebaseCrashlytics.getInstance().log(TAG + "  " + rechargeBean);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
