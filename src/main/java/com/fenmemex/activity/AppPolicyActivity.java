/*
 * Shows a web page whose title and URL come from the launching intent's extras under titleKey and
 * typeKey. The toolbar shows the title and finishes the activity on back. PolicyWebViewClient
 * keeps navigation in the WebView and shows one reused PopupDialog while each page loads, through
 * static helpers that call the activity's progress methods.
 */
package com.fenmemex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

public class AppPolicyActivity extends AppCompatActivity {
    public WebView webView;
    public String title;
    public String url;
    public Context context;
    public PopupDialog progressDialog;
    public AppSession appSession;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void hideProgressFrom(AppPolicyActivity activity) {
        activity.hideProgress();
    }

    public static void showProgressFrom(AppPolicyActivity activity) {
        activity.showProgress();
    }

    private void hideProgress() {
        if (progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_policy);
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        appSession = new AppSession(getApplicationContext());
        // A single dialog instance is created here and reused: showProgress reconfigures and shows
        // it at every page start, and hideProgress dismisses it.
        progressDialog = PopupDialog.with(this);

        try {
            Bundle bundle = getIntent().getExtras();
            // If the intent has no extras, title and url stay null and are passed on unchanged to
            // the toolbar and to loadUrl.
            if(bundle!=null){
            // Both values are cast to String; an extra of another type throws ClassCastException,
            // which is caught below and reported to Crashlytics.
            title =  (String) bundle.get(ApiConfig.titleKey);
            url =  (String) bundle.get(ApiConfig.typeKey);
        }} catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Toolbar toolbar =findViewById(ViewIds.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView= findViewById(ViewIds.content);
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    public class PolicyWebViewClient extends WebViewClient {

        /**
         * Keeps every followed link in this WebView; returning true stops the system from handling
         * the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressFrom(AppPolicyActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressFrom(AppPolicyActivity.this);
        }
    }

    /**
     * Sets progress type, primary-colour tint and non-cancelable on each call before showing;
     * nothing happens if the dialog was never created.
     */
    public final void showProgress() {
        if (progressDialog != null)
            progressDialog.setType(DialogType.PROGRESS).setTint(getResources().getColor(ColorRes.colorPrimary))
                    .setCancelable(false).show();
    }
}
