/*
 * Lets the user enter an amount, choose a main or DMR wallet tab, pay it through a UPI app, and
 * then see the server's final status. A click on the add button validates the amount and sends an
 * order request through UpiRequestManager, with this activity as the listener. onResult parses the
 * reply into order id, deeplink and callback URL fields and opens an app chooser for the deeplink.
 * When the chooser returns, onActivityResult posts the stored order id to the callback URL off the
 * main thread and shows a status popup; dismissing that popup closes the activity. The dialog
 * field first holds the progress dialog and later the result popup, and onDestroy dismisses
 * whichever is current.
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

public class UsingUPIPayuActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String logTag = "UsingUPIPayuActivity";
    /**
     * Set to this activity in onCreate and used for toasts, dialogs and drawables, including from
     * background callbacks.
     */
    public Context context;
    public AppSession appSession;
    /**
     * selectedTab is sent as the payment type and starts as "main" to match the tab highlighted in
     * onCreate. The other three fields hold "0" until onResult overwrites them from the order
     * reply.
     */
    public String selectedTab = "main", orderId = "0", deeplink = "0", callbackUrl = "0";
    public EditText amountInput;
    public TextView errorText;
    /**
     * Points at this activity, so order replies come back through onResult.
     */
    public ResponseListener paymentListener;
    /**
     * Shared by startPayment, onActivityResult and onDestroy; it holds whichever dialog was shown
     * most recently.
     */
    public PopupDialog dialog;
    public Button mainButton, dmrButton;
    public LinearLayout dmrLayout;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables can be loaded from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void focusView(View view) {
        // The soft keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateAmount() {
        try {
            // The input is trimmed, so an amount of only spaces counts as empty and shows the
            // error.
            String amount = amountInput.getText().toString().trim();
            if (amount.isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                // Hides an error left visible by an earlier failed attempt.
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    private void startPayment(String type, String amount) {
        try {
            // When offline, only an alert is shown and no request or progress dialog is created.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The progress dialog is kept in the field so onResult and onDestroy can
                // dismiss it.
                dialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.typeKey, type);
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply arrives in onResult, because paymentListener is this activity.
                UpiRequestManager.getInstance(context).
                        sendRequest(paymentListener, ApiConfig.upiNativeOrderV8Url, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // dialog stays null until startPayment or a status popup assigns it.
            if (dialog != null)
                dialog.dismiss();
            // The "ORDERID" status carries the order JSON; any other status is a plain result or
            // error.
            if (status.equals("ORDERID")) {
                // These three literal bodies mean the server returned nothing usable, so no order
                // fields are changed.
                if (message.equals("null") || message.equals("") || message.equals("[]")) {
                    Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject object = new JSONObject(message);
                    orderId = object.has("orderid") ?
                            object.getString("orderid") : "";
                    deeplink = object.has("deeplink") ?
                            object.getString("deeplink") : "upi://pay";
                    callbackUrl = object.has("callback") ?
                            object.getString("callback") : "";
                    if (!deeplink.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deeplink));
                        // Request code 4400 routes the chooser's return to onActivityResult, which
                        // reads the orderId and callbackUrl stored just above.
                        startActivityForResult(Intent.createChooser(intent, "Pay with..."), 4400, null);
                    } else {
                        Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // "SUCCESS" is handled silently; any other status is shown with the status as the
                // title and the message as the body.
                if (!status.equals("SUCCESS")) {
                    appSession.showMessage(context, DialogType.ALERT, status, message);
                }
            }
            // Clears the amount on every path that doesn't throw, including failed replies.
            amountInput.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Static accessors for the background thread below; each reads the field's value at the time
     * it is called.
     */
    public static String getCallbackUrl(UsingUPIPayuActivity usingUPIPayuActivity) {
        return usingUPIPayuActivity.callbackUrl;
    }

    public static String getOrderId(UsingUPIPayuActivity usingUPIPayuActivity) {
        return usingUPIPayuActivity.orderId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Offline, nothing is posted and no popup appears, so the user stays on this screen.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Toast.makeText(context, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG).show();
                // The worker thread is started only if the activity isn't already closing.
                if (!isFinishing()) new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The request body is {"orderId": <stored id>}. If onResult never set it,
                        // that id is still "0".
                        JSONObject json = new JSONObject();
                        try {
                            json.put("orderId", getOrderId(UsingUPIPayuActivity.this));
                        } catch (JSONException e) {
                            e.fillInStackTrace();
                        }
                        if (ApiConfig.debugMode) {
                            Log.e("map : ", appSession.buildUrl(getCallbackUrl(UsingUPIPayuActivity.this)) + json.toString());
                        }
                        // enqueue returns immediately, and OkHttp calls the callback on its own
                        // thread, so any UI work inside must go through runOnUiThread.
                        ApiClient.getInstance().post(appSession.buildUrl(getCallbackUrl(UsingUPIPayuActivity.this)), json.toString()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // The Toast is shown on the UI thread, so this callback thread
                                // returns to the pool.
                                runOnUiThread(() -> Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show());
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                // The body can be read only once, so it is copied into res before
                                // it is logged and parsed.
                                String res = response.body().string();
                                if (ApiConfig.debugMode)
                                    Log.e("success........", "success" + res);
                                // Empty-looking bodies are dropped without any popup, and the
                                // activity stays open.
                                if (!res.equals("null") && !res.equals("") && !res.equals("[]")) {
                                    try {
                                        String statusCode = "", status = "";
                                        JSONObject obj = new JSONObject(res);
                                        // Missing keys become empty strings; an empty statuscode
                                        // then falls into the failure popup below.
                                        statusCode = obj.has("statuscode") ? obj.getString("statuscode") : "";
                                        status = obj.has("status") ? obj.getString("status") : "";
                                        // Final copies are needed because statusCode and status
                                        // are reassigned above and can't be captured by the inner
                                        // Runnable.
                                        String finalStatusCode = statusCode;
                                        String finalStatusStr = status;
                                        // The popup is skipped if the activity is closing, since
                                        // it would need a live window.
                                        if (!isFinishing())
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Both "SUCCESS" and "PENDING" get the success
                                                    // popup; every other code, including an empty one,
                                                    // gets the failure popup. Both are non-cancelable,
                                                    // so the only way out is the dismiss button.
                                                    if (finalStatusCode.equals("SUCCESS") || finalStatusCode.equals("PENDING")) {
                                                        // Storing the popup in dialog lets onDestroy dismiss
                                                        // it if the activity is destroyed while it is
                                                        // showing.
                                                        dialog = PopupDialog.with(context);
                                                        dialog.setType(DialogType.SUCCESS).
                                                                setTitle(finalStatusCode).
                                                                setMessage(finalStatusStr).
                                                                setCancelable(false).show(new PopupDialogListener() {
                                                            @Override
                                                            public void onDismissClicked(final Dialog dialog) {
                                                                super.onDismissClicked(dialog);
                                                                // Dismissing the status popup ends the payment
                                                                // screen.
                                                                finish();
                                                            }
                                                        });
                                                    } else {
                                                        dialog = PopupDialog.with(context);
                                                        dialog.setType(DialogType.FAILED).
                                                                setTitle(finalStatusCode).
                                                                setMessage(finalStatusStr).
                                                                setCancelable(false).show(new PopupDialogListener() {
                                                            @Override
                                                            public void onDismissClicked(final Dialog dialog) {
                                                                super.onDismissClicked(dialog);
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        else if (ApiConfig.debugMode)
                                            Log.e(logTag, "CLOSE");
                                    } catch (JSONException e) {
                                        e.fillInStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }).start();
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
            // The two tab handlers keep selectedTab in step with the highlight: the chosen button
            // gets white text on the selector background, and the other gets black text on the
            // edit-text background.
            if (view.getId() == ViewIds.main) {
                try {
                    selectedTab = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.dmr) {
                try {
                    selectedTab = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.btn_add) {
                // The trimmed amount is read again here, so it matches the value validateAmount
                // just checked.
                if (validateAmount()) {
                    startPayment(selectedTab, amountInput.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry; focusView forces it visible only after a validation
        // error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_payuupi);
        // This session uses the activity context for window setup, while the stored appSession
        // below uses the application context.
        AppSession session = new AppSession(UsingUPIPayuActivity.this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = UsingUPIPayuActivity.this;
        // Must be set before any click, because startPayment passes this listener to
        // UpiRequestManager.
        paymentListener = UsingUPIPayuActivity.this;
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
        dmrLayout = findViewById(ViewIds.dmr_view);
        mainButton = findViewById(ViewIds.main);
        dmrButton = findViewById(ViewIds.dmr);
        mainButton.setText(appSession.getMainWalletName());
        dmrButton.setText(appSession.getDmrWalletName());
        // Sets the same initial highlight that the main tab handler in onClick applies, matching
        // selectedTab's default of "main".
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
        // When DMR is disabled, the layout holding the DMR choice is hidden, so selectedTab stays
        // "main".
        if (appSession.isDmrEnabled())
            dmrLayout.setVisibility(View.VISIBLE);
        else
            dmrLayout.setVisibility(View.GONE);
        // All three clickable views go through the single onClick, which dispatches on the view
        // id.
        findViewById(ViewIds.main).setOnClickListener(this::onClick);
        findViewById(ViewIds.dmr).setOnClickListener(this::onClick);
        findViewById(ViewIds.btn_add).setOnClickListener(this::onClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog or status popup so it isn't left attached to the destroyed
        // window.
        if (dialog != null)
            dialog.dismiss();
    }
}
