/*
 * Collects a new beneficiary's account number, bank, IFSC and name for the session's remitter,
 * checks the fields, and sends them to the endpoint of whichever provider the session names.
 * Clicks reach onClick, which runs the field checks and then calls addBeneficiary,
 * requestAccountSearch, or, after a confirm popup, submitBeneficiary; each of these shows a
 * progress dialog and passes this fragment as the callback. Replies come back through the two
 * onResult overloads, which dismiss that dialog and branch on the tag or status. A bank lookup
 * opens a picker built from DmrSharedState.errorList, and picking a bank fills bankField,
 * ifscField and bankId; an added beneficiary leads to the OTP screen or back to the tabs screen.
 * onCreate must run before any request, because it creates session and wires the callbacks.
 */
package com.fenmemex.ipaydmr.ipayfragment;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.activity.IPayOTPActivity;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.ipayrequestmanager.AddBeneficiaryRequestManager;
import com.fenmemex.ipaydmr.ipayrequestmanager.BankRequestManager;
import com.fenmemex.ipaydmr.ipayrequestmanager.DmrBalanceRequest;
import com.fenmemex.ipaydmr.ipayrequestmanager.IfscLookupManager;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.secure.PinCodeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click, response and operator listener, so the request managers report back
 * into this same instance.
 */
public class AddBeneficiaryFragment extends Fragment implements View.OnClickListener, ResponseListener, OperatorListener {
    /**
     * Used as the Crashlytics log message in the catch blocks below.
     */
    public static final String TAG = "a";
    /**
     * Both callback fields are set to this in onCreate; transferCallback gets replies through the
     * RechargeBean overload of onResult, requestCallback through the string overload.
     */
    OperatorListener transferCallback;
    ResponseListener requestCallback;
    /**
     * Hooks notified when a "TXN" reply arrives; onCreate copies three of them from static
     * ApiConfig listeners, and each is called only when non-null.
     */
    private ActionListener2 primaryTxnListener, tertiaryTxnListener, fallbackTxnListener, secondaryTxnListener;
    private TextView errorName, errorIfsc, errorAccountNumber, errorBank;
    private EditText nameField, accountField, ifscField, bankField, searchField;
    private ImageView searchIcon;
    private Button validateButton;
    private AppSession session;
    /**
     * Passed as the amount argument of submitBeneficiary when the user confirms validation.
     */
    private String transferType = "1";
    private CoordinatorLayout coordinatorLayout;
    private PopupDialog progressDialog;
    private ListView bankList;
    /**
     * Bank display names rebuilt by loadBankNames; the picker's search replaces it with a filtered
     * list, which is why the item click matches records by name instead of by position.
     */
    private ArrayList bankNames;
    private ArrayAdapter bankAdapter;
    private AlertDialog.Builder dialogBuilder;
    private View rootView;
    private LinearLayout ifscLayout;
    private TextView ifscText;
    private TextView note;
    /**
     * Starts at "0"; only the LOAD2 reply branch sets it to "2", after which picker clicks also
     * toggle the IFSC layout and the validate button.
     */
    private String loadType = "0";
    /**
     * "0" marks that no bank has been picked yet; isBankIdSet rejects it, and a picker click
     * replaces it with the record's id.
     */
    private String bankId = "0";

    public AddBeneficiaryFragment() {
        // Required empty public constructor
    }

