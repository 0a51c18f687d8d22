/*
 * Lets the user top up a chosen wallet: they enter an amount, the app creates an order on the
 * server and opens the returned payment link in a Chrome custom tab. onCreate wires up the amount
 * field and the two wallet toggle buttons. onClick either switches the shared mode field or calls
 * submitPayment, which posts the order request with this activity as its listener. onResult stores
 * the orderId and url from the reply and launches the tab. When the tab returns, onActivityResult
 * posts that orderId to the callback endpoint and shows the server's verdict, so onResult must run
 * first or the callback carries the initial "0".
 */
package com.fenmemex.usingupi.activity;

import android.app.Activity;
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
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.OrderRequest;
import com.fenmemex.utils.ApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class UsingRunPaisaActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    static {
        // Running this in the static initializer makes it happen once, when the class loads and
        // before any layout is inflated, so AppCompat can load vector drawables from resources on
        // older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public static final String TAG = "UsingRunPaisaActivity";

    /**
     * onActivityResult posts the orderId to this endpoint. It is built when the activity instance
     * is constructed, from whatever ApiConfig.baseHost holds at that moment.
     */
    public  String callbackUrl = ApiConfig.baseHost + "/integrations/UPINative/callback_v3.ashx";
    public EditText amountInput;
    public TextView errorText;
    public LinearLayout dmrView;
    public Button mainButton;
    public Button dmrButton;
    public Context appContext;
    public AppSession appSession;
    public PopupDialog loadingDialog;
    public ResponseListener paymentListener;
    public String orderId = "0",url = "0";
    /**
     * Holds "main" or "dmr" and is sent as the type parameter of the order. Its default of "main"
     * matches the highlighting onCreate gives the main button.
     */
    public String mode = "main";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. requestFocusAndShowKeyboard switches this to ALWAYS_VISIBLE
        // only after a failed validation.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_runpaisa);
        // This extra AppSession is built on the activity context and used only for window setup.
        // The appSession field below uses the application context.
        new AppSession(this).setupWindow(getWindow(),getWindow().getDecorView());
        appContext = this;
        // The activity is its own ResponseListener, so order replies come back to onResult.
        paymentListener = this;
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(appSession.getRunPaisaTitle());
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);
        dmrView = findViewById(R.id.dmr_view);
        mainButton = findViewById(R.id.main);
        dmrButton = findViewById(R.id.dmr);
        mainButton.setText(appSession.getMainWalletName());
        dmrButton.setText(appSession.getDmrWalletName());
        // These colours mark the main wallet as selected, in line with mode's default. onClick
        // swaps the same two drawables and colours between the buttons.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_edittext_icon));
        if (appSession.isDmrEnabled())
            dmrView.setVisibility(View.VISIBLE);
        else
            dmrView.setVisibility(View.GONE);
        // All three clicks go to this activity's single onClick, which dispatches on the view id.
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (ApiConfig.debugMode)
                Log.e("Payment", requestCode + " resultCode = " + resultCode);
            // The callback is always posted, whatever requestCode or resultCode came back. The
            // server, not the returned intent, decides the payment outcome for the orderId stored
            // by onResult.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // This reads whatever orderId onResult last stored. Before any order it is
                        // still "0", and after a reply without an orderid key it is "".
                        jsonObject.put("orderId", orderId);
                    } catch (JSONException e) {
                        Log.e("Exception", " == " + e);
                    }
                    if (ApiConfig.debugMode)
                        Log.e("map : ", jsonObject.toString());
                    // ApiClient queues the request asynchronously, so this worker thread ends
                    // right after enqueueing. The callbacks below then run on an OkHttp thread.
                    ApiClient.getInstance().post(callbackUrl, jsonObject.toString()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Toasts and dialogs are posted to the UI thread, as this OkHttp
                            // thread has no Looper.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A network failure only shows a short toast. The status is
                                    // not retried, and the orderId stays stored.
                                    Toast.makeText(UsingRunPaisaActivity.this, getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                            String rstatuscode = "", rstatus = "";
                            // The body is read into a string once, because reading it consumes the
                            // stream.
                            String data = response.body().string();
                            if (ApiConfig.debugMode)
                                Log.e("success........", "success" + data);

                            // A literal "null", an empty body or "[]" is dropped with no message
                            // to the user. A body that is not valid JSON is only logged by the
                            // catch below.
                            if (!data.equals("null")) {
                                if (!data.equals("") && !data.equals("[]")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        if (jsonObject.has("statuscode"))
                                            rstatuscode = jsonObject.getString("statuscode");
                                        if (jsonObject.has("status"))
                                            rstatus = jsonObject.getString("status");
                                        // Only SUCCESS and PENDING count as a good outcome. Any
                                        // other statuscode, including a missing one left as "",
                                        // shows an alert carrying the raw status text. The dialog
                                        // is shown on the UI thread.
                                        final String code = rstatuscode, message = rstatus;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For example,
                                                // {"statuscode":"PENDING","status":"Awaiting"} gives
                                                // a SUCCESS-type dialog with "PENDING" and
                                                // "Awaiting". {"status":"Failed"} without a
                                                // statuscode gives an ALERT with code "".
                                                if (code.equals("SUCCESS")||code.equals("PENDING"))
                                                    appSession.showMessage(appContext,
                                                            DialogType.SUCCESS, code, message);
                                                else
                                                    appSession.showMessage(appContext,
                                                            DialogType.ALERT, code, message);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        Log.e("Exception", " == " + e);
                                    }
                                }
                            }
                        }
                    });
                }
            });
            thread.start();

        } catch (Exception e) {
            // This catch covers only creating and starting the thread. Exceptions thrown later
            // inside the worker or the OkHttp callback are not reported here.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The wallet buttons only set mode and swap the highlight. Nothing is validated or
            // sent until btn_add is pressed.
            if (view.getId() == R.id.main) {
                try {
                    mode = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_edittext_icon));
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else if (view.getId() == R.id.dmr) {
                try {
                    mode = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_edittext_icon));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
                }catch (Exception ex){
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else if (view.getId() == R.id.btn_add) {
                // The text is trimmed both when checked and when sent, so " 50 " goes out as "50".
                // Any non-empty text, such as "abc", passes validateAmount and is sent as the
                // amount.
                if (validateAmount())
                    submitPayment(mode, amountInput.getText().toString().trim());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Returns false only when the trimmed amount is empty; in that case it shows the error text
     * and moves focus to the field. It returns true otherwise, and also when the check throws,
     * because the catch falls through to the final return.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(R.string.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(amountInput);
                return false;
            } else {
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return true;
    }

    private void requestFocusAndShowKeyboard(View view) {
        // The soft input mode changes only if the field actually gains focus. This overrides the
        // ALWAYS_HIDDEN set in onCreate so the keyboard appears for the correction.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitPayment(String mode, String amount) {
        try {
            // Without a network, no dialog opens and no request is sent. Instead an alert is shown
            // and the entered amount stays in the field.
            if (AppSession.Companion.isNetworkAvailable(appContext)) {
                // The dialog is kept in a field so that onResult can dismiss it when the
                // listener fires.
                loadingDialog = appSession.showProgressDialog(appContext, DialogType.PROGRESS, 0, false);
                // The order carries the API token, the wallet mode, the trimmed amount and a json
                // format flag. A successful reply is expected in onResult under the status code
                // "ORDERID".
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.typeKey, mode);
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                OrderRequest.getInstance(appContext).postRequest(paymentListener,
                        ApiConfig.upiNativeOrderV6Url, params);
            } else {
                appSession.showMessage(appContext,
                        DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    @Override
    public void onResult(String StatusCode, String response) {
        try {
            // The loading dialog is dismissed first, whatever status code arrives, so no reply
            // path leaves it showing.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // ORDERID opens the payment page, SUCCESS does nothing beyond clearing the field, and
            // any other code shows an alert with the code and the raw response as its text.
            if (StatusCode.equals("ORDERID")) {
                if (!response.equals("null")) {
                    if (response.equals("") || response.equals("[]")) {
                        Toast.makeText(appContext, R.string.something_try, Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("orderid"))
                            orderId = jsonObject.getString("orderid");
                        else
                            orderId = "";
                        if (jsonObject.has("url"))
                            url = jsonObject.getString("url");
                        else
                            url = "upi://pay";
                        if (!url.isEmpty()) {
                            // Opens the payment page once in a Chrome custom tab, for the result that
                            // onActivityResult turns into the status check.
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(ContextCompat.getColor(appContext, R.color.colorPrimary));
                            builder.setShowTitle(false);
                            builder.setShareState(2);
                            builder.setDefaultShareMenuItemEnabled(false);
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Fixing the package means only that browser can handle the intent. If
                            // it is missing, starting the activity throws, and the outer catch
                            // reports the error to Crashlytics without telling the user.
                            customTabsIntent.intent.setPackage("com.android.chrome");
                            customTabsIntent.intent.setData(Uri.parse(url));
                            ((Activity) appContext).startActivityForResult(customTabsIntent.intent, 4400, null);
                        } else {
                            Toast.makeText(appContext, R.string.something_try, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(appContext, R.string.something_try, Toast.LENGTH_LONG).show();
                }
            } else if (!StatusCode.equals("SUCCESS")) {
                appSession.showMessage(appContext,
                        DialogType.ALERT, StatusCode, response);
            }
            // The field is cleared after every reply that does not throw, including alerts and
            // failed orders, so a retry needs the amount typed again.
            amountInput.setText("");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }
}
