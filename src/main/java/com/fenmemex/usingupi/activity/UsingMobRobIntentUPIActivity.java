/*
 * Lets the user top up a selected wallet through an external UPI app, then asks the server for the
 * payment status. A tap on the add button validates the amount, and submitAmount sends an order
 * request through UpiRequestManager with this activity as the listener. onResult parses the order
 * reply and stores orderId and callback in fields. It then opens a chooser for the bhim_link. When
 * the UPI app returns, onActivityResult posts orderId to the callback URL on a background thread
 * and shows a success or failure dialog that closes the screen. The fields link these steps, so
 * onActivityResult only sends a meaningful order after onResult has filled them.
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

/**
 * MobRobIntentUPI activity class
 */
public class UsingMobRobIntentUPIActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Used as the Crashlytics log text in the catch blocks and as the debug log tag.
     */
    public static final String TAG = UsingMobRobIntentUPIActivity.class.getSimpleName();
    public Context context;
    /**
     * Wallet selection sent as ApiConfig.typeKey; it starts as "main" to match the initial button
     * styling set in onCreate, and onClick switches it between "main" and "dmr".
     */
    public String type = "main";

    public AppSession appSession;
    public ResponseListener responseListener;

    public Button dmr, main;
    public LinearLayout dmr_view;
    public EditText inputAmount;
    public TextView errorinputAmount;
    public PopupDialog progressDialog;
    /**
     * Placeholders of "0" until an ORDERID reply replaces them; onActivityResult later reads
     * orderId and callback from these fields.
     */
    public String orderId = "0", deeplink = "0", bhimlink = "0", callback = "0";

    static {
        // Static block, so it runs once when the class is loaded; it lets AppCompat inflate vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusInput switches to ALWAYS_VISIBLE only when validation
        // fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_mobrobupi);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        // Passed to UpiRequestManager in submitAmount, so the server reply arrives in this
        // activity's onResult.
        responseListener = this;
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(appSession.getAppTitle());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inputAmount = findViewById(ViewIds.input_amount);
        errorinputAmount = findViewById(ViewIds.errorinputAmount);

        dmr_view = findViewById(ViewIds.dmr_view);

        main = findViewById(ViewIds.main);
        dmr = findViewById(ViewIds.dmr);

        main.setText(appSession.getMainWalletName());
        dmr.setText(appSession.getDmrWalletName());

        // Styling of the selected wallet: white text on the selector drawable; the unselected one
        // gets black text on the edittext drawable. onClick swaps these pairs.
        main.setTextColor(Color.WHITE);
        main.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
        dmr.setTextColor(Color.BLACK);
        dmr.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));

        // When DMR is disabled the dmr button is hidden, so type can only stay "main".
        if (appSession.isDmrEnabled()){
            dmr_view.setVisibility(View.VISIBLE);
        }else {
            dmr_view.setVisibility(View.GONE);
        }
        
        // A single listener handles all three views; onClick tells them apart by view id.
        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        findViewById(ViewIds.btn_add).setOnClickListener(this);
    }

    /**
     * Requests focus on the given view and shows the soft keyboard
     *
     * @param view :input view
     */
    private void focusInput(View view) {
        // The input mode changes only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Method to submit data
     */
    private void submitAmount(String type, String amount) {
        try {
            // With no network, an alert is shown and neither the progress dialog nor the request
            // is created.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The dialog is kept in a field so that onResult and onDestroy can dismiss it.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // The amount is sent as the trimmed text; validateAmount only checks that it is
                // not empty, so no numeric check happens here.
                Map<String, String> map = new HashMap<>();
                map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                map.put(ApiConfig.typeKey, type);
                map.put(ApiConfig.amountKey, amount);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply comes back asynchronously through onResult, which dismisses the
                // progress dialog.
                UpiRequestManager.getInstance(context).sendRequest(responseListener, ApiConfig.upiNativeOrderMg2Url, map);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), this.getString(StringResourceIds.internet));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Method to validate fields
     */
    private boolean validateAmount() {
        try {
            // Only blank input fails; for example "  " is rejected after trim, while "0" or "abc"
            // passes.
            if (inputAmount.getText().toString().trim().isEmpty()) {
                errorinputAmount.setText(this.getString(StringResourceIds.err_msg_amount));
                errorinputAmount.setVisibility(View.VISIBLE);
                focusInput(inputAmount);
                return false;
            } else {
                errorinputAmount.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
           FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // Reached only if an exception was thrown above, and it returns true, so onClick still
        // goes on to submitAmount.
        return true;
    }

    /***
     * Response data on any request
     *
     * @param response    : response data
     * @param requestCode : status code of the request
     */
    @Override
    public void onResult(String requestCode, String response) {
        try {
            // The progress dialog is dismissed before any branch runs, whatever the request code.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // "ORDERID" carries the new order. "SUCCESS" is ignored silently. Any other code is
            // shown as an alert, with the code as title and the response as message.
            if (requestCode.equals("ORDERID")) {
                // The literal strings "null", "" and "[]" all count as an empty reply.
                if (response.equals("null") || response.equals("") || response.equals("[]")) {
                   Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json = new JSONObject(response);
                    orderId = json.has("orderid") ? json.getString("orderid") : "";
                    deeplink = json.has("deeplink") ? json.getString("deeplink") : "upi://pay";
                    callback = json.has("callback") ? json.getString("callback") : "";

                    // upi_intent holds a JSON string that is parsed a second time below.
                    String upi_intent = json.has("upi_intent") ? json.getString("upi_intent") : "";

                    // If upi_intent is missing or empty, no app is launched and no toast is shown.
                    if (json.has("upi_intent") && !upi_intent.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(upi_intent);
                        bhimlink = jsonObject.has("bhim_link") ? jsonObject.getString("bhim_link") : "";

                        if (!bhimlink.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(bhimlink));
                            // The chooser lets the user pick any app that handles the link.
                            // Request code 4400 is not checked in onActivityResult, so any
                            // returning result triggers the status check.
                            startActivityForResult(Intent.createChooser(intent, "Pay with..."), 4400, null);
                        } else {
                            Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (!requestCode.equals("SUCCESS")) {
                appSession.showMessage(context, DialogType.ALERT, requestCode, response);
            }

            // The amount field is cleared after every result that does not throw, success or
            // error.
            inputAmount.setText("");

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }


    }

    /**
     * Checks the payment status once the UPI app returns
     *
     * @param requestCode: code
     * @param resultCode:  code
     * @param data:        receive response
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // This runs for any request and result code, including when the user backs out of the
            // UPI app. The status is always asked from the server rather than read from the
            // returned Intent.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Toast.makeText(context, ApiConfig.pleaseWaitMessage,
                        Toast.LENGTH_LONG).show();

                // When the activity is already closing, no status request is made.
                if (!isFinishing()) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //callback api
                            JSONObject json = new JSONObject();
                            try {
                                // If no ORDERID reply was received, orderId is still "0" and that
                                // value is sent.
                                json.put("orderId", orderId);
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                            if (ApiConfig.debugMode) {
                                Log.e("map : ", appSession.buildUrl(callback) + json.toString());
                            }
                            //api calling
                            ApiClient.getInstance().post(appSession.buildUrl(callback), json.toString()).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // OkHttp runs this callback on a background thread without a
                                    // Looper, and Toast needs one, so the toast is posted to the
                                    // UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    // The dialog is built on the UI thread through
                                    // runOnUiThread.
                                    String responseBody = response.body().string();

                                    if (ApiConfig.debugMode) {
                                        Log.e("success........", "success" + responseBody);
                                    }

                                    // Empty-looking bodies ("null", "", "[]") produce no dialog,
                                    // so the screen stays open.
                                    if (!responseBody.equals("null") && !responseBody.equals("") && !responseBody.equals("[]")) {
                                        try {
                                            JSONObject json = new JSONObject(responseBody);
                                            String statuscode =
                                                    json.has("statuscode") ?
                                                            json.getString("statuscode") :
                                                            "";
                                            // A missing status gives an empty message in the
                                            // dialog.
                                            final String status = json.has("status")
                                                    ?
                                                    json.getString("status")
                                                    :
                                                    "";

                                            // Checked again because the network call may finish
                                            // after the user has left the screen; in that case
                                            // only a debug log is written.
                                            if (!isFinishing()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Both SUCCESS and PENDING get the SUCCESS dialog
                                                        // type. Any other code, including "" when statuscode
                                                        // is missing, gets FAILED. Both dialogs finish the
                                                        // activity when dismissed.
                                                        if (statuscode.equals("SUCCESS")
                                                                ||
                                                                statuscode.equals("PENDING")) {
                                                            // Stored in progressDialog so that onDestroy
                                                            // dismisses this result dialog too.
                                                            progressDialog = PopupDialog.with(context);
                                                            progressDialog.setType(DialogType.SUCCESS).setTitle(statuscode).setMessage(status).setCancelable(false).show(new PopupDialogListener() {
                                                                @Override
                                                                public void onDismissClicked(Dialog dialog) {
                                                                    super.onDismissClicked(dialog);
                                                                    UsingMobRobIntentUPIActivity.this.finish();
                                                                }
                                                            });
                                                        } else {
                                                            progressDialog = PopupDialog.with(context);
                                                            progressDialog.setType(DialogType.FAILED).setTitle(statuscode).setMessage(status).setCancelable(false).show(new PopupDialogListener() {
                                                                @Override
                                                                public void onDismissClicked(Dialog dialog) {
                                                                    super.onDismissClicked(dialog);
                                                                    UsingMobRobIntentUPIActivity.this.finish();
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
                                            // A malformed body is swallowed here without any
                                            // dialog or toast.
                                            e.fillInStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    })).start();
                }

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.main) {
                try {
                    // Sets the wallet type and makes main look selected, the same as the initial
                    // state in onCreate.
                    type = "main";
                    main.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                    dmr.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (view.getId() == ViewIds.dmr) {
                try {
                    // Mirror of the branch above: dmr gets the selected styling and main the
                    // unselected one.
                    type = "dmr";
                    main.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                    dmr.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (view.getId() == ViewIds.btn_add) {
                // A request is sent only when validation passes; otherwise validateAmount has
                // already shown the error and focused the input.
                if (validateAmount()) {
                    submitAmount(type, inputAmount.getText().toString().trim());
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses whichever dialog the field holds at this point, either the progress dialog or
        // the later status dialog, so it is not left attached to a destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
