/*
 * Shows the signed-in user's profile, wallet balances and KYC state, and turns taps into withdraw,
 * delete-account, logout and policy-page actions. Network replies from the balance, withdraw and
 * delete-account requests all come back through onResult, which picks the next step from the
 * result string: it redraws the profile, refetches the balance after a withdraw, or clears the
 * session. progressDialog is shared state: fetchWalletDetails and startWithdraw open it, and
 * onResult closes it. Withdrawal runs in this order: KYC check, balance check, confirmation popup,
 * optional PIN entry, then the request.
 */
package com.fenmemex.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.MipmapRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.AppPolicyActivity;
import com.fenmemex.activity.ContactDetailsActivity;
import com.fenmemex.activity.KycUpdateActivity;
import com.fenmemex.activity.ReferActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.BalanceRequest;
import com.fenmemex.request.LogoutRequest;
import com.fenmemex.request.WithdrawRequestHandler;
import com.fenmemex.secure.PinCodeDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile and wallet screen with the withdraw entry point, account actions and policy links. It
 * receives server replies for balance, withdraw and delete-account requests through
 * onResult.
 */
public class WithdrawActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    /**
     * View references are looked up again on every loadProfile call, so they point at the current
     * layout after each redraw.
     */
    public ImageView profileImage;
    public TextView nameText, balanceText, primaryBankText,dmtBalanceText, noteText, versionText;
    public AppSession appSession;
    public Context context;
    public ResponseListener resultListener;
    /**
     * Holds only the most recently opened progress popup; a second open before a reply replaces
     * the reference, and onResult dismisses whichever one is stored.
     */
    public PopupDialog progressDialog;
    public static final String TAG = "WithdrawActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_withdraw);
        // Uses a separate AppSession just to style the window, because the appSession field has
        // not been assigned yet at this point.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        appSession = new AppSession(context);
        // Requests are given this listener so that their replies reach onResult on this
        // activity.
        resultListener = this;
        // The balance request goes out first and loadProfile then draws at once from the current
        // session values; a SUCCESS reply later runs loadProfile again to redraw the screen.
        fetchWalletDetails();
        loadProfile();
        // Back press only closes the screen, with no confirmation or extra state change.
        registerBackAction(() -> {
            finish();
        });
    }

    private void fetchWalletDetails() {
        // progress bar is shown till fetch details from server
        try {
            // When offline, no progress popup is opened and no request is sent; an alert is shown
            // instead.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The reply is delivered to onResult on this activity, because resultListener is
                // this.
                BalanceRequest.getInstance(context).sendRequest(resultListener, ApiConfig.balanceUrl, params);
            } else
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String result, String msg) {
        // @result : this contains response status like SUCCESS/ERROR
        // @msg : contains information of transaction process
        try {
            // The null check is needed because the delete-account request never opens a progress
            // popup, so a reply can arrive while nothing is stored.
            if (progressDialog!=null)
                progressDialog.dismiss();

            // Result strings are matched exactly and are case sensitive; a null result throws here
            // and ends up in the catch block, which only logs it.
            if (result.equals("SUCCESS")) {
                loadProfile();

            } else if (result.equals("WITHDRAW")) {
                // After a successful withdraw the balance is fetched again, which opens a new
                // progress popup until that reply arrives.
                appSession.showMessage(context, DialogType.SUCCESS, getString(StringResourceIds.success), msg);
                fetchWalletDetails();
            } else if (result.equals("LOGOUT")) {
                // The session is marked logged out before anything else, so it is cleared even
                // when no secondaryListener is registered.
                appSession.setLoggedIn(ApiConfig.loggedOut);
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "logall", "", "");
                    finish();
                }
                // The toast shows in every case, but the screen only closes when a
                // secondaryListener exists.
                Toast.makeText(context, "" + msg, Toast.LENGTH_LONG).show();
            } else if (result.equals("FAILED")) {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), msg);
            } else if (result.equals("ERROR")) {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), msg);
            } else {
                // Any result string not matched above is used as the popup title, with msg as the
                // body.
                appSession.showMessage(context, DialogType.FAILED, result, msg);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Branches on the tapped view's id; any exception in a branch, such as a bad balance string,
     * is recorded to Crashlytics and the tap is dropped.
     */
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.back) {
                finish();
            } else if (view.getId() == ViewIds.whatsapp) {
                // Builds the chat link by putting the stored number where the literal TEXT appears
                // in the share URL.
                Uri uri = Uri.parse(ApiConfig.whatsappShareUrl.replace("TEXT", appSession.getWhatsappNumber()));
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            } else if (view.getId() == ViewIds.withdraw) {
                // Any status other than exactly APPROVED sends the user to the KYC screen, and the
                // early return skips the "loc" notice below.
                if(!appSession.getKycStatus().equals("APPROVED")){
                    Intent intent = new Intent(context, KycUpdateActivity.class);
                    intent.putExtra(ApiConfig.planTypeKey, "false");
                    ((Activity) context).startActivity(intent);
                    return;
                }
                else if (AppSession.Companion.isNetworkAvailable(context)) {
                        // The balance is stored as text, so a value that is not a number throws
                        // NumberFormatException and lands in the catch block.
                        double mainBalance = Double.parseDouble(appSession.getMainBalance());
                        // Only balances above 99 reach the confirmation popup; for example 150
                        // passes, while 99 or 0 shows the minimum-amount toast.
                        if(mainBalance>99){
                            PopupDialog.with(context)
                                    .setType(DialogType.STANDARD)
                                    .setTitle(getString(StringResourceIds.confirmation_required))
                                    .setMessage(getString(StringResourceIds.withdraw_msg))
                                    .setIcon(DrawableRes.with_wallet)
                                    .setCancelable(false)
                                    .setPositiveText(getString(StringResourceIds.withdraw))
                                    .setPositiveBackground(DrawableRes.ripple_bg_green_10)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dlg) {
                                            super.onNegativeClicked(dlg);
                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dlg) {
                                            super.onPositiveClicked(dlg);
                                            // This entry point always requests a bank withdrawal,
                                            // so the UPI branch in startWithdraw is never used
                                            // from here.
                                            startWithdraw("BANK");
                                        }
                                    });
                        }
                        else
                            Toast.makeText(context,"Minimum ₹ 100. Insufficient funds. Unable to withdraw "+appSession.getMainBalance(),Toast.LENGTH_SHORT).show();
                    }
                // Once KYC is approved, this notice runs on every withdraw tap, whether the popup,
                // the toast or the offline case happened.
                if (ApiConfig.secondaryListener != null)
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "loc", "", "");
            } else if (view.getId() == ViewIds.bank_title || view.getId() == ViewIds.add_bank) {
                // bank entries have no action here
            } else if (view.getId() == ViewIds.report_title) {
                Intent intent = new Intent(context, WithdrawReportsActivity.class);
                ((Activity) context).startActivity(intent);

            } else if (view.getId() == ViewIds.kyc_title) {
                Intent intent = new Intent(context, KycUpdateActivity.class);
                intent.putExtra(ApiConfig.planTypeKey, "false");
                ((Activity) context).startActivity(intent);

            } else if (view.getId() == ViewIds.refer_report_title) {
                startActivity(new Intent(context, ReferActivity.class));

            } else if (view.getId() == ViewIds.support_title) {
                Intent intent = new Intent(context, ContactDetailsActivity.class);
                ((Activity) context).startActivity(intent);

            } else if (view.getId() == ViewIds.refund_title) {
                // Each policy page gets a title and a full URL made from the session's base URL
                // plus a fixed path, which AppPolicyActivity receives under typeKey.
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, this.context.getResources().getString(StringResourceIds.title_nav_refund_policy));
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/refund-policy");
                ((Activity) context).startActivity(intent);

            } else if (view.getId() == ViewIds.delete_title) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_delete_policy));
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/deletemyaccount");
                ((Activity) context).startActivity(intent);

            } else if (view.getId() == ViewIds.delete_account_title) {
                // Deletion starts only from the positive button; the popup cannot be dismissed any
                // other way because it is not cancelable.
                PopupDialog.with(context)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(StringResourceIds.delete_ac_title))
                        .setMessage(getString(StringResourceIds.delete_ac_msg))
                        .setIcon(DrawableRes.delete_profile)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dlg) {
                                super.onNegativeClicked(dlg);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dlg) {
                                super.onPositiveClicked(dlg);
                                deleteAccount();
                            }
                        });
            } else if (view.getId() == ViewIds.logout_title) {
                // Both logout options hand off to secondaryListener with a different action code;
                // without a listener the tap does nothing and the screen stays open.
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "log", "", "");
                    finish();
                }
            } else if (view.getId() == ViewIds.logoutall_title) {
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "logall", "", "");
                    finish();
                }
            } else if (view.getId() == ViewIds.btn_tc) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey,context.getResources().getString(StringResourceIds.title_nav_term));
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/terms-conditions");
                ((Activity) context).startActivity(intent);
            } else if (view.getId() == ViewIds.btn_pp) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey,context.getResources().getString(StringResourceIds.title_nav_privacy_policy));
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/privacy-policy");
                ((Activity) context).startActivity(intent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends no progress popup, and the reply is handled in onResult like any other request.
     */
    public void deleteAccount() {

        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // The same two fields as the balance request are sent, so the server identifies
                // the account by the API token alone.
                HashMap<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Account deletion goes through LogoutRequest. Its reply arrives in
                // onResult, where a "LOGOUT" result clears the session.
                LogoutRequest.getInstance(context).postRequest(resultListener, ApiConfig.deleteAccountUrl, params);
            } else
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Rebuilds the whole screen from session values, so it is safe to call again after each
     * balance reply.
     */
    public void loadProfile() {
        try {
            profileImage = findViewById(ViewIds.profileimg);

            // A non-empty picture path is treated as relative to the base URL; if the download
            // fails, Picasso shows the launcher icon instead.
            if (appSession.getKycSettings().getProfilepicturepath().length() > 0) {
                Picasso.get()
                        .load(appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath())
                        .error(MipmapRes.ic_launcher_round)
                        .into(profileImage);
            } else {
                ImageLoader.loadResource(profileImage, DrawableRes.reg_bearded_man, true);
            }
            nameText = findViewById(ViewIds.name);
            nameText.setText(appSession.getFullName());
            balanceText = findViewById(ViewIds.bal);
            dmtBalanceText = findViewById(ViewIds.dmtbal);
            noteText = findViewById(ViewIds.note);
            versionText = findViewById(ViewIds.appversion);
            // The version label is a fixed string and does not come from the package metadata.
            versionText.setText("App Version : 1.5");
            primaryBankText = findViewById(ViewIds.primary_bank);


            // The withdraw button and reports entry are hidden on every load, even though their
            // click listeners are still attached below.
            findViewById(ViewIds.withdraw).setVisibility(View.GONE);
            findViewById(ViewIds.report_title).setVisibility(View.GONE);

            // With the DMR wallet on, both wallets are listed with their names; otherwise only the
            // main balance is shown, without a name, and the note is shown.
            if (appSession.isDmrEnabled()) {
                dmtBalanceText.setVisibility(View.VISIBLE);
                balanceText.setText(appSession.getMainWalletName() + " : " + ApiConfig.rupeeSymbolPrefix +appSession.getMainBalance());
                dmtBalanceText.setText(appSession.getDmrWalletName() + " : " + ApiConfig.rupeeSymbolPrefix +appSession.getDmrBalance());
                noteText.setVisibility(View.GONE);
            } else {
                dmtBalanceText.setVisibility(View.GONE);
                balanceText.setText(ApiConfig.rupeeSymbolPrefix +appSession.getMainBalance());
                noteText.setVisibility(View.VISIBLE);
            }
            findViewById(ViewIds.back).setOnClickListener(this);
            findViewById(ViewIds.whatsapp).setOnClickListener(this);
            findViewById(ViewIds.withdraw).setOnClickListener(this);
            findViewById(ViewIds.bank_title).setOnClickListener(this);
            findViewById(ViewIds.add_bank).setOnClickListener(this);
            findViewById(ViewIds.report_title).setOnClickListener(this);
            findViewById(ViewIds.kyc_title).setOnClickListener(this);

            // The approved badge appears only when KYC is enabled and the status is exactly
            // APPROVED; when KYC is disabled, the badge's visibility is left as the layout set it.
            if(appSession.isKycEnabled()){
                findViewById(ViewIds.kyc_title).setVisibility(View.VISIBLE);
                findViewById(ViewIds.kyc_line).setVisibility(View.VISIBLE);
                if(appSession.getKycStatus().equals("APPROVED"))
                    findViewById(ViewIds.kyc_status).setVisibility(View.VISIBLE);
                else
                    findViewById(ViewIds.kyc_status).setVisibility(View.GONE);
            }
            else {
                // kyc is disabled
                findViewById(ViewIds.kyc_line).setVisibility(View.GONE);
                findViewById(ViewIds.kyc_title).setVisibility(View.GONE);
            }


            findViewById(ViewIds.refer_report_title).setOnClickListener(this);
            findViewById(ViewIds.support_title).setOnClickListener(this);
            findViewById(ViewIds.refund_title).setOnClickListener(this);
            findViewById(ViewIds.delete_title).setOnClickListener(this);
            findViewById(ViewIds.delete_account_title).setOnClickListener(this);
            findViewById(ViewIds.logout_title).setOnClickListener(this);
            findViewById(ViewIds.logoutall_title).setOnClickListener(this);
            findViewById(ViewIds.btn_tc).setOnClickListener(this);
            findViewById(ViewIds.btn_pp).setOnClickListener(this);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Registers the callback as enabled and tied to this activity's lifecycle, so it replaces the
     * default back behaviour while the screen exists.
     */
    public void registerBackAction(Runnable callback) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    callback.run();
                }
            });
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    public final void startWithdraw(final String type) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The progress popup opens before any PIN entry, so it stays up while the PIN
                // dialog is shown, and only a reply in onResult closes it.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                if (appSession.isPinEnabled()) {
                    // The request is built inside the PIN callback, so nothing is sent until a PIN
                    // is entered; the password and token values are not used.
                    PinCodeDialog.show(context, (pin, password, token) -> {
                        Map<String, String> params = new HashMap<>();
                        params.put(ApiConfig.userIdKey, appSession.getUserId());
                        params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                        params.put(ApiConfig.pinKey, pin);
                        // Request ids join the user id and current milliseconds; user 42 at time
                        // 1234 gives 42_1234, so two taps in the same millisecond get the same id.
                        params.put(ApiConfig.requestIdKey, appSession.getUserId() + "_" + System.currentTimeMillis());
                        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                        // Only BANK and UPI pick an endpoint; any other type sends no request.
                        if (type.equals("BANK"))
                            WithdrawRequestHandler.getInstance(context).sendRequest(resultListener, ApiConfig.selfWithdrawUrl, params);
                        else if (type.equals("UPI"))
                            WithdrawRequestHandler.getInstance(context).sendRequest(resultListener, ApiConfig.selfWithdrawUpiUrl, params);
                    });

                } else {
                    // Same fields as the PIN path, but with no PIN entry.
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConfig.userIdKey, appSession.getUserId());
                    params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    params.put(ApiConfig.requestIdKey, appSession.getUserId() + "_" + System.currentTimeMillis());
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                    if (type.equals("BANK"))
                        WithdrawRequestHandler.getInstance(context).sendRequest(resultListener, ApiConfig.selfWithdrawUrl, params);
                    else if (type.equals("UPI"))
                        WithdrawRequestHandler.getInstance(context).sendRequest(resultListener, ApiConfig.selfWithdrawUpiUrl, params);
                }
            } else
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            // Errors are logged and recorded to Crashlytics only; any progress popup opened before
            // the failure is left on screen.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
