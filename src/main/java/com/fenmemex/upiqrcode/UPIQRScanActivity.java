/*
 * Shows a payee read from the launching intent's extras and takes an amount and a note. It
 * confirms them in a popup, then posts a transfer through UpiVpaRequester. AmountTextWatcher keeps
 * the pay button label and the amount error in step with the typed amount, and isAmountValid
 * decides whether the confirmation dialog opens. The activity passes itself as the listener for
 * both the transfer and the balance request, so every reply comes back through the one onResult.
 * There "VPA" marks a finished transfer, "SUCCESS" goes to ApiConfig.secondaryListener, and any
 * other status is shown as an alert.
 */
package com.fenmemex.upiqrcode;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.BalanceRequest;

import java.util.HashMap;
import java.util.Map;

public class UPIQRScanActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Stays null until sendUpiPayment first shows a progress dialog, which is why hideProgress
     * checks it before dismissing.
     */
    public PopupDialog progressDialog;
    public Context context;
    public AppSession session;
    /**
     * Filled from the intent extras in onCreate; orderId is sent under upiDataKey, and payeeVpa
     * must be non-null for the pay click, since isEmpty on null throws and that click is then only
     * logged.
     */
    public String orderId, payeeVpa, payeeName;
    public TextView nameView, userIdView;
    public Button payButton;
    public EditText amountInput, infoInput;
    public TextView amountError, infoError;
    /**
     * Holds this activity so the requesters call back into onResult.
     */
    public ResponseListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_upiqrscan);
        context = this;
        listener = this;
        session = new AppSession(context);
        Toolbar toolbar = findViewById(ViewIds.toolbar);

        toolbar.setTitle(context.getResources().getString(StringResourceIds.UPI_SCAN));

        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView = findViewById(ViewIds.name);
        userIdView = findViewById(ViewIds.userid);
        payButton = findViewById(ViewIds.btn_pay);
        amountInput = findViewById(ViewIds.input_amount);
        amountError = findViewById(ViewIds.errorinputAmount);
        infoInput = findViewById(ViewIds.input_info);
        infoError = findViewById(ViewIds.errorinputInfo);
        // Each extra is cast to String, so a missing key gives null, while a value of another type
        // throws ClassCastException; that exception is logged and recorded, and the views keep
        // whatever they held.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                payeeName = (String) extras.get(ApiConfig.accountNameFieldKey);
                payeeVpa = (String) extras.get(ApiConfig.upiHandleKey);
                orderId = (String) extras.get(ApiConfig.upiDataKey);
                nameView.setText(payeeName);
                userIdView.setText(payeeVpa);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The pay button goes through onClick, which dispatches on the view id.
        findViewById(ViewIds.btn_pay).setOnClickListener(UPIQRScanActivity.this);
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Dismissing first closes the dialog opened by sendUpiPayment on every outcome, alerts
            // included.
            hideProgress();
            // status is compared with equals, so a null status throws and lands in the catch.
            if (status.equals("SUCCESS")) {
                // UpiVpaRequester reports a successful transfer as "VPA" and never as "SUCCESS",
                // so this branch serves the request sent by requestBalance; the secondary listener
                // gets the session, null and three "BAL" strings.
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(session, null, "BAL", "BAL", "BAL");
                }
            } else if (status.equals("VPA")) {
                // After a transfer succeeds the balance is refreshed and the server remark is
                // shown. Clearing the amount fires AmountTextWatcher, which resets the button
                // label to plain pay text.
                requestBalance();
                session.showMessage(context, DialogType.SUCCESS, getString(StringResourceIds.success), message);
                amountInput.setText("");
                infoInput.setText("");
            } else {


                // The status becomes the dialog title, for example "FAILED" with the server remark
                // or "ERROR" with the Volley or exception text.
                session.showMessage(context, DialogType.ALERT, status, message);

            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks only that the trimmed amount is non-blank; a lone "0" is removed by AmountTextWatcher
     * instead.
     */
    private boolean isAmountValid() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {

                amountError.setText(getString(StringResourceIds.err_msg_amount));
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                amountError.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return true;
    }


    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == ViewIds.btn_pay) {
                try {

                    // Non-empty payee VPA is required before the amount is checked and the
                    // confirmation is built.
                    if (!payeeVpa.isEmpty()) {

                        // The message has three lines: payee name, VPA, and rupeeSymbolPrefix
                        // joined to the trimmed amount. For amount "250" the last line is that
                        // prefix followed by 250. setCancelable(false) leaves only the two buttons
                        // to close it.
                        if (isAmountValid())
                            PopupDialog.with(this).setType(DialogType.STANDARD).setTitle(getString(StringResourceIds.pay_confirm)).setMessage(nameView.getText().toString().trim() + "\n" + userIdView.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim()).setIcon(DrawableRes.bhimpng).setPositiveText(getResources().getString(StringResourceIds.positive)).setNegativeText(getResources().getString(StringResourceIds.negative)).setCancelable(false).show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                    // Clearing both fields also resets the pay button label
                                    // through the watcher.
                                    amountInput.setText("");
                                    infoInput.setText("");
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    // Amount and note are read again at the moment of
                                    // confirmation, trimmed, and passed on as strings.
                                    sendUpiPayment(amountInput.getText().toString().trim(), infoInput.getText().toString().trim());
                                }
                            });
                    }

                    // Runs on every pay click, whether or not the dialog opened.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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
     * Keeps the view it was built for and acts only when that view is the amount field.
     */
    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            try {
                if (view.getId() == ViewIds.input_amount) {

                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        // The text is known non-blank here, so this call only hides any earlier
                        // amount error.
                        isAmountValid();

                        // A lone "0" clears the field. That re-enters afterTextChanged with empty
                        // text, which takes the else branch; "05" or "0.5" are kept.
                        if (amountInput.getText().toString().trim().equals("0")) {
                            amountInput.setText("");

                        } else {
                            // For amount "150" the label becomes the pay text, two spaces,
                            // rupeeSymbolPrefix and 150.
                            payButton.setText(getString(StringResourceIds.pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                        }
                    } else {
                        amountError.setVisibility(View.GONE);
                        payButton.setText(getString(StringResourceIds.pay));
                    }

                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    /**
     * Posts the transfer with the session token, order id, scan-to-pay operator code, location,
     * amount and note. The progress dialog opened here is closed by onResult; with no network only
     * an alert is shown.
     */
    public final void sendUpiPayment(String amountS, String infoS) {
        try {


            if (AppSession.Companion.isNetworkAvailable(context)) {

                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);


                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.upiDataKey, orderId);
                params.put(ApiConfig.operatorKey, session.getScanToPayOpCode());
                params.put(ApiConfig.amountFieldKey, amountS);
                params.put(ApiConfig.latLongKey, session.getLatLong());
                params.put(ApiConfig.paymentInfoKey, infoS);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The shared requester keeps just the latest listener, so its reply always reaches
                // the most recent caller.
                UpiVpaRequester.getInstance(context).sendRequest(listener, ApiConfig.vpaTransferUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Sends a balance request. Its result arrives in onResult, and
     * "SUCCESS" forwards to the secondary listener.
     */
    private void requestBalance() {
        try {


            if (AppSession.Companion.isNetworkAvailable(context)) {


                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Uses the application context and the same listener; no progress dialog is shown
                // for this request.
                BalanceRequest.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.balanceUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
