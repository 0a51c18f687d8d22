/*
 * Lets a user top up a wallet through a Cashfree payment flow. onCreate reads the payment mode
 * from the launching intent, registers the activity as the gateway's checkout callback, and wires
 * the wallet tabs, preset amount buttons and add button to onClick. A valid amount goes to
 * createOrder, which sends it through CashfreeRequest; the reply reaches onResult, which stores
 * the order id, token and environment and starts either the drop-in checkout or the UPI intent
 * checkout. The gateway then calls onPaymentVerify or onPaymentFailure, both of which run
 * verifyPayment, whose server reply picks a success or failure dialog that closes the screen when
 * dismissed.
 */
package com.fenmemex.usingupi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFIntentTheme;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckout;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.CashfreeRequest;
import com.fenmemex.utils.ApiClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, as the ResponseListener that CashfreeRequest reports the order
 * reply to, and as the checkout callback registered with the payment gateway singleton, so every
 * stage of the flow comes back into this one object.
 */
public class CashFreePgActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, CFCheckoutResponseCallback {

    private static final String TAG = CashFreePgActivity.class.getSimpleName();
    /**
     * Holds this activity, not the application context, so dialogs and toasts shown through it
     * attach to this screen's window.
     */
    Context appContext;
    Button mainButton, dmrButton;
    LinearLayout dmrLayout;
    /**
     * Points at this activity; createOrder passes it to CashfreeRequest, which is how the order
     * reply reaches onResult.
     */
    ResponseListener listener;
    AppSession appSession;
    TextView errorText;
    /**
     * Holds whichever dialog is current: the progress dialog from createOrder or a result dialog
     * from verifyPayment. onResult and onDestroy dismiss it through this shared field.
     */
    PopupDialog dialog;
    EditText amountInput;
    /**
     * Wallet picked with the two tab buttons, either "main" or "dmr"; createOrder sends it as the
     * type parameter. The default matches the selected styling that onCreate applies to the main
     * button.
     */
    String tabType = "main";

    /**
     * orderId and environmentName keep these defaults only until onResult overwrites them from a
     * SUCCESS order reply; verifyPayment reads orderId afterwards.
     */
    private String orderId = "0", environmentName = "sandbox", cfOrderId = "";
    /**
     * Filled from the reply's order_token and handed to the SDK as the payment session id.
     */
    private String orderToken = "";

    /**
     * Set in onResult from the reply's environment string and read whenever a CFSession is built,
     * so it must be set before either checkout starts.
     */
    private CFSession.Environment sessionEnvironment = CFSession.Environment.SANDBOX;
    /**
     * Chooses the checkout in onResult: "pg" starts the drop-in checkout and "intent" starts the
     * UPI intent checkout; any other value starts neither. onCreate replaces it with the typeKey
     * extra when the intent carries extras.
     */
    String paymentMode = "pg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the amount field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_cashfreepg);
        // A separate AppSession built on the activity styles the window and decor view; the
        // appSession field below is built on the application context instead.
        new AppSession(CashFreePgActivity.this).setupWindow(getWindow(), getWindow().getDecorView());

