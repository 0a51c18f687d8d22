/*
 * Lets the user enter an amount, pick the main or DMR wallet, request a UPI QR code, and then show
 * and share that code. onCreate reads labels and feature flags from AppSession and sets the
 * starting view state. onClick handles the wallet toggles, the add button and the share button.
 * The add path runs validateAmount, then requestQrCode posts the amount and mode to an order
 * endpoint chosen by the configured QR provider, with this activity as the callback. onResult
 * dismisses the progress dialog, stores the returned link in qrLink, loads it into the QR image
 * and switches to the result view, which the share methods then render to a bitmap.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.OrderRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import savebitmapandsharelib.ShareHelper;

public class AcceptPaymentsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public EditText amountInput;
    public TextView errorText, outletText, webText, callCareText;
    public RelativeLayout shareLayout;
    public LinearLayout saveLayout, dmrView;
    public ImageView qrCodeImage, upiLogo;
    public static final String TAG = AcceptPaymentsActivity.class.getSimpleName();
    /**
     * qrLink holds the link from the last successful onResult and goes into the share text of
     * shareQrImage. mode is sent as the request type; it starts as "main", so a request made
     * without touching a toggle uses the main wallet.
     */
    public String qrLink = "", mode = "main";
    public AppSession appSession;
    /**
     * Created in requestQrCode and dismissed in onResult; it stays null until the first request is
     * posted, which is why onResult checks it before dismissing.
     */
    public PopupDialog progressDialog;
    /**
     * Always this activity; it is handed to OrderRequest so the server reply comes back through
     * onResult.
     */
    public ResponseListener listener;
    public Button mainButton, dmrButton;
    public Context context;
    static {
        // Turns on AppCompat's loading of vector drawables from resources for the whole process,
        // once, when the class is first loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts closed; focusAndShowKeyboard switches this to always-visible when
        // validation fails, and the add button resets it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // FLAG_SECURE stops screenshots of this window and stops it being shown on non-secure
        // displays, so the QR code cannot be captured from the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_acceptpayments);


        // Two sessions are created: this one on the activity only sets up the window, while
        // appSession on the application context serves every later read.
        AppSession session = new AppSession(AcceptPaymentsActivity.this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        listener = this;
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.accept_payment));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);

        shareLayout = findViewById(R.id.file);
        // The drawing cache is enabled here, and shareFullQrLayout builds it just before the
        // layout is rendered to a bitmap.
        shareLayout.setDrawingCacheEnabled(true);
        saveLayout = findViewById(R.id.idForSaveView);
        qrCodeImage = findViewById(R.id.QR_CODE);
        upiLogo = findViewById(R.id.upilogo);

        outletText = findViewById(R.id.outlet);
        outletText.setText(appSession.getOutletName());
        callCareText = findViewById(R.id.call);
        callCareText.setText("Customer Care Number " + appSession.getCustomerCareNumber());

        webText = findViewById(R.id.web);
        webText.setText(appSession.getWebsite());

        dmrView = findViewById(R.id.dmr_view);
        mainButton = findViewById(R.id.main);
        mainButton.setText(appSession.getMainWalletName());
        dmrButton = findViewById(R.id.dmr);
        dmrButton.setText(appSession.getDmrWalletName());

        // The starting styles mark main as selected, which matches the default mode; onClick
        // applies the same colour and background pairs when the user switches.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_bg_apptheme));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_bg));

        // The wallet choice row is shown only when DMR is enabled; while it is hidden the user
        // cannot change mode, so every request goes out as "main".
        if ( appSession.isDmrEnabled()) {
            dmrView.setVisibility(View.VISIBLE);
        } else {
            dmrView.setVisibility(View.GONE);
        }

        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);

        // Each of the five listed provider keys sets the bhimpng image as the image drawable. Any
        // other case, including UPI QR being disabled, sets ic_bhim as the view background
        // instead.
        if (appSession.isUpiQrEnabled() && appSession.isQrProvider("iciciqr")) {
            upiLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bhimpng));
        } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("razorpayqr")) {
            upiLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bhimpng));
        } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("clareinfotechqr")) {
            upiLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bhimpng));
        } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("hdfcqr")) {
            upiLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bhimpng));
        } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("phonepeqr")) {
            upiLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bhimpng));
        } else {
            upiLogo.setBackgroundResource(R.drawable.ic_bhim);
        }
        // btn_add starts validation and the order request; download shares the QR once onResult
        // has made it visible.
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        // Initial state: amount entry is visible, wallet choice follows the DMR setting and the
        // QR block is hidden.
        // onResult swaps these once a link arrives.
        findViewById(R.id.download).setVisibility(View.GONE);
        findViewById(R.id.amt_view).setVisibility(View.VISIBLE);
        // This keeps dmr_view in step with what isDmrEnabled() decided above.
        findViewById(R.id.dmr_view).setVisibility(appSession.isDmrEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.qrcode_view).setVisibility(View.GONE);

    }

    /**
     * Renders the whole shareLayout container to a bitmap and passes it to ShareHelper with a
     * fixed title and a body text that has no link. Any exception is sent to Crashlytics and
     * Logcat, and no share takes place.
     */
    private void shareFullQrLayout() {
        try {
            Bitmap bm = null;
            shareLayout.buildDrawingCache();
            bm = getViewBitmap(shareLayout);
            String shareBodyText = "Scan this QR Code Any UPI ID ";
              // The file name is the current time in milliseconds, an underscore, then the app
              // name, so repeated shares get different names.
              ShareHelper.saveAndShare(AcceptPaymentsActivity.this, bm,
                    "" + System.currentTimeMillis() + "_" + context.getResources().getString(R.string.app_name),
                    "QR Code",
                    shareBodyText,
                    false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }
    /**
     * Follows the same flow as shareFullQrLayout but renders only the QR image view. It appends
     * qrLink to the body text, so the text ends after the colon if no link has arrived yet.
     */
    private void shareQrImage() {
        try {
            Bitmap bm = null;
            qrCodeImage.buildDrawingCache();
            bm = getViewBitmap(qrCodeImage);
            String shareBodyText = "Scan this QR Code Any UPI ID : " + qrLink;
            ShareHelper.saveAndShare(AcceptPaymentsActivity.this, bm,
                    "" + System.currentTimeMillis() + "_" + context.getResources().getString(R.string.app_name),
                    "QR Code",
                    shareBodyText,
                    false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Creates an ARGB_8888 bitmap at the view's current width and height. It paints the view's
     * background drawable first, or solid white when there is none, and then draws the view on
     * top. The view must already be laid out. If creating or drawing throws, the error is logged
     * and whatever was assigned so far is returned: null if creation failed, or a partly drawn
     * bitmap.
     */
    private Bitmap getViewBitmap(View v) {
        Bitmap returnedBitmap = null;
        try {
            returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            //Get the view's background
            Drawable bgDrawable = v.getBackground();
            if (bgDrawable != null) {
                //has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas);
            } else {
                //does not have background drawable, then draw white background on the canvas
                canvas.drawColor(Color.WHITE);
            }
            // draw the view on the canvas
            v.draw(canvas);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        //return the bitmap
        return returnedBitmap;
    }


    /**
     * The keyboard mode changes only if focus was actually granted; otherwise the window keeps its
     * current soft-input mode.
     */
    private void focusAndShowKeyboard(View edt) {
        if (edt.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true only for a non-empty amount between the session minimum and maximum, both ends
     * included, and every rejection shows errorText and refocuses the field. Example: with min 100
     * and max 5000, "50" shows the min message, "6000" shows the max message, and "100" or "5000"
     * pass and hide the error. Non-numeric text makes parseDouble throw, and that case returns
     * false without changing the message.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() > 0) {
                if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(appSession.getMinAmount().toString())) {
                    errorText.setText("Min Amount ₹" + appSession.getMinAmount().toString());
                    errorText.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(amountInput);
                    return false;
                } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(appSession.getMaxAmount().toString())) {
                    errorText.setText("Max Amount ₹ " + appSession.getMaxAmount().toString());
                    errorText.setVisibility(View.VISIBLE);
                    focusAndShowKeyboard(amountInput);
                    return false;
                } else {
                    errorText.setVisibility(View.GONE);
                    return true;
                }
            } else {
                // Empty input shows a fixed 100 in its message, not the value of getMinAmount.
                errorText.setText("Min Amount ₹ 100");
                errorText.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

    }


    @Override
    public void onResult(String status, String message) {
        // This local shadows the field and starts empty. A reply without qrcodelink therefore
        // clears the stored link and ends in the retry toast.
        String qrLink = "";
        try {

            // The dialog is dismissed before anything else, so a failed or malformed reply does
            // not leave it on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (status.equals("ORDERID")) {
                // The strings "null", "" and "[]" count as no data. Any other text that is not a
                // JSON object makes the constructor throw; the catch only logs it, so the user
                // sees nothing.
                if (!message.equals("null") && !message.equals("") && !message.equals("[]")) {
                    JSONObject jsonObject = new JSONObject(message);

                    if (jsonObject.has("qrcodelink")) {
                        qrLink = jsonObject.getString("qrcodelink");
                    }
                    this.qrLink = qrLink;
                    if (this.qrLink.length() > 0) {
                        // Picasso loads the image asynchronously, so the QR block becomes visible
                        // before the bitmap arrives.
                        Picasso.get().load(this.qrLink).into((qrCodeImage));
                        // Switches to the result state: the QR block and share button are shown,
                        // and amount entry and the wallet choice are hidden.
                        findViewById(R.id.qrcode_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.download).setVisibility(View.VISIBLE);
                        findViewById(R.id.amt_view).setVisibility(View.GONE);
                        findViewById(R.id.dmr_view).setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.something_try), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.something_try), Toast.LENGTH_LONG).show();

                }

            } else {
                appSession.showMessage(context, DialogType.ALERT, status, message);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Posts only when the network is available; otherwise it shows the internet alert and opens no
     * dialog. type is the wallet mode and amt is the trimmed amount text, sent unchanged. The
     * progress dialog opened here stays up until onResult dismisses it.
     */
    public final void requestQrCode(String type, String amt) {
        try {
            if (AppSession.Companion.isNetworkAvailable(AcceptPaymentsActivity.this.getApplicationContext())) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // Keys come from ApiConfig; upiType is always "qr" and the response format is
                // always the JSON value.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.typeKey, type);
                params.put(ApiConfig.amountKey, amt);
                params.put(ApiConfig.upiTypeKey, "qr");
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // the order endpoint depends on the configured QR provider
                if (appSession.isUpiQrEnabled() && appSession.isQrProvider("iciciqr")) {
                    OrderRequest.getInstance(AcceptPaymentsActivity.this.getApplicationContext()).postRequest(listener, ApiConfig.upiNativeOrderV3Url, params);
                } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("razorpayqr")) {
                    OrderRequest.getInstance(AcceptPaymentsActivity.this.getApplicationContext()).postRequest(listener, ApiConfig.upiNativeOrderV5Url, params);
                } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("clareinfotechqr")) {
                    OrderRequest.getInstance(AcceptPaymentsActivity.this.getApplicationContext()).postRequest(listener, ApiConfig.dynamicDeeplinkUrl, params);
                } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("hdfcqr")) {
                    OrderRequest.getInstance(AcceptPaymentsActivity.this.getApplicationContext()).postRequest(listener, ApiConfig.upiNativeOrderV7Url, params);
                } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("phonepeqr")) {
                    OrderRequest.getInstance(AcceptPaymentsActivity.this.getApplicationContext()).postRequest(listener, ApiConfig.upiNativeOrderV9Url, params);
                } else {
                    OrderRequest.getInstance(AcceptPaymentsActivity.this.getApplicationContext()).postRequest(listener, ApiConfig.upiNativeOrderV3Url, params);
                }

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
    public void onClick(View v) {
        try {
            // Only these two branches change mode. Their styles mirror each other: the chosen
            // button gets white text on ripple_bg_apptheme, and the other gets black text on
            // ripple_bg.
            if (v.getId() == R.id.main) {
                try {
                    mode = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_bg_apptheme));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_bg));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else if (v.getId() == R.id.dmr) {
                try {
                    mode = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_bg));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_bg_apptheme));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else if (v.getId() == R.id.btn_add) {
                // Nothing is sent when validation fails, and the keyboard stays open so the user
                // can correct the amount; the request goes out before the keyboard is hidden.
                if (validateAmount()) {
                    requestQrCode(mode, amountInput.getText().toString().trim());
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                    // Resetting the mode undoes the always-visible keyboard mode that
                    // focusAndShowKeyboard may have set.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            } else if (v.getId() == R.id.download) {
                // Only the second listed provider key shares just the QR image with the link in
                // its text; every other case, the first key included, shares the full layout.
                if (appSession.isUpiQrEnabled() && appSession.isQrProvider("iciciqr")) {
                    shareFullQrLayout();
                } else if (appSession.isUpiQrEnabled() && appSession.isQrProvider("razorpayqr")) {
                    shareQrImage();
                } else {
                    shareFullQrLayout();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

}
