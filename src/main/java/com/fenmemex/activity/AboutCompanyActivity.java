/*
 * Shows the about page: a toolbar whose back arrow finishes the activity, a label with the
 * installed version name, and a WebView that loads the about-us path of the configured host.
 * AboutPageWebViewClient keeps all navigation inside that WebView. It also ties a progress dialog
 * to each page load through the static helpers, which read and write the activity's appSession and
 * progressDialog fields.
 */
package com.fenmemex.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

public class AboutCompanyActivity extends AppCompatActivity {
    public TextView textView;
    public Context context;
    public PopupDialog progressDialog;
    public AppSession appSession;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources; it runs once when the
        // class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * These static accessors let the inner WebViewClient reach the activity's session and dialog
     * fields.
     */
    public static AppSession getAppSession(AboutCompanyActivity activity) {
        return activity.appSession;
    }
    public static void setProgressDialog(AboutCompanyActivity activity, PopupDialog dialog) {
        activity.progressDialog = dialog;
    }
    public static void dismissProgressFrom(AboutCompanyActivity activity) {
        activity.dismissProgress();
    }
    /**
     * The null check covers a page event that arrives before any dialog has been stored.
     */
    private void dismissProgress() {
        if (progressDialog!=null)
            progressDialog.dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_aboutcompany);
        AppSession session = new AppSession(this);
        // This temporary session only sets up the window; the session kept in appSession is built
        // on the application context instead.
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context =this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.aboutus));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        // All steps share one try, so if the package lookup or any view call throws, the rest,
        // including the page load, is skipped and only logged.
        try {
            textView =findViewById(ViewIds.ver);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            String version = pInfo.versionName;
            // Example: with versionName "3.4", the label reads versionPrefix, then a space, then
            // 3.4.
            textView.setText(ApiConfig.versionPrefix+" "+version);
            WebView webView =findViewById(ViewIds.content);
            webView.setWebViewClient(new AboutPageWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(ApiConfig.baseHost+"/about-us");

        } catch (Exception e) {
            Log.e("Exception"," == "+e);
        }
    }

    public class AboutPageWebViewClient extends WebViewClient {

        /**
         * Loads every followed link in this same WebView and returns true, so the system does not
         * hand the URL to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page start dismisses any earlier dialog, then creates a new one and stores it.
            // The latest is dismissed on finish.
            dismissProgressFrom(AboutCompanyActivity.this);
            setProgressDialog(AboutCompanyActivity.this,
                    getAppSession(AboutCompanyActivity.this).showProgressDialog(context, DialogType.PROGRESS,
                    0, false));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressFrom(AboutCompanyActivity.this);
        }
    }
}
