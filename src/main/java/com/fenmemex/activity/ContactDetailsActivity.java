/*
 * Shows a help-and-support screen that fills its text views with contact details stored in
 * AppSession and then asks the server for the settings again. onCreate sets up the window and
 * toolbar, starts the request and fills the views at once. The request reports back through
 * onResult, which fills the same views a second time. onClick opens WhatsApp through a view link,
 * or opens AppPolicyActivity with a title and a web address for the terms, privacy and company
 * buttons. Each step catches its own exceptions, sends them to Crashlytics and logs them, so a
 * failure never closes the screen.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ViewIds;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.request.SessionRequest;

import java.util.HashMap;
import java.util.Map;

public class ContactDetailsActivity extends ComponentActivity implements View.OnClickListener, ResponseListener {

    /**
     * Used as the Crashlytics log message in every catch block, so recorded exceptions can be
     * traced to this screen.
     */
    public static final String TAG = ContactDetailsActivity.class.getSimpleName();
    /**
     * Built from the application context in onCreate; it supplies the stored numbers, hours, email
     * and address that every text view shows.
     */
    public AppSession appSession;
    public Context context;
    public TextView customerCareNoView, supportHourView, whatsappChatView, supportEmailView, supportAddressView, whatsappChatTimeView, appVersionView;


    /**
     * Always this activity; onCreate must set it before loadContactDetails runs, because the
     * request is sent to it.
     */
    public ResponseListener resultListener;

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables such as
        // the toolbar arrow can load from resources through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Sends one settings request when a network is present; when offline it shows an alert dialog
     * instead, and onResult is then not called from here.
     */
    private void loadContactDetails() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The only parameter is the response format key, paired with the JSON value from
                // ApiConfig.
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                SessionRequest.getInstance(context).sendRequest(resultListener, ApiConfig.settingsUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Only the exact response "SET" refreshes the views, and the flag is not read. Any other text
     * leaves them as onCreate filled them, and a null response throws and ends up in the catch
     * block.
     */
    @Override
    public void onResult(String response, String flag) {
        try {
            if (response.equals("SET")) {
                customerCareNoView = findViewById(ViewIds.customer_care_no);
                customerCareNoView.setText(appSession.getCustomerCareNumber());
                supportHourView = findViewById(ViewIds.support_hour);
                // The label and the hours are joined with a blank line between them, in the same
                // form onCreate uses.
                supportHourView.setText(getResources().getString(StringResourceIds.support_time) + "\n\n" + appSession.getSupportHours());
                whatsappChatTimeView = findViewById(ViewIds.whatsapp_chat_time);
                whatsappChatTimeView.setText(getResources().getString(StringResourceIds.chat) + "\n\n" + appSession.getSupportHours());
                whatsappChatView = findViewById(ViewIds.whatsapp_chat);
                whatsappChatView.setText(appSession.getWhatsappNumber());
                supportEmailView = findViewById(ViewIds.support_email);
                supportEmailView.setText(appSession.getSupportEmail());
                supportAddressView = findViewById(ViewIds.support_address);
                supportAddressView.setText(appSession.getSupportAddress());
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Only four view ids have a branch here; a click on any other view that uses this listener
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == ViewIds.whatsapp_view) {
                // String.replace swaps every "TEXT" in the template for the stored number, so a
                // template ending in "phone=TEXT" with number "123" ends in "phone=123".
                Uri uri = Uri.parse(ApiConfig.whatsappShareUrl.replace("TEXT", appSession.getWhatsappNumber()));
                // If no installed app handles the link, startActivity throws, and the catch block
                // logs it instead of crashing.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }
            if (v.getId() == ViewIds.btn_tc) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_term));
                // AppPolicyActivity gets the title under titleKey and a full page address under
                // typeKey, built by adding the path to baseHost.
                intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/terms-conditions");
                ((Activity) context).startActivity(intent);
                return;
            }
            if (v.getId() == ViewIds.btn_pp) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_privacy_policy));
                intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/privacy-policy");
                ((Activity) context).startActivity(intent);
                return;
            }
            if (v.getId() == ViewIds.btn_com) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.app_name));
                intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost);
                ((Activity) context).startActivity(intent);
                return;
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Setup order matters: context and resultListener are set before loadContactDetails reads
     * them, and the views are looked up only after setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_contactus);
        // A separate AppSession built on the activity sets up the window; the one kept in
        // appSession uses the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        resultListener = this;

        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.help_and_support));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow closes only this screen and returns to the one below it.
                finish();
            }
        });

        // The request runs asynchronously, so the views below are filled right away from values
        // already stored in AppSession; onResult fills them again once the response arrives.
        loadContactDetails();
        customerCareNoView = findViewById(ViewIds.customer_care_no);
        customerCareNoView.setText(appSession.getCustomerCareNumber());
        supportHourView = findViewById(ViewIds.support_hour);
        supportHourView.setText(getResources().getString(StringResourceIds.support_time) + "\n\n" + appSession.getSupportHours());
        whatsappChatTimeView = findViewById(ViewIds.whatsapp_chat_time);
        whatsappChatTimeView.setText(getResources().getString(StringResourceIds.chat) + "\n\n" + appSession.getSupportHours());
        whatsappChatView = findViewById(ViewIds.whatsapp_chat);
        whatsappChatView.setText(appSession.getWhatsappNumber());
        supportEmailView = findViewById(ViewIds.support_email);
        supportEmailView.setText(appSession.getSupportEmail());
        supportAddressView = findViewById(ViewIds.support_address);
        supportAddressView.setText(appSession.getSupportAddress());


        appVersionView = findViewById(ViewIds.appversion);
        try {
            // Flag 0 asks for basic package data about this app; if the lookup fails, the version
            // text stays as the layout set it.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionView.setText("App Version: " + pInfo.versionName);
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);
        }

        // All seven views share this activity as their click listener, and onClick tells them
        // apart by view id.
        findViewById(ViewIds.customer_view).setOnClickListener(this);
        findViewById(ViewIds.whatsapp_view).setOnClickListener(this);
        findViewById(ViewIds.customer_email).setOnClickListener(this);
        findViewById(ViewIds.address_view).setOnClickListener(this);
        findViewById(ViewIds.btn_tc).setOnClickListener(this);
        findViewById(ViewIds.btn_pp).setOnClickListener(this);
        findViewById(ViewIds.btn_com).setOnClickListener(this);
    }

    /**
     * Only calls super, so the views are not refreshed when the user returns; they keep what
     * onCreate or onResult set.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
