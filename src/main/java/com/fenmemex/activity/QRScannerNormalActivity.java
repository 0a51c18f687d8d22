/*
 * Shows a payee decoded from a JSON string in the launching intent, takes an amount and a note,
 * and sends a wallet-to-wallet transfer after a confirmation dialog and, when the session has a
 * PIN enabled, a PIN prompt. The activity is its own ResponseListener, so both the transfer
 * request and the balance request report back through onResult, which branches on the returned
 * code. A click on the pay button runs the validation chain, then the confirmation dialog, then
 * submitTransfer. A "W2W" result triggers fetchBalance, and the later "SUCCESS" result refreshes
 * the balance label. The progressDialog field is the state shared between submitTransfer and
 * onResult, and AmountTextWatcher keeps the pay button caption in step with the typed amount.
 */
package com.fenmemex.activity;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.BalanceRequest;
import com.fenmemex.request.W2WRequestHandler;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.secure.PinCodeDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the pay button and ResponseListener so that request
 * singletons can deliver server results straight to this screen.
 */
public class QRScannerNormalActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Assigned only in submitTransfer and dismissed in onResult; it stays null until a transfer is
     * sent, so a balance result arriving first finds nothing to dismiss.
     */
    private PopupDialog progressDialog;
    private AppSession appSession;
    /**
     * Alias of this, handed to BalanceRequest and W2WRequestHandler so their callbacks land in
     * onResult.
     */
    private ResponseListener responseListener;
    private Context context;
    private EditText amountInput, infoInput;
    private Button payButton;
    private TextView amountErrorText, infoErrorText, balanceText, outletText, nameText, userIdText;
    private ImageView profileImage;
    /**
     * userData holds the raw JSON text taken from the intent extras and parsed in onCreate.
     */
    private String userData,requestInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscannernormal);
        context = QRScannerNormalActivity.this;
        // Must be set before fetchBalance or submitTransfer can run, since both pass this field as
        // the callback target.
        responseListener=this;
        appSession = new AppSession(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_qrcode));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        balanceText = findViewById(R.id.balance);
        // The balance is first shown from the value cached in AppSession; no request is made on
        // open.
        balanceText.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());

        profileImage = findViewById(R.id.image);
        outletText = findViewById(R.id.outlet);
        nameText = findViewById(R.id.name);
        userIdText = findViewById(R.id.userid);
        payButton = findViewById(R.id.btn_pay);
        amountInput = findViewById(R.id.input_amount);
        amountErrorText = findViewById(R.id.errorinputAmount);
        infoInput = findViewById(R.id.input_info);
        infoErrorText = findViewById(R.id.errorinputInfo);

        // Any parse or cast failure skips the rest of the block and is only logged, leaving the
        // three labels with their layout text; validateVNumber then rejects a short user id.
        try {
            Bundle extras = getIntent().getExtras();
            if(extras!=null) {
                userData = (String) extras.get(ApiConfig.opCodeKey);
                requestInfo = (String) extras.get(ApiConfig.typeKey);
                // Each field defaults to an empty string when its key is absent, so a partial
                // payload still fills the labels it has.
                if (userData != null) {

                    JSONObject jsonObject = new JSONObject(userData);
                    String firstName = "";
                    if (jsonObject.has("firstname")) {
                        firstName = jsonObject.getString("firstname");
                    }
                    String lastName = "";
                    if (jsonObject.has("lastname")) {
                        lastName = jsonObject.getString("lastname");
                    }
                    String phone = "";
                    if (jsonObject.has("username")) {
                        phone = jsonObject.getString("username");
                    }
                    String outletName = "";
                    if (jsonObject.has("outletname")) {
                        outletName = jsonObject.getString("outletname");
                    }
                    // With both name parts missing this yields a single space.
                    String fullName = firstName + " " + lastName;
                    outletText.setText(outletName);
                    nameText.setText(fullName);
                    // The "username" value shown here is later read back from this label as the
                    // recipient uid for the transfer and for validateVNumber.
                    userIdText.setText(phone);
                }
            }
        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        findViewById(R.id.btn_pay).setOnClickListener(this);
        // Only the amount field gets a watcher; the info field is checked only on pay.
        amountInput.addTextChangedListener(new QRScannerNormalActivity.AmountTextWatcher(amountInput));
    }

    /**
     * Sends the balance request without a progress dialog; the answer arrives in onResult, where a
     * "SUCCESS" code rereads the main balance from the session.
     */
    private void fetchBalance() {

        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                postParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                BalanceRequest.getInstance(QRScannerNormalActivity.this.getApplicationContext()).sendRequest(responseListener, ApiConfig.balanceUrl, postParams);
            } else {
            /**
             * No internet Dialog
             * **/
                appSession.showMessage(context, DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns false only when the note is blank after trimming, and then shows the error and
     * focuses the field; an exception returns true, so the click chain goes on.
     */
    private boolean validateInfo() {
        try {
            if (infoInput.getText().toString().trim().length() < 1) {
                infoErrorText
                        .setText(getString(R.string.err_msg_info));
                infoErrorText.setVisibility(View.VISIBLE);
                focusView(infoInput);
                return false;
            } else

                infoErrorText.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }


    /**
     * Checks only that some non-blank text exists, not its numeric value; a lone "0" is cleared
     * earlier by AmountTextWatcher.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountErrorText
                        .setText(getString(R.string.err_msg_amount));
                amountErrorText.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else

                amountErrorText.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Requires the trimmed user id to have more than 9 characters: "9876543210" (10) passes,
     * "987654321" (9) shows a toast and fails. Unlike the other two checks, an exception here
     * returns false.
     */
    private boolean validateVNumber() {
        try {
            // The empty branch is the passing case; control falls through to return true.
            if (userIdText.getText().toString().trim().length() > 9) {
            } else {
                Toast.makeText(context, getString(R.string.err_msg_vnumber), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The soft keyboard is forced visible only when the view actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Both branches send the same parameters to addBalanceQrUrl; the PIN branch adds the entered
     * PIN under pinKey and waits for the PIN dialog before it shows the progress dialog or sends
     * anything.
     */
    private void submitTransfer(final String userId, final String amount, final String info) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                if (appSession.isPinEnabled()) {
                    PinCodeDialog.show(context, new PinCodeCallback() {
                        @Override
                        public void onPinEntered(String pinCode, String data, String data2) {
                            // The progress dialog is stored in a field so that onResult
                            // can dismiss it. Each new transfer replaces the reference.
                            progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                            Map<String, String> postParams = new HashMap<String, String>();
                            postParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                            postParams.put(ApiConfig.uidKey, userId);
                            postParams.put(ApiConfig.amountKey, amount);
                            postParams.put(ApiConfig.paymentInfoKey, info);
                            postParams.put(ApiConfig.pinKey, pinCode);
                            postParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                            W2WRequestHandler.getInstance(context).sendRequest(responseListener, ApiConfig.addBalanceQrUrl, postParams);
                        }
                    });
                } else {
                    // With PIN disabled the request goes out at once after the confirmation
                    // dialog.
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    Map<String, String> postParams = new HashMap<String, String>();
                    postParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    postParams.put(ApiConfig.uidKey, userId);
                    postParams.put(ApiConfig.amountKey, amount);
                    postParams.put(ApiConfig.paymentInfoKey, info);
                    postParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                    W2WRequestHandler.getInstance(context).sendRequest(responseListener, ApiConfig.addBalanceQrUrl, postParams);
                }
            } else {
            /**
             * No internet Dialog
             * **/
                appSession.showMessage(context, DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onResult(final String code, final String message) {
        try {
            if(progressDialog != null){progressDialog.dismiss();}
            // A transfer success shows a non-cancelable dialog titled with the code, then asks for
            // a fresh balance and clears both fields; clearing the amount also resets the pay
            // button caption through the watcher.
            if (code.equals("W2W")) {
                    PopupDialog.with(this)
                            .setType(DialogType.SUCCESS)
                            .setTitle(code)
                            .setMessage(message)
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                    fetchBalance();
                    amountInput.setText("");
                    infoInput.setText("");
            }  else if (code.equals("SUCCESS")) {
                // This branch answers fetchBalance, so the label is rebuilt from the session value
                // rather than from message.
                balanceText.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());
                // A static listener in ApiConfig, when set, is told a balance update happened,
                // with "BAL" in its three text arguments.
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "BAL", "BAL", "BAL");
                }
            } else if (code.equals("LOGINOTP")) {
                // Sends the user to the login screen and closes this one; the casts hold because
                // context is this activity.
                Intent loginIntent = new Intent(context, LoginPageActivity.class);
                ((Activity) context).startActivity(loginIntent);
                ((Activity) context).finish();
            } else if (code.equals("FAILED")) {
                // A "FAILED" code uses the code itself as the dialog title, while any other code
                // gets the generic oops title.
                appSession.showMessage(context, DialogType.FAILED, code, message);
            } else {
                appSession.showMessage(context, DialogType.FAILED,
                        getResources().getString(R.string.oops),
                        message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_pay) {
                try {
                    // Short-circuit order matters: a bad user id stops at its toast before the
                    // amount or note errors are shown.
                    if (validateVNumber() && validateAmount() && validateInfo()) {

                        PopupDialog.with(this)
                                .setType(DialogType.STANDARD)
                                .setTitle(getString(R.string.balance_transfer))
                                .setMessage(nameText.getText().toString().trim() + "\n" + userIdText.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim())
                                .setIcon(R.drawable.qrcode)
                                .setPositiveText(getResources().getString(R.string.positive))
                                .setNegativeText(getResources().getString(R.string.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                        // Declining clears the inputs, so the user must retype the
                                        // amount to try again.
                                        amountInput.setText("");
                                        infoInput.setText("");
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);
                                        // Values are read again at the moment of confirmation,
                                        // trimmed, and passed straight into submitTransfer.
                                        submitTransfer(userIdText.getText().toString().trim(), amountInput.getText().toString().trim(), infoInput.getText().toString().trim());
                                    }
                                });

                    }
                    // Hide the key pad
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // This runs whether or not validation passed, so a keyboard mode of
                    // ALWAYS_VISIBLE set by focusView is replaced here with ALWAYS_HIDDEN.
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                } catch (Exception e) {
                    // Errors in this inner block are logged only and are not sent to Crashlytics.
                    Log.e("Exception", " == " + e);
                }

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Keeps the view it was attached to and switches on its id, so one class could serve several
     * fields; only input_amount is wired in onCreate.
     */
    private class AmountTextWatcher implements TextWatcher {

        private View view;

        private AmountTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_amount:
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            // Called with non-blank text, this always takes the passing path and
                            // hides any earlier amount error.
                            validateAmount();
                            // Only the exact text "0" is cleared; values such as "05" or "0.5"
                            // pass through into the caption.
                            if (amountInput.getText().toString().trim().equals("0")) {
                                amountInput.setText("");
                            } else {
                                payButton.setText(getString(R.string.pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                            }
                        } else {
                            amountErrorText.setVisibility(View.GONE);
                            payButton.setText(getString(R.string.pay));
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

}