        appContext = this;
        listener = this;
        appSession = new AppSession(getApplicationContext());

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                paymentMode = (String) bundle.get(ApiConfig.typeKey);
            }
            // Registering before any payment starts makes the gateway report results to
            // onPaymentVerify and onPaymentFailure here. A failure in this block is only logged,
            // and the screen still builds.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(appSession.getAppTitle());
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without creating an order.
                finish();
            }
        });

        this.amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);

        // Each edit of the amount field runs the watcher, which revalidates against the session
        // limits.
        this.amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

        dmrLayout = findViewById(R.id.dmr_view);

        mainButton = findViewById(R.id.main);
        dmrButton = findViewById(R.id.dmr);

        mainButton.setText(appSession.getMainWalletName());
        dmrButton.setText(appSession.getDmrWalletName());

        // Starting styles mark the main tab as selected: white text on the selector drawable,
        // while the other tab gets black text on the edit-text drawable.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));

        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_edittext_icon));

        // The DMR tab area is shown only when the session enables it.
        if (appSession.isDmrEnabled()) {
            dmrLayout.setVisibility(View.VISIBLE);
        } else {
            dmrLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);

        // Each preset button fills the amount field in onClick; only btn_add starts an order.
        findViewById(R.id.five_hundred).setOnClickListener(this);
        findViewById(R.id.one_thousand).setOnClickListener(this);
        findViewById(R.id.two_thousand).setOnClickListener(this);
        findViewById(R.id.five_thousand).setOnClickListener(this);
        findViewById(R.id.ten_thousand).setOnClickListener(this);
        findViewById(R.id.twenty_thousand).setOnClickListener(this);

        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress or result dialog from outliving the activity window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Receives CashfreeRequest replies. Header "CASHFREE" carries the order reply as a JSON
     * string; any other header carries an error title with its message. The shared dialog is
     * dismissed first so the progress dialog ends in every branch.
     */
    @Override
    public void onResult(String header, String response) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (header.equals("CASHFREE")) {
                // Clearing the field fires the watcher; empty text then fails validateAmount,
                // which shows the default-amount hint.
                amountInput.setText("");
                // A reply of "null", empty or "[]" has nothing to parse and is shown as a toast as
                // it stands.
                if (response.equals("null") || response.equals("") || response.equals("[]")) {
                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when a key is missing; the catch at the end
                    // logs it and the user sees no message.
                    String statusCode = jsonObject.getString("statuscode");
                    String statusMessage = jsonObject.getString("status");
                    if (statusCode.equals("SUCCESS")) {
                        cfOrderId = jsonObject.getString("cf_order_id");
                        environmentName = jsonObject.getString("environment");
                        // Only the exact string "sandbox" selects SANDBOX; "production" or any
                        // other value selects PRODUCTION.
                        if (environmentName.equals("sandbox")) {
                            sessionEnvironment = CFSession.Environment.SANDBOX;
                        } else {
                            sessionEnvironment = CFSession.Environment.PRODUCTION;
                        }
                        orderId = jsonObject.getString("orderid");
                        // The order token doubles as the payment session id passed to both
                        // checkout builders.
                        orderToken = jsonObject.getString("order_token");

                        // Both values must be non-empty to start a checkout; otherwise nothing
                        // starts and no message is shown.
                        if (!orderId.equals("") && !orderToken.equals("")) {


                            if (paymentMode.equals("pg")) {
                                startDropCheckoutPayment(orderId, orderToken);
                            } else if (paymentMode.equals("intent")) {
                                startUpiIntentPayment(orderId, orderToken);
                            }
                        }

                    } else {
                        // A non-SUCCESS statuscode is shown as the alert title with the status
                        // text as its message, and the screen stays open for another try.
                        appSession.showMessage(appContext,
                                DialogType.ALERT,
                                statusCode,
                                statusMessage);
                    }
                }
            } else {
                // A "SUCCESS" header outside the CASHFREE branch is ignored; any other header
                // opens a non-cancelable alert whose dismissal closes the activity.
                if (!header.equals("SUCCESS")) {
                    PopupDialog.with(appContext).
                            setType(DialogType.ALERT)
                            .setTitle(header)
                            .setMessage(response)
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                    finish();
                                }
                            });
                }

            }
        } catch (Exception e) {
            // Malformed or incomplete JSON lands here, so the user gets no feedback beyond the
            // dismissed progress dialog.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only btn_add leads to a network call.
        try {

            if (v.getId() == R.id.main) {
                try {
                    // Switching tabs only changes tabType and swaps text colours and backgrounds;
                    // the selected tab gets white text on the selector drawable.
                    tabType = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_edittext_icon));

                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else if (v.getId() == R.id.dmr) {
                try {
                    tabType = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_edittext_icon));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else if (v.getId() == R.id.five_hundred) {
                // setText triggers the watcher, so a preset is checked at once against the limits;
                // setSelection moves the cursor after the last digit.
                amountInput.setText("500");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == R.id.one_thousand) {
                amountInput.setText("1000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == R.id.two_thousand) {
                amountInput.setText("2000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == R.id.five_thousand) {
                amountInput.setText("5000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == R.id.ten_thousand) {
                amountInput.setText("10000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == R.id.twenty_thousand) {
                amountInput.setText("20000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == R.id.btn_add) {
                try {
                    // Only an amount that passes validateAmount reaches createOrder, and it is
                    // sent as the trimmed text, not as a parsed number.
                    if (validateAmount()) {
                        createOrder(amountInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Checks the field against the session minimum and maximum, both parsed as doubles, showing a
     * hint and returning false on any failure. With min "100" and max "10000": "50" gives false
     * with the default-amount hint, "20000" gives false with the max hint, and "500" hides the
     * hint and returns true. The comparisons are strict, so exactly 100 or 10000 passes.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Paying Default Amount ₹ " + appSession.getMinAmount());
                return false;
            }
            if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(appSession.getMinAmount())) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Paying Default Amount ₹ " + appSession.getMinAmount());
                return false;
            }
            if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(appSession.getMaxAmount())) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Paying Max Amount ₹ " + appSession.getMaxAmount());
                return false;
            }
            errorText.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

    /**
     * A failure still goes through server verification, so the server's status, not the SDK
     * result, decides which dialog the user sees.
     */
    @Override
    public void onPaymentFailure(CFErrorResponse errorResponse, String orderId) {
        if (ApiConfig.debugMode)
            Log.e("onPaymentFailure " + orderId, errorResponse.getMessage());
        verifyPayment(orderId);
    }

    @Override
    public void onPaymentVerify(String orderId) {
        if (ApiConfig.debugMode)
            Log.e("onPaymentVerify", "verifyPayment triggered");
        verifyPayment(orderId);
    }

    /**
     * Builds a session from the stored environment, order id and session id, a UPI app list that
     * sets the order in which apps are offered, and a theme, then hands them to the gateway, which
     * reports back through the registered callbacks.
     */
    public void startUpiIntentPayment(String orderId, String paymentSessionId) {
        try {
            CFSession cfSession = new CFSession.CFSessionBuilder().setEnvironment(sessionEnvironment).setPaymentSessionID(paymentSessionId).setOrderId(orderId).build();
            CFIntentTheme intentTheme = new CFIntentTheme.CFIntentThemeBuilder()
                    .setBackgroundColor("#1f3990")
                    .setPrimaryTextColor("#000000").build();
            CFUPIIntentCheckout cfUPIIntentCheckout = new CFUPIIntentCheckout.CFUPIIntentBuilder()
                    .setOrder(Arrays.asList(
                            CFUPIIntentCheckout.CFUPIApps.BHIM,
                            CFUPIIntentCheckout.CFUPIApps.PHONEPE,
                            CFUPIIntentCheckout.CFUPIApps.YES_BANK,
                            CFUPIIntentCheckout.CFUPIApps.IDFC_BANK,
                            CFUPIIntentCheckout.CFUPIApps.AMAZON_PAY,
                            CFUPIIntentCheckout.CFUPIApps.GOOGLE_PAY,
                            CFUPIIntentCheckout.CFUPIApps.ICICI_IMOBILE,
                            CFUPIIntentCheckout.CFUPIApps.AXIS_PAY,
                            CFUPIIntentCheckout.CFUPIApps.CRED
                    )).build();
            CFUPIIntentCheckoutPayment intentCheckoutPayment = new CFUPIIntentCheckoutPayment.CFUPIIntentPaymentBuilder()
                    .setSession(cfSession).setCfUPIIntentCheckout(cfUPIIntentCheckout)
                    .setCfIntentTheme(intentTheme).build();
            CFPaymentGatewayService gatewayService = CFPaymentGatewayService.getInstance();
            gatewayService.doPayment(this, intentCheckoutPayment);
        } catch (Exception e) {
            // A builder or gateway error is shown as a toast and recorded; no verification
            // follows.
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same session as the UPI path but runs the gateway's drop-in checkout screen with its own
     * navigation bar, button and text colours.
     */
    public void startDropCheckoutPayment(String orderId, String paymentSessionId) {
        try {
            CFSession cfSession = new CFSession.CFSessionBuilder().setEnvironment(sessionEnvironment).setPaymentSessionID(paymentSessionId).setOrderId(orderId).build();
            CFTheme cfTheme = new CFTheme.CFThemeBuilder().setNavigationBarBackgroundColor("#147aa2")
                    .setNavigationBarTextColor("#000000")
                    .setButtonBackgroundColor("#147aa2")
                    .setButtonTextColor("#000000")
                    .setPrimaryTextColor("#000000")
                    .setSecondaryTextColor("#000000").build();
            CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder().setSession(cfSession).setCFNativeCheckoutUITheme(cfTheme)
                    .build();
            CFPaymentGatewayService gatewayService = CFPaymentGatewayService.getInstance();
            // The result comes back asynchronously through onPaymentVerify or onPaymentFailure,
            // not from this call.
            gatewayService.doPayment(this, cfDropCheckoutPayment);
        } catch (Exception e) {
            Toast.makeText(appContext, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts the order id to the callback URL and shows the reply as a result dialog. The request
     * is built on a new thread and queued on OkHttp, so this method returns at once; offline, only
     * an alert is shown.
     */
    public void verifyPayment(String orderID) {
        try {
            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                Toast.makeText(appContext, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG).show();
                // When the activity is already finishing, no request is sent at all.
                if (!this.isFinishing()) {
                    new Thread(new Runnable() {
                        public void run() {
                            // The payload has one key, as {"orderId": "<order id>"}.
                            JSONObject payloadRC = new JSONObject();
                            try {
                                payloadRC.put("orderId", orderId);
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                            if (ApiConfig.debugMode)
                                Log.e("map : ", appSession.buildUrl(ApiConfig.upiNativeCallbackUrl) + payloadRC.toString());

                            // enqueue runs the POST asynchronously, so the thread started here
                            // ends once the call is queued.
                            ApiClient.getInstance().post(appSession.buildUrl(ApiConfig.upiNativeCallbackUrl), payloadRC.toString()).enqueue(
                                    new Callback() {
                                        public void onFailure(Call call, IOException iOException) {
                                            // This callback runs on an OkHttp worker thread with
                                            // no Looper, so the Toast is posted to the UI thread.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(appContext, "failed......", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        public void onResponse(Call call, Response response) throws IOException {
                                            // No Looper is needed on this thread, because the UI
                                            // work that follows is posted with runOnUiThread.
                                            // The body can be read only once; everything below
                                            // works on this string copy.
                                            String responseString = response.body().string();
                                            if (ApiConfig.debugMode)
                                                Log.e("success........", "success" + responseString);

                                            // A reply of "null", empty or "[]" is ignored: no
                                            // dialog appears and the screen stays open.
                                            if (!responseString.equals("null") && !responseString.equals("") && !responseString.equals("[]")) {
                                                String responseMessage = "";
                                                String responseStatus = "";
                                                try {
                                                    JSONObject obj = new JSONObject(responseString);
                                                    // A missing key leaves its string empty, so a reply
                                                    // without statuscode falls into the failed branch
                                                    // with an empty title.
                                                    if (obj.has("statuscode")) {
                                                        responseStatus = obj.getString("statuscode");
                                                    }
                                                    if (obj.has("status")) {
                                                        responseMessage = obj.getString("status");
                                                    }
                                                    // The result dialog is shown only while the activity
                                                    // is still open; otherwise the outcome is dropped
                                                    // and only logged in debug mode.
                                                    if (!CashFreePgActivity.this.isFinishing()) {
                                                        // Copies into effectively final locals so the
                                                        // UI-thread Runnable can capture them.
                                                        String finalResponseStatus = responseStatus;
                                                        String finalResponseMessage = responseMessage;
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // Both "SUCCESS" and "PENDING" get the success
                                                                // dialog; every other status gets the failed dialog.
                                                                // Both are non-cancelable and close the activity
                                                                // when dismissed.
                                                                if (finalResponseStatus.equals("SUCCESS") || finalResponseStatus.equals("PENDING")) {
                                                                    // Stored in the shared field so onDestroy dismisses
                                                                    // it if the activity ends first.
                                                                    dialog = PopupDialog.with(appContext);
                                                                    dialog.setType(DialogType.SUCCESS)
                                                                            .setTitle(finalResponseStatus)
                                                                            .setMessage(finalResponseMessage)
                                                                            .setCancelable(false)
                                                                            .show(new PopupDialogListener() {
                                                                                @Override
                                                                                public void onDismissClicked(Dialog dialog) {
                                                                                    super.onDismissClicked(dialog);
                                                                                    finish();
                                                                                }
                                                                            });
                                                                } else {
                                                                    dialog = PopupDialog.with(appContext);
                                                                    dialog.setType(DialogType.FAILED)
                                                                            .setTitle(finalResponseStatus)
                                                                            .setMessage(finalResponseMessage)
                                                                            .setCancelable(false)
                                                                            .show(new PopupDialogListener() {
                                                                                @Override
                                                                                public void onDismissClicked(Dialog dialog) {
                                                                                    super.onDismissClicked(dialog);
                                                                                    finish();
                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        });

                                                    } else if (ApiConfig.debugMode)
                                                        Log.e(TAG, "CLOSE");
                                                } catch (JSONException e) {
                                                    // A reply that is not valid JSON shows no dialog, so
                                                    // the user stays on this screen.
                                                    e.fillInStackTrace();
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                    }).start();

                }

            } else {
                // Without a network connection no request is made; the user sees the oops alert
                // with the internet message.
                appSession.showMessage(appContext,
                        DialogType.ALERT,
                        this.getResources().getString(R.string.oops),
                        this.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the order request from the session's API token, the amount, the selected tab and the
     * JSON format key, and sends it to the order URL; the reply arrives in onResult through
     * listener.
     */
    public final void createOrder(String amount) {
        try {
            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                // The progress dialog is kept in the shared dialog field, and onResult
                // dismisses it when the reply arrives.
                dialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);
                // Keys come from ApiConfig, so the names sent must match those the order endpoint
                // reads.
                Map<String, String> param = new HashMap<String, String>();
                param.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                param.put(ApiConfig.amountKey, amount);
                param.put(ApiConfig.typeKey, tabType);
                param.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                CashfreeRequest.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.cashfreeOrderUrl, param);

            } else {
                // Offline, no progress dialog is shown and no order is created.
                appSession.showMessage(appContext,
                        DialogType.ALERT,
                        this.getResources().getString(R.string.oops),
                        this.getString(R.string.internet));
            }
        } catch (Exception e) {
            // Errors are recorded in Crashlytics only; nothing is shown to the user.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Revalidates the amount as the user types; the view id check limits it to the amount field it
     * was attached to.
     */
    private class AmountTextWatcher implements TextWatcher {

        View view;

        private AmountTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.input_amount) {
                try {
                    // A lone "0" is cleared. That setText re-enters onTextChanged with empty text,
                    // which then validates and shows the default-amount hint. "05" is not cleared
                    // and is validated as 5.
                    if (amountInput.getText().toString().trim().equals("0")) {
                        amountInput.setText("");
                    } else {
                        // Any other text, including presets and the empty field after an order, is
                        // checked against the limits here.
                        validateAmount();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }
        }

        public void afterTextChanged(Editable s) {
        }


    }

}
