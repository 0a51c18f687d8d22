/*
 * Shows the user's profile menu: a photo, the name and a version label, plus rows that open other
 * screens, open external links or log out. onCreate builds the session, fills the views from
 * stored session data and routes every row's taps to onClick, which picks an action by view id.
 * onResult handles balance-request replies by status string: it refreshes the views, re-requests,
 * clears the token or shows a dialog. context, responseListener and appSession are fields set in
 * onCreate. The other methods read them, so onCreate must run first.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.BalanceRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class MenuProfileActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public ImageView profileImage;
    public TextView versionText;

    public TextView nameText;

    public static final String TAG = "MenuProfileActivity";
    public Context context;
    public PopupDialog progressDialog;

    public ResponseListener responseListener;
    public AppSession appSession;

    /**
     * Sends the balance request with the session token. The progress popup stays up until
     * onResult dismisses it. When offline, no request is sent and only an alert is shown.
     */
    private void loadProfile() {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The dialog is kept in a field because onResult, not this method, is the one that
                // dismisses it.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The reply arrives through responseListener, which onCreate sets to this
                // activity, so the status lands in onResult.
                BalanceRequest.getInstance(context).sendRequest(responseListener, ApiConfig.balanceUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {

            // The dialog is null if onResult arrives before loadProfile has run, so the null
            // check guards the dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Statuses are matched as exact strings. A null status throws here, and the catch
            // block records it; the dialog has already been dismissed by then.
            if (status.equals("SUCCESS")) {
                populateViews();
            } else if (status.equals("WITHDRAW")) {
                // After a success message the balance is requested again. loadProfile opens a
                // fresh progress dialog, and the next reply goes through this method once more.
                appSession.showMessage(context, DialogType.SUCCESS, getString(R.string.success), message);
                loadProfile();
            } else if (status.equals("LOGOUT")) {
                // Clearing the token comes before the listener call, so whatever handles "logall"
                // already sees an empty token.
                appSession.setApiToken(ApiConfig.emptyString);
                if (ApiConfig.secondaryListener != null) {
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "logall", "", "");
                    // The screen finishes only when a secondary listener is set. The toast below
                    // is shown either way.
                    finish();
                }
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();

            } else if (status.equals("FAILED")) {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(R.string.oops), message);
            } else if (status.equals("ERROR")) {
                appSession.showMessage(context, DialogType.FAILED, getResources().getString(R.string.oops), message);
            } else {
                // An unrecognised status string becomes the dialog title, with the message as its
                // body.
                appSession.showMessage(context, DialogType.FAILED, status, message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads all its values from the session, so it can be called again to redraw after new data
     * arrives. Any exception stops the remaining steps, which means the click listeners further
     * down would stay unset.
     */
    public void populateViews() {
        try {

            profileImage = findViewById(R.id.profileimg);
            // A non-empty picture path is appended to the base URL. If that download fails,
            // Picasso shows the launcher icon instead. An empty path uses the bundled placeholder
            // drawable.
            if (!appSession.getKycSettings().getProfilepicturepath().isEmpty()) {
                Picasso.get()
                        .load(appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath())
                        .error(R.mipmap.ic_launcher_round)
                        .into(profileImage);
            } else {
                ImageLoader.loadResource(profileImage,R.drawable.reg_bearded_man,true);

            }

            nameText = findViewById(R.id.name);
            nameText.setText(appSession.getFullName());
            versionText = findViewById(R.id.appversion);
            // The version label is a fixed literal and is not read from the installed package.
            versionText.setText("App Version : 1.5");
            // Each clickable view below shares this activity's onClick, which tells them apart by
            // view id.
            findViewById(R.id.back).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.whatsapp).setOnClickListener(MenuProfileActivity.this);

            findViewById(R.id.profile_title).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.kyc_title).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.refer_report_title).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.support_title).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.rate_title).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.refund_title).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.logout_title).setOnClickListener(MenuProfileActivity.this);


            findViewById(R.id.btn_tc).setOnClickListener(MenuProfileActivity.this);
            findViewById(R.id.btn_pp).setOnClickListener(MenuProfileActivity.this);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {

            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.whatsapp) {
                String url = ApiConfig.whatsappShareUrl;
                // The share URL is a template. Its "TEXT" placeholder is replaced with the user's
                // mobile number before the link is opened. If no app can handle it, the outer
                // catch records the exception.
                url = url.replace("TEXT", appSession.getMobileNumber());
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

            } else if (v.getId() == R.id.profile_title) {
                // The cast to Activity holds because onCreate assigns this activity to context.
                Intent intent = new Intent(context, UserProfileActivity.class);
                ((Activity) context).startActivity(intent);

            } else if (v.getId() == R.id.kyc_title) {
                Intent intent = new Intent(context, KycUpdateActivity.class);
                // The flag is passed as the string "false", not as a boolean extra.
                intent.putExtra(ApiConfig.planTypeKey, "false");
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            } else if (v.getId() == R.id.refer_report_title) {
                Intent intent = new Intent(context, ReferActivity.class);
                ((Activity) context).startActivity(intent);

            } else if (v.getId() == R.id.support_title) {
                Intent intent = new Intent(context, ContactDetailsActivity.class);
                ((Activity) context).startActivity(intent);


            } else if (v.getId() == R.id.rate_title) {
                try {
                    // The store app's market: link is tried first. If no activity handles that
                    // scheme, the web page with the same package id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenmemex")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenmemex")));
                }

            } else if (v.getId() == R.id.refund_title) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.title_nav_refund_policy));
                // The type extra carries a full page URL, built from the session's base URL plus a
                // fixed path. The terms and privacy rows below follow the same pattern.
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/refund-policy");
                ((Activity) context).startActivity(intent);


            } else if (v.getId() == R.id.logout_title) {
                if (ApiConfig.secondaryListener != null) {
                    // Menu logout sends "log", while a LOGOUT reply in onResult sends "logall".
                    // Without a secondary listener, the tap does nothing.
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "log", "", "");
                    finish();
                }

            } else if (v.getId() == R.id.btn_tc) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.title_nav_term));
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/terms-conditions");
                ((Activity) context).startActivity(intent);


            } else if (v.getId() == R.id.btn_pp) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.title_nav_privacy_policy));
                intent.putExtra(ApiConfig.typeKey, appSession.getBaseUrl() + "/privacy-policy");
                ((Activity) context).startActivity(intent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_menuprofile);

        // The field is built on the application context, and every other method uses it. The local
        // variable on the next line shadows it only inside onCreate.
        appSession = new AppSession(getApplicationContext());
        AppSession appSession = new AppSession(this);

        appSession.setupWindow(getWindow(), getWindow().getDecorView());

        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        // Both fields must be set before populateViews and the click handlers run, since those
        // read context and responseListener.
        context = this;
        responseListener = this;


        // Fills the screen from data already in the session; no network request is made here.
        populateViews();

        // A system back press just finishes the activity, the same as the back view.
        registerBackHandler(() -> MenuProfileActivity.this.finish());

    }


    public void registerBackHandler(final Runnable action) {
        try {

            // The callback is registered with this activity as lifecycle owner, so it is active
            // only while the activity is, and it starts enabled.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    action.run();
                }
            });

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }


}
