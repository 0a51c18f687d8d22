/*
 * Runs one payment from start to finish and shows the outcome on a simple status screen. onCreate
 * reads the mode, service type and amount from the intent extras. For the "payumoneypg" mode it
 * asks the backend for an order id through initiatePayment, then opens the PayU checkout in
 * openPayUCheckout with hashes built from the merchant key and salt. The Cashfree verify callback
 * and the activity-result launcher confirm a payment another way: they post the stored orderId to
 * callbackUrl and map the returned statuscode to the screen. Every path shares orderId, the three
 * view fields and paymentDone, and paymentDone decides whether the back button may close the
 * screen.
 */
package com.fenmemex.payment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.MipmapRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.network.ConnectivityChecker;
import com.fenmemex.payu.HashUtil;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.usingupi.UpiRequestManager;
import com.fenmemex.utils.ApiClient;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentType;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance holds the whole payment state. Because it also implements the Cashfree
 * checkout callback, results from that SDK arrive on this same instance and read the orderId it
 * stored.
 */
public class PaymentManager extends AppCompatActivity implements CFCheckoutResponseCallback {
    /**
     * Public, static and not final, so any code can reassign it. getLogTag and the Crashlytics log
     * calls read its current value.
     */
    public static String TAG = "PaymentManager";
    public Context context;
    public PopupDialog progressDialog;
    /**
     * Static, so all instances of this activity share one checker. Only initiatePayment uses it,
     * to decide whether to send the order request.
     */
    public static ConnectivityChecker networkChecker = new ConnectivityChecker();
    public AppSession session;
    /**
     * Set in onCreate from the static PaymentExtras.callback and replaced by initiatePayment's
     * argument. Success paths call it and then finish. When it is null they update the screen but
     * leave the activity open.
     */
    public PaymentCallback paymentListener;
    public TextView titleView;
    public TextView messageView;
    public ProgressBar progressBar;
    /**
     * These default to "0" and are overwritten from the intent extras in onCreate. A missing extra
     * key turns the value into null rather than keeping "0".
     */
    public String paymentMode = "0", serviceId = "0", amount = "0";

    /**
     * Stays false until a final outcome (success, pending, failure, cancel or error) has been
     * shown. While false, the back handler registered in onCreate shows a toast instead of closing
     * the screen.
     */
    public boolean paymentDone = false;
    /**
     * Holds "0" until the order response in initiatePayment replaces it with the "orderid" field,
     * or with "" if that field is absent. The same value becomes the PayU transaction id and the
     * only field of the status-check body.
     */
    public String orderId = "0";
    /**
     * Status endpoint that receives {"orderId": ...}. initiatePayment assigns the same URL again,
     * so it never changes during a run.
     */
    public String callbackUrl = ApiConfig.baseHost + "/integrations/UPINative/callback_v3.ashx";
    public String customerName = "", customerEmail = "", customerPhone = "";
    public String productInfo = "";
    public String successUrl = "", failureUrl = "";
    public String statusCode = "0", statusMessage = "";
    public String merchantTxnId = "";
    public CFSession.Environment cashfreeEnvironment = CFSession.Environment.PRODUCTION;
    /**
     * Filled from the session only on the "payumoneypg" path in onCreate. On any other path they
     * stay "", and the hashes in openPayUCheckout are built from empty strings.
     */
    public String merchantKey = "", merchantSalt = "";

