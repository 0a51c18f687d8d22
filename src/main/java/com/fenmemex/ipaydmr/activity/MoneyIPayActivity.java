/*
 * Takes a remitter mobile number, posts it to the remitter-details URL of the DMR provider named
 * in the session, and opens the next screen based on the returned result code. The validate button
 * shows only while the field holds exactly 10 characters. A tap validates the number, stores it in
 * the session, shows a progress dialog and sends the lookup with this activity as listener;
 * onResult then closes the dialog and routes. After each routed code, a second request carrying
 * the API token goes to the operator URL. The activity also registers itself in ApiConfig, so
 * onOperatorSelected can refresh the limit line and repeat the lookup for the stored number.
 */
package com.fenmemex.ipaydmr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterLookupManager;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.SessionSyncRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point for the money-remittance (DMR) flow.
 * Validates the entered mobile number, looks up the remitter for the selected DMR service
 * and routes the user to the matching screen depending on the result code.
 */
public class MoneyIPayActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2 {

    // Input, error and info views
    public TextView validateButton;
    /**
     * Shows the limit line, built in onCreate and rebuilt in onOperatorSelected from whichever
     * limit the session says to use.
     */
    public TextView dmrText;
    public TextView errorText;        // validation error for the mobile number
    public TextView marqueeText;      // scrolling marquee text
    public TextView ipayMessageText;  // display message of the selected service
    public EditText customerNoField;  // mobile number entry

    // Animated coin views
    public ImageView coin0View;
    public ImageView coin1View;
    public ImageView coin2View;
    public ImageView coin3View;
    public ImageView coin4View;
    public ImageView coin5View;
    public ImageView coin6View;
    public ImageView coin7View;
    public ImageView coin8View;
    public ImageView coin9View;
    public ImageView coin10View;
    public ImageView coin11View;
    public ImageView coin12View;

    /**
     * Created in requestRemitterDetails just before the lookup is sent, and dismissed at the top
     * of onResult.
     */
    public PopupDialog progressDialog;
    public Context context;
    /**
     * Replaced by the AppSession passed to onOperatorSelected whenever that argument is non-null.
     */
    public AppSession session;
    public static final String TAG = "MoneyIPayActivity";
    /**
     * Handed to RemitterLookupManager, so the lookup reply arrives in this activity's onResult.
     */
    public ResponseListener remitterListener;
    public ActionListener2 responseListener;

    static {
        // Runs once when the class loads, before any onCreate inflates the layout, so AppCompat
        // can load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // ─── LIFECYCLE ────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry; requestInputFocus switches the mode to always
        // visible after a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_money);

        AppSession appSession = new AppSession(this);
        appSession.setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        remitterListener = this;
        responseListener = this;
        // Registers this activity globally so other screens can call onOperatorSelected on it; the
        // reference is replaced by the next instance created.
        ApiConfig.dmrListener = this;

        session = new AppSession(context);
        // Resets the shared ApiConfig counter to zero each time a new instance of this screen is
        // created.
        ApiConfig.initialCount = 0;

        // Overwrites the session built just above; from here on, the session is backed by the
        // application context.
        session = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Show which DMR service is active as the toolbar title
        if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
            toolbar.setTitle(session.getIpayService().getName());
        } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
            toolbar.setTitle(session.getDmr6Service().getName());
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        coin0View = findViewById(R.id.coin0);
        coin1View = findViewById(R.id.coin1);
        coin2View = findViewById(R.id.coin2);
        coin3View = findViewById(R.id.coin3);
        coin4View = findViewById(R.id.coin4);
        coin5View = findViewById(R.id.coin5);
        coin6View = findViewById(R.id.coin6);
        coin7View = findViewById(R.id.coin7);
        coin8View = findViewById(R.id.coin8);
        coin9View = findViewById(R.id.coin9);
        coin10View = findViewById(R.id.coin10);
        coin11View = findViewById(R.id.coin11);
        coin12View = findViewById(R.id.coin12);
        ipayMessageText = findViewById(R.id.ipaymsg);
        customerNoField = findViewById(R.id.customer_no);
        errorText = findViewById(R.id.errorinputMobile);
        validateButton = findViewById(R.id.validate);
        dmrText = findViewById(R.id.dmr);
        marqueeText = findViewById(R.id.marqueetext);