    /**
     * Handles string replies; the progress dialog is dismissed first, so every reply, including
     * failures, clears the spinner.
     */
    @Override
    public void onResult(String tag, String response) {
        try {

            if (progressDialog != null)
                progressDialog.dismiss();
            // A response of exactly "1" shows a success popup; any other ADD response is treated
            // as the beneficiary id and passed to the OTP screen together with the entered
            // details.
            if (tag.equals("ADD")) {

                if (response.equals("1")) {

                    PopupDialog.with(getActivity())
                            .setType(DialogType.SUCCESS)
                            .setTitle(requireActivity().getString(StringResourceIds.success))
                            .setMessage("Transaction Successful")
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);

                                    // Leaving through the popup opens the tabs screen and finishes
                                    // the current activity, so Back does not return to the filled
                                    // form.
                                    startActivity(new Intent(getActivity(), IPayTabsActivity.class));
                                    getActivity().finish();
                                }
                            });


                } else {
                    // These bundle keys are the same parameter names addBeneficiary sends, and the
                    // values are read again from the form fields.
                    Bundle bundle = new Bundle();
                    bundle.putString("bankid", bankId);
                    bundle.putString("benificiary_name", nameField.getText().toString().trim());
                    bundle.putString("benificiary_mobile", session.getRemitterMobile());
                    bundle.putString("benificiary_account_no", accountField.getText().toString().trim());
                    bundle.putString("benificiary_ifsc", ifscField.getText().toString().trim());
                    Intent intent = new Intent(getActivity(), IPayOTPActivity.class);
                    intent.putExtra("beneficiary_id", response);
                    intent.putExtra("otpReference", "");
                    intent.putExtra(ApiConfig.accountNumberKey, "");
                    intent.putExtra("false", "ADD_BEN");
                    intent.putExtras(bundle);
                    // The transition set after finish applies to the switch away from this
                    // activity.
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                }
            } else if (tag.equals("TXN")) {

                // Every registered listener receives the same fixed arguments; those left null are
                // skipped.
                if (tertiaryTxnListener != null) {
                    tertiaryTxnListener.onOperatorSelected(session, null, "1", "2", "");
                }
                if (secondaryTxnListener != null) {
                    secondaryTxnListener.onOperatorSelected(session, null, "1", "2", "");
                }
                if (primaryTxnListener != null) {
                    primaryTxnListener.onOperatorSelected(session, null, "1", "2", "");
                }
                if (fallbackTxnListener != null) {
                    fallbackTxnListener.onOperatorSelected(session, null, "1", "2", "");
                }

            } else if (tag.equals("LOAD")) {
                // The picker opens only while the account field still holds at least 5 trimmed
                // characters; otherwise the account error is shown instead.
                if (isAccountNumberValid()) {
                    showBankPicker(getActivity());
                }

            } else if (tag.equals("LOAD2")) {
                // loadType has to be set before the picker opens, because the item click reads it
                // to decide whether to show the IFSC input and the validate button.
                loadType = "2";
                if (isAccountNumberValid()) {
                    showBankPicker(getActivity());
                }

            } else if (tag.equals("IFSCCODE")) {
                // Writing ifscField fires its FieldTextWatcher, which re-checks the IFSC. ifscText
                // is assigned only in showBankPicker, so this reply expects a picker to have been
                // built.
                ifscField.setText(response);
                ifscText.setText(response);

            } else {
                // Any other tag is treated as an error, and the response text is shown as the
                // alert body.
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            }


        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Called from the picker with the chosen bank's id when its record has no usable IFSC; the
     * argument is sent under ApiConfig.bankCodeKey, and the reply returns with tag "IFSCCODE"
     * handling in onResult.
     */
    public final void requestBankDetails(String ifsc) {
        try {

            // Offline: only an alert is shown, with no progress dialog and no request.
            if (!AppSession.Companion.isNetworkAvailable(getActivity())) {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            } else {
                // Kept in progressDialog so the onResult overloads can dismiss it when the reply
                // arrives.
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.bankCodeKey, ifsc);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The provider name in the session chooses the endpoint; a provider matching
                // neither name sends nothing.
                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    IfscLookupManager.getInstance(getActivity()).sendRequest(requestCallback, ApiConfig.ipayGetIfscUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    IfscLookupManager.getInstance(getActivity()).sendRequest(requestCallback, ApiConfig.dmr6GetIfscUrl, params);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Sends the registration request; mobile is the remitter's number and is used for both
     * "mobile" and "benificiary_mobile". The reply arrives in onResult under the "ADD" tag branch.
     */
    public final void addBeneficiary(String bankid, String name, String mobile, String accountNumber, String ifsc) {

        try {

            if (!AppSession.Companion.isNetworkAvailable(getActivity())) {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            } else {
                // Stores the IFSC in a shared static on ApiConfig before the request; onCreate
                // sets it back to "IFSC" each time a fragment is created.
                ApiConfig.ifscKey = ifsc;
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put("mobile", mobile);
                params.put("bankid", bankid);
                params.put("benificiary_name", name);
                params.put("benificiary_mobile", mobile);
                params.put("benificiary_account_no", accountNumber);
                params.put("benificiary_ifsc", ifsc);
                params.put(ApiConfig.referenceKeyParam, session.getReferenceKey());
                params.put(ApiConfig.outletIdKey, session.getOutletId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    AddBeneficiaryRequestManager.getInstance(getActivity()).sendRequest(requestCallback, ApiConfig.ipayBeneficiaryRegisterUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    AddBeneficiaryRequestManager.getInstance(getActivity()).sendRequest(requestCallback, ApiConfig.dmr6BeneficiaryRegisterUrl, params);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Builds a new picker dialog on every call; loadBankNames runs first so the adapter starts
     * with every bank, including after an earlier search narrowed the list.
     */
    public void showBankPicker(Context c) {
        try {

            View dialogview = View.inflate(c, LayoutRes.abc_dialog, null);
            loadBankNames();
            // ifscText is reassigned to this dialog's label, so later IFSCCODE replies write into
            // the most recently opened picker.
            ifscText = dialogview.findViewById(ViewIds.ifsc_select);
            bankList = dialogview.findViewById(ViewIds.banklist);
            bankAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, bankNames);
            searchField = dialogview.findViewById(ViewIds.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {


                    // An empty query restores the full list by rebuilding it from the shared bank
                    // records.
                    if (cs.length() == 0) {
                        loadBankNames();
                        bankList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    } else {
                        // The list is rebuilt before filtering so each query is matched against
                        // every bank and not only the previous results. A name matches when the
                        // query appears in it as typed, in its lowercased form, or in its
                        // uppercased form; for example "sta" matches "State Bank" through the
                        // lowercased "state bank".
                        loadBankNames();
                        ArrayList<String> searchArrayList = new ArrayList<>(bankNames.size());

                        for (int i = 0; i < bankNames.size(); i++) {
                            String validname = (String) bankNames.get(i);
                            if (validname.contentEquals(cs)
                                    || validname.contains(cs)
                                    || validname.toLowerCase().contains(cs)
                                    || validname.toUpperCase().contains(cs)) {
                                searchArrayList.add(validname);
                            }

                        }
                        bankNames.clear();
                        // After the swap, bankNames holds exactly the rows shown, so the position
                        // given to the item click points at the shown name.
                        bankNames = searchArrayList;

                        bankList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bankNames));

                    }
                    bankAdapter.notifyDataSetChanged();

                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                public void afterTextChanged(Editable arg0) {


                }
            });
            // The item click turns the shown name back into a full bank record by searching
            // DmrSharedState.errorList.
            bankList.setAdapter(bankAdapter);
            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView pat, View view, int pos, long arg3) {

                    // Scans the shared bank records for the first one whose name equals the
                    // clicked row; when no record matches, the form is left as it was.
                    if (DmrSharedState.errorList != null && DmrSharedState.errorList.size() > 0) {
                        for (int i = 0; i < DmrSharedState.errorList.size(); i++) {
                            if (DmrSharedState.errorList.get(i).getBankName().equals(bankNames.get(pos))) {

                                // In LOAD2 mode the record also decides the rest of the form:
                                // ifscRequired "1" shows the IFSC input and note, and
                                // verificationAvailable "1" shows the validate button; any other
                                // value hides them.
                                if (loadType.equals("2")) {

                                    if(DmrSharedState.errorList.get(i).getIfscRequired().equals("1")){
                                        ifscLayout.setVisibility(View.VISIBLE);
                                        note.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        ifscLayout.setVisibility(View.GONE);
                                        note.setVisibility(View.GONE);
                                    }
                                    bankField.setText(DmrSharedState.errorList.get(i).getBankName());
                                    ifscField.setText(DmrSharedState.errorList.get(i).getBranchIfsc());
                                    ifscText.setText(DmrSharedState.errorList.get(i).getBranchIfsc());
                                    bankId = DmrSharedState.errorList.get(i).getId();
                                    if(DmrSharedState.errorList.get(i).getVerificationAvailable().equals("1"))
                                        validateButton.setVisibility(View.VISIBLE);
                                    else
                                        validateButton.setVisibility(View.INVISIBLE);
                                }
                                else{
                                    // Outside LOAD2 mode only the bank name, IFSC and id are
                                    // copied; the visibility of the layout and the button is left
                                    // unchanged.
                                    bankField.setText(DmrSharedState.errorList.get(i).getBankName());
                                    ifscField.setText(DmrSharedState.errorList.get(i).getBranchIfsc());
                                    ifscText.setText(DmrSharedState.errorList.get(i).getBranchIfsc());
                                    bankId = DmrSharedState.errorList.get(i).getId();
                                }
                                // No IFSC known for the chosen bank: look it up by bank id
                                if (DmrSharedState.errorList.get(i).branchIfsc.equals("") || DmrSharedState.errorList.get(i).branchIfsc.equals("null")) {
                                    requestBankDetails(bankId);
                                }
                                // Stops at the first record with the same name, so duplicate names
                                // always resolve to the earlier entry.
                                break;
                            }
                        }

                    }


                }

            });

            // Both buttons only close the dialog; the selection has already been applied when the
            // row was clicked.
            dialogBuilder = new AlertDialog.Builder(c);
            dialogBuilder.setView(dialogview).setPositiveButton("Done", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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
     * Looks up bank details for the entered account number; the reply reaches the string onResult
     * through requestCallback.
     */
    public final void requestAccountSearch(String accountNum) {
        try {

            if (!AppSession.Companion.isNetworkAvailable(getActivity())) {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            } else {
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.accountKey, accountNum);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    BankRequestManager.getInstance(getActivity()).sendRequest(requestCallback, ApiConfig.ipayBankDetailsUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    BankRequestManager.getInstance(getActivity()).sendRequest(requestCallback, ApiConfig.dmr6BankDetailsUrl, params);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the account verification request. The remitter mobile comes from the session, and the
     * request id is the API token, an underscore and the current time in milliseconds, for example
     * "tok_12345". The reply reaches the RechargeBean overload of onResult through
     * transferCallback.
     */
    public final void submitBeneficiary(final String number, final String operator, final String amount, final String reqid, final String field1, final String field2, final String field6) {

        try {
            if (!AppSession.Companion.isNetworkAvailable(getActivity())) {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            } else if (session.isPinEnabled() && AppSession.getPinRequired(ApiConfig.bankingCategory).equals("true")) {
                PinCodeDialog.show(getActivity(), new PinCodeCallback() {

                    @Override
                    public void onPinEntered(String pinCode, String language, String pinToken) {
                        // The progress dialog starts only after the PIN is entered, so cancelling
                        // the PIN prompt leaves no spinner on screen.
                        progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);


                        Map<String, String> params = new HashMap<String, String>();

                        params.put(ApiConfig.apiTokenKey, session.getApiToken());
                        params.put(ApiConfig.mnKey, session.getRemitterMobile());
                        params.put(ApiConfig.operatorKey, operator);
                        params.put(ApiConfig.amountKey, amount);
                        params.put(ApiConfig.field1Key, field1);
                        params.put(ApiConfig.field2Key, field2);
                        params.put(ApiConfig.field6Key, field6);
                        params.put(ApiConfig.requestIdKey, session.getApiToken() + "_" + System.currentTimeMillis());
                        params.put(ApiConfig.pinKey, pinCode);
                        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                        if (session.getDmrProvider().equals(ApiConfig.ipayName))
                            DmrBalanceRequest.getInstance(getActivity()).sendRequest(transferCallback, ApiConfig.ipayRechargeUrl, params);
                        else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                            DmrBalanceRequest.getInstance(getActivity()).sendRequest(transferCallback, ApiConfig.dmr6RechargeUrl, params);


                    }
                });


            } else {
                // The no-PIN path builds the same parameters, minus the PIN, and sends them right
                // away.
                progressDialog = session.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.mnKey, session.getRemitterMobile());
                params.put(ApiConfig.operatorKey, operator);
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.field1Key, field1);
                params.put(ApiConfig.field2Key, field2);
                params.put(ApiConfig.field6Key, field6);
                params.put(ApiConfig.requestIdKey, session.getApiToken() + "_" + System.currentTimeMillis());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                if (session.getDmrProvider().equals(ApiConfig.ipayName))
                    DmrBalanceRequest.getInstance(getActivity()).sendRequest(transferCallback, ApiConfig.ipayRechargeUrl, params);
                else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                    DmrBalanceRequest.getInstance(getActivity()).sendRequest(transferCallback, ApiConfig.dmr6RechargeUrl, params);


            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks only that the bank field is non-empty; on failure it shows the error text, focuses
     * the field with the keyboard and returns false. An exception also returns false.
     */
    public final boolean isBankSelected() {
        try {

            if (bankField.getText().toString().trim().isEmpty()) {

                errorBank.setText(getString(StringResourceIds.select_banks));
                errorBank.setVisibility(View.VISIBLE);
                focusWithSoftInput(bankField);

                return false;
            } else {
                errorBank.setVisibility(View.GONE);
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
     * A null bankId fails, and so does the starting value "0" that remains when no bank was
     * picked.
     */
    public final boolean isBankIdSet() {
        try {

            if (bankId == null || bankId.equals("0")) {
                // Unlike the inline field errors, this check reports through an alert popup.
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_bank_id));

                return false;
            }

            return true;
        } catch (Exception e) {

            Log.e("Exception", " == " + e);

            return false;
        }
    }

    /**
     * Dispatches on the clicked view's id; the checks chain with &&, so the first failing check
     * shows its error and the later ones are not run.
     */
    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == ViewIds.btn_add) {
                try {

                    // Checks run in the order account, bank, bankId, IFSC, name, so the first
                    // faulty field in that order gets focus.
                    if (isAccountNumberValid() && isBankSelected() && isBankIdSet() && isIfscValid() && isNameValid()) {
                        addBeneficiary(bankId, nameField.getText().toString().trim(), session.getRemitterMobile(), accountField.getText().toString().trim(), ifscField.getText().toString().trim());
                    }

                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }

            } else if (v.getId() == ViewIds.btn_validate) {
                try {

                    // Validation needs the account, IFSC and a picked bank id but not the name,
                    // because a successful reply fills the name field.
                    if (isAccountNumberValid() && isIfscValid() && isBankIdSet()) {
                        PopupDialog.with(getActivity())
                                .setType(DialogType.STANDARD)
                                .setTitle(requireActivity().getResources().getString(StringResourceIds.attention))
                                .setMessage(session.getValidationMessage())
                                .setIcon(DrawableRes.wallet_recharge)
                                .setPositiveText(requireActivity().getResources().getString(StringResourceIds.positive))
                                .setNegativeText(requireActivity().getResources().getString(StringResourceIds.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);


                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);


                                        // Each provider gets its own operator code; the account
                                        // number, IFSC and bankId go out as field1, field2 and
                                        // field6, and transferType is passed as the amount.
                                        if (session.getDmrProvider().equals(ApiConfig.ipayName))
                                            submitBeneficiary(session.getRemitterMobile(), "504", transferType, "" + System.currentTimeMillis(), accountField.getText().toString().trim(), ifscField.getText().toString().trim(), bankId);
                                        else if (session.getDmrProvider().equals(ApiConfig.dmr6Name))
                                            submitBeneficiary(session.getRemitterMobile(), "DMR6ACVERIFY", transferType, "" + System.currentTimeMillis(), accountField.getText().toString().trim(), ifscField.getText().toString().trim(), bankId);

                                    }
                                });
                    }

                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == ViewIds.search) {
                try {

                    // Clears any earlier IFSC before the lookup so a stale code is not sent with
                    // the new account. The clear also fires the IFSC watcher, which hides the IFSC
                    // error.
                    ifscField.setText("");
                    if (isAccountNumberValid()) {
                        requestAccountSearch(accountField.getText().toString().trim());
                    }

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
     * Only requires a non-empty trimmed value; the format of the code is not checked.
     */
    private boolean isIfscValid() {
        try {
            if (ifscField.getText().toString().trim().isEmpty()) {
                errorIfsc.setText(getString(StringResourceIds.err_msg_ifsc));
                errorIfsc.setVisibility(View.VISIBLE);
                focusWithSoftInput(ifscField);

                return false;
            } else {
                errorIfsc.setVisibility(View.GONE);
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
     * Same pattern as the other checks: an empty trimmed name shows the hint text as the error and
     * focuses the field.
     */
    private boolean isNameValid() {
        try {
            if (nameField.getText().toString().trim().isEmpty()) {
                errorName.setText(getString(StringResourceIds.hint_bene_name));
                errorName.setVisibility(View.VISIBLE);
                focusWithSoftInput(nameField);

                return false;
            } else {
                errorName.setVisibility(View.GONE);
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
     * Requires at least 5 trimmed characters: "1234" fails and "12345" passes.
     */
    private boolean isAccountNumberValid() {
        try {
            if (accountField.getText().toString().trim().length() < 5) {
                errorAccountNumber.setText(getString(StringResourceIds.hint_bene_ac_no));
                errorAccountNumber.setVisibility(View.VISIBLE);
                focusWithSoftInput(accountField);

                return false;
            } else {
                errorAccountNumber.setVisibility(View.GONE);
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
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    private void focusWithSoftInput(View view) {
        if (view.requestFocus())
            getActivity().getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // Rebuilds the bank name list from the shared bank data
    private void loadBankNames() {
        // A new list is made on each call, so the filtered list the search built is discarded and
        // not modified.
        bankNames = new ArrayList<>();
        if (DmrSharedState.errorList != null && DmrSharedState.errorList.size() > 0) {
            for (int i = 0; i < DmrSharedState.errorList.size(); i++) {
                bankNames.add(i, DmrSharedState.errorList.get(i).getBankName());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is set to keep the keyboard hidden before super.onCreate runs, so the form
        // opens without it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        // Both callbacks point at this fragment, so every request started here is answered by one
        // of its onResult overloads.
        requestCallback = this;
        transferCallback = this;
        fallbackTxnListener = ApiConfig.secondaryListener;
        secondaryTxnListener = ApiConfig.dmrListener;
        tertiaryTxnListener = ApiConfig.dmrCallbackListener;
        // Resets the shared ApiConfig.ifscKey static, which addBeneficiary later overwrites with
        // the entered IFSC.
        ApiConfig.ifscKey = "IFSC";


        // Every request method and onResult use session, so it must exist before any click or
        // reply arrives.
        session = new AppSession(getActivity());
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Repeats the hidden-keyboard setting each time the view is created, for example when
        // returning from the back stack.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        rootView = inflater.inflate(LayoutRes.fragment_ipay_createbene, container, false);
        coordinatorLayout = rootView.findViewById(ViewIds.coordinator);
        nameField = rootView.findViewById(ViewIds.input_name);
        errorName = rootView.findViewById(ViewIds.errorinputName);
        bankField = rootView.findViewById(ViewIds.input_bankid);
        errorBank = rootView.findViewById(ViewIds.errorinputbank);
        ifscLayout = rootView.findViewById(ViewIds.ifsc);
        note = rootView.findViewById(ViewIds.note);
        ifscField = rootView.findViewById(ViewIds.input_ifsc);
        searchIcon = rootView.findViewById(ViewIds.search);
        // The search icon is forced visible whatever the layout sets, because it starts the
        // account lookup.
        searchIcon.setVisibility(View.VISIBLE);
        errorIfsc = rootView.findViewById(ViewIds.errorinputIfsc);
        accountField = rootView.findViewById(ViewIds.input_number);
        errorAccountNumber = rootView.findViewById(ViewIds.errorinputNumber);
        // Each watcher is tied to one field and re-checks only that field after an edit.
        nameField.addTextChangedListener(new FieldTextWatcher(nameField));
        accountField.addTextChangedListener(new FieldTextWatcher(accountField));
        ifscField.addTextChangedListener(new FieldTextWatcher(ifscField));

        validateButton = rootView.findViewById(ViewIds.btn_validate);
        // All three buttons route to onClick, which tells them apart by view id.
        rootView.findViewById(ViewIds.search).setOnClickListener(this);
        rootView.findViewById(ViewIds.btn_validate).setOnClickListener(this);
        rootView.findViewById(ViewIds.btn_add).setOnClickListener(this);
        return rootView;
    }

    /**
     * Handles verification replies; a reply counts as a verification result only when the status
     * is "RVB0" and a bean is present.
     */
    @Override
    public void onResult(String status, String responseCode, RechargeBean b) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (status.equals("RVB0") && b != null) {
                // On SUCCESS, the bean's field1 is written into the name field before the popup,
                // so the user can submit the beneficiary without typing a name.
                if (b.getStatus().equals("SUCCESS")) {
                    nameField.setText(b.getField1());
                    session.showMessage(getActivity(), DialogType.SUCCESS, b.getStatus(), b.getRemark());
                } else if (b.getStatus().equals("PENDING")) {


                    // PENDING still uses the success dialog type, with an "Accepted" title and the
                    // server's remark.
                    session.showMessage(getActivity(), DialogType.SUCCESS, getString(StringResourceIds.Accepted), b.getRemark());

                } else if (b.getStatus().equals("FAILED")) {
                    session.showMessage(getActivity(), DialogType.ALERT, b.getStatus(), b.getRemark());

                } else {

                    session.showMessage(getActivity(), DialogType.ALERT, b.getStatus(), b.getRemark());

                }
            } else if (status.equals("ERROR")) {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), responseCode);

            } else {
                session.showMessage(getActivity(), DialogType.ALERT, status, responseCode);

            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Re-validates the edited field as the user types
    private class FieldTextWatcher implements TextWatcher {

        /**
         * The field this watcher was created for; afterTextChanged tells fields apart by its id.
         */
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Only afterTextChanged does any work; an empty name or IFSC hides its error instead of
         * flagging it, so clearing a field is not reported while the user types.
         */
        public void afterTextChanged(Editable editable) {
            try {
                if (view.getId() == ViewIds.input_name) {
                    if (!nameField.getText().toString().trim().isEmpty()) {
                        isNameValid();
                    } else {
                        errorName.setVisibility(View.GONE);
                    }
                } else if (view.getId() == ViewIds.input_number) {
                    // Any non-empty account edit shows the IFSC input and note and clears the
                    // IFSC. The clear triggers the IFSC watcher, which hides the IFSC error.
                    if (!accountField.getText().toString().trim().isEmpty()) {
                        ifscLayout.setVisibility(View.VISIBLE);
                        note.setVisibility(View.VISIBLE);
                        ifscField.setText("");
                        // Runs the account check on every keystroke, so the error stays visible
                        // and keeps focus until 5 characters are entered.
                        isAccountNumberValid();
                    }
                } else if (view.getId() == ViewIds.input_ifsc) {
                    if (!ifscField.getText().toString().trim().isEmpty()) {
                        isIfscValid();
                    } else {
                        errorIfsc.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);

            }
        }
    }

}
