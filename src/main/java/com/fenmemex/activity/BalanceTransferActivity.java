/*
 * Drives a screen where the signed-in account credits, or if allowed debits, balance to another
 * account chosen by username, with an amount, payment mode, remark and an optional PIN. onCreate
 * wires the views and starts two background fetches, a user list and payment modes, whose results
 * come back through onResult keyed by an intent-type string and fill the username suggestions and
 * the payment-mode spinner. On submit, the validators run in a fixed order and sendTransfer posts
 * to the add or reverse URL chosen by transferType. The listeners, the inner watcher and the
 * static helpers share transferType, walletType and the selected payment mode and id, and the
 * request code reads them at submit time.
 */
package com.fenmemex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.PaymentMode;
import com.fenmemex.model.UserListBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.BalanceRequest;
import com.fenmemex.request.GenericRequestHandler;
import com.fenmemex.request.PaymentModeRequest;
import com.fenmemex.request.UserListRequest;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both the click handler for the submit button and the ResponseListener passed to every
 * request, so all server results arrive in onResult on this instance.
 */
public class BalanceTransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public AutoCompleteTextView usernameInput, amountInput;
    public EditText infoInput, pinInput;
    public TextView usernameError, amountError, infoError, pinError;
    public TextView mainText, dmrText, balanceText, dmrBalanceText;
    /**
     * Holds "main" or "dmr", the two values the DMR radio group sets, and is sent as the type
     * parameter of a transfer.
     */
    public String walletType;
    public Button submitButton;
    public RadioGroup radioGroup, dmrRadioGroup;
    public RadioButton debitRadio, mainRadio, dmrRadio;
    public Spinner paymentModeSpinner;
    public LinearLayout dmrView;
    /**
     * Index 0 always holds the hint text and real mode names follow. This stays null until
     * populatePaymentModes finds stored modes, and the spinner listener checks it for null before
     * looking up an id.
     */
    public ArrayList<String> paymentModeNames;
    public ArrayList<String> usernames;

    public Context context;
    /**
     * Set to this activity in onCreate so that each request reports back to onResult.
     */
    public ResponseListener callback;
    public AppSession session;
    /**
     * Stored by sendTransfer and fetchPaymentModes and dismissed at the top of onResult. The
     * reference is not cleared, so a later result dismisses the last stored dialog again.
     */
    public PopupDialog progressDialog;
    /**
     * Replaced in onCreate by an ApiConfig label chosen from the session role. onClick submits
     * only while it is non-null and not equal to "user".
     */
    public String prefilledUsername, userType = "Vendor";
    /**
     * 0 means credit and 1 means debit. sendTransfer shows an error for any other value.
     */
    public int transferType = 0;
    /**
     * Stays null until the spinner first reports a selection. validatePaymentMode then throws on
     * the null, catches it and returns false.
     */
    public String selectedPaymentMode = null;
    /**
     * Stays null until a mode is selected while a mode list exists. validatePaymentId blocks
     * submission while it is null.
     */
    public String selectedPaymentId = null, paymentModeHint = "Payment Mode";
    /**
     * Only suggestions for the amount field; the field still accepts any typed text.
     */
    public String[] amountOptions = new String[]{"10", "50", "100", "200", "500", "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "10000", "15000", "20000", "25000"};

    static {
        // Runs once when the class loads, so the compat vector setting is in place before any
        // instance inflates its layout or sets the toolbar icon.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Defaults to the main wallet, so a transfer made without touching the DMR radio group, or
     * with DMR disabled, is sent as "main".
     */
    public BalanceTransferActivity() {
        walletType = "main";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden. focusAndShowKeyboard switches this mode to always
        // visible when a field fails validation.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_creditdebit);
        // Uses a throwaway session on the activity context for window setup. The session kept in
        // the field below is built on the application context.
        new AppSession(BalanceTransferActivity.this).setupWindow(getWindow(), getWindow().getDecorView());

        context = BalanceTransferActivity.this;
        callback = BalanceTransferActivity.this;
        session = new AppSession(getApplicationContext());

        // Maps the role string to a label, for example "Dealer" gives ApiConfig.vendorLabel and
        // "SDealer" gives ApiConfig.mDealerLabel. Any unlisted role falls to ApiConfig.userLabel.
        if (session.getUserRole().equals("Vendor")) {
            userType = ApiConfig.memberLabel;
        } else if (session.getUserRole().equals("Dealer")) {
            userType = ApiConfig.vendorLabel;
        } else if (session.getUserRole().equals("MDealer")) {
            userType = ApiConfig.dealerLabel;
        } else if (session.getUserRole().equals("SDealer")) {
            userType = ApiConfig.mDealerLabel;
        } else {
            userType = ApiConfig.userLabel;
        }

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.credit_debit));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.usernameInput = findViewById(ViewIds.input_username);
        this.usernameError = findViewById(ViewIds.errorinputUserName);

        // Load the user list for username suggestions
        fetchUserList();

        this.amountInput = findViewById(ViewIds.input_amount);
        // Attaches the fixed amountOptions as drop-down suggestions for the amount field.
        ArrayAdapter<String> amountAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, amountOptions);
        this.amountInput.setAdapter(amountAdapter);
        this.amountError = findViewById(ViewIds.errorinputAmount);
        this.infoInput = findViewById(ViewIds.input_info);
        this.infoError = findViewById(ViewIds.errorinputInfo);

        // Shows the PIN row only when PIN is both enabled and active. validatePin checks the same
        // two flags, so a hidden PIN is never required.
        if (!session.isPinEnabled() || !session.isPinActive()) {
            findViewById(ViewIds.pin).setVisibility(View.GONE);
        } else {
            findViewById(ViewIds.pin).setVisibility(View.VISIBLE);
        }
        this.pinInput = findViewById(ViewIds.input_pinsecure);
        this.pinError = findViewById(ViewIds.errorinputpinsecure);

        this.submitButton = findViewById(ViewIds.btn_credit_debit);

        this.mainText = findViewById(ViewIds.main_text);
        this.mainText.setText(session.getMainWalletName());
        this.balanceText = findViewById(ViewIds.bal_current);
        // Balances are read from the session once here and redrawn only when onResult receives
        // "SUCCESS".
        this.balanceText.setText(ApiConfig.rupeeSymbolPrefix + session.getMainBalance());
        this.dmrText = findViewById(ViewIds.dmr_text);
        this.dmrText.setText(session.getDmrWalletName());
        debitRadio = findViewById(ViewIds.debit);

        // When debit is not allowed, the debit option disappears and the title reads credit only.
        // transferType then stays at its default 0.
        if (!session.isDebitAllowed()) {
            debitRadio.setVisibility(View.GONE);
            toolbar.setTitle(getResources().getString(StringResourceIds.credit));
        }

        this.radioGroup = findViewById(ViewIds.radiogroup);
        // Switching options updates transferType, which sendTransfer reads at submit time, and
        // relabels the submit button to match.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ViewIds.credit) {
                    setTransferType(BalanceTransferActivity.this, 0);
                    getSubmitButton(BalanceTransferActivity.this).setText(getResources().getString(StringResourceIds.hint_credit_bal));
                } else if (checkedId == ViewIds.debit) {
                    setTransferType(BalanceTransferActivity.this, 1);
                    getSubmitButton(BalanceTransferActivity.this).setText(getResources().getString(StringResourceIds.hint_debit_bal));
                }
            }
        });

        dmrView = findViewById(ViewIds.dmr_view);
        dmrBalanceText = findViewById(ViewIds.dmr_current);
        mainRadio = findViewById(ViewIds.main);
        mainRadio.setText(session.getMainWalletName());
        dmrRadio = findViewById(ViewIds.dmr);
        dmrRadio.setText(session.getDmrWalletName());
        dmrRadioGroup = findViewById(ViewIds.radiogroupdmr);

        // With DMR enabled, the second wallet's balance and its radio group appear and drive
        // walletType. Otherwise those views are hidden, the main label becomes the generic account
        // balance text and walletType stays "main".
        if (session.isDmrEnabled()) {
            dmrView.setVisibility(View.VISIBLE);
            findViewById(ViewIds.view).setVisibility(View.VISIBLE);
            findViewById(ViewIds.dmrtext).setVisibility(View.VISIBLE);
            dmrBalanceText.setVisibility(View.VISIBLE);
            dmrBalanceText.setText(ApiConfig.rupeeSymbolPrefix + session.getDmrBalance());
            dmrRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == ViewIds.main) {
                        setWalletType(BalanceTransferActivity.this, "main");
                    } else if (checkedId == ViewIds.dmr) {
                        setWalletType(BalanceTransferActivity.this, "dmr");
                    }
                }
            });
        } else {
            dmrView.setVisibility(View.GONE);
            mainText.setText(getResources().getString(StringResourceIds.acount_balance));
            findViewById(ViewIds.view).setVisibility(View.GONE);
            findViewById(ViewIds.dmrtext).setVisibility(View.GONE);
            dmrBalanceText.setVisibility(View.GONE);
        }

        this.paymentModeSpinner = findViewById(ViewIds.select_paymentmode);

        // Request payment modes from the server, or show the stored list
        if (ApiConfig.isPrimaryEnabled) {
            // A successful fetch returns "MODE" to onResult, which clears
            // ApiConfig.isPrimaryEnabled. Later openings of this screen then use the stored list
            // instead of fetching again.
            fetchPaymentModes();
        } else {
            populatePaymentModes();
        }

        // Payment mode spinner listener
        this.paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the shown text as the selected mode, then resolves its id through AppSession
            // only if a real mode list has been built. With only the fallback adapter and no
            // earlier list, the id stays null and validatePaymentId stops submission.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    setSelectedPaymentMode(BalanceTransferActivity.this, getPaymentSpinner(BalanceTransferActivity.this).getSelectedItem().toString());
                    if (getPaymentModes(BalanceTransferActivity.this) != null) {
                        setSelectedPaymentId(BalanceTransferActivity.this, AppSession.getPaymentModeId(context, getSelectedPaymentMode(BalanceTransferActivity.this)));
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Handle prefilled username
        try {
            // Reads an optional username passed by the caller and places the cursor after it. A
            // non-String extra under that key throws ClassCastException, which is caught and
            // recorded.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                prefilledUsername = (String) extras.get(ApiConfig.usernameKey);
                if (prefilledUsername != null) {
                    this.usernameInput.setText(prefilledUsername);
                    this.usernameInput.setSelection(usernameInput.getText().length());
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The submit listener and the three text watchers are attached last, after every field
        // they touch has been looked up.
        findViewById(ViewIds.btn_credit_debit).setOnClickListener(this);
        this.usernameInput.addTextChangedListener(new InputTextWatcher(usernameInput));
        this.amountInput.addTextChangedListener(new InputTextWatcher(amountInput));
        this.infoInput.addTextChangedListener(new InputTextWatcher(infoInput));
    }

    @Override
    public void onClick(View v) {
        try {
            // The validators short-circuit left to right: username, mode, payment id, amount,
            // remark, PIN. The first failure shows its own message and the rest do not run.
            if (v.getId() == ViewIds.btn_credit_debit) {
                // Errors while submitting are only logged
                try {
                    if (userType != null && !userType.equals("user")) {
                        if (validateUsername() && validatePaymentMode() && validatePaymentId() && validateAmount() && validateInfo() && validatePin()) {
                            sendTransfer(transferType,
                                    usernameInput.getText().toString().trim(),
                                    amountInput.getText().toString().trim(),
                                    infoInput.getText().toString().trim(),
                                    selectedPaymentId,
                                    pinInput.getText().toString().trim());
                            // Clears the form right after the request is sent, before any reply
                            // arrives, so typed values are gone whatever the outcome. Each
                            // setText("") fires the watchers with empty text, which hides the
                            // matching error views.
                            usernameInput.setText("");
                            amountInput.setText("");
                            infoInput.setText("");
                            pinInput.setText("");
                            populatePaymentModes();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one parameter map with the token, target username, amount, payment id, remark, wallet
     * type, PIN and format, and sends it to the add-balance URL for type 0 or the reverse-balance
     * URL for type 1. The reply comes back through onResult. When offline it shows a message and
     * opens no progress dialog.
     */
    public final void sendTransfer(int transferType, String toUser, String amount, String info, String paymentId, String pin) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.uidKey, toUser);
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.paymentModeIdKey, paymentId);
                params.put(ApiConfig.paymentInfoKey, info);
                params.put(ApiConfig.typeKey, walletType);
                params.put(ApiConfig.pinKey, pin);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (transferType == 0) {
                    GenericRequestHandler.getInstance(context).sendRequest(callback, ApiConfig.addBalanceUrl, params);
                } else if (transferType == 1) {
                    GenericRequestHandler.getInstance(context).sendRequest(callback, ApiConfig.reverseBalanceUrl, params);
                } else {
                    // An unknown type opens the progress dialog but sends nothing, so it must be
                    // dismissed here before the error is shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.something));
                }
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dispatches on the intent-type string from the request classes, dismissing any stored
     * progress dialog first.
     */
    @Override
    public void onResult(String intentType, String jsonResponse) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Redraws both balances from the session and, if ApiConfig holds a secondary listener,
            // notifies it with the "BAL" markers.
            if (intentType.equals("SUCCESS")) {
                balanceText.setText(ApiConfig.rupeeSymbolPrefix + session.getMainBalance());
                dmrBalanceText.setText(ApiConfig.rupeeSymbolPrefix + session.getDmrBalance());
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(session, null, "BAL", "BAL", "BAL");
                }
            } else if (intentType.equals("CRDR")) {
                // Starts a balance request whose reply arrives here again, then shows the server
                // text in a success popup that cannot be cancelled.
                sendCreditDebitRequest();
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(getString(StringResourceIds.success)).setMessage(jsonResponse).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                    }
                });
            } else if (intentType.equals("MODE")) {
                // Clears the global flag so later screens use the stored list, then rebuilds the
                // spinner from AppData.
                ApiConfig.isPrimaryEnabled = false;
                populatePaymentModes();
            } else if (intentType.equals("USER")) {
                populateUsernames();
            } else if (intentType.equals("NOUSER")) {
                // Do nothing
            } else if (intentType.equals("FAILED")) {
                // "FAILED" and "ERROR" show the server text under the generic oops title. Any
                // other type uses the type string itself as the title.
                session.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), jsonResponse);
            } else if (intentType.equals("ERROR")) {
                session.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), jsonResponse);
            } else {
                session.showMessage(context, DialogType.FAILED, intentType, jsonResponse);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts only the API token and format to ApiConfig.balanceUrl through BalanceRequest. It opens
     * no progress dialog, and its reply is handled by onResult.
     */
    public final void sendCreditDebitRequest() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                BalanceRequest.getInstance(getApplicationContext()).sendRequest(callback, ApiConfig.balanceUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens a progress dialog before requesting modes. onResult dismisses it whatever type the
     * reply carries.
     */
    public void fetchPaymentModes() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                PaymentModeRequest.getInstance(getApplicationContext()).sendRequest(callback, ApiConfig.paymentModesUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs without a progress dialog. When offline, opening the screen can show this message and
     * the payment-mode one together.
     */
    public void fetchUserList() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                UserListRequest.getInstance(getApplicationContext()).sendRequest(callback, ApiConfig.usersUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the list as the hint followed by each stored mode's name, for example modes Cash and
     * UPI give [Payment Mode, Cash, UPI]. The index counter always equals the list size, so each
     * add appends. With no stored modes, the spinner gets only the hint and paymentModeNames is
     * left as it was.
     */
    public final void populatePaymentModes() {
        try {
            if (AppData.paymentModes != null && AppData.paymentModes.size() > 0) {
                paymentModeNames = new ArrayList<>();
                paymentModeNames.add(0, paymentModeHint);

                int index = 1;
                for (int i = 0; i < AppData.paymentModes.size(); i++) {
                    paymentModeNames.add(index, AppData.paymentModes.get(i).getPaymentmode());
                    index++;
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, paymentModeNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                paymentModeSpinner.setAdapter(dataAdapter);
            } else {
                // validatePaymentMode compares against this same literal, so it and
                // paymentModeHint must keep the same text for the hint to be rejected.
                String[] names = {"Payment Mode"};
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                paymentModeSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Changes the soft-input mode only if the view actually took focus. The mode then stays
     * always-visible for the rest of the screen's life.
     */
    public final void focusAndShowKeyboard(View v) {
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Replaces the username suggestions with every name in AppData.userList. An empty or null list
     * gives a single empty-string suggestion instead.
     */
    public final void populateUsernames() {
        try {
            if (AppData.userList != null && AppData.userList.size() > 0) {
                usernames = new ArrayList<>();
                for (int i = 0; i < AppData.userList.size(); i++) {
                    usernames.add(AppData.userList.get(i).getUsername());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, usernames);
                usernameInput.setAdapter(dataAdapter);
            } else {
                String[] names = {""};
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
                usernameInput.setAdapter(dataAdapter);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks only that the trimmed text is non-empty, so values like "0" or "abc" pass. On an
     * exception it returns true and submission goes on.
     */
    public final boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() >= 1) {
                amountError.setVisibility(View.GONE);
                return true;
            }
            amountError.setText(getString(StringResourceIds.err_msg_amount));
            amountError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(amountInput);
            return false;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Checks only that the trimmed remark is non-empty. On an exception it returns true.
     */
    public final boolean validateInfo() {
        try {
            if (infoInput.getText().toString().trim().length() >= 1) {
                infoError.setVisibility(View.GONE);
                return true;
            }
            infoError.setText(getString(StringResourceIds.err_msg_info));
            infoError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(infoInput);
            return false;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Rejects the spinner's hint entry with an alert dialog instead of an inline error.
     */
    public final boolean validatePaymentMode() {
        try {
            if (selectedPaymentMode.equals("Payment Mode")) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_payment));
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Checks only for null, so any id the lookup returned is accepted.
     */
    public final boolean validatePaymentId() {
        try {
            if (selectedPaymentId == null) {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_payment_id));
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * When PIN is off it passes at once, and onClick then sends the empty PIN field.
     */
    public final boolean validatePin() {
        try {
            if (session.isPinEnabled() && session.isPinActive()) {
                if (pinInput.getText().toString().trim().length() >= 1) {
                    pinError.setVisibility(View.GONE);
                    return true;
                }
                pinError.setText(getString(StringResourceIds.enter_new_pin));
                pinError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(pinInput);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Judges by trimmed length: 0 shows the empty message, 1 to 9 show the second message, and 10
     * or more pass. For example "98765" fails and "9876543210" passes.
     */
    public final boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(StringResourceIds.err_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(usernameInput);
                return false;
            }
            if (usernameInput.getText().toString().trim().length() > 9) {
                usernameError.setVisibility(View.GONE);
                return true;
            }
            usernameError.setText(getString(StringResourceIds.err_msg_vnumber));
            usernameError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(usernameInput);
            return false;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Shares one watcher among the three fields and branches on the watched view's id. Non-empty
     * text re-runs that field's validator, which on failure also moves focus and raises the
     * keyboard while the user types. Empty text only hides the error.
     */
    public class InputTextWatcher implements TextWatcher {
        public View view;

        public InputTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (view.getId() == ViewIds.input_username) {
                    if (!getUsernameInput(BalanceTransferActivity.this).getText().toString().trim().isEmpty()) {
                        checkUsernameInput(BalanceTransferActivity.this);
                    } else {
                        getUsernameError(BalanceTransferActivity.this).setVisibility(View.GONE);
                    }
                } else if (view.getId() == ViewIds.input_amount) {
                    if (!getAmountInput(BalanceTransferActivity.this).getText().toString().trim().isEmpty()) {
                        checkAmountInput(BalanceTransferActivity.this);
                    } else {
                        getAmountError(BalanceTransferActivity.this).setVisibility(View.GONE);
                    }
                } else if (view.getId() == ViewIds.input_info) {
                    if (!getInfoInput(BalanceTransferActivity.this).getText().toString().trim().isEmpty()) {
                        checkInfoInput(BalanceTransferActivity.this);
                    } else {
                        getInfoError(BalanceTransferActivity.this).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * These static accessors and setters give the anonymous listeners and the inner watcher access
     * to the activity's fields.
     */
    public static Button getSubmitButton(BalanceTransferActivity activity) {
        return activity.submitButton;
    }

    public static TextView getAmountError(BalanceTransferActivity activity) {
        return activity.amountError;
    }

    public static TextView getInfoError(BalanceTransferActivity activity) {
        return activity.infoError;
    }

    public static TextView getUsernameError(BalanceTransferActivity activity) {
        return activity.usernameError;
    }

    public static AutoCompleteTextView getAmountInput(BalanceTransferActivity activity) {
        return activity.amountInput;
    }

    public static EditText getInfoInput(BalanceTransferActivity activity) {
        return activity.infoInput;
    }

    public static AutoCompleteTextView getUsernameInput(BalanceTransferActivity activity) {
        return activity.usernameInput;
    }

    public static ArrayList getPaymentModes(BalanceTransferActivity activity) {
        return activity.paymentModeNames;
    }

    public static Spinner getPaymentSpinner(BalanceTransferActivity activity) {
        return activity.paymentModeSpinner;
    }

    public static String getSelectedPaymentMode(BalanceTransferActivity activity) {
        return activity.selectedPaymentMode;
    }

    public static void setSelectedPaymentId(BalanceTransferActivity activity, String id) {
        activity.selectedPaymentId = id;
    }

    public static void setSelectedPaymentMode(BalanceTransferActivity activity, String mode) {
        activity.selectedPaymentMode = mode;
    }

    /**
     * The watcher ignores these results; only the validators' effects on the error views and focus
     * matter there.
     */
    public static boolean checkAmountInput(BalanceTransferActivity activity) {
        return activity.validateAmount();
    }

    public static boolean checkInfoInput(BalanceTransferActivity activity) {
        return activity.validateInfo();
    }

    public static boolean checkUsernameInput(BalanceTransferActivity activity) {
        return activity.validateUsername();
    }

    /**
     * Stores the value sendTransfer uses to choose between the add and reverse URLs.
     */
    public static void setTransferType(BalanceTransferActivity activity, int type) {
        activity.transferType = type;
    }

    /**
     * Stores the value sent as the type parameter of the next transfer.
     */
    public static void setWalletType(BalanceTransferActivity activity, String type) {
        activity.walletType = type;
    }
}