    /**
     * Registered in a field initializer, during construction, because AndroidX accepts
     * registerForActivityResult only before the activity is started. The callback ignores the
     * result code and returned data. It always asks the backend for the status of the current
     * orderId.
     */
    public ActivityResultLauncher<Intent> upiLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(final ActivityResult result) {
                            // This runs on the main thread, so the screen switches to "please
                            // wait" at once, before any network work starts.
                            titleView.setText(StringResourceIds.please_wait);
                            Toast toast = Toast.makeText(context, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The worker thread only builds the body and enqueues the call. OkHttp
                            // then runs the callbacks on its own thread, which is why every view
                            // change below goes through runOnUiThread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject map = new JSONObject();
                                    try {
                                        map.put("orderId", orderId);
                                    } catch (JSONException e) {
                                        e.fillInStackTrace();
                                    }
                                    if (ApiConfig.debugMode) Log.e("map : ", map.toString());
                                    // Posts the JSON text {"orderId": "<orderId>"} to callbackUrl.
                                    // For example, with orderId "A12" the body is
                                    // {"orderId":"A12"}.
                                    ApiClient.getInstance().post(callbackUrl, map.toString()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, final Response response) throws IOException {
                                            // The body can be read only once, so it is kept as a
                                            // string for both the log line and the JSON parse.
                                            String mMessage = response.body().string();
                                            if (ApiConfig.debugMode) Log.e("success........", "success" + mMessage);
                                            // The literal "null", an empty body and "[]" all count
                                            // as "no answer". In those cases nothing changes on
                                            // screen and paymentDone stays false.
                                            if (!mMessage.equals("null") && !mMessage.equals("") && !mMessage.equals("[]")) {
                                                try {
                                                    JSONObject mJsonObject = new JSONObject(mMessage);
                                                    // These locals hide the statusCode field of the same
                                                    // name. The field is not updated, and a missing key
                                                    // gives "", which falls to the failure branch.
                                                    final String statusCode = mJsonObject.has("statuscode") ? mJsonObject.getString("statuscode") : "";
                                                    final String status = mJsonObject.has("status") ? mJsonObject.getString("status") : "";
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Exact, case-sensitive match. "success" in lower
                                                            // case would be shown as a failure.
                                                            if (statusCode.equals("SUCCESS")) {
                                                                titleView.setText(statusCode);
                                                                titleView.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                                                                progressBar.setVisibility(View.INVISIBLE);
                                                                messageView.setText(status);
                                                                // The listener is always reported "SUCCESS" with the
                                                                // server's status text, an empty third argument and
                                                                // null. The activity finishes only when a listener
                                                                // exists.
                                                                if (paymentListener != null) {
                                                                    paymentListener.onPaymentResult(statusCode, status, "", null);
                                                                    finish();
                                                                }
                                                            } else if (statusCode.equals("PENDING")) {
                                                                titleView.setText(statusCode);
                                                                titleView.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                                                                progressBar.setVisibility(View.INVISIBLE);
                                                                messageView.setText(status);
                                                                // Not cancelable, so the dialog can only be closed
                                                                // through its dismiss action, which finishes the
                                                                // activity.
                                                                PopupDialog.with(context)
                                                                        .setType(DialogType.SUCCESS)
                                                                        .setTitle(statusCode)
                                                                        .setMessage(status)
                                                                        .setCancelable(false)
                                                                        .show(new PopupDialogListener() {
                                                                            @Override
                                                                            public void onDismissClicked(Dialog dialog) {
                                                                                super.onDismissClicked(dialog);
                                                                                finish();
                                                                            }
                                                                        });
                                                            } else {
                                                                // Any other code, including "" from a missing key,
                                                                // is shown in red as the title. The server's status
                                                                // text is shown as the message.
                                                                titleView.setText(statusCode);
                                                                titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
                                                                progressBar.setVisibility(View.INVISIBLE);
                                                                messageView.setText(status);
                                                                PopupDialog.with(context)
                                                                        .setType(DialogType.ALERT)
                                                                        .setTitle(statusCode)
                                                                        .setMessage(status)
                                                                        .setCancelable(false)
                                                                        .show(new PopupDialogListener() {
                                                                            @Override
                                                                            public void onDismissClicked(Dialog dialog) {
                                                                                super.onDismissClicked(dialog);
                                                                                finish();
                                                                            }
                                                                        });
                                                            }
                                                            // Set after every branch, including a success with
                                                            // no listener, so the back button can always close
                                                            // the screen from here on.
                                                            paymentDone = true;
                                                        }
                                                    });
                                                } catch (JSONException ex) {
                                                    // A body that is not valid JSON is dropped quietly.
                                                    // The screen keeps showing "please wait" and
                                                    // paymentDone stays false.
                                                    ex.fillInStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }
                    });

    /**
     * Builds the screen and reads the extras, may start the PayU flow, and then installs the back
     * handler. Any exception in these steps is logged to Crashlytics instead of closing the
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_paymentmanager);
        // A separate AppSession is created only to style the window. The one kept in session is
        // created on the next lines.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        session = new AppSession(context);
        // The caller passes its callback through the static PaymentExtras.callback, because a
        // callback object cannot travel inside an intent.
        paymentListener = PaymentExtras.callback;
        try {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                // Bundle.get returns null for a missing key, so paymentMode can become null here.
                // That is why the next check tests for null first.
                paymentMode = (String) mBundle.get(PaymentExtras.upiPgTypeKey);
                serviceId = (String) mBundle.get(PaymentExtras.typeKey);
                amount = (String) mBundle.get(PaymentExtras.amountKey);
            }
            // Only the "payumoneypg" mode starts a payment from here. In any other mode, onCreate
            // only prepares the screen and waits for the Cashfree callbacks or the activity-result
            // launcher.
            if (paymentMode != null && paymentMode.equals("payumoneypg")) {
                // The key and salt must be loaded before initiatePayment, because openPayUCheckout
                // reads them when the order response arrives.
                merchantKey = session.getPayuMerchantKey();
                merchantSalt = session.getPayuMerchantSalt();
                // The views are looked up only after this call returns. The UI work in
                // initiatePayment's response listener relies on them being assigned by the time it
                // runs.
                initiatePayment(context, serviceId, amount, paymentListener);
            }

            // The back gesture is always intercepted. The runnable either finishes, once
            // paymentDone is true, or shows the processing note.
            setBackPressCallback(new Runnable() {
                @Override
                public void run() {
                    if (paymentDone) {
                        finish();
                    } else {
                        Toast.makeText(context, StringResourceIds.processing_note, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            titleView = findViewById(ViewIds.title);
            progressBar = findViewById(ViewIds.progressBar);
            messageView = findViewById(ViewIds.msg);
        } catch (Exception e) {
            // An exception in any step above skips the steps after it. For example, a failure
            // inside initiatePayment leaves the back handler and the views unset.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Cashfree reports a failed payment here. The SDK's message becomes the title and its
     * description the message, in red. The order id passed in as s is only logged.
     */
    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String s) {
        try {
            if (ApiConfig.debugMode) Log.e("onPaymentFailure " + s, cfErrorResponse.getMessage());
            titleView.setText(cfErrorResponse.getMessage());
            titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setText(cfErrorResponse.getDescription());
            PopupDialog.with(context)
                    .setType(DialogType.ALERT)
                    .setTitle(cfErrorResponse.getMessage())
                    .setMessage(cfErrorResponse.getDescription())
                    .setCancelable(false)
                    .show(new PopupDialogListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);
                            finish();
                        }
                    });
            // Set after the dialog is shown, so from now on the back button closes the screen as
            // well.
            paymentDone = true;
        } catch (Exception e) {
            // An exception here, such as a view that was never found, is only recorded. The user
            // then sees neither the screen update nor the dialog.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
    }

    /**
     * Cashfree asks for verification here. The passed order id s is ignored, and the field orderId
     * is used instead. The steps are the same as in the activity-result callback: show "please
     * wait", post to callbackUrl, then show SUCCESS, PENDING or failure.
     */
    @Override
    public void onPaymentVerify(String s) {
        try {
            if (ApiConfig.debugMode) Log.e("onPaymentVerify", "verifyPayment triggered");
            titleView.setText(StringResourceIds.please_wait);
            Toast toast = Toast.makeText(context, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // As in the launcher, the thread only enqueues the request, and all screen changes go
            // back to the main thread through runOnUiThread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject map = new JSONObject();
                    try {
                        map.put("orderId", orderId);
                    } catch (JSONException e) {
                        e.fillInStackTrace();
                    }
                    if (ApiConfig.debugMode) Log.e("map : ", map.toString());
                    ApiClient.getInstance().post(callbackUrl, map.toString()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // An empty, "null" or "[]" body is ignored, as in the launcher. The
                            // screen stays on "please wait".
                            String mMessage = response.body().string();
                            if (ApiConfig.debugMode) Log.e("success........", "success" + mMessage);
                            if (!mMessage.equals("null") && !mMessage.equals("") && !mMessage.equals("[]")) {
                                try {
                                    JSONObject mJsonObject = new JSONObject(mMessage);
                                    // Local copies that hide the fields of the same name. A
                                    // missing "statuscode" gives "" and ends in the red failure
                                    // branch.
                                    final String statusCode = mJsonObject.has("statuscode") ? mJsonObject.getString("statuscode") : "";
                                    final String status = mJsonObject.has("status") ? mJsonObject.getString("status") : "";
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (statusCode.equals("SUCCESS")) {
                                                titleView.setText(statusCode);
                                                titleView.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                                                progressBar.setVisibility(View.INVISIBLE);
                                                messageView.setText(status);
                                                // Only SUCCESS reaches the listener. PENDING and
                                                // failure only show a dialog and finish when it is
                                                // dismissed.
                                                if (paymentListener != null) {
                                                    paymentListener.onPaymentResult(statusCode, status, "", null);
                                                    finish();
                                                }
                                            } else if (statusCode.equals("PENDING")) {
                                                titleView.setText(statusCode);
                                                titleView.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                                                progressBar.setVisibility(View.INVISIBLE);
                                                messageView.setText(status);
                                                PopupDialog.with(context)
                                                        .setType(DialogType.SUCCESS)
                                                        .setTitle(statusCode)
                                                        .setMessage(status)
                                                        .setCancelable(false)
                                                        .show(new PopupDialogListener() {
                                                            @Override
                                                            public void onDismissClicked(Dialog dialog) {
                                                                super.onDismissClicked(dialog);
                                                                finish();
                                                            }
                                                        });
                                            } else {
                                                titleView.setText(statusCode);
                                                titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
                                                progressBar.setVisibility(View.INVISIBLE);
                                                messageView.setText(status);
                                                PopupDialog.with(context)
                                                        .setType(DialogType.ALERT)
                                                        .setTitle(statusCode)
                                                        .setMessage(status)
                                                        .setCancelable(false)
                                                        .show(new PopupDialogListener() {
                                                            @Override
                                                            public void onDismissClicked(Dialog dialog) {
                                                                super.onDismissClicked(dialog);
                                                                finish();
                                                            }
                                                        });
                                            }
                                            // Set on every parsed answer, so the back button works
                                            // once any status has been shown.
                                            paymentDone = true;
                                        }
                                    });
                                } catch (JSONException ex) {
                                    ex.fillInStackTrace();
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
    }

    /**
     * Creates the order on the backend and, when the backend reports SUCCESS, opens PayU with that
     * order id. It needs session, merchantKey and merchantSalt already set, and the view fields
     * for its error branch.
     */
    public void initiatePayment(Context pContext, String pType, final String pAmount, PaymentCallback pPaymentCallback) {
        // A null pContext keeps the previous context. The network check below still receives
        // pContext itself.
        if (pContext != null) {
            context = pContext;
        }
        // Replaced even when pPaymentCallback is null, which disables the listener calls on every
        // later success path.
        this.paymentListener = pPaymentCallback;
        // Without a network connection, only an alert is shown. No request is sent, orderId stays
        // "0" and paymentDone stays false.
        if (networkChecker.isNetworkAvailable(pContext)) {
            // The progress dialog stays up until the response listener hides it as its first step.
            progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

            // The request carries the session's API token, the service type, the amount and the
            // JSON format marker, all under the keys defined in ApiConfig.
            Map<String, String> paramsList = new HashMap<>();
            paramsList.put(ApiConfig.apiTokenKey, session.getApiToken());
            paramsList.put(ApiConfig.typeKey, pType);
            paramsList.put(ApiConfig.amountKey, pAmount);
            paramsList.put(ApiConfig.formatKey, ApiConfig.jsonKey);

            // Sent to ApiConfig.payUOrderUrl. The listener receives a status tag and the raw body
            // text.
            UpiRequestManager.getInstance(context)
                    .sendRequest(
                            new ResponseListener() {
                                @Override
                                public void onResult(String pStatus, String pValueString) {
                                    try {
                                        // Hidden before anything else, so the dialog is gone on
                                        // every branch, including one that later throws.
                                        hideProgressDialogOf(PaymentManager.this);
                                        // "ORDERID" is the tag for a usable order response. Any
                                        // other tag is treated as an error: the tag becomes the
                                        // title and the body the message.
                                        if (pStatus.equals("ORDERID")) {
                                            if (!pValueString.equals("null") && !pValueString.isEmpty() && !pValueString.equals("[]")) {
                                                JSONObject mJsonObject = new JSONObject(pValueString);
                                                // Stored in the field before the checkout opens,
                                                // because openPayUCheckout uses it as the
                                                // transaction id and the status check posts it.
                                                orderId = mJsonObject.has("orderid") ? mJsonObject.getString("orderid") : "";
                                                // optString returns "" for a missing key, so an
                                                // answer without "statuscode" goes to the toast
                                                // branch.
                                                final String statusCode = mJsonObject.optString("statuscode", "");
                                                callbackUrl = ApiConfig.baseHost + "/integrations/UPINative/callback_v3.ashx";
                                                // Only an exact "SUCCESS" opens the checkout.
                                                // Control then continues in openPayUCheckout through
                                                // the static helper.
                                                if (statusCode.equals("SUCCESS")) {
                                                    startPayuCheckoutFor(PaymentManager.this, pAmount);
                                                } else {
                                                    Toast.makeText(context, context.getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
                                                    // The activity is not closed here. Setting
                                                    // paymentDone only lets the back button close it.
                                                    paymentDone = true;
                                                }
                                            } else {
                                                // An empty, "null" or "[]" order body shows a
                                                // non-cancelable alert that finishes the activity
                                                // when dismissed.
                                                PopupDialog.with(context)
                                                        .setType(DialogType.ALERT)
                                                        .setTitle(context.getString(StringResourceIds.oops))
                                                        .setMessage(context.getString(StringResourceIds.something_try))
                                                        .setCancelable(false)
                                                        .show(new PopupDialogListener() {
                                                            @Override
                                                            public void onDismissClicked(Dialog dialog) {
                                                                super.onDismissClicked(dialog);
                                                                PaymentManager.this.finish();
                                                            }
                                                        });
                                                paymentDone = true;
                                            }
                                        } else {
                                            // This branch uses the views found in onCreate, so it
                                            // depends on onCreate having reached those lines.
                                            titleView.setText(pStatus);
                                            titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
                                            progressBar.setVisibility(View.INVISIBLE);
                                            messageView.setText(pValueString);
                                            PopupDialog.with(context)
                                                    .setType(DialogType.ALERT)
                                                    .setTitle(pStatus)
                                                    .setMessage(pValueString)
                                                    .setCancelable(false)
                                                    .show(new PopupDialogListener() {
                                                        @Override
                                                        public void onDismissClicked(Dialog dialog) {
                                                            super.onDismissClicked(dialog);
                                                            finish();
                                                        }
                                                    });
                                            paymentDone = true;
                                        }
                                    }  catch (Exception e) {
                                        // Any exception in the listener, such as a body that is
                                        // not valid JSON, is only logged. No dialog appears and
                                        // paymentDone keeps its value.
                                        Log.e(PaymentManager.getLogTag(), e.toString());
                                    }
                                }
                            },
                            ApiConfig.payUOrderUrl,
                            paramsList
                    );
        } else {
            // Only a message is shown. The back handler keeps showing the processing note, because
            // paymentDone is still false.
            session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
        }
    }

    /**
     * Registers an always-enabled callback bound to this activity's lifecycle, so it is removed
     * when the activity is destroyed. The runnable alone decides what back does.
     */
    public void setBackPressCallback(final Runnable callback) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    callback.run();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns the static TAG as it is at the moment of the call.
     */
    public static String getLogTag() {
        return TAG;
    }

    /**
     * A static entry point from the order listener. It closes the stored progress dialog when one
     * is present.
     */
    public static void hideProgressDialogOf(PaymentManager paymentManager) {
        paymentManager.dismissProgressDialog();
    }

    /**
     * A static entry point from the order listener. It opens the checkout on the given instance
     * with the amount that was ordered.
     */
    public static void startPayuCheckoutFor(PaymentManager paymentManager, String pAmount) {
        paymentManager.openPayUCheckout(pAmount);
    }

    /**
     * The null check covers the case where the dialog was never shown, for example when no network
     * was available.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Builds the PayU parameters, the config and the listener, then opens the checkout. It reads
     * merchantKey, merchantSalt, orderId and session data, so initiatePayment must have stored the
     * order id first.
     */
    public final void openPayUCheckout(String pAmount) {
        try {
            // Passes the text merchantKey + "|vas_for_mobile_sdk|default|" and the salt to
            // HashUtil.digest, with null as the third argument. For key "K" the text is
            // "K|vas_for_mobile_sdk|default|".
            String lookUpApiHashForMobileSdk = HashUtil.INSTANCE.digest(merchantKey + "|vas_for_mobile_sdk|default|",
                    merchantSalt,
                    null);

            // The text embeds the user credential "key:email". For key "K" and email "a@b" it is
            // "K|payment_related_details_for_mobile_sdk|K:a@b|", hashed with the salt.
            String paymentRelatedDetailForMobileSdk = HashUtil.INSTANCE.digest(merchantKey + "|payment_related_details_for_mobile_sdk|" + merchantKey + ":" + session.getEmail() + "|",
                    merchantSalt,
                    null);

            // The five udf fields carry their own names as values. The two hashes computed above
            // are sent under the same names as their lookup keys.
            HashMap<String, Object> additionalParam = new HashMap<>();
            additionalParam.put("udf1", "udf1");
            additionalParam.put("udf2", "udf2");
            additionalParam.put("udf3", "udf3");
            additionalParam.put("udf4", "udf4");
            additionalParam.put("udf5", "udf5");
            additionalParam.put("vas_for_mobile_sdk", lookUpApiHashForMobileSdk);
            additionalParam.put("payment_related_details_for_mobile_sdk", paymentRelatedDetailForMobileSdk);

            // Marked as a production payment with a fixed product text. The transaction id is the
            // current orderId, and the user credential uses the same "key:email" format as the
            // hash above.
            PayUPaymentParams.Builder builder = new PayUPaymentParams.Builder()
                    .setAmount(pAmount)
                    .setIsProduction(true)
                    .setKey(merchantKey)
                    .setProductInfo("Recharge & Bill Payment")
                    .setPhone(session.getMobileNumber())
                    .setTransactionId(orderId)
                    .setFirstName(session.getFirstName())
                    .setEmail(session.getEmail())
                    .setSurl(ApiConfig.payUSuccessCallbackUrl)
                    .setFurl(ApiConfig.payUFailCallbackUrl)
                    .setUserCredential(merchantKey + ":" + session.getEmail())
                    .setAdditionalParams(additionalParam)
                    .setPayUSIParams(null);
            PayUPaymentParams payUPaymentParams = builder.build();

            // Sets the order in which checkout lists its options: one UPI entry first, then two
            // wallet entries, each named by a literal.
            ArrayList<PaymentMode> mPaymentModesOrder = new ArrayList<>();
            mPaymentModesOrder.add(new PaymentMode(PaymentType.UPI, "Google Pay"));
            mPaymentModesOrder.add(new PaymentMode(PaymentType.WALLET, "PhonePe"));
            mPaymentModesOrder.add(new PaymentMode(PaymentType.WALLET, "PAYTM"));

            // Exit confirmations are turned off on both screens, so leaving the checkout goes
            // straight to onPaymentCancel.
            PayUCheckoutProConfig payUCheckoutProConfig = new PayUCheckoutProConfig();
            payUCheckoutProConfig.setPaymentModesOrder(mPaymentModesOrder);
            payUCheckoutProConfig.setShowCbToolbar(true);
            payUCheckoutProConfig.setAutoSelectOtp(true);
            payUCheckoutProConfig.setAutoApprove(true);
            // A count of 0 is passed for the retry count. The values on the next lines are passed
            // as given.
            payUCheckoutProConfig.setSurePayCount(0);
            payUCheckoutProConfig.setShowExitConfirmationOnPaymentScreen(false);
            payUCheckoutProConfig.setShowExitConfirmationOnCheckoutScreen(false);
            payUCheckoutProConfig.setMerchantName(getResources().getString(StringResourceIds.app_name));
            payUCheckoutProConfig.setMerchantLogo(MipmapRes.ic_launcher);
            payUCheckoutProConfig.setWaitingTime(45000);
            payUCheckoutProConfig.setMerchantResponseTimeout(15000);

            // Opened with this activity as host. The listener methods below may be called on
            // threads other than the main one, which is why some of them use runOnUiThread.
            PayUCheckoutPro.open(
                    this,
                    payUPaymentParams,
                    payUCheckoutProConfig,
                    new PayUCheckoutProListener() {
                        // Left empty, so the checkout's web view keeps the SDK's own settings.
                        @Override
                        public void setWebViewProperties(WebView webView, Object bank) {
                        }

                        // Success is taken from the checkout alone. The backend status endpoint is
                        // not asked on this path.
                        @Override
                        public void onPaymentSuccess(Object response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleView.setText("SUCCESS");
                                    titleView.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                                    progressBar.setVisibility(View.INVISIBLE);
                                    messageView.setText("Payment Success");
                                    // As in the other success paths, the activity closes only when
                                    // a listener exists. Otherwise it stays open with paymentDone
                                    // set.
                                    if (paymentListener != null) {
                                        paymentListener.onPaymentResult("SUCCESS", "Payment Success", "", null);
                                        finish();
                                    }
                                    paymentDone = true;
                                }
                            });
                        }

                        @Override
                        public void onPaymentFailure(Object response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleView.setText("FAILED");
                                    titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
                                    progressBar.setVisibility(View.INVISIBLE);
                                    messageView.setText("Payment Failed");
                                    PopupDialog.with(context)
                                            .setType(DialogType.ALERT)
                                            .setTitle("FAILED")
                                            .setMessage("Payment Failed")
                                            .setCancelable(false)
                                            .show(new PopupDialogListener() {
                                                @Override
                                                public void onDismissClicked(Dialog dialog) {
                                                    super.onDismissClicked(dialog);
                                                    finish();
                                                }
                                            });
                                    paymentDone = true;
                                }
                            });
                        }

                        // Runs without runOnUiThread, unlike the two callbacks above. The dismiss
                        // handler here only finishes and does not call super.onDismissClicked.
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onPaymentCancel(boolean isTxnInitiated) {
                            titleView.setText("Payment Cancel");
                            titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
                            progressBar.setVisibility(View.INVISIBLE);
                            messageView.setText(getString(StringResourceIds.transaction_cancelled_by_user));
                            PopupDialog.with(context)
                                    .setType(DialogType.ALERT)
                                    .setTitle(getString(StringResourceIds.oops))
                                    .setMessage(getString(StringResourceIds.transaction_cancelled_by_user))
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onDismissClicked(Dialog dialog) {
                                            finish();
                                        }
                                    });
                            // Set whether or not the transaction had started. isTxnInitiated is
                            // not used.
                            paymentDone = true;
                        }

                        // The SDK's error message is shown as both the screen message and the
                        // dialog message. Like the cancel path, this touches the views directly.
                        @Override
                        public void onError(ErrorResponse errorResponse) {
                            titleView.setText(getString(StringResourceIds.oops));
                            titleView.setTextColor(Color.parseColor(ApiConfig.colorRed));
                            progressBar.setVisibility(View.INVISIBLE);
                            messageView.setText(errorResponse.getErrorMessage());
                            PopupDialog.with(context)
                                    .setType(DialogType.ALERT)
                                    .setTitle(getString(StringResourceIds.oops))
                                    .setMessage(errorResponse.getErrorMessage())
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onDismissClicked(Dialog dialog) {
                                            finish();
                                        }
                                    });
                            paymentDone = true;
                        }

                        // Called by the checkout whenever it needs a signed value. It answers
                        // through hashGenerationListener with one entry that maps the hash name to
                        // the hash.
                        @Override
                        public void generateHash(HashMap<String, String> map, PayUHashGenerationListener hashGenerationListener) {
                            // If either key is missing, the listener is never called, and the
                            // checkout receives no hash for that request.
                            if (map.containsKey("hashString")
                                    && map.containsKey("hashName")) {
                                String hashData = map.get("hashString");
                                String hashName = map.get("hashName");
                                String postSalt = "";

                                // The salt is the merchant salt, followed by the postSalt value
                                // when one is given. For example, salt "S" and postSalt "X" give
                                // "SX".
                                postSalt = merchantSalt;
                                if (map.containsKey("postSalt")) {
                                    String postSaltId = map.get("postSalt");
                                    postSalt = postSalt + postSaltId;
                                }

                                String hash = "";
                                // the lookup API hash is keyed with the merchant key
                                if (hashName.equalsIgnoreCase("lookup_api_hash")) {
                                    // The name check ignores case, so "LOOKUP_API_HASH" also takes
                                    // this branch.
                                    hash = HashUtil.INSTANCE.digest(hashData, postSalt, merchantKey);
                                } else {
                                    hash = HashUtil.INSTANCE.digest(hashData, postSalt, null);
                                }

                                // An empty hash is not reported. The listener is never called for
                                // that name.
                                if (!TextUtils.isEmpty(hash)) {
                                    HashMap<String, String> dataMap = new HashMap<>();
                                    dataMap.put(hashName, hash);
                                    hashGenerationListener.onHashGenerated(dataMap);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or opening the checkout is dropped. The screen keeps
            // its current state and paymentDone keeps its value.
            e.fillInStackTrace();
        }
    }
}