        // Needs at least two characters; an empty or one-character marquee hides the view instead.
        if (session.getMarqueeText().length() > 1) {
            marqueeText.setVisibility(View.VISIBLE);
            // Flag 0 is the legacy HTML mode; single-line plus selected state is what makes a
            // TextView marquee start scrolling.
            marqueeText.setText(Html.fromHtml(session.getMarqueeText(), 0));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else {
            marqueeText.setVisibility(View.GONE);
        }
        if (session.useRemitterLimit()) {
            // For example, title "Limit" and amount "5000" give "Limit " followed by the rupee
            // prefix and "5000".
            dmrText.setText(session.getRemitterLimitTitle() + " " + ApiConfig.rupeeSymbolPrefix + session.getRemainingAmount());
        } else {
            dmrText.setText(session.getLimitTitle() + " " + ApiConfig.rupeeSymbolPrefix + session.getLimit());
        }
        if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
            ipayMessageText.setText(session.getIpayService().getDisplaymessage());
        } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
            ipayMessageText.setText(session.getDmr6Service().getDisplaymessage());
        }
        // Looks up the same view as validateButton, so taps on it reach onClick.
        View findViewById = findViewById(R.id.validate);
        findViewById.setOnClickListener(this);
        startCoinAnim();
        customerNoField.addTextChangedListener(new CustomerNoWatcher(customerNoField));
    }

    // ─── TEXT LISTENERS ───────────────────────────────────────────────────────

    public class CustomerNoWatcher implements TextWatcher {
        /**
         * The view the watcher was attached to; onTextChanged acts only when its id is
         * customer_no.
         */
        public View watchedView;

        public CustomerNoWatcher(View view) {
            this.watchedView = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (watchedView.getId() == R.id.customer_no) {
                try {
                    // Reads the field itself rather than the passed text; only a length of exactly
                    // 10 shows the button, so 9 or 11 characters hide it.
                    if (getCustomerNoField(MoneyIPayActivity.this).getText().toString().toLowerCase(Locale.getDefault()).length() != 10) {
                        getValidateButton(MoneyIPayActivity.this).setVisibility(View.INVISIBLE);
                    } else {
                        getValidateButton(MoneyIPayActivity.this).setVisibility(View.VISIBLE);
                        View currentFocus = getCustomerNoField(MoneyIPayActivity.this);
                        // At 10 characters, closes the keyboard so the validate button is no
                        // longer covered.
                        if (currentFocus != null) {
                            ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while toggling the button is logged and reported to Crashlytics
                    // instead of crashing the text input.
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(MoneyIPayActivity.getTag());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    // ─── REMITTER DETAILS FETCH ───────────────────────────────────────────────

    private void requestRemitterDetails(String mobile) {
        // Sends the lookup body (token, mobile, outlet id, JSON format) to the URL of the provider
        // named in the session; the reply comes back through onResult.
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // Shown only when online; the offline branch shows an alert and sends nothing.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map hashMap = new HashMap();
                hashMap.put(ApiConfig.apiTokenKey, session.getApiToken());
                hashMap.put("mobile", mobile);
                hashMap.put(ApiConfig.outletIdKey, session.getOutletId());
                hashMap.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Only the two known provider names send a request; any other provider value sends
                // nothing.
                if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterLookupManager.getInstance(context)
                            .sendRequest(remitterListener, ApiConfig.ipayRemitterDetailsUrl, hashMap);
                } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterLookupManager.getInstance(context)
                            .sendRequest(remitterListener, ApiConfig.dmr6RemitterDetailsUrl, hashMap);
                }
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(MoneyIPayActivity.getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Refreshes the limit line and, for "REMITTER_DETAILS", looks up the stored remitter again. */
    @Override
    public void onOperatorSelected(AppSession appSession, RechargeBean rechargeBean,
                                  String action, String value1, String value2) {
        try {
            // A null argument keeps the current session, so the limit line is rebuilt from the
            // existing values.
            if (appSession != null) {
                session = appSession;
            }
            // Unlike onCreate, puts no space between the title and the rupee prefix.
            if (session.useRemitterLimit()) {
                dmrText.setText(session.getRemitterLimitTitle() + ApiConfig.rupeeSymbolPrefix + session.getRemainingAmount());
            } else {
                dmrText.setText(session.getLimitTitle() + ApiConfig.rupeeSymbolPrefix + session.getLimit());
            }
            // The mobile was stored in the session by onClick; a null action throws here, is
            // caught below, and no lookup is sent.
            if (action.equalsIgnoreCase("REMITTER_DETAILS") && session != null) {
                requestRemitterDetails(session.getRemitterMobile());
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles the result of the remitter lookup. The result code drives which screen to open next.
     *
     * Result codes:
     *   "TXN" → open IPayCreateSenderIsVerifiedActivity or IPayTabsActivity
     *   "IRN" → ask to submit the registration data again, then open IPayCreateSenderActCodeActivity
     *   "RNF" → open IPayCreateSenderActivity to register
     *   other  → show an alert with the given message
     */
    @Override
    public void onResult(String code, String message) {
        try {
            // Dismissed before the code is checked, so the dialog closes for every outcome,
            // including the error alert.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null code throws here, and the catch below only logs it, so no screen opens.
            if (code.equals("TXN")) {
                // Clears the field and hides the button, so the user finds an empty form when
                // returning to this screen.
                customerNoField.setText("");
                validateButton.setVisibility(View.INVISIBLE);

                // A status of "0" opens the verification screen; any other status opens the tabbed
                // screen.
                if (session.getRemitterStatus().equals("0")) {
                    startActivity(new Intent(context, IPayCreateSenderIsVerifiedActivity.class));
                } else {
                    startActivity(new Intent(context, IPayTabsActivity.class));
                }
                // Sent right after the next screen is started; its outcome does not affect the
                // routing.
                fetchRemitterStatus();

            } else if (code.equals("IRN")) {
                customerNoField.setText("");
                validateButton.setVisibility(View.INVISIBLE);
                // The dialog needs a context that is an Activity, because the positive handler
                // casts it to start a screen and finish this one.
                PopupDialog.with(context).setType(DialogType.STANDARD)
                        .setTitle(code).setMessage("Remitter not registered correctly. Please submit registration data again.")
                        .setIcon(R.drawable.today_report)
                        .setPositiveText(context.getResources().getString(R.string.positive))
                        .setNegativeText(context.getResources().getString(R.string.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                // Finishing this activity means going back from the
                                // registration-code screen does not return here.
                                super.onPositiveClicked(dialog);
                                Intent intent = new Intent(context, IPayCreateSenderActCodeActivity.class);
                                ((Activity) context).startActivity(intent);
                                ((Activity) context).finish();
                            }
                        });
                // Runs as soon as the dialog is shown, not after the user answers it.
                fetchRemitterStatus();

            } else if (code.equals("RNF")) {
                customerNoField.setText("");
                validateButton.setVisibility(View.INVISIBLE);
                startActivity(new Intent(context, IPayCreateSenderActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                fetchRemitterStatus();

            } else {
                // Any other result code is shown as an error with the given message
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ─── VALIDATION ───────────────────────────────────────────────────────────

    private boolean validateMobileNumber() {
        try {
            // Trimmed input decides the outcome: an empty value gives err_msg_number, 1 to 9
            // characters give err_msg_vnumber, and 10 or more pass. For example, "123456789 "
            // makes the button visible at 10 raw characters, but it trims to 9 and fails here.
            if (customerNoField.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(R.string.err_msg_number));
                requestInputFocus(customerNoField);
                return false;
            } else if (customerNoField.getText().toString().trim().length() <= 9) {
                errorText.setText(getString(R.string.err_msg_vnumber));
                requestInputFocus(customerNoField);
                return false;
            } else {
                // Success hides the error view; the error branches only set its text.
                errorText.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any exception counts as invalid, so onClick sends no lookup.
            return false;
        }
    }

    private void requestInputFocus(View view) {
        // The keyboard is forced open only if the field actually takes focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // ─── CLICK HANDLER ────────────────────────────────────────────────────────

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.validate) {
                try {
                    if (validateMobileNumber()) {
                        // Stored before the lookup, so a later onOperatorSelected can repeat the
                        // lookup for the same number.
                        session.setRemitterMobile(customerNoField.getText().toString().trim());
                        requestRemitterDetails(customerNoField.getText().toString().trim());
                    }
                    // Both shared lists are replaced with new empty lists on every validate tap,
                    // whether or not validation passed.
                    DmrSharedState.pendingList = new ArrayList();
                    DmrSharedState.messageList = new ArrayList();
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(getTag());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ─── COIN ANIMATION ───────────────────────────────────────────────────────

    /** Starts the frame animation on each of the 13 coin views. */
    private void startCoinAnim() {
        try {
            // Clears the foreground image so the animated background is visible.
            coin0View.setImageDrawable(null);
            // The cast requires each coin drawable to be an AnimationDrawable; a failed cast is
            // caught below, and the coins after it are not started.
            coin0View.setBackgroundResource(R.drawable.coin0);
            ((AnimationDrawable) coin0View.getBackground()).start();
            coin1View.setImageDrawable(null);
            coin1View.setBackgroundResource(R.drawable.coin1);
            ((AnimationDrawable) coin1View.getBackground()).start();
            coin2View.setImageDrawable(null);
            coin2View.setBackgroundResource(R.drawable.coin2);
            ((AnimationDrawable) coin2View.getBackground()).start();
            coin3View.setImageDrawable(null);
            coin3View.setBackgroundResource(R.drawable.coin3);
            ((AnimationDrawable) coin3View.getBackground()).start();
            coin4View.setImageDrawable(null);
            coin4View.setBackgroundResource(R.drawable.coin4);
            ((AnimationDrawable) coin4View.getBackground()).start();
            coin5View.setImageDrawable(null);
            coin5View.setBackgroundResource(R.drawable.coin5);
            ((AnimationDrawable) coin5View.getBackground()).start();
            coin6View.setImageDrawable(null);
            coin6View.setBackgroundResource(R.drawable.coin6);
            ((AnimationDrawable) coin6View.getBackground()).start();
            coin7View.setImageDrawable(null);
            coin7View.setBackgroundResource(R.drawable.coin7);
            ((AnimationDrawable) coin7View.getBackground()).start();
            coin8View.setImageDrawable(null);
            coin8View.setBackgroundResource(R.drawable.coin8);
            ((AnimationDrawable) coin8View.getBackground()).start();
            coin9View.setImageDrawable(null);
            coin9View.setBackgroundResource(R.drawable.coin9);
            ((AnimationDrawable) coin9View.getBackground()).start();
            coin10View.setImageDrawable(null);
            coin10View.setBackgroundResource(R.drawable.coin10);
            ((AnimationDrawable) coin10View.getBackground()).start();
            coin11View.setImageDrawable(null);
            coin11View.setBackgroundResource(R.drawable.coin11);
            ((AnimationDrawable) coin11View.getBackground()).start();
            coin12View.setImageDrawable(null);
            coin12View.setBackgroundResource(R.drawable.coin12);
            ((AnimationDrawable) coin12View.getBackground()).start();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ─── TOKEN SYNC ───────────────────────────────────────────────────────────

    /** Sends a request with the session token; no listener observes the response here. */
    public void fetchRemitterStatus() {
        // Sends only the token and format, with no mobile number; it is called after each routed
        // result code in onResult.
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map hashMap = new HashMap();
                hashMap.put(ApiConfig.apiTokenKey, session.getApiToken());
                hashMap.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // A null listener means no callback in this class sees the reply.
                SessionSyncRequest.getInstance(context)
                        .sendRequest(null, ApiConfig.getOperatorUrl, hashMap);
            } else {
                // When offline, this alert is shown even though the next screen has already been
                // started.
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            // Unlike the other handlers, this one prints the stack trace instead of using Log.e.
            FirebaseCrashlytics.getInstance().log(getTag());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // ─── STATIC ACCESSORS ─────────────────────────────────────────────────────

    public static EditText getCustomerNoField(MoneyIPayActivity activity) {
        // Used by CustomerNoWatcher to reach the field through an explicit activity reference.
        return activity.customerNoField;
    }

    public static TextView getValidateButton(MoneyIPayActivity activity) {
        return activity.validateButton;
    }

    public static String getTag() {
        // Used as the Crashlytics log message in every catch block.
        return TAG;
    }
}
