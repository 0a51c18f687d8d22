/*
 * Lets the user add money to a wallet through UPI. The user picks the main or DMR wallet and
 * enters an amount; the order request goes out through UpiRequestManager, and the reply comes back
 * to onResult. An order reply opens its deep link in a Chrome custom tab. When that tab returns,
 * onActivityResult posts the order id to the callback URL on a background thread and shows the
 * final status in a popup. Calls must run in that order, because orderId and callback are written
 * by onResult and read later by onActivityResult.
 */
package com.fenmemex.usingupi.activity;

import android.app.Activity;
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
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.DialogType;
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

public class UsingMobRobUPIActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    
    /**
     * The simple class name, written to Crashlytics as a log line before each recorded exception.
     */
    public static final String TAG = UsingMobRobUPIActivity.class.getSimpleName();
    public PopupDialog dialog;
    public Context context;
    public ResponseListener listener;
    /**
     * Either "main" or "dmr". It is sent unchanged as the type of the order request, and it keeps
     * the default "main" until the dmr button is clicked.
     */
    public String selectedTab = "main";
    public LinearLayout dmrView;
    public AppSession session;
    public Button mainButton, dmrButton;
    public EditText amountInput;
    public TextView errorText;
    /**
     * These start as "0" and are replaced only by a parsed order reply. If onActivityResult runs
     * before any order reply, it posts orderId "0" to a URL built from "0".
     */
    public String orderId ="0", deepLink ="0", callback ="0";

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can be loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The keyboard starts hidden. focusView switches the mode to always-visible only after a
        // failed validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_mobrobupi);
        // This instance is built with the activity context and used only for window setup. The
        // stored session below uses the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        listener = this;
        session = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(session.getAppTitle());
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
        mainButton.setText(session.getMainWalletName());
        dmrButton.setText(session.getDmrWalletName());
        // The initial colours and backgrounds match the main-tab branch of onClick, so the screen
        // opens with main shown as selected, in step with selectedTab.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
        // When DMR is disabled the dmr view is hidden. The screen then has no visible dmr choice,
        // and selectedTab stays "main".
        if(session.isDmrEnabled()){
            dmrView.setVisibility(View.VISIBLE);
        }else {
            dmrView.setVisibility(View.GONE);
        }
        // All three clicks are routed to this activity's onClick, which tells them apart by view
        // id.
        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        findViewById(ViewIds.btn_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            // Each tab branch swaps the white-text selected style and the black-text plain style
            // between the two buttons, and records the choice in selectedTab.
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
                // Only emptiness is checked, not that the text is numeric. The amount is sent
                // trimmed; for example " 250 " is sent as "250".
                if (validateAmount()) {
                    startPayment(selectedTab, amountInput.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }


    private void startPayment(String type, String amount) {
        try {
            // When offline, only an alert is shown. No progress dialog is opened and no request is
            // sent.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The progress dialog is kept in the field so onResult and onDestroy can dismiss
                // it.
                dialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                map.put(ApiConfig.apiTokenKey, session.getApiToken());
                map.put(ApiConfig.typeKey, type);
                map.put(ApiConfig.amountKey, amount);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The listener is this activity, so the reply arrives in onResult with a key such
                // as "ORDERID" or "SUCCESS". The map carries the API token, wallet type, amount
                // and response format.
                UpiRequestManager.getInstance(context).sendRequest(listener, ApiConfig.upiNativeOrderMgUrl, map);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * On focusing edit text
     */
    private void focusView(View view) {
        // requestFocus returns false if the view cannot take focus; in that case the keyboard mode
        // is left unchanged.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private boolean validateAmount() {
        try {
            // A whitespace-only entry such as "   " trims to "" and counts as empty. It shows the
            // error text, focuses the field and blocks the payment.
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                // Hides any error left from an earlier failed attempt once the field has text.
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            // If the check itself throws, the exception is recorded and the amount is treated as
            // valid, so the payment still proceeds.
            return true;
        }
        return true;
    }

    @Override
    public void onResult(String key, String response) {
        try {
            // The progress dialog is dismissed first, for every result key, before the reply is
            // handled.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (key.equals("ORDERID")) {
                // The strings "null", "" and "[]" mean there is no order, and they lead to the
                // retry toast.
                if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                    JSONObject order = new JSONObject(response);
                    orderId = (order.has("orderid") ? order.getString("orderid") : "");
                    deepLink = (order.has("deeplink") ? order.getString("deeplink") : "upi://pay");
                    callback = (order.has("callback") ? order.getString("callback") : "");
                    if (!deepLink.isEmpty()) {
                        // A single CustomTabsIntent is built, so the flag, package and URL all
                        // stay on the intent passed to startActivityForResult.
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
                        CustomTabsIntent customTabsIntent = builder.build();
                        // The three intent settings add CLEAR_TOP, pin the intent to the Chrome
                        // package, and set the deep link as its data.
                        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        customTabsIntent.intent.setPackage("com.android.chrome");
                        customTabsIntent.intent.setData(Uri.parse(deepLink));
                        ((Activity) context).startActivityForResult(customTabsIntent.intent, 4400, null);
                    } else {
                        // This toast is reached only when the deeplink field is present but empty.
                        Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                }

            } else if (!key.equals("SUCCESS")) {
                // Any key other than "ORDERID" or "SUCCESS" is shown as an alert, with the key as
                // title and the response as message. A "SUCCESS" key is handled silently.
                session.showMessage(context, DialogType.ALERT, key, response);
            }
            // The amount field is cleared after every result that is handled without an exception,
            // whatever its key.
            amountInput.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The status check below runs for any request code and result code, not only for the
            // custom tab launched with 4400.
            super.onActivityResult(requestCode, resultCode, data);
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The toast shows the configured please-wait text while the status request is
                // pending. When offline, nothing is checked.
                Toast.makeText(context, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG).show();
                // No check is started if the activity is already finishing, since its dialogs
                // could not be shown.
                if (!isFinishing()) {
                    // The status check runs on a background thread because the request is enqueued
                    // from here; the failure toast and the result dialog are posted to the UI
                    // thread, so the OkHttp callback thread needs no looper.
                    Thread pgCheck = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The request body is the JSON object {"orderId": <orderId>}, using
                            // the order id saved by onResult.
                            JSONObject map = new JSONObject();
                             try {
                                 map.put("orderId", orderId);
                             }catch (JSONException e) {
                                 e.fillInStackTrace();
                             }
                            if (ApiConfig.debugMode) {
                                Log.e("map : ", session.buildUrl(callback)+map.toString());
                            }
                            // The request is sent to the URL that session.buildUrl makes from the
                            // saved callback. enqueue returns at once, and OkHttp calls back on
                            // its own thread.
                            ApiClient.getInstance().post(session.buildUrl(callback), map.toString()).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // The toast is shown on the UI thread, so this callback thread
                                    // is returned to the caller at once.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    // The body can be read only once, so it is read here a single
                                    // time into a string for all the checks below.
                                    String serverResponse = response.body().string();
                                    if (ApiConfig.debugMode) {
                                        Log.e("success........", "success" + serverResponse);
                                    }
                                    // An empty, "null" or "[]" body ends the check silently, with
                                    // no dialog and no finish.
                                    if (!serverResponse.equals("null") && !serverResponse.equals("") && !serverResponse.equals("[]")) {
                                        try {
                                            JSONObject getData = new JSONObject(serverResponse);

                                            // The statuscode field becomes the popup title and the
                                            // status field its message. Either one becomes "" when
                                            // its field is missing.
                                            String status = getData.has("statuscode") ? getData.getString("statuscode") : "";
                                            String message = getData.has("status") ? getData.getString("status") : "";
                                            // The activity is checked again because it may have
                                            // finished while the request was in flight.
                                            if (!isFinishing()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // PENDING also gets the success-style popup. Any
                                                        // other code, including "", gets the failed popup.
                                                        if (status.equals("SUCCESS") || status.equals("PENDING")) {
                                                            // The dialog field is reassigned to the result
                                                            // popup, so onDestroy dismisses this popup rather
                                                            // than the earlier progress dialog.
                                                            dialog = PopupDialog.with(context);
                                                            dialog.
                                                                    setType(DialogType.SUCCESS).
                                                                    setTitle(status).
                                                                    setMessage(message).
                                                                    setCancelable(false).show(new PopupDialogListener() {
                                                                @Override
                                                                public void onDismissClicked(Dialog dialog) {
                                                                    super.onDismissClicked(dialog);
                                                                    // The popup is built non-cancelable, and dismissing
                                                                    // it closes the activity, which ends the flow.
                                                                    UsingMobRobUPIActivity.this.finish();
                                                                }
                                                            });
                                                        } else {
                                                            dialog = PopupDialog.with(context);
                                                            dialog.
                                                                    setType(DialogType.FAILED).
                                                                    setTitle(status).
                                                                    setMessage(message).
                                                                    setCancelable(false).show(new PopupDialogListener() {
                                                                @Override
                                                                public void onDismissClicked(Dialog dialog) {
                                                                    super.onDismissClicked(dialog);
                                                                    UsingMobRobUPIActivity.this.finish();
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
                                            // A body that is not valid JSON, or has a non-string
                                            // field, ends here without a popup.
                                            e.fillInStackTrace();
                                        }

                                    }
                                }
                            });
                        }
                    });
                    // Starting the thread returns at once; the result reaches the user only
                    // through the UI-thread popup.
                    pgCheck.start();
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
        // Dismisses whichever dialog was stored last, either the progress dialog or the result
        // popup, so it does not outlive the destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
