/*
 * Collects an amount and a wallet choice, asks the server for a UPI order, opens the returned deep
 * link in an app the user picks, then asks the order's callback URL for the final payment status.
 * onClick validates the amount and calls requestPayment. UpiRequestManager answers through
 * onResult, which stores orderId, deepLink and callbackUrl in fields and starts the chooser. When
 * the chooser returns, onActivityResult posts orderId to the callback URL off the main thread and
 * shows the status popup on the main thread. onResult must run before onActivityResult reads the
 * order fields, or they still hold their "0" defaults.
 */
package com.fenmemex.usingupi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.usingupi.UpiRequestManager;
import com.fenmemex.utils.ApiClient;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UsingUPICashfreeActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * Written as a Crashlytics breadcrumb before each recorded exception, and used as the Log tag
     * for the debug "CLOSE" message.
     */
    public static final String logTag = "UsingUPICashfreeActivity";

    static {
        // Runs once when the class loads, before any onCreate, so AppCompat can load vector-backed
        // drawable resources such as the toolbar arrow.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    public Button mainButton, dmrButton;


    public EditText amountInput;
    public TextView errorText;
    public Context activityContext;
    /**
     * selectedMode starts as "main" to match the button styling set in onCreate and is sent as the
     * request type. The other three hold "0" until onResult overwrites them with the server's
     * order data.
     */
    public String selectedMode = "main", orderId = "0", deepLink = "0", callbackUrl = "0";
    /**
     * Points at this activity and is handed to UpiRequestManager, so replies come back to
     * onResult.
     */
    public ResponseListener paymentCallback;
    public LinearLayout dmrView;
    /**
     * Holds the progress spinner from requestPayment first, then is reassigned to the result
     * popup. Only the dialog it currently holds is dismissed in onDestroy.
     */
    public PopupDialog progressDialog;
    public AppSession appSession;


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. focusAmountInput switches it to visible only after a failed
        // validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_cashfreeupi);
        // A separate AppSession built on the activity styles the window, while the appSession
        // field below uses the application context.
        new AppSession(this).setupWindow(this.getWindow(), getWindow().getDecorView());

        activityContext = this;
        paymentCallback = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(appSession.getAppTitle());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        amountInput = findViewById(ViewIds.input_amount);
        errorText = findViewById(ViewIds.errorinputAmount);
        dmrView = findViewById(ViewIds.dmr_view);

        mainButton = findViewById(ViewIds.main);
        dmrButton = findViewById(ViewIds.dmr);

        mainButton.setText(appSession.getMainWalletName());
        dmrButton.setText(appSession.getDmrWalletName());

        // The initial colours match selectedMode "main": the chosen button gets white text on the
        // selector drawable and the other gets black text on the edit-text drawable. onClick swaps
        // these pairs.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(activityContext, DrawableRes.abc_android_selector_iconcolor));

        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(activityContext, DrawableRes.abc_android_edittext_icon));

        // With the dmr container gone, the dmr button cannot be tapped, so selectedMode stays
        // "main".
        if (appSession.isDmrEnabled())
            dmrView.setVisibility(View.VISIBLE);
        else
            dmrView.setVisibility(View.GONE);

        // The mode buttons and the add button all route to onClick, which tells them apart by view
        // id.
        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        findViewById(ViewIds.btn_add).setOnClickListener(this);

    }

    /**
     * Sends the UPI order request with the chosen mode ("main" or "dmr") and the trimmed amount.
     * The reply arrives through onResult, because this activity is registered as the
     * callback.
     */
    private void requestPayment(String type, String amount) {
        try {
            // When offline, no request is sent and no spinner is opened, so no onResult call is
            // expected; only an alert appears.
            if (AppSession.Companion.isNetworkAvailable(activityContext)) {
                // The progress dialog is kept in a field so it can be closed by onResult or
                // by onDestroy.
                progressDialog = appSession.showProgressDialog(activityContext, DialogType.PROGRESS, 0, false);

                // The format entry asks for a JSON reply, which onResult parses when the code is
                // "ORDERID".
                Map<String, String> map = new HashMap<>();
                map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                map.put(ApiConfig.typeKey, type);
                map.put(ApiConfig.amountKey, amount);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                UpiRequestManager.getInstance(activityContext)
                        .sendRequest(paymentCallback, ApiConfig.upiNativeOrderV8Url, map);
            } else {
                appSession.showMessage(activityContext, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }


    }

    /**
     * The keyboard is forced visible only when requestFocus returns true, meaning the view
     * actually took focus.
     */
    private void focusAmountInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Rejects only an empty or whitespace-only entry. For example, "  " trims to "" and shows the
     * error, while any other text passes. If an exception is thrown, flag keeps its default true.
     */
    private boolean validateAmount() {
        boolean flag = true;
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);
                focusAmountInput(amountInput);
                flag = false;
            } else {
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return flag;
    }

    @Override
    public void onResult(String resultCode, String resultStatus) {
        try {

            // The spinner is closed first, whatever the outcome.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (resultCode.equals("ORDERID")) {
                // The payload is rejected when it is the literal text "null", empty, or an empty
                // JSON array; otherwise it must parse as a JSON object, or the catch below logs
                // it.
                if (!resultStatus.equals("null") && !resultStatus.equals("") && !resultStatus.equals("[]")) {
                    JSONObject response = new JSONObject(resultStatus);
                    orderId = response.has("orderid") ? response.getString("orderid") : "";
                    deepLink = response.has("deeplink") ? response.getString("deeplink") : "upi://pay";
                    callbackUrl = response.has("callback") ? response.getString("callback") : "";
                    // deepLink can be empty only when the server sends an empty deeplink value.
                    if (!deepLink.isEmpty()) {
                        // Let the user pick a UPI app for the returned deep link
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(deepLink);
                        intent.setData(uri);
                        // The chooser lists apps that handle ACTION_VIEW for this URI. When it
                        // closes, control returns through onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, "Pay with..."), 4400, null);
                    } else {
                        Toast.makeText(activityContext, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activityContext, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                }

            } else if (!resultCode.equals("SUCCESS")) {
                appSession.showMessage(activityContext, DialogType.ALERT, resultCode, resultStatus);
            }

            // The amount is cleared on every path that does not throw, including the error alerts.
            amountInput.setText("");


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {

            super.onActivityResult(requestCode, resultCode, data);
            // When offline, the method returns without any message and the activity stays open.
            if (AppSession.Companion.isNetworkAvailable(activityContext)) {
                Toast.makeText(activityContext, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG).show();
                // Skips the lookup when the activity is already closing, since the popup would
                // have no window to show in.
                if (!isFinishing()) {
                    // Ask the order's callback URL for the payment status
                    new Thread(new Runnable() {
                        public void run() {

                            // The request body is a one-field JSON object such as
                            // {"orderId":"A1"}.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("orderId", orderId);
                            } catch (JSONException ex) {
                                ex.fillInStackTrace();
                            }

                            if (ApiConfig.debugMode)
                                Log.e("map : ", appSession.buildUrl(callbackUrl) + json.toString());

                            // The target URL is built by appSession from callbackUrl, and the JSON
                            // body is posted there.
                            ApiClient.getInstance()
                                    .post(appSession.buildUrl(callbackUrl), json.toString())
                                    .enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // Toast needs a Looper on the calling thread, and this
                                            // callback runs on an OkHttp worker thread, so the
                                            // toast is posted to the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activityContext, "failed......", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {

                                            // A response body can be read only once, so its text
                                            // is kept in serverResponse for both the debug log and
                                            // the parse.
                                            final String serverResponse = response.body().string();
                                            if (ApiConfig.debugMode)
                                                Log.e("success........", "success" + serverResponse);

                                            // The same "null", empty and "[]" checks as onResult
                                            // apply. A rejected reply shows nothing, and the
                                            // activity stays open.
                                            if (!serverResponse.equals("null") && !serverResponse.equals("") && !serverResponse.equals("[]")) {
                                                try {
                                                    JSONObject responseObject = new JSONObject(serverResponse);
                                                    // Missing keys become "", and an empty statuscode
                                                    // falls into the failure popup below.
                                                    String code = responseObject.has("statuscode") ? responseObject.getString("statuscode") : "";
                                                    String message = responseObject.has("status") ? responseObject.getString("status") : "";

                                                    // Checked on the OkHttp thread before posting, so
                                                    // nothing is shown if the user has left in the
                                                    // meantime.
                                                    if (!isFinishing()) {
                                                        // The names are swapped: finalS holds the status
                                                        // code and finalStatusCode holds the status message.
                                                        final String finalS = code;
                                                        final String finalStatusCode = message;

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // "SUCCESS" and "PENDING" both get the success
                                                                // popup, and every other code gets the failure
                                                                // popup. For example, statuscode "PENDING" with
                                                                // status "Awaiting" shows a success dialog titled
                                                                // "PENDING".
                                                                if (finalS.equals("SUCCESS") || finalS.equals("PENDING")) {
                                                                    // Storing the popup in progressDialog lets onDestroy
                                                                    // dismiss it.
                                                                    progressDialog = PopupDialog.with(activityContext);
                                                                    progressDialog.setType(DialogType.SUCCESS)
                                                                            .setTitle(String.valueOf(finalS))
                                                                            .setMessage(String.valueOf(finalStatusCode))
                                                                            .setCancelable(false).show(new PopupDialogListener() {
                                                                        @Override
                                                                        public void onDismissClicked(Dialog dialog) {
                                                                            super.onDismissClicked(dialog);
                                                                            finish();
                                                                        }
                                                                    });
                                                                } else {
                                                                    progressDialog = PopupDialog.with(activityContext);
                                                                    progressDialog.setType(DialogType.FAILED)
                                                                            .setTitle(String.valueOf(finalS))
                                                                            .setMessage(String.valueOf(finalStatusCode))
                                                                            .setCancelable(false).show(new PopupDialogListener() {
                                                                        @Override
                                                                        public void onDismissClicked(Dialog dialog) {
                                                                            super.onDismissClicked(dialog);
                                                                            finish();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        if (ApiConfig.debugMode)
                                                            Log.e(logTag, "CLOSE");
                                                    }

                                                } catch (JSONException ex) {
                                                    ex.fillInStackTrace();
                                                }
                                            }
                                        }
                                    });
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.main) {
                try {
                    // The text colour goes through the stored Button fields, while the backgrounds
                    // go through findViewById on the same ids. Both reach the same views.
                    selectedMode = "main";

                    mainButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(activityContext, DrawableRes.abc_android_selector_iconcolor));

                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(activityContext, DrawableRes.abc_android_edittext_icon));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.dmr) {
                try {
                    selectedMode = "dmr";

                    mainButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(activityContext, DrawableRes.abc_android_edittext_icon));

                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(activityContext, DrawableRes.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.btn_add) {
                // requestPayment receives the same trimmed text that validateAmount checked, so "
                // 100 " is sent as "100".
                if (validateAmount())
                    requestPayment(selectedMode, amountInput.getText().toString().trim());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever dialog the field last held, spinner or result popup, so its window does
        // not outlive the activity.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

}
