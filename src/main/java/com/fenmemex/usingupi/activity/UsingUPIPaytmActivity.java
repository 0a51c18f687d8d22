/*
 * Runs a screen where the user enters an amount, picks the main or dmr wallet and pays it over
 * UPI. Tapping btn_add checks the amount, then requestUpiPayment posts it with OkHttp. The JSON
 * reply goes to handleUpiResponse, which stores orderId and opens a chooser for the returned upi
 * deep link under request code 4400. When the payment app returns, onActivityResult passes its
 * data string and orderId to submitOrderStatus. That method sends them through OrderStatusRequest,
 * with this activity as the listener whose onResult shows the outcome. Both requests share
 * progressDialog, and the payment depends on paymentMode and orderId set earlier in the flow.
 */
package com.fenmemex.usingupi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.OrderStatusRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Handles clicks from the two wallet buttons and btn_add, and receives the order-status reply
 * through ResponseListener.onResult.
 */
public class UsingUPIPaytmActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = "UsingUPIPaytmActivity";
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables can be loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    /**
     * Holds "main" or "dmr" and is sent as the type query parameter; the default matches the
     * styling onCreate gives the main button.
     */
    public String paymentMode = "main";
    public TextView errorText;
    public EditText enterAmount;
    public Button main, dmr;
    public AppSession appsession;
    public LinearLayout dmrView;
    /**
     * Both requests reassign this popup, and whichever reply comes back dismisses the latest one.
     */
    public PopupDialog progressDialog;

    public ResponseListener responseListener;
    /**
     * Written by handleUpiResponse from deepLinkInfo ("0" when absent) and read in
     * onActivityResult, so it must be set before the payment app returns.
     */
    public String orderId = "0";
    public String lastSubmittedStatus = "0";
    public String lastSubmittedMessage = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; focusAndShowKeyboard switches it to
        // always visible when validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_paytmupi);
        new AppSession(UsingUPIPaytmActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
        this.context = UsingUPIPaytmActivity.this;
        // This reference is the listener handed to OrderStatusRequest, so its reply comes back to
        // onResult here.
        responseListener = this;
        // Uses the application context for session data, while the window setup above used the
        // activity itself.
        appsession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(appsession.getAppTitle());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        enterAmount = findViewById(ViewIds.input_amount);
        errorText = findViewById(ViewIds.errorinputAmount);
        dmrView = findViewById(ViewIds.dmr_view);
        main = findViewById(ViewIds.main);
        dmr = findViewById(ViewIds.dmr);
        main.setText(appsession.getMainWalletName());
        dmr.setText(appsession.getDmrWalletName());
        // Selected wallet gets white text on the selector drawable and the other gets black text
        // on the edit-text drawable; onClick swaps the same pairing.
        main.setTextColor(Color.WHITE);
        main.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
        dmr.setTextColor(Color.BLACK);
        dmr.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
        // Without dmr enabled the second button is hidden, so paymentMode stays "main".
        if (appsession.isDmrEnabled()) {
            dmrView.setVisibility(View.VISIBLE);
        } else {
            dmrView.setVisibility(View.GONE);
        }
        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        findViewById(ViewIds.btn_add).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (ApiConfig.debugMode) {
                Log.e("Payment", requestCode + " resultCode = " + resultCode + " data = " + data);
            }
            if (requestCode == 4400) {
                String responseStatus = "";
                if (data != null) {
                    responseStatus = data.getDataString();
                    submitOrderStatus(orderId, responseStatus);
                } else {
                    responseStatus = "null";
                    submitOrderStatus(orderId, responseStatus);
                }
            } else {
                String responseStatus = "";
                if (data != null) {
                    responseStatus = data.getDataString();
                    submitOrderStatus(orderId, responseStatus);
                } else {
                    responseStatus = "null";
                    submitOrderStatus(orderId, responseStatus);
                }
            }
        } catch (Exception e) {
            // Failures are recorded and logged only; no order status is sent.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        try {
            // The wallet branches only change paymentMode and button styling; nothing is sent
            // until btn_add is tapped.
            if (view.getId() == ViewIds.main) {
                try {
                    paymentMode = "main";
                    main.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                    dmr.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.dmr) {
                try {
                    paymentMode = "dmr";
                    main.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                    dmr.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.btn_add) {
                // The amount is passed trimmed, so " 250 " is sent as "250" in TXN_AMOUNT.
                if (validateAmount()) {
                    requestUpiPayment(appsession, paymentMode, "upi", enterAmount.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Shows the keyboard only if the view actually takes focus; otherwise the hidden-keyboard mode
     * stays.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Checks only that the trimmed text is non-empty: "   " fails and shows the error, any other
     * text passes. If reading the fields throws, the exception is recorded and true is returned.
     */
    private boolean validateAmount() {
        try {
            if (enterAmount.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(enterAmount);
                return false;
            } else {
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Builds the callback URL as callback base + order id + separator + URL-encoded result. For
     * example, a result of "a b&c" is sent as "a+b%26c". A null result is sent as the text "null".
     * With no network, only an alert is shown and no popup is opened.
     */
    public final void submitOrderStatus(String orderIds, String result) {
        try {
            String url;

            // The progress popup opens before the request is sent, and onResult is expected
            // to dismiss it.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appsession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                if (result == null) {
                    result = "null";
                }
                // No body parameters are sent; all data travels in the URL.
                Map<String, String> params = new HashMap<String, String>();
                url = ApiConfig.paytmCallbackUrl + orderIds + ApiConfig.responseParamSeparator + URLEncoder.encode(result, "UTF-8");
                OrderStatusRequest.getInstance(context).sendRequest(responseListener, url, params);
            } else {
                appsession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Lets the anonymous OkHttp callback reach the private dismiss method through an explicit
     * activity reference.
     */
    public static void dismissProgressFor(UsingUPIPaytmActivity activity) {
        activity.dismissProgress();
    }
    /**
     * Null check covers replies that arrive before any popup was created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * serverUrlType becomes the type parameter and gatewayName the mode parameter, while the
     * amount goes in the multipart form field TXN_AMOUNT. With paymentMode "dmr" and "upi", the
     * URL ends in "&format=json&type=dmr&mode=upi".
     */
    public void requestUpiPayment(AppSession appsession, String serverUrlType, String gatewayName, String tramount) {
        try {
            progressDialog = appsession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("text/plain");

            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("TXN_AMOUNT", tramount)
                    .build();
            // The API token is appended as a query value under the configured key name, without
            // URL encoding.
            String urlStr = ApiConfig.paytmChecksumUpiIntentUrl + ApiConfig.apiTokenKey + "=" + appsession.getApiToken() + "&format=json&type=" + serverUrlType + "&mode=" + gatewayName;

            if (ApiConfig.debugMode) {
                Log.e("U", urlStr.toString());
            }
            Request request = new Request.Builder()
                    .url(urlStr)
                    .method("POST", body)
                    .build();


            // enqueue returns at once, and OkHttp runs the callbacks on its own worker thread, not
            // on the thread that called this method.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Network failures only close the popup and log; the user gets no message.
                    dismissProgressFor(UsingUPIPaytmActivity.this);
                    Log.e("Exception", " == " + e);
                }


                @Override
                public void onResponse(Call call, final Response response) {
                    try {
                        dismissProgressFor(UsingUPIPaytmActivity.this);
                        if (ApiConfig.debugMode) {
                            Log.e("R", response.toString());
                        }
                        ResponseBody responseBody = response.body();
                        // A non-2xx status throws into the catch below, so it is logged like any
                        // other error and handleUpiResponse is not reached.
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        } else {
                            // An empty body is skipped silently; the popup is already dismissed.
                            if (responseBody != null) {
                                handleUpiResponse(responseBody.string());
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown before enqueue, such as a URL that Request.Builder rejects,
            // so the popup does not stay open.
            dismissProgress();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String result, String bankTransactionId) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("ORDERID")) {
                appsession.showMessage(context, DialogType.SUCCESS, result, bankTransactionId);
                enterAmount.setText("");
            } else if (result.equals("PENDING")) {
                appsession.showMessage(context, DialogType.SUCCESS, result, bankTransactionId);
                enterAmount.setText("");
            } else if (result.equals("SUCCESS")) {
                ActionListener2 secondaryListener = ApiConfig.secondaryListener;
                if (secondaryListener != null) {
                    secondaryListener.onOperatorSelected(appsession, null, "", "", "");
                }
            } else if (result.equals("FAILED")) {
                appsession.showMessage(context, DialogType.ALERT, result, bankTransactionId);
            } else {
                appsession.showMessage(context, DialogType.ALERT, result, bankTransactionId);
            }

            // The amount field is cleared for every outcome, repeating the clears in the first two
            // branches.
            enterAmount.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Reads statuscode and status from the reply; status defaults to "0" and is shown as the alert
     * message when statuscode is not "SUCCESS". The deep link is nested as paytmintent_response,
     * then body, then deepLinkInfo. Each level is read with getString and parsed again, so it
     * works whether a level is a JSON string or an object. A missing body or deepLinkInfo throws a
     * JSONException, which is logged, and no chooser opens.
     */
    public void handleUpiResponse(String response) {
        try {
            dismissProgress();
            JSONObject jsonObject = new JSONObject(response);
            String status = "";
            if (jsonObject.has("statuscode")) {
                status = jsonObject.getString("statuscode");
            }

            String message = "0";
            if (jsonObject.has("status")) {
                message = jsonObject.getString("status");
            }
            String paytmresponse = "";
            if (jsonObject.has("paytmintent_response")) {
                paytmresponse = jsonObject.getString("paytmintent_response");
            }
            if (status.equals("SUCCESS")) {
                // Fallback link used when deepLinkInfo has no deepLink key.
                String deepLink = "upi://pay";
                if (jsonObject.has("paytmintent_response")) {
                    JSONObject paytmintent_response = new JSONObject(jsonObject.getString("paytmintent_response"));
                    JSONObject body = new JSONObject(paytmintent_response.getString("body"));
                    JSONObject deepLinkInfo = new JSONObject(body.getString("deepLinkInfo"));

                    if (deepLinkInfo.has("deepLink")) {
                        deepLink = deepLinkInfo.getString("deepLink");
                    }
                    if (deepLinkInfo.has("orderId")) {
                        orderId = deepLinkInfo.getString("orderId");
                    } else {
                        orderId = "0";
                    }
                    // An empty deepLink from the server means no chooser is started, and orderId
                    // has still been updated.
                    if (!deepLink.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deepLink));
                        Intent chooserIntent = Intent.createChooser(intent, "Pay with...");
                        // Request code 4400 is the one onActivityResult tests for, and the chooser
                        // lets the user pick any app that handles the upi link.
                        startActivityForResult(chooserIntent, 4400, null);
                    }
                }


            } else {
                appsession.showMessage(context, DialogType.ALERT, status, message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
