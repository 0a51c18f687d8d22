/*
 * Screen where the user enters a customer mobile number and is sent on to the next money-transfer
 * screen based on the server's reply. onCreate builds the views, starts the coin animations and
 * attaches a watcher that shows the validate control only at exactly 10 characters. When KYC is
 * not complete, onCreate also asks the server for an OTP. A validate tap runs validateMobileNumber
 * and then checkCustomer. The KYC fetch, the OTP submitted from showOtpDialog and the customer
 * check all reply through the listener field into onResult. onResult dismisses the shared
 * progressDialog and switches on the reply code to open another activity, the OTP dialog or an
 * alert.
 */
package com.fenmemex.ekodmr.eko;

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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.R;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.KycUpdateActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekokyc.KycRequestHelper;
import com.fenmemex.ekokyc.TransferRequestHelper;
import com.fenmemex.ekodmr.ekorequestmanager.LimitBalanceHandler;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Implements OnClickListener for the validate control and ResponseListener so that the three
 * request helpers can deliver their replies to onResult.
 */
public class EkoMoneyActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Used as the Crashlytics log message in every catch block of this class.
     */
    private static final String TAG = EkoMoneyActivity.class.getSimpleName();
    private AppSession session;
    private EditText customerNoInput;
    private Context context;
    /**
     * Set by submitOtp and checkCustomer, and dismissed by onResult when it is non-null.
     * fetchKycStatus never assigns it.
     */
    private PopupDialog progressDialog;
    /**
     * validateButton is a TextView used as the validate control. CustomerNoWatcher switches its
     * visibility.
     */
    private TextView marqueeText, errorText, dmrText, validateButton;
    private ImageView coinView0, coinView1, coinView2, coinView3, coinView4, coinView5, coinView6, coinView7, coinView8, coinView9, coinView10, coinView11, coinView12;
    /**
     * Set in onCreate to this same activity and passed to every request helper as the callback.
     */
    private ResponseListener listener;
    private TextView messageText;

    /**
     * Shows a dialog that cannot be cancelled, with the server message as its summary. Cancel only
     * dismisses the dialog and sends nothing. Submit dismisses it and calls submitOtp, but only
     * when the trimmed OTP has at least 2 characters. Shorter input leaves the dialog open without
     * any message.
     */
    private void showOtpDialog(String message) {
        try {

            final Dialog dialog = new Dialog(context);
            // A window feature must be requested before setContentView, so this order is required.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // requireNonNull throws if the dialog has no window. That exception is caught below,
            // and the dialog is then never shown.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setContentView(LayoutRes.kycotp);

            TextView textView = dialog.findViewById(ViewIds.summary);
            textView.setText(message);

            final EditText editText = dialog.findViewById(ViewIds.input_otp);

            Button cancel = dialog.findViewById(ViewIds.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button btnSubmit = dialog.findViewById(ViewIds.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: "7" has trimmed length 1 and is ignored. "72" has length 2 and is
                    // submitted.
                    if (editText.getText().toString().trim().length() > 1) {
                        dialog.dismiss();
                        submitOtp(editText.getText().toString().trim());

                    }
                }
            });


            dialog.show();

        } catch (Exception e) {
            // Any failure while building the dialog is logged and swallowed, so the user sees no
            // dialog and no error.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void submitOtp(String otp) {

        try {
            // No progress dialog is shown and no request is sent when AppSession.Companion.isNetworkAvailable reports no
            // connection. An alert is shown instead.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // Kept in the field so that onResult can dismiss it when the verification reply
                // arrives.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> wparams = new HashMap<>();
                wparams.put(ApiConfig.apiTokenKey, session.getApiToken());
                wparams.put(ApiConfig.otpKey, otp);
                wparams.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                // The reply from the verify URL comes back into onResult and goes through the same
                // code switch as the customer check. A repeated 1282 or 302 therefore reopens the
                // OTP dialog.
                TransferRequestHelper.getInstance(context).sendRequest(listener, ApiConfig.ekoKycVerifyUserUrl, wparams);

            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * This runs from onCreate only when session.isEkoKycCompleted() is false. It sends no progress dialog, so the
     * user sees nothing until onResult handles the reply.
     */
    private void fetchKycStatus() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // Only the API token and format are sent; the OTP request needs no customer
                // number. A reply of 1282 or 302 then opens showOtpDialog.
                Map<String, String> wparams = new HashMap<>();
                wparams.put(ApiConfig.apiTokenKey, session.getApiToken());
                wparams.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                KycRequestHelper.getInstance(context).sendRequest(listener, ApiConfig.ekoKycRequestOtpUrl, wparams);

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
     * For each of the 13 coin views, clears the foreground image so the background is visible,
     * sets the coin background, casts it to AnimationDrawable and starts it. If any cast or call
     * throws, the catch stops the loop of steps, and coins after that one stay still.
     */
    private void animateCoins() {
        try {

            coinView0.setImageDrawable(null);
            coinView0.setBackgroundResource(DrawableRes.coin0);
            AnimationDrawable coinView0a = (AnimationDrawable) coinView0.getBackground();
            coinView0a.start();
            coinView1.setImageDrawable(null);
            coinView1.setBackgroundResource(DrawableRes.coin1);
            AnimationDrawable coinView1a = (AnimationDrawable) coinView1.getBackground();
            coinView1a.start();
            coinView2.setImageDrawable(null);
            coinView2.setBackgroundResource(DrawableRes.coin2);
            AnimationDrawable coinView2a = (AnimationDrawable) coinView2.getBackground();
            coinView2a.start();
            coinView3.setImageDrawable(null);
            coinView3.setBackgroundResource(DrawableRes.coin3);
            AnimationDrawable coinView3a = (AnimationDrawable) coinView3.getBackground();
            coinView3a.start();
            coinView4.setImageDrawable(null);
            coinView4.setBackgroundResource(DrawableRes.coin4);
            AnimationDrawable coinView4a = (AnimationDrawable) coinView4.getBackground();
            coinView4a.start();
            coinView5.setImageDrawable(null);
            coinView5.setBackgroundResource(DrawableRes.coin5);
            AnimationDrawable coinView5a = (AnimationDrawable) coinView5.getBackground();
            coinView5a.start();
            coinView6.setImageDrawable(null);
            coinView6.setBackgroundResource(DrawableRes.coin6);
            AnimationDrawable coinView6a = (AnimationDrawable) coinView6.getBackground();
            coinView6a.start();
            coinView7.setImageDrawable(null);
            coinView7.setBackgroundResource(DrawableRes.coin7);
            AnimationDrawable coinView7a = (AnimationDrawable) coinView7.getBackground();
            coinView7a.start();
            coinView8.setImageDrawable(null);
            coinView8.setBackgroundResource(DrawableRes.coin8);
            AnimationDrawable coinView8a = (AnimationDrawable) coinView8.getBackground();
            coinView8a.start();
            coinView9.setImageDrawable(null);
            coinView9.setBackgroundResource(DrawableRes.coin9);
            AnimationDrawable coinView9a = (AnimationDrawable) coinView9.getBackground();
            coinView9a.start();
            coinView10.setImageDrawable(null);
            coinView10.setBackgroundResource(DrawableRes.coin10);
            AnimationDrawable coinView10a = (AnimationDrawable) coinView10.getBackground();
            coinView10a.start();
            coinView11.setImageDrawable(null);
            coinView11.setBackgroundResource(DrawableRes.coin11);
            AnimationDrawable coinView11a = (AnimationDrawable) coinView11.getBackground();
            coinView11a.start();
            coinView12.setImageDrawable(null);
            coinView12.setBackgroundResource(DrawableRes.coin12);
            AnimationDrawable coinView12a = (AnimationDrawable) coinView12.getBackground();
            coinView12a.start();

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Switches the window to always show the keyboard, but only if the view actually accepted
     * focus. This replaces the always-hidden mode set at the start of onCreate.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true only when the trimmed input has 10 or more characters. Example: "" gets the
     * missing-number error, "98765" (5 characters) gets the invalid-number error, and "9876543210"
     * passes. Both failures also focus the input and show the keyboard.
     */
    private boolean validateMobileNumber() {
        try {
            if (customerNoInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(StringResourceIds.err_msg_number));
                focusAndShowKeyboard(customerNoInput);
                return false;
            } else if (customerNoInput.getText().toString().trim().length() <= 9) {
                errorText.setText(getString(StringResourceIds.err_msg_vnumber));
                focusAndShowKeyboard(customerNoInput);
                return false;
            } else {
                // On success the error line is removed from the layout with GONE rather than
                // having its text cleared.
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returning false on an exception means onClick sends no request.
            return false;
        }
        return true;
    }

    /**
     * Switches on exact string matches of resCode after dismissing any progress dialog. Codes 463
     * and 01 open CreateCustomerActivity, and 01 also passes resMsg as an extra. Code 00 chooses
     * between CreateCustomerActivity and AddBeneMain. Codes 1317 and 876 open KycUpdateActivity.
     * Codes 1282 and 302 open the OTP dialog. Any other code shows resMsg in an alert. A null
     * resCode throws inside the try and is only logged.
     */
    @Override
    public void onResult(String resCode, String resMsg) {

        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            /*Api Code 463 -> Not a registered number for dmr*/
            if (resCode.equals("463")) {

                // context is this activity, so the cast to Activity always holds. The transition
                // call comes right after startActivity so that it applies to that launch.
                startActivity(new Intent(context, CreateCustomerActivity.class));
                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);

            } else if (resCode.equals("01")) {
                Intent intent = new Intent(EkoMoneyActivity.this, CreateCustomerActivity.class);
                // Unlike code 463, this passes the server message to the next screen under the
                // emptyValue key.
                intent.putExtra(ApiConfig.emptyValue, resMsg);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);

            }
            /*Api Code 00 -> Registered number for dmr*/
            else if (resCode.equals("00")) {
                // The AppData.ekoLimits scan only runs when the list is non-empty and the message is
                // exactly "true". In every other "00" case the beneficiary screen opens directly.
                // If the list has no entry with code "9", nothing opens at all.
                if (!AppData.ekoLimits.isEmpty() && resMsg.equals("true")) {
                    // The first entry with code "9" decides between the customer screen and the beneficiary screen
                    for (int i = 0; i < AppData.ekoLimits.size(); i++) {
                        if (AppData.ekoLimits.get(i).getCode().equals("9")) {
                            // An entry named "0" sends the user to create a customer, and any
                            // other name goes to the beneficiary screen. Example: for entries
                            // [code "3", code "9" name "0"], the second entry opens
                            // CreateCustomerActivity.
                            if (AppData.ekoLimits.get(i).getName().equals("0")) {
                                startActivity(new Intent(context, CreateCustomerActivity.class));
                                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);

                            } else {
                                startActivity(new Intent(context, AddBeneMain.class));
                                ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);

                            }
                            // Stops at the first code "9" entry, so at most one screen opens even
                            // if several entries match.
                            break;
                        }
                    }

                }
                else {
                    startActivity(new Intent(context, AddBeneMain.class));
                    ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);

                }
            } else if (resCode.equals("1317")) {

                Intent intent = new Intent(context, KycUpdateActivity.class);
                // KycUpdateActivity receives the string "false" under planTypeKey, the same value
                // used for code 876 below.
                intent.putExtra(ApiConfig.planTypeKey, "false");
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

            } else if (resCode.equals("1282")) {
                showOtpDialog(resMsg);

            } else if (resCode.equals("876")) {
                // Shows the server message as a centred toast just before moving to the KYC update
                // screen.
                Toast toast = Toast.makeText(context, resMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent intent = new Intent(context, KycUpdateActivity.class);
                intent.putExtra(ApiConfig.planTypeKey, "false");
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

            }  else if (resCode.equals("302")) {

                showOtpDialog(resMsg);

            } else {

                // Error and unknown codes all end here, with the raw server message under the oops
                // title.
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), resMsg);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Only the validate view is handled. Clicks on any other registered view do nothing.
     */
    @Override
    public void onClick(View v) {
        try {

            if (v.getId() == ViewIds.validate) {
                try {

                    if (validateMobileNumber()) {

                        // The customer id is saved in the session before the request, so it is
                        // already there when onResult opens the next screen.
                        session.setCustomerId(customerNoInput.getText().toString().trim());

                        checkCustomer(customerNoInput.getText().toString().trim());
                        // Clearing the input fires CustomerNoWatcher. The length becomes 0, which
                        // is not 10, so the validate control becomes invisible again.
                        customerNoInput.setText("");

                    }

                    // AppData.recipients and ekoTransactions are reset on every validate tap, even when validation
                    // fails and no request is sent.
                    AppData.recipients = new ArrayList<>();
                    AppData.ekoTransactions = new ArrayList<>();

                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        } catch (Exception e) {

            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the keyboard starts hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_eko);

        // A separate AppSession instance is used only for window setup. The session field is
        // created below.
        new AppSession(EkoMoneyActivity.this).setupWindow(getWindow(), getWindow().getDecorView());

        // context and listener both point at this activity. The request helpers call back into
        // onResult through listener.
        context = this;
        listener = this;
        session = new AppSession(context);

        /* initialise toolbar. */
        Toolbar toolbarEkoMoney = findViewById(ViewIds.toolbar);
        // The toolbar title comes from the session's eko service, and the navigation arrow simply
        // finishes this activity.
        toolbarEkoMoney.setTitle(session.getEkoService().getName());
        toolbarEkoMoney.setNavigationIcon(DrawableRes.ic_arrow);
        toolbarEkoMoney.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* initialise coin views. */

        coinView0 = findViewById(ViewIds.coin0);
        coinView1 = findViewById(ViewIds.coin1);
        coinView2 = findViewById(ViewIds.coin2);
        coinView3 = findViewById(ViewIds.coin3);
        coinView4 = findViewById(ViewIds.coin4);
        coinView5 = findViewById(ViewIds.coin5);
        coinView6 = findViewById(ViewIds.coin6);
        coinView7 = findViewById(ViewIds.coin7);
        coinView8 = findViewById(ViewIds.coin8);
        coinView9 = findViewById(ViewIds.coin9);
        coinView10 = findViewById(ViewIds.coin10);
        coinView11 = findViewById(ViewIds.coin11);
        coinView12 = findViewById(ViewIds.coin12);

        messageText = findViewById(ViewIds.ekomsg);

        // The message under the coins also comes from the session's eko service.
        messageText.setText(session.getEkoService().getDisplaymessage());
        /* initialise customer mobile number input field*/
        customerNoInput = findViewById(ViewIds.customer_no);

        errorText = findViewById(ViewIds.errorinputMobile);

        validateButton = findViewById(ViewIds.validate);

        /* initialise marquee text. */
        marqueeText = findViewById(ViewIds.marqueetext);
        // The marquee shows only when session.getMarqueeText() has more than one character. setSelected(true)
        // is what starts the marquee scrolling on a single line.
        if (session.getMarqueeText().length() > 1) {
            marqueeText.setVisibility(View.VISIBLE);
            marqueeText.setText(Html.fromHtml(session.getMarqueeText(), 0));
            marqueeText.setSingleLine(true);
            marqueeText.setSelected(true);
        } else {
            marqueeText.setVisibility(View.GONE);
        }

        //Wallet balance text
        dmrText = findViewById(ViewIds.dmr);

        // session.useRemitterLimit() chooses which label/amount pair is shown. Here a space separates the label
        // from the rupee prefix.
        if (session.useRemitterLimit()) {
            // Example: title "T", amount "500" gives "T " + prefix + "500". onResume runs right
            // after onCreate and rewrites this text without the space.
            dmrText.setText(session.getRemitterLimitTitle() + " " + ApiConfig.rupeeSymbolPrefix + session.getRemainingAmount());

        } else {
            dmrText.setText(session.getLimitTitle() + " " + ApiConfig.rupeeSymbolPrefix + session.getLimit());
        }

        // This is the same view held in validateButton, registered here with this activity as its
        // click handler.
        findViewById(ViewIds.validate).setOnClickListener(this);

        animateCoins();
        // The watcher is given the input view so that its switch on view id can recognise
        // customer_no.
        customerNoInput.addTextChangedListener(new CustomerNoWatcher(customerNoInput));

        if (!session.isEkoKycCompleted()) {
            fetchKycStatus();
        }


    }

    /**
     * Rebuilds the limit or balance line every time the screen returns to the foreground, so
     * values changed in the session by later screens show up here. Label and rupee prefix are
     * joined with no space.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (session.useRemitterLimit()) {
                dmrText.setText(session.getRemitterLimitTitle() + ApiConfig.rupeeSymbolPrefix + session.getRemainingAmount());

            } else {
                dmrText.setText(session.getLimitTitle() + ApiConfig.rupeeSymbolPrefix + session.getLimit());
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This is the same connectivity check and progress dialog pattern as submitOtp. The number
     * goes in under custIdKey, and the reply arrives in onResult.
     */
    public final void checkCustomer(String number) {
        // Sends the token, the customer number and the format to the get-customers URL through
        // LimitBalanceHandler. When the network is down, an alert is shown and no progress dialog
        // is created.
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> wparams = new HashMap<>();
                wparams.put(ApiConfig.apiTokenKey, session.getApiToken());
                wparams.put(ApiConfig.custIdKey, number);
                wparams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The reply is routed by onResult, where code 463 means the number is not
                // registered and 00 means it is.
                LimitBalanceHandler.getInstance(context).sendRequest(listener, ApiConfig.ekoGetCustomersUrl, wparams);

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
     * Only onTextChanged does any work. The other two callbacks are required by TextWatcher and
     * left empty.
     */
    public class CustomerNoWatcher implements TextWatcher {

        private View view;

        private CustomerNoWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Switches on the watched view's id. Only customer_no has a case, so a watcher on any
            // other view does nothing.
            switch (view.getId()) {

                case R.id.customer_no: {
                    try {
                        // Shows the validate control exactly at length 10 and hides the keyboard
                        // then. Example: typing the 10th digit shows it, and an 11th digit or a
                        // deletion hides it again. The input therefore normally reaches
                        // validateMobileNumber with 10 characters.
                        if (customerNoInput.getText().toString().toLowerCase(Locale.getDefault()).length() == 10) {
                            validateButton.setVisibility(View.VISIBLE);
                            if (customerNoInput != null) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(customerNoInput.getWindowToken(), 0);
                            }
                        } else {
                            // INVISIBLE keeps the control's space in the layout, so the screen
                            // does not shift as the user types.
                            validateButton.setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception e) {
                        // Errors while reacting to a keystroke are logged and swallowed, and the
                        // control keeps its previous visibility.
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);

                    }
                    break;

                }
            }
        }
    }

}
