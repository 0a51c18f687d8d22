/*
 * Screen that shows a payment QR code for one of two wallets, fetched from the server, and lets
 * the user share it as an image. onCreate fills the toolbar, labels and tab buttons from
 * AppSession, then calls fetchQrCode for the default "main" tab. Tapping a tab button sends the
 * same request with that tab id and swaps the two buttons' styles. QrCodeRequester answers through
 * onResult, which dismisses the progress dialog and either loads the returned URL into the image
 * view or shows an error. The download button renders either the image view alone or the whole QR
 * layout to a bitmap and passes it to ShareHelper.
 */
package com.fenmemex.codeupi;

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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import savebitmapandsharelib.ShareHelper;

public class AcceptPaymentActivity extends AppCompatActivity implements View.OnClickListener, com.fenmemex.listener.ResponseListener {
    /**
     * Written to the Crashlytics log before each recorded exception, so reports show which screen
     * failed.
     */
    public static final String TAG = AcceptPaymentActivity.class.getSimpleName();

    public LinearLayout saveView, qrLayout, dmrView;
    public AppSession session;
    public Context context;

    public com.fenmemex.listener.ResponseListener resultListener;
    public PopupDialog mProgress;

    public ImageView qrImageView;
    public TextView outletText, callText, webText;
    public String qrImageUrl="";
    /**
     * Starts as "main", which onCreate passes to the first fetch; onClick sets it to "main" or
     * "dmr".
     */
    public String selectedTab = "main";

    public Button mainButton,dmrButton;

    static {
        // Turns on AppCompat vector drawable support from resources for the whole process; it runs
        // once, when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // "QR" carries the QR image URL; any other value is an error title with its message.
    @Override
    public void onResult(String urlType, String qr_upi) {
        try {
            if (mProgress != null)
                mProgress.dismiss();
            // A null urlType throws here; the catch below logs it, and the progress dialog has
            // already been dismissed.
            if (urlType.equals("QR")) {
                findViewById(R.id.down).setVisibility(View.VISIBLE);

                // An empty URL keeps the previous image and qrImageUrl but still shows the download
                // control.
                if (!qr_upi.isEmpty()) {
                    qrImageUrl = qr_upi;

                    // The URL is later placed in the share text.
                    Picasso.get().load(qr_upi).into(qrImageView);
                }
            }else {
                // On error the image falls back to the default drawable and the download control
                // is hidden, so the previous QR is no longer shown.
                qrImageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.default_image));

                findViewById(R.id.down).setVisibility(View.INVISIBLE);

                // urlType becomes the dialog title and qr_upi its message.
                session.showMessage(context, DialogType.ALERT, urlType,qr_upi);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_acceptpayment);

        // This AppSession, built on the activity, is used only for window setup; the session field
        // below uses the application context.
        new AppSession(this).setupWindow(getWindow(),getWindow().getDecorView());

        context=this;

        // fetchQrCode hands resultListener to the requester, so it must be set before the first
        // fetch at the end of onCreate.
        resultListener=this;

        session=new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_qrcode));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        qrLayout = findViewById(R.id.file);
        qrLayout.setDrawingCacheEnabled(true);

        saveView = findViewById(R.id.idForSaveView);

        qrImageView = findViewById(R.id.QR_CODE);

        outletText=findViewById(R.id.outlet);
        outletText.setText(session.getOutletName());

        callText=findViewById(R.id.call);
        callText.setText("Customer Care Number "+session.getCustomerCareNumber());

        webText=findViewById(R.id.web);
        webText.setText(session.getWebsite());

        dmrView = findViewById(R.id.dmr_view);

        mainButton=findViewById(R.id.main);
        mainButton.setText(session.getMainWalletName());

        dmrButton=findViewById(R.id.dmr);
        dmrButton.setText(session.getDmrWalletName());

        // The initial styles mark "main" as selected, matching selectedTab; onClick swaps these
        // same two styles between the buttons.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ripple_bg_apptheme));

        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ripple_bg));

        if(session.isDmrEnabled()){
            dmrView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden row takes no layout space.
            dmrView.setVisibility(View.GONE);
        }

        findViewById(R.id.main).setOnClickListener(this);

        findViewById(R.id.dmr).setOnClickListener(this);

        fetchQrCode(selectedTab);

        findViewById(R.id.download).setOnClickListener(this);

    }

    /**
     * The tab id is sent as the type parameter; the reply arrives in onResult.
     */
    public final void fetchQrCode(String tabId) {
        try {

            // With no network, no dialog opens and no request is sent; only an alert is shown.
            if (com.fenmemex.appsession.AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                // A progress dialog is shown per request; onResult dismisses only the latest one
                // stored here.
                mProgress = session.showProgressDialog(context, DialogType.PROGRESS,0,false);

                Map<String, String> params = new HashMap<>();

                // Request parameters are the session's API token, the tab id as the type, and the
                // JSON format flag.
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.typeKey, tabId);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The requester singleton is obtained with the application context, while this
                // activity is passed as the listener.
                QrCodeRequester.getInstance(getApplicationContext()).sendRequest(resultListener, ApiConfig.cashfreeQrUrl, params);

            } else {

                session.showMessage(context, DialogType.ALERT,getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }




    @Override
    public void onClick(View v) {

        try {

            // A tab tap sets selectedTab and fetches again even if that tab is already selected;
            // the button styles change after the request is sent, whatever its outcome.
            if(v.getId()==R.id.main){
                try {

                    selectedTab="main";

                    fetchQrCode("main");

                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.main).setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ripple_bg_apptheme));

                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.dmr).setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ripple_bg));

                }catch (Exception e){
                    Log.e("Exception"," == "+e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            else if(v.getId()==R.id.dmr){
                try {

                    selectedTab="dmr";

                    fetchQrCode("dmr");

                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.main).setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ripple_bg));

                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.dmr).setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ripple_bg_apptheme));

                }catch (Exception e){
                    Log.e("Exception"," == "+e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            else if(v.getId()==R.id.download){
                // The bare QR image is shared, with its URL in the text, only when UPI QR is
                // enabled and the provider is "razorpayqr"; any other setup shares the whole
                // qrLayout without the URL.
                if(session.isUpiQrEnabled() && session.isQrProvider("razorpayqr")){
                    shareQrImage();
                }else{
                    shareQrLayout();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }

    }

    public final void shareQrImage(){
        try{
            qrImageView.buildDrawingCache();

            // The file name is the current time in milliseconds, then "_", then the app name, so
            // repeated shares get distinct names; if no QR has loaded, qrImageUrl is "" and the
            // text ends after the colon.
            ShareHelper.shareBitmap(this, captureView(qrImageView), System.currentTimeMillis()+"_"+context.getResources().getString(R.string.app_name), "QR Code", "Scan this QR Code Any UPI ID : " + qrImageUrl,false);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    private void shareQrLayout(){
        try{
            qrLayout.buildDrawingCache();

            ShareHelper.shareBitmap(this, captureView(qrLayout), System.currentTimeMillis()+"_"+context.getResources().getString(R.string.app_name), "QR Code", "Scan this QR Code Any UPI ID ",false);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }


    /**
     * Renders the view at its current laid-out size into a new ARGB bitmap, painting its
     * background first, or white when it has none, so transparent areas come out white. A view
     * with zero width or height makes createBitmap throw, so the error is logged and null is
     * returned to the share call.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            // Drawn after the background so the view's content sits on top of it.
            view.draw(canvas);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
        return bitmap;
    }

}
