/*
 * Shows the chosen recipient, takes an amount and a channel, and checks the amount against the Eko
 * service's limits. It then confirms the transfer in a dialog, asks for a PIN if one is required
 * and posts the transfer. onCreate wires the toolbar, the channel radio group and the extras;
 * onClick runs validateAmount and the confirmation; sendMoney decides on the PIN, and send builds
 * the request. The activity is its own ResponseListener, so onResult gets the reply, closes the
 * progress dialog that send opened and shows either success or the error remark.
 */
package com.fenmemex.ekodmr.eko;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.ekorequestmanager.EkoLimitRequestManager;
import com.fenmemex.ekodmr.ekorequestmanager.RemarkResponseHandler;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.secure.PinCodeDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends money to one recipient of the Eko customer held in the session. BeneficiaryAdapter starts
 * it with the recipient's id, bank, name, account number, IFSC and IMPS schedule flag. The
 * transfer goes to ekoSendMoneyUrl and its reply comes back through RemarkResponseHandler, which
 * reports a success as "EKO"; every reply then refreshes the customer's limits and the history.
 */
public class TransferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = "TransferActivity";
    public Context context;
    public ResponseListener listener;
    public AppSession session;
    public PopupDialog progressDialog;
    public String recipientId, recipientName, accountNumber;
    public EditText amountInput;
    public TextView amountError;
    /**
     * The channel of the send-money request: "2" is IMPS, "1" is NEFT.
     */
    public String channel = "2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_ekotransfer);
        // This AppSession is built on the activity itself for the window setup; the stored session
        // below uses the application context.
        new AppSession(TransferActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
        context = TransferActivity.this;
        listener = this;
        session = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(session.getEkoService().getName());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup channelGroup = findViewById(ViewIds.radiogroup);
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the NEFT button, IMPS included, maps back to the
                // default channel.
                channel = checkedId == ViewIds.neft ? "1" : "2";
            }
        });
        // Hiding NEFT leaves IMPS as the only choice, so channel keeps its default of IMPS.
        if (!session.getEkoService().getTransfermodes().contains("NEFT")) {
            findViewById(ViewIds.neft).setVisibility(View.GONE);
        }

        Bundle extras = getIntent().getExtras();
        // Without extras, recipientId stays null and onClick then ignores the transfer button.
        if (extras != null) {
            recipientId = extras.getString(ApiConfig.idFieldKey);
            recipientName = extras.getString(ApiConfig.accountNameParamKey);
            accountNumber = extras.getString(ApiConfig.accountNoParamKey);
            ((TextView) findViewById(ViewIds.name)).setText("Paying to \n" + recipientName);
            ((TextView) findViewById(ViewIds.bankname)).setText("Bank Name : " + extras.getString(ApiConfig.bankFieldKey));
            ((TextView) findViewById(ViewIds.acname)).setText("A/C Name : " + recipientName);
            ((TextView) findViewById(ViewIds.acno)).setText("A/C Number : " + accountNumber);
            ((TextView) findViewById(ViewIds.ifsc)).setText("IFSC Code : " + extras.getString(ApiConfig.ifscCodeParamKey));
            // A recipient whose IMPS is scheduled is paid by NEFT, where the service offers it,
            // unless the user picks IMPS.
            if ("1".equals(extras.getString(ApiConfig.isImpsScheduledKey))
                    && session.getEkoService().getTransfermodes().contains("NEFT")) {
                // The checked-change listener is registered above, so this call also switches
                // channel to NEFT; registering the listener after it would send IMPS while NEFT
                // shows as checked.
                channelGroup.check(ViewIds.neft);
            }
        }

        amountInput = findViewById(ViewIds.input_amt);
        amountError = findViewById(ViewIds.errorinputamt);
        findViewById(ViewIds.btn_transfer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // recipientId is tested before validateAmount, so with no recipient the amount is
            // neither checked nor flagged.
            if (v.getId() == ViewIds.btn_transfer && recipientId != null && validateAmount()) {
                // The trimmed text is captured once, so the dialog title and the amount sent are
                // the same value.
                final String amount = amountInput.getText().toString().trim();
                PopupDialog.with(this)
                        .setType(DialogType.STANDARD)
                        .setTitle(recipientName + "\n" + accountNumber + "\n" + ApiConfig.rupeeSymbolPrefix + amount)
                        .setMessage(getString(StringResourceIds.imps_note))
                        .setIcon(DrawableRes.rupee_bag)
                        .setPositiveText(getString(StringResourceIds.positive))
                        .setNegativeText(getString(StringResourceIds.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                super.onPositiveClicked(dialog);
                                // Only the positive button starts the transfer.
                                sendMoney(amount);
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception thrown while validating or building the dialog ends here, such as
            // Double.parseDouble on text that is not a number.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The amount must lie within the Eko service's minimum and maximum.
     */
    private boolean validateAmount() {
        String amount = amountInput.getText().toString().trim();
        // An empty amount is reported with the amount hint and stops before any parsing.
        if (amount.isEmpty()) {
            amountError.setText(getString(StringResourceIds.hint_amt));
            amountError.setVisibility(View.VISIBLE);
            return false;
        }
        double value = Double.parseDouble(amount);
        // Both bounds are inclusive: with a minimum of 100 and a maximum of 25000, both 100 and
        // 25000 pass, while 99.5 and 25001 show the service's validation message.
        if (value < Double.parseDouble(session.getEkoService().getMinamt())
                || value > Double.parseDouble(session.getEkoService().getMaxamt())) {
            amountError.setText(session.getEkoService().getValidationmessage());
            amountError.setVisibility(View.VISIBLE);
            return false;
        }
        // The error line is hidden again once an amount passes, which clears an earlier failure.
        amountError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Asks for the transaction PIN first when the session wants one for banking services.
     */
    public final void sendMoney(final String amount) {
        // Without a network the user sees an alert, and no request or PIN prompt follows.
        if (!AppSession.Companion.isNetworkAvailable(context)) {
            session.showMessage(context, DialogType.ALERT, getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } else if (session.isPinEnabled() && AppSession.getPinRequired(ApiConfig.bankingCategory).equals("true")) {
            PinCodeDialog.show(context, new PinCodeCallback() {
                @Override
                public void onPinEntered(String pin, String op, String amt) {
                    // The callback's own operator and amount arguments are ignored; the amount
                    // confirmed earlier is sent.
                    send(amount, pin);
                }
            });
        } else {
            send(amount, null);
        }
    }

    private void send(String amount, String pin) {
        progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
        Map<String, String> params = new HashMap<>();
        params.put(ApiConfig.apiTokenKey, session.getApiToken());
        params.put(ApiConfig.custIdKey, session.getCustomerId());
        params.put(ApiConfig.recipientIdKey, recipientId);
        params.put(ApiConfig.amountKey, amount);
        params.put(ApiConfig.channelKey, channel);
        // The API token plus the current time in milliseconds, so sends made in different
        // milliseconds carry different references.
        params.put(ApiConfig.clientRefIdKey, session.getApiToken() + "_" + System.currentTimeMillis());
        params.put(ApiConfig.latLongKey, session.getLatLong());
        // The PIN key is present only when the PIN dialog supplied a PIN.
        if (pin != null) {
            params.put(ApiConfig.pinKey, pin);
        }
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        // The reply comes back through listener, which is this activity's onResult.
        RemarkResponseHandler.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.ekoSendMoneyUrl, params);
    }

    @Override
    public void onResult(String code, String remark) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Limits are refreshed after every reply, failed ones included, before the outcome is
            // shown.
            EkoLimitRequestManager.getInstance(getApplicationContext()).fetchLimits();
            if (ApiConfig.ekoEventListener != null) {
                // The global event listener, when set, hears of every reply, with an empty middle
                // argument.
                ApiConfig.ekoEventListener.onEvent(code, "", remark);
            }
            // Only the code "EKO" counts as success; any other code shows its remark as an alert
            // and keeps the screen open for another try.
            if (code.equals("EKO")) {
                // The amount is cleared first, and closing the success dialog finishes the
                // activity.
                amountInput.setText("");
                PopupDialog.with(this)
                        .setType(DialogType.SUCCESS)
                        .setTitle(getString(StringResourceIds.success))
                        .setMessage(remark)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                finish();
                            }
                        });
            } else {
                session.showMessage(context, DialogType.ALERT, getString(StringResourceIds.oops), remark);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
