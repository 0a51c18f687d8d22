/*
 * Runs a wallet top-up screen: the user picks a target wallet ("main" or "dmr"), enters an amount
 * or taps a preset, and the amount is checked against the session's minimum and maximum on every
 * edit. On the add button, submitPayment sends the token, wallet type and amount through
 * UpiRequestManager. The reply comes back to onResult, which closes the progress dialog and opens
 * the returned payment URL in a custom tab. The fields mode, url, et_amount and progressDialog are
 * shared across these steps, so onCreate must run before any click or reply is handled.
 */
package com.fenmemex.usingupi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fenmemex.usingupi.UpiRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and as the ResponseListener for the order
 * request, so all UI events and network replies meet in one object.
 */
public class PhonePePgActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public EditText et_amount;
    public static final String TAG = PhonePePgActivity.class.getSimpleName();
    public TextView errorinputAmount;
    /**
     * Both start as placeholders and are overwritten only in onResult from the server's order
     * reply; url must be set before skipPhonePe reads it.
     */
    public String orderId = "0", url = "";
    public com.fenmemex.listener.ResponseListener responseListener;
    public Context context;
    public AppSession appSession;
    public PopupDialog progressDialog;
    public LinearLayout dmr_view;
    public Button main, dmr;
    /**
     * Sent as the request's type value; onClick switches it between "main" and "dmr", and it
     * starts as "main" to match the initial button styling in onCreate.
     */
    public String mode = "main";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard from opening on entry, since the amount field would otherwise take
        // focus at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_phonepepg);

        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        // Stored so submitPayment can hand this activity to the request manager, which routes the
        // reply to onResult.
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(appSession.getPgTitle());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_amount = findViewById(ViewIds.input_amount);
        errorinputAmount = findViewById(ViewIds.errorinputAmount);
        et_amount = findViewById(ViewIds.input_amount);
        errorinputAmount = findViewById(ViewIds.errorinputAmount);
        // From here on, every change to the field, including the preset buttons' setText calls and
        // the clearing in onResult, runs validateAmount through the watcher.
        et_amount.addTextChangedListener(new AmountTextWatcher(et_amount));
        dmr_view = findViewById(ViewIds.dmr_view);
        main = findViewById(ViewIds.main);
        dmr = findViewById(ViewIds.dmr);
        main.setText(appSession.getMainWalletName());
        dmr.setText(appSession.getDmrWalletName());
        main.setTextColor(Color.WHITE);
        // The main button starts selected (white text on the highlighted drawable), matching
        // mode's initial value; the dmr button gets the unselected look.
        main.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
        dmr.setTextColor(Color.BLACK);
        dmr.setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
        // The wallet choice row is shown only when the session allows the dmr wallet; if it is
        // hidden, mode stays "main".
        if (appSession.isDmrEnabled()) {
            dmr_view.setVisibility(View.VISIBLE);
        } else {
            dmr_view.setVisibility(View.GONE);
        }
        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        findViewById(ViewIds.five_hundred).setOnClickListener(this);
        findViewById(ViewIds.one_thousand).setOnClickListener(this);
        findViewById(ViewIds.two_thousand).setOnClickListener(this);
        findViewById(ViewIds.five_thousand).setOnClickListener(this);
        findViewById(ViewIds.ten_thousand).setOnClickListener(this);
        findViewById(ViewIds.twenty_thousand).setOnClickListener(this);
        findViewById(ViewIds.btn_add).setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        try {
            // The two wallet branches mirror each other: each sets mode and swaps the selected and
            // unselected text colour and background between the two buttons.
            if (v.getId() == ViewIds.main) {
                try {
                    mode = "main";
                    main.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                    dmr.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == ViewIds.dmr) {
                try {
                    mode = "dmr";
                    main.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_edittext_icon));
                    dmr.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == ViewIds.btn_add) {
                try {
                    // Validation runs again here even though the watcher already ran it, so a
                    // stale or empty field still cannot be submitted.
                    if (validateAmount()) {
                        submitPayment(mode, et_amount.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == ViewIds.five_hundred) {
                // The preset buttons fill the field and move the cursor to the end; the text
                // change fires the watcher, so a preset above the session maximum at once shows
                // the max message.
                et_amount.setText("500");
                et_amount.setSelection(et_amount.length());
            } else if (v.getId() == ViewIds.one_thousand) {
                et_amount.setText("1000");
                et_amount.setSelection(et_amount.length());
            } else if (v.getId() == ViewIds.two_thousand) {
                et_amount.setText("2000");
                et_amount.setSelection(et_amount.length());
            } else if (v.getId() == ViewIds.five_thousand) {
                et_amount.setText("5000");
                et_amount.setSelection(et_amount.length());
            } else if (v.getId() == ViewIds.ten_thousand) {
                et_amount.setText("10000");
                et_amount.setSelection(et_amount.length());
            } else if (v.getId() == ViewIds.twenty_thousand) {
                et_amount.setText("20000");
                et_amount.setSelection(et_amount.length());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns true only when the trimmed text parses as a number within the session's minimum and
     * maximum, both inclusive. Each failing case shows the error label and returns false. For
     * example, with a minimum of 100, input "50" gives 50 < 100 and shows "Paying Default Amount ₹
     * 100". Non-numeric text or a non-numeric limit makes parseDouble throw, which the catch turns
     * into false and leaves the label as it was.
     */
    private boolean validateAmount() {
        try {
            if (et_amount.getText().toString().trim().isEmpty()) {
                errorinputAmount.setVisibility(View.VISIBLE);
                errorinputAmount.setText("Paying Default Amount ₹ " + appSession.getMinAmount());
                return false;
            } else if (Double.parseDouble(et_amount.getText().toString().trim()) < Double.parseDouble(appSession.getMinAmount())) {
                errorinputAmount.setVisibility(View.VISIBLE);
                errorinputAmount.setText("Paying Default Amount ₹ " + appSession.getMinAmount());
                return false;
            } else if (Double.parseDouble(et_amount.getText().toString().trim()) > Double.parseDouble(appSession.getMaxAmount())) {
                errorinputAmount.setVisibility(View.VISIBLE);
                errorinputAmount.setText("Paying Max Amount ₹ " + appSession.getMaxAmount());
                return false;
            } else {
                errorinputAmount.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

    /**
     * Does nothing but show an alert when the network check fails, so no dialog is left open
     * without a reply to close it.
     */
    private void submitPayment(String mode, String amount) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // This dialog is dismissed in onResult through dismissProgress.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // The amount goes as the trimmed string already checked by validateAmount, and the
                // format entry asks the server for a JSON reply.
                Map<String, String> apiPrams = new HashMap<>();
                apiPrams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                apiPrams.put(ApiConfig.typeKey, mode);
                apiPrams.put(ApiConfig.amountKey, amount);
                apiPrams.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply arrives in onResult because responseListener was set to this
                // activity in onCreate.
                UpiRequestManager.getInstance(context).sendRequest(responseListener, ApiConfig.phonePeOrderUrl, apiPrams);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Result codes are handled in three ways: "ORDERID" carries the order JSON and leads to the
     * payment page, "SUCCESS" is silent, and any other code is shown as an alert titled with that
     * code. The progress dialog is dismissed first so it closes even if parsing later throws.
     */
    @Override
    public void onResult(String resultCode, String details) {
        try {
            dismissProgress();
            if (resultCode.equals("ORDERID")) {
                // "null", "" and "[]" are treated as an empty order reply and get a retry toast
                // instead of being parsed.
                if (!details.equals("null") && !details.equals("") && !details.equals("[]")) {
                    JSONObject jsonObject = new JSONObject(details);
                    // A missing orderid becomes an empty string, and a missing url falls back to a
                    // fixed default address, so skipPhonePe opens a page whenever the key is
                    // absent.
                    orderId = jsonObject.has("orderid") ? jsonObject.getString("orderid") : "";
                    url = jsonObject.has("url") ? jsonObject.getString("url") : "https://www.phonepe.com/";
                    skipPhonePe();
                } else
                    Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
            } else if (!resultCode.equals("SUCCESS")) {
                appSession.showMessage(context, DialogType.ALERT, resultCode, details);
            }
            // Clearing the field fires the watcher with empty text, so after any handled reply the
            // label shows the default-amount message.
            et_amount.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // Opens the payment page in a Chrome custom tab
    private void skipPhonePe() {
        // The url is empty only when the server sent an empty "url" value, since a missing key was
        // replaced with the default in onResult.
        if (!url.isEmpty()) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(false);
            builder.setUrlBarHidingEnabled(false);
            // The toolbar colour is the app's primary colour, so the tab matches the activity's
            // toolbar.
            builder.setShareState(2);
            builder.setToolbarColor(ContextCompat.getColor(this, ColorRes.colorPrimary));

            builder.build().intent.setPackage("com.android.chrome");
            builder.build().launchUrl(context, Uri.parse(url));
        } else {
            Toast.makeText(context, getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Guards against a reply arriving before any dialog was created, since progressDialog is set
     * only in submitPayment.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Holds the view it was built for and acts only when that view is the amount field, so one
     * class could serve other fields without running their checks.
     */
    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads et_amount from the activity rather than the CharSequence argument; both refer
            // to the same field because onCreate passes et_amount in.
            if (view.getId() == ViewIds.input_amount) {
                try {
                    // A lone zero is cleared instead of being validated
                    if (et_amount.getText().toString().trim().equals("0")) {
                        // Setting empty text fires this method again with "", which then goes to
                        // validateAmount and shows the default-amount message, so typing "0" ends
                        // in an empty field with that label visible.
                        et_amount.setText("");
                    } else {
                        validateAmount();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Left empty because all checking is done in onTextChanged.
         */
        public void afterTextChanged(Editable s) {
        }

    }

}
