/*
 * Tops up a chosen wallet through an external UPI app. The amount and selected tab are posted as
 * an order request, and the reply's deep link opens a chooser of UPI apps. When that app returns,
 * the stored order id is posted to the reply's callback URL, and the returned status is shown.
 * Fields carry state between steps: the tab buttons set selectedTab and the add button reads it,
 * onResult fills orderId, deepLink and callbackUrl, and onActivityResult reads orderId and
 * callbackUrl. The popupDialog field holds first the progress popup and later the status dialog.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.usingupi.UpiRequestManager;
import com.fenmemex.utils.ApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as both the click listener for its buttons and the ResponseListener for
 * order replies, so taps and network results all land in this class.
 */
public class UsingUPIActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = UsingUPIActivity.class.getSimpleName();
    public EditText amountInput;
    public Button mainButton, dmrButton;
    public TextView errorText;
    public LinearLayout dmrView;
    public Context context;
    public ResponseListener resultListener;
    public PopupDialog popupDialog;
    public AppSession appSession;
    /**
     * Initial "0" values are what the status check sends if a result arrives before any order
     * reply. onResult overwrites all three.
     */
    public String orderId = "0", deepLink = "0", callbackUrl = "0";
    /**
     * Holds "main" or "dmr" and is sent as the order type. It starts as "main", matching the
     * selected styling onCreate gives the main button.
     */
    public String selectedTab = "main";

    static {
        // Runs once when the class loads, before any onCreate inflates the layout, so vector
        // drawables referenced from resources can be used.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. requestInputFocus switches it to visible only after a failed
        // amount check.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_iciciupi);

        // setupWindow gets an AppSession built on the activity itself, while the stored appSession
        // below is built on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        resultListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(appSession.getUpiTitle());
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsingUPIActivity.this.finish();
            }
        });

        amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);
        dmrView = findViewById(R.id.dmr_view);
        mainButton = findViewById(R.id.main);
        dmrButton = findViewById(R.id.dmr);

        mainButton.setText(appSession.getMainWalletName());
        dmrButton.setText(appSession.getDmrWalletName());

        mainButton.setTextColor(Color.WHITE);
        // The main button starts in the selected style: white text on the selector background.
        // onClick swaps this same pair of styles between the two buttons.
        mainButton.setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor));

        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon));

        // The DMR section's visibility is set from the session flag on every create.
        if (appSession.isDmrEnabled()) {
            dmrView.setVisibility(View.VISIBLE);
        } else {
            dmrView.setVisibility(View.GONE);
        }

        // All three buttons route to onClick, which branches on the view id.
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        try {

            // The tab branches only restyle the buttons and set selectedTab. Nothing is sent until
            // btn_add is tapped.
            if (v.getId() == R.id.main) {
                try {
                    selectedTab = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor));

                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == R.id.dmr) {
                try {
                    selectedTab = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon));

                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == R.id.btn_add) {
                // The amount is trimmed both here and in validateAmount. For example, "  50 " is
                // sent as "50", while "   " fails validation.
                if (validateAmount()) {

                    createOrder(selectedTab, amountInput.getText().toString().trim());
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns false only when the trimmed text is empty, after showing the error and focusing the
     * field. For any other text it hides an earlier error, so values such as "0" or non-numeric
     * text still pass.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(R.string.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);
                requestInputFocus(amountInput);
                return false;
            }
            errorText.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
        return true;
    }

    /**
     * requestFocus can return false, for example for a view that can't take focus. The soft input
     * mode is then left hidden.
     */
    private void requestInputFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * When offline, only an alert is shown: no progress popup and no request. When online, the
     * progress popup is stored in popupDialog before the request is sent, so onResult can dismiss
     * it.
     */
    private void createOrder(String type, String amount) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {
                popupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.typeKey, type);
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // resultListener is this activity, so the reply arrives in onResult, where
                // the progress popup is dismissed.
                UpiRequestManager.getInstance(context).sendRequest(resultListener, ApiConfig.upiNativeOrderV3Url, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, (getResources().getString(R.string.oops)), getString(R.string.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String tag, String orderResponse) {

        try {

            if (popupDialog != null) {
                popupDialog.dismiss();
            }

            // The bodies "null", "" and "[]" count as no order and give a retry toast. The stored
            // orderId and callbackUrl are then left unchanged.
            if (tag.equals("ORDERID")) {
                if (orderResponse.equals("null") || orderResponse.equals("") || orderResponse.equals("[]")) {
                    Toast.makeText(context, getResources().getString(R.string.something_try), Toast.LENGTH_LONG).show();
                } else {

                    JSONObject object = new JSONObject(orderResponse);

                    orderId = object.has("orderid") ? object.getString("orderid") : "";
                    deepLink = object.has("deeplink") ? object.getString("deeplink") : "upi://pay";
                    callbackUrl = object.has("callback") ? object.getString("callback") : "";

                    if (!deepLink.isEmpty()) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(deepLink);
                        i.setData(uri);
                        Intent chooser = Intent.createChooser(i, "Pay with...");
                        // The chooser lists apps that can view the deep link URI. When the chosen
                        // app returns, onActivityResult runs the status check.
                        startActivityForResult(chooser, 4400);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.something_try), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (!tag.equals("SUCCESS")) {

                // The tag becomes the alert title and the response its message.
                appSession.showMessage(context, DialogType.ALERT, tag, orderResponse);

            }

            // The amount is cleared after every branch that completes, including the error alerts,
            // so a retry needs the amount typed again.
            amountInput.setText("");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * This runs for every returning activity, whatever the requestCode or resultCode. The payment
     * status is then always checked with the orderId and callbackUrl stored by the last
     * onResult. If no order response has arrived, both still hold their initial "0".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // When offline on return, nothing happens: no status check and no message.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Toast.makeText(context, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG).show();
                if (!isFinishing()) {

                    // Query the payment status once the UPI app returns
                    final Thread statusjob = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The body is a single field, as in {"orderId":"<stored
                                // orderId>"}, posted to appSession.buildUrl(callbackUrl).
                                jsonObject.put("orderId", orderId);
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                            if (ApiConfig.debugMode) {
                                Log.e("map : ", appSession.buildUrl(callbackUrl) + jsonObject.toString());
                            }

                            ApiClient.getInstance().post(appSession.buildUrl(callbackUrl), jsonObject.toString()).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // OkHttp calls onFailure on its own worker thread, which has
                                    // no Looper, so the Toast is posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String responseStr;
                                    String statusCode = "";
                                    String statusMessage = "";

                                    // All UI work below is posted to the UI thread, so this
                                    // OkHttp worker thread needs no Looper of its own.

                                    responseStr = response.body().string();

                                    if (ApiConfig.debugMode) {
                                        Log.e("success........", "success" + responseStr);
                                    }
                                    // Bodies of "null", "" or "[]" are skipped silently. The user
                                    // sees only the earlier please-wait toast, and the activity
                                    // stays open.
                                    if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                                        try {
                                            JSONObject responseString = new JSONObject(responseStr);
                                            // A missing statuscode leaves "", which falls through
                                            // to the FAILED dialog below.
                                            statusCode = responseString.has("statuscode") ? responseString.getString("statuscode") : "";
                                            statusMessage = responseString.has("status") ? responseString.getString("status") : "";

                                            // Checked again because the activity may have begun
                                            // finishing while the request was in flight. In that
                                            // case no dialog is shown.
                                            if (!isFinishing()) {
                                                // statusCode and statusMessage are reassigned above,
                                                // so they can't be captured by the Runnable
                                                // directly. Final copies are captured instead.
                                                final String finalStatusCode = statusCode;
                                                final String finalStatusMessage = statusMessage;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // "SUCCESS" and "PENDING" both get a SUCCESS-type
                                                        // dialog. For example, "PENDING" shows a success
                                                        // dialog titled PENDING. Any other code, including
                                                        // "", gets a FAILED dialog. Neither dialog can be
                                                        // cancelled, and its dismiss button finishes the
                                                        // activity, so the user always leaves through it.
                                                        if (finalStatusCode.equals("SUCCESS") || finalStatusCode.equals("PENDING")) {
                                                            popupDialog = PopupDialog.with(context);
                                                            popupDialog.setType(DialogType.SUCCESS).setTitle(finalStatusCode).setMessage(finalStatusMessage).setCancelable(false).show(new PopupDialogListener() {
                                                                @Override
                                                                public void onDismissClicked(Dialog dialog) {
                                                                    super.onDismissClicked(dialog);
                                                                    UsingUPIActivity.this.finish();
                                                                }
                                                            });
                                                        } else {
                                                            popupDialog = PopupDialog.with(context);
                                                            popupDialog.setType(DialogType.FAILED).setTitle(finalStatusCode).setMessage(finalStatusMessage).setCancelable(false).show(new PopupDialogListener() {
                                                                @Override
                                                                public void onDismissClicked(Dialog dialog) {
                                                                    super.onDismissClicked(dialog);
                                                                    UsingUPIActivity.this.finish();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } else {
                                                if (ApiConfig.debugMode) {
                                                    Log.e(TAG, "CLOSE");
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.fillInStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    statusjob.start();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress popup or status dialog that is still showing from
        // outliving the activity.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    /**
     * These static accessors read or replace fields of the given instance. A null argument throws
     * NullPointerException, since the fields are dereferenced directly.
     */
    public static String getCallbackUrl(UsingUPIActivity upiActivity) {
        return upiActivity.callbackUrl;
    }

    public static String getOrderId(UsingUPIActivity upiActivity) {
        return upiActivity.orderId;
    }

    public static PopupDialog getPopupDialog(UsingUPIActivity upiActivity) {
        return upiActivity.popupDialog;
    }

    public static AppSession getAppSession(UsingUPIActivity upiActivity) {
        return upiActivity.appSession;
    }

    public static void setPopupDialog(UsingUPIActivity upiActivity, PopupDialog popupDialogObj) {
        upiActivity.popupDialog = popupDialogObj;
    }
}
