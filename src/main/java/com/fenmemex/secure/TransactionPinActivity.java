/*
 * Runs a full-screen PIN keypad for one recharge: onCreate copies the request details from intent
 * extras into static fields, shows the operator logo and text, and wires the digit and delete
 * buttons. The fourth digit triggers submitRequest, which picks the argument set by transaction
 * type, and sendPinRequest adds the token, request id and PIN to a parameter map and posts it
 * through RechargeRequest with this activity as the OperatorListener. onResult swaps
 * progressDialog for a result popup, clears the code, and for final outcomes notifies
 * ApiConfig.secureHelper and closes the screen after ten seconds or on dismiss. The static request
 * fields are shared by every instance and outlive it.
 */
package com.fenmemex.secure;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.RechargeRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects a transaction PIN on a keypad and submits the recharge request it authorises; the
 * request details arrive as intent extras and the server outcome comes back through
 * onResult.
 */
public class TransactionPinActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener {

    /**
     * Static, so each value is shared by all instances and survives after finish; the initial
     * strings are overwritten in onCreate whenever extras are present.
     */
    public static String extraField8 = "field8";
    public static String extraField9 = "field9";
    public static String extraField10 = "field10";
    public static String displayText = "text";

    public TextView titleView;
    public PinPFCodeView codeView;
    public View deleteButton;
    public AppSession appSession;
    public ImageView logoView;
    public TextView rechargeTextView;
    public Context context;
    public OperatorListener listener;
    public PopupDialog progressDialog;
    /**
     * Overwritten from the icon extra; a missing extra makes it null, which skips the image load.
     */
    public String logoUrl = "";
    public static final String LOG_TAG = "TransactionPinActivity";
    /**
     * Static pass-throughs to the given activity's fields and private methods, called by the
     * keypad listeners with TransactionPinActivity.this.
     */
    public static PopupDialog getProgressDialog(TransactionPinActivity activity) {  return activity.progressDialog; }
    public static PinPFCodeView getCodeView(TransactionPinActivity activity) {  return activity.codeView; }
    public static void updateDeleteButton(TransactionPinActivity activity,int c) {  activity.setDeleteButtonVisibility(c); }
    public static void submitPin(TransactionPinActivity activity) {  activity.submitRequest(); }
    /*
     * Digit button click listener.
     */
    public final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view instanceof TextView) {
                final String digit = ((TextView) view).getText()
                        .toString();
                // Labels that are not one character return here, before the submit check.
                if (digit.length() != 1) {
                    return;
                }
                final int length = TransactionPinActivity.getCodeView(TransactionPinActivity.this).appendDigit(digit);
                updateDeleteButton(TransactionPinActivity.this, length);
            }
            // More than three characters means the fourth digit submits; the check runs on every
            // keypad click, including one from a view that is not a TextView.
            if (getCodeView(TransactionPinActivity.this).getCode().length() > 3) {
                submitPin(TransactionPinActivity.this);
            }
        }
    };

    /*
     * Delete button click listener.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // deleteLastDigit returns the new length, which decides whether the delete button
            // stays visible.
            final int length = getCodeView(TransactionPinActivity.this).deleteLastDigit();
            updateDeleteButton(TransactionPinActivity.this, length);
        }
    };

    /*
     * Delete long press listener.
     */
    public final View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            getCodeView(TransactionPinActivity.this).clearCode();
            updateDeleteButton(TransactionPinActivity.this, 0);
            // Returning true consumes the long press so the plain delete click does not also fire
            // after clearing.
            return true;
        }
    };

    /**
     * Shows and enables the delete button for any positive length and hides it with GONE at zero
     * or less; failures, such as a missing button, are only logged.
     */
    private void setDeleteButtonVisibility(final int length) {
        try {
            if (length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            if (length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * All ten digit buttons share one listener, which reads the digit from each button's label
     * rather than from its id.
     */
    private void bindDigitButtons(){
        findViewById(ViewIds.button_0).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_1).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_2).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_3).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_4).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_5).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_6).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_7).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_8).setOnClickListener(digitClickListener);
        findViewById(ViewIds.button_9).setOnClickListener(digitClickListener);
    }

    /**
     * Required by View.OnClickListener; the keypad uses the separate listener fields, so clicks
     * routed here do nothing.
     */
    @Override
    public void onClick(View view) {
    }
    /**
     * Chooses which stored fields reach sendPinRequest: prepaid, DTH and DTH connection types send
     * mobile number, amount, operator and fields 1 and 2, with customer mobile and fields 3 to 10
     * as empty strings; every other type sends all stored fields. A null transactionType throws in
     * equals and is only reported.
     */
    private void submitRequest() {
        try {
            if (transactionType.equals(ApiConfig.prepaidCategory))
            {
                sendPinRequest(mobileNumber, amount, operatorCode, "", extraField1, extraField2, "", "", "", "", "", "", "", "");

            }
            else if (transactionType.equals(ApiConfig.dthCategory))
            {
                sendPinRequest(mobileNumber, amount, operatorCode, "", extraField1, extraField2, "","", "", "", "", "", "", "");
            }
            else if (transactionType.equals(ApiConfig.dthConnectionCategory))
            {
                sendPinRequest(mobileNumber, amount, operatorCode, "", extraField1, extraField2, "", "", "", "", "", "", "", "");
            }
            else
            {
                // Example: a type outside the three above with customerMobile "c1" and field3 "A"
                // passes both through, where a prepaid request sends "" for each.
                sendPinRequest(mobileNumber, amount, operatorCode, customerMobile, extraField1, extraField2, extraField3, extraField4, extraField5, extraField6, extraField7, extraField8, extraField9, extraField10);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }

    /**
     * These hold their initial strings only until onCreate copies the extras in; onResult blanks
     * mobileNumber, amount and operatorCode after most outcomes.
     */
    public static String transactionType = "type";
    public static String mobileNumber = "mn";
    public static String operatorCode = "op";
    public static String amount = "amt";
    public static String customerMobile = "custmn";
    public static String extraField1 = "field1";
    public static String extraField2 = "field2";
    public static String extraField3 = "field3";
    public static String extraField4 = "field4";
    public static String extraField5 = "field5";
    public static String extraField6 = "field6";
    public static String extraField7 = "field7";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(LayoutRes.pin_lock_activity);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        listener = this;
        // Kept separate from the AppSession used for window setup and built from the application
        // context; it supplies the token, progress dialog and messages.
        appSession = new AppSession(getApplicationContext());
        logoView = findViewById(ViewIds.op_logo);
        rechargeTextView = findViewById(ViewIds.rech_text);
        codeView = findViewById(ViewIds.code_view);
        bindDigitButtons();
        titleView = findViewById(ViewIds.title_text_view);
        titleView.setText(getString(StringResourceIds.lock_screen_title_pin));
        deleteButton = findViewById(ViewIds.button_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setOnLongClickListener(deleteLongClickListener);
        // Each extra is cast to String; a non-String value throws ClassCastException, and the
        // catch leaves that field and every later one at its previous value and skips the logo and
        // text.
        try {
            Bundle extras = getIntent().getExtras();
            // Without extras the static fields keep whatever an earlier run or the initial values
            // left.
            if (extras != null) {
                transactionType = (String) extras.get(ApiConfig.typeKey);
                mobileNumber = (String) extras.get(ApiConfig.mnKey);
                operatorCode = (String) extras.get(ApiConfig.operatorKey);
                amount = (String) extras.get(ApiConfig.amountKey);
                customerMobile = (String) extras.get(ApiConfig.customerMnKey);
                extraField1 = (String) extras.get(ApiConfig.field1Key);
                extraField2 = (String) extras.get(ApiConfig.field2Key);
                extraField3 = (String) extras.get(ApiConfig.field3Key);
                extraField4 = (String) extras.get(ApiConfig.field4Key);
                extraField5 = (String) extras.get(ApiConfig.field5Key);
                extraField6 = (String) extras.get(ApiConfig.field6Key);
                extraField7 = (String) extras.get(ApiConfig.field7Key);
                extraField8 = (String) extras.get(ApiConfig.field8Key);
                extraField9 = (String) extras.get(ApiConfig.field9Key);
                extraField10 = (String) extras.get(ApiConfig.field10Key);
                logoUrl = (String) extras.get(ApiConfig.opIconKey);
                displayText = (String) extras.get(ApiConfig.textKey);
                // Picasso loads the icon asynchronously into logoView; a null URL leaves the image
                // as it is.
                if(logoUrl!=null)
                    Picasso.get().load(logoUrl).into(logoView);
                rechargeTextView.setText(displayText);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);

        }
    }

    /**
     * Reports the final status and remark to ApiConfig.secureHelper when one is set, with a null
     * data map, then starts a 10000 ms timer that ticks every 1000 ms without acting and on finish
     * dismisses progressDialog and closes the activity.
     */
    public final void startFinishCountdown(RechargeBean data) {

        try {
            if(ApiConfig.secureHelper!=null) {
                ApiConfig.secureHelper.onTransactionComplete(appSession, data.getStatus(), data.getRemark(),  null);
            }
            CountDownTimer timer;
            timer = new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    {
                        // By now progressDialog holds the result popup that onResult stored, so
                        // this closes it before finish; the popup's own dismiss handler may
                        // already have called finish.
                        if (getProgressDialog(TransactionPinActivity.this) != null)
                            getProgressDialog(TransactionPinActivity.this).dismiss();
                        finish();
                    }
                }
            };
            timer.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Handles the recharge reply: RECHARGE with data chooses a popup by data.getStatus(), anything
     * else shows an alert with the message, and the code view is cleared at the end unless an
     * exception interrupts, so the keypad is ready again.
     */
    @Override
    public void onResult(String result, String message, RechargeBean data) {
        try {
            // Removes the progress dialog shown by sendPinRequest before a result popup replaces
            // it in the same field.
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result.equals("RECHARGE") && data != null) {
                    // SUCCESS and PENDING both count as accepted: request fields are blanked, a
                    // success popup finishes on dismiss, and the countdown closes the screen
                    // otherwise.
                    if (data.getStatus().equals("SUCCESS") || data.getStatus().equals("PENDING")) {
                        mobileNumber = "";
                        amount = "";
                        operatorCode = "";
                        (progressDialog = PopupDialog.with(context)).setType(DialogType.SUCCESS).setTitle(data.getStatus()).setMessage(data.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog popupDialog) {
                                super.onDismissClicked(popupDialog);
                                finish();
                            }
                        });
                        startFinishCountdown(data);
                    } else if (data.getStatus().equals("FAILED") || data.getStatus().equals("REFUND")) {
                        // An Invalid Pin! remark, in any letter case, keeps the request fields and
                        // the screen open without the countdown, so the user can enter the PIN
                        // again into the cleared code view.
                        if (data.getRemark().equalsIgnoreCase("Invalid Pin!")) {
                            (progressDialog = PopupDialog.with(context)).setType(DialogType.FAILED).setTitle(data.getStatus()).setMessage(data.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog popupDialog) {
                                    super.onDismissClicked(popupDialog);
                                }
                            });

                        } else {
                            mobileNumber = "";
                            amount = "";
                            operatorCode = "";
                            (progressDialog = PopupDialog.with(context)).setType(DialogType.FAILED).setTitle(data.getStatus()).setMessage(data.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog popupDialog) {
                                    super.onDismissClicked(popupDialog);
                                    finish();
                                }
                            });
                            startFinishCountdown(data);
                        }

                    } else {
                        // Statuses other than SUCCESS, PENDING, FAILED or REFUND show an alert
                        // that closes only on dismiss, with no countdown and no secureHelper
                        // report.
                        mobileNumber = "";
                        amount = "";
                        operatorCode = "";
                        (progressDialog = PopupDialog.with(context)).setType(DialogType.ALERT).setTitle(data.getStatus()).setMessage(data.getRemark()).setCancelable(false).show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog popupDialog) {
                                super.onDismissClicked(popupDialog);
                                finish();
                            }
                        });
                    }


            }  else {
                // Reached for any result other than RECHARGE, or for a null data object; message
                // carries the text to show.
                mobileNumber = "";
                amount = "";
                operatorCode = "";
                (progressDialog = PopupDialog.with(context)).setType(DialogType.ALERT).setTitle(getString(StringResourceIds.oops)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog popupDialog) {
                        super.onDismissClicked(popupDialog);
                        finish();
                    }
                });
            }
            codeView.clearCode();

        } catch (Exception e) {
            // A null status or remark in data, for example, ends here and is logged and reported
            // with the oR tag, leaving the code uncleared.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG+"  oR");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /*
     * Sends the recharge request authorised with the entered PIN.
     * */
    public final void sendPinRequest(final String mn, final String amt, final String op, final String custMobile,
                                final String field1, final String field2, final String field3, final String field4,
                                final String field5, final String field6, final String field7, final String field8,
                                final String field9, final String field10) {
        try {

            // Offline, only an alert is shown: no progress dialog and no request, and the entered
            // code stays in place.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                map.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                map.put(ApiConfig.mnKey, mn);
                map.put(ApiConfig.operatorKey, op);
                map.put(ApiConfig.amountKey, amt);
                map.put(ApiConfig.customerMnKey, custMobile);/* This is customer number*/
                map.put(ApiConfig.field1Key, field1);
                map.put(ApiConfig.field2Key, field2);
                map.put(ApiConfig.field3Key, field3);
                map.put(ApiConfig.field4Key, field4);
                map.put(ApiConfig.field5Key, field5);
                map.put(ApiConfig.field6Key, field6);
                map.put(ApiConfig.field7Key, field7);
                map.put(ApiConfig.field8Key, field8);
                map.put(ApiConfig.field9Key, field9);
                map.put(ApiConfig.field10Key, field10);
                // The request id joins the API token and the current millisecond time, so token t1
                // at 5000 ms gives t1_5000.
                map.put(ApiConfig.requestIdKey, appSession.getApiToken() + "_" + System.currentTimeMillis());
                // The PIN is read from the code view at send time, after the fourth digit.
                map.put(ApiConfig.pinKey, codeView.getCode());
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // listener is this activity, set in onCreate, so the reply arrives in onResult.
                RechargeRequest.getInstance(context).sendRequest(listener, ApiConfig.rechargeUrl, map);
            } else {
                appSession.showMessage(context, DialogType.ALERT, (context.getResources().getString(StringResourceIds.oops)), getString(StringResourceIds.internet));

            }

        } catch (Exception e) {
            // Failures while building or queuing the request are logged and reported with the oRC
            // tag.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(LOG_TAG+"  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

}
