/*
 * Shows the user's payment QR code for one of two wallets and lets them save and share it as an
 * image. onCreate fills the outlet, contact and wallet labels from AppSession, styles the main tab
 * as selected and calls requestPayment for it. Each tab tap sets selectedTab, repeats the request
 * with that tab name and swaps the button colours. requestPayment shows a progress dialog and
 * sends the token, tab and format through QrCodeRequester with this activity as listener. onResult
 * closes the dialog and then either loads the returned text as an image with Picasso or shows an
 * alert, while the download button renders the QR layout into a bitmap for ShareHelper.
 */
package com.fenmemex.usingupi.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.codeupi.QrCodeRequester;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import savebitmapandsharelib.ShareHelper;

public class AcceptPaymentPayuActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = AcceptPaymentPayuActivity.class.getSimpleName();
    public Context context;
    public Button mainButton, dmrButton;
    public ResponseListener resultListener;
    public AppSession session;
    public ImageView qrImageView;
    public LinearLayout qrLayout, dmrView;
    public PopupDialog progressDialog;
    /**
     * qrData keeps the last non-empty QR result; selectedTab starts as "main" and is the value
     * sent as the request type.
     */
    public String qrData = "", selectedTab = "main";
    public TextView outletText, customerCareText, webText;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_acceptpaymentpayu);

        // Window setup uses a throwaway AppSession built on the activity, while the session kept
        // below is built on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = AcceptPaymentPayuActivity.this;
        // Passed to QrCodeRequester so that its results come back to onResult here.
        resultListener=this;
        session = new AppSession(getApplicationContext());

        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(context.getResources().getString(StringResourceIds.my_qrcode));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qrLayout = findViewById(ViewIds.file);
        qrLayout.setDrawingCacheEnabled(true);

        qrImageView = findViewById(ViewIds.QR_CODE);

        outletText = findViewById(ViewIds.outlet);
        outletText.setText(session.getOutletName() + " " + session.getAddress());

        customerCareText = findViewById(ViewIds.call);
        customerCareText.setText("Customer Care Number " + session.getCustomerCareNumber());

        webText = findViewById(ViewIds.web);
        webText.setText(session.getWebsite());

        dmrView = findViewById(ViewIds.dmr_view);
        mainButton = findViewById(ViewIds.main);
        mainButton.setText(session.getMainWalletName());
        dmrButton = findViewById(ViewIds.dmr);
        dmrButton.setText(session.getDmrWalletName());

        // The starting look matches selectedTab "main": main gets the theme ripple with white text
        // and dmr the plain ripple with black text; onClick swaps these pairs.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg_apptheme));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg));

        // Only the dmr container is hidden; the main tab stays visible.
        if (session.isDmrEnabled()) {
            dmrView.setVisibility(View.VISIBLE);
        } else {
            dmrView.setVisibility(View.GONE);
        }

        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        // The first QR request is sent during onCreate for the main wallet.
        requestPayment(selectedTab);
        findViewById(ViewIds.download).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.main) {
                try {
                    // The tab is switched and the request sent before the buttons are restyled;
                    // requestPayment catches its own failures, so the styling still runs when
                    // offline.
                    selectedTab = "main";
                    requestPayment(selectedTab);
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg_apptheme));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.dmr) {
                try {
                    selectedTab = "dmr";
                    requestPayment(selectedTab);
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main).setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr).setBackground(ContextCompat.getDrawable(context, DrawableRes.ripple_bg_apptheme));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.download) {
                // The file name is the current epoch milliseconds, an underscore and the app name,
                // so saves made in different milliseconds get different names.
                qrLayout.buildDrawingCache();
                Bitmap bitmap = captureView(qrLayout);
                ShareHelper.saveAndShare(this, bitmap, (System.currentTimeMillis() + "_" + context.getResources().getString(StringResourceIds.app_name)), "QR Code", "Please use any UPI app to pay me.", false);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void requestPayment(String tab) {
        try {
            // When offline, no dialog appears and nothing is sent, only an alert; the QR image
            // shown stays as it was.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // Only the newest dialog is kept here; onResult closes it through dismissProgress.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> request = new HashMap<>();
                request.put(ApiConfig.apiTokenKey, session.getApiToken());
                request.put(ApiConfig.typeKey, tab);
                // The request carries the API token, the tab as the type, and the format set to
                // the JSON value.
                request.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                QrCodeRequester.getInstance(getApplicationContext()).sendRequest(resultListener, ApiConfig.payUQrUrl, request);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private Bitmap captureView(View view) {
        Bitmap bitmap=null;
        try {
             // The bitmap matches the view's current size; before layout the width or height is 0,
             // createBitmap throws IllegalArgumentException, the catch logs it and null is
             // returned.
             bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            // The background is drawn first so that transparent areas of the layout are not
            // transparent in the shared image; with no background, white is painted instead.
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return bitmap;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String status, String result) {
        try {
            dismissProgress();
            // Only status "QR" counts as success. The download area is shown even when result is
            // empty, and in that case the previous image stays in place.
            if (status.equals("QR")) {
                findViewById(ViewIds.down).setVisibility(View.VISIBLE);
                if (!result.isEmpty()) {
                    qrData = result;
                    Picasso.get().load(result).into(qrImageView);
                }
            } else {
                // Any other status, including "ERROR" from network failures, resets the view to
                // the placeholder, hides the download area and passes status and result to
                // showMessage as the alert's title and text.
                qrImageView.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.default_image));
                findViewById(ViewIds.down).setVisibility(View.INVISIBLE);
                session.showMessage(context, DialogType.ALERT, status, result);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
