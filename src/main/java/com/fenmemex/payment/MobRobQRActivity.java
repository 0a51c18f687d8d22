/*
 * Loads a page URL passed in the intent into an AdvancedWebView, captures the rendered view as a
 * bitmap once loading finishes, stores it as a JPEG in shared images and shares it through an
 * ACTION_SEND intent limited to one app package. loadPage sets awaitingCapture, onPageStarted
 * opens a progress dialog while that flag is set, and onPageFinished clears the flag and schedules
 * the capture two seconds later on the UI thread. saveQrImage writes through MediaStore on Android
 * 10 and later, or through a file plus a MediaStore insert before that. When the started activity
 * returns, onActivityResult closes this screen.
 */
package com.fenmemex.payment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MobRobQRActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    public static final String TAG = MobRobQRActivity.class.getSimpleName();
    public Context context;
    public AdvancedWebView webView;
    public PopupDialog progressDialog;

    public AppSession session;
    public String pageUrl = "";

    /**
     * paymentApp is only set here, so the GPAY checks in the page callbacks depend on
     * awaitingCapture alone.
     */
    public String paymentApp = "GPAY";
    /**
     * Raised by loadPage before loading starts and lowered by the first onPageFinished, so each
     * loadPage call leads to at most one capture.
     */
    public boolean awaitingCapture = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_mobrobqr);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = MobRobQRActivity.this;
        session = new AppSession(context);

        webView = findViewById(ViewIds.webview);
        // The drawing cache is enabled here and built again in the capture task; captureView
        // itself renders by drawing the view onto a new canvas.
        webView.setDrawingCacheEnabled(true);
        try {
            final Bundle extras = getIntent().getExtras();
            if (null != extras) {
                // The URL arrives under typeKey; without extras or with a null value nothing is
                // loaded and no capture is scheduled.
                pageUrl = (String) extras.get(ApiConfig.typeKey);
                if (pageUrl != null) {
                    loadPage(pageUrl);
                }
            }

            registerBackAction(() -> {
                finish();
            });

        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Navigation to an external page ends the progress dialog but leaves awaitingCapture
     * unchanged.
     */
    @Override
    public void onExternalPageRequest(String url) {
        dismissProgress();
    }

    @Override
    public void onPageFinished(String url) {
        try {
            // awaitingCapture is cleared before scheduling, so only the first onPageFinished callback after
            // loadPage triggers a capture. Later callbacks for the same page do nothing.
            if (paymentApp.equals("GPAY") && awaitingCapture) {
                awaitingCapture = false;
                // capture the rendered page after a short delay and share it
                Timer timer = new Timer();
                // The task runs on the Timer's own thread after 2000 ms and hands the capture to
                // the UI thread. The timer cancels itself after this single run.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                webView.buildDrawingCache();
                                Bitmap capturedBitmap = captureView(webView);
                                if (capturedBitmap != null){
                                    saveQrImage(capturedBitmap);
                                }
                            }
                        });
                        timer.cancel();
                    }
                }, 2000);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        try {
            if (paymentApp.equals("GPAY") && awaitingCapture) {
                // A progress dialog is shown only while a capture is pending; an earlier one is
                // dismissed first. Its dismissal happens in onExternalPageRequest, onPageError,
                // onDownloadRequested or the capture task.
                dismissProgress();
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finishes for every request and result code, so both returning from the share target (started
     * with request code 4400) and cancelling it close this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            finish();
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        dismissProgress();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        dismissProgress();
    }

    /**
     * Writes the bitmap and then shares it; the name is <current millis>_<app name>. On Android 10
     * and later a MediaStore row is created under DCIM and filled at JPEG quality 95; an
     * IOException deletes that row and is rethrown to the outer catch, which only prints it, so
     * nothing is shared. Older versions write <external storage>/<app name>/<name>.jpg at quality
     * 90 and register it through buildImageValues.
     */
    public void saveQrImage(Bitmap bitmap) {
        try {
            String fileName = System.currentTimeMillis() + "_" + context.getResources().getString(StringResourceIds.app_name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+ (scoped storage)
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                ContentResolver resolver = context.getContentResolver();
                Uri imageUri = null;
                try {
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (imageUri == null) throw new IOException("Failed to create new MediaStore record.");
                    try (OutputStream fos = resolver.openOutputStream(imageUri)) {
                        if (fos == null) throw new IOException("Failed to open output stream.");
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos))
                            throw new IOException("Failed to save bitmap.");
                    }
                    // The send intent is limited to one package; if no activity there matches,
                    // startActivityForResult throws ActivityNotFoundException and the outer catch
                    // prints it.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.setPackage("com.google.android.apps.nbu.paisa.user");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivityForResult(intent, 4400);

                } catch (IOException e) {
                    if (imageUri != null) {
                        // Don't leave an orphan entry in the MediaStore
                        resolver.delete(imageUri, null, null);
                    }
                    throw e;
                }
            }else {
                String galleryPath = Environment.getExternalStorageDirectory().toString() + "/" + context.getString(StringResourceIds.app_name);
                File dirPath = new File(galleryPath);
                // If the folder still does not exist afterwards, FileOutputStream throws
                // FileNotFoundException and the outer catch ends the method before anything is
                // shared.
                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }
                File imageFile = new File(dirPath.getAbsolutePath() + "/" + fileName + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                int quality = 90;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();

                ContentValues imageValues = buildImageValues(imageFile, fileName);

                // The insert returns a content Uri for the written file, and the send intent
                // carries that Uri rather than the file path.
                Uri photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setPackage("com.google.android.apps.nbu.paisa.user");
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                startActivityForResult(intent, 4400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * awaitingCapture is set before loadUrl so the first onPageStarted shows the progress dialog
     * and the first onPageFinished schedules the capture. JavaScript and DOM storage are enabled,
     * wide viewport with overview mode fits the page to the view width, mixed content is refused,
     * and this activity receives the page callbacks.
     */
    public void loadPage(String url) {
        try {
            awaitingCapture = true;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setListener(this, this);
            webView.setMixedContentAllowed(false);
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap, with the background drawable,
     * or plain white when there is none, drawn under the view so that transparent areas come out
     * white in the JPEG. A view with zero width or height makes createBitmap throw; the error is
     * logged and null is returned, and the capture task then skips saving.
     */
    public final Bitmap captureView(View v) {
        Bitmap screenshot = null;
        try {
            screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            Drawable backgroundDrawable = v.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            v.draw(canvas);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return screenshot;
    }

    /**
     * Column values for the pre-Android-10 insert. BUCKET_ID is the hashCode of the whole
     * lower-cased file path and BUCKET_DISPLAY_NAME is the lower-cased file name, so a file named
     * 123_App.jpg gets bucket name 123_app.jpg; _size and _data record the written length and
     * absolute path.
     */
    public ContentValues buildImageValues(File imageFile, String fileName) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.TITLE, getString(StringResourceIds.app_name));
        image.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        image.put(MediaStore.Images.Media.DESCRIPTION, "Galley Image - by " + getString(StringResourceIds.app_name));
        image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        image.put(MediaStore.Images.Media.ORIENTATION, 0);
        String path = imageFile.toString().toLowerCase();
        String name = imageFile.getName().toLowerCase();
        image.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
        image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        image.put("_size", imageFile.length());
        image.put("_data", imageFile.getAbsolutePath());
        return image;
    }

    /**
     * Does nothing until onPageStarted has opened a dialog.
     */
    public final void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The callback is created enabled and bound to this activity's lifecycle; a failure to
     * register is only logged.
     */
    public void registerBackAction(final Runnable action) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    action.run();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", " == " +e);
        }
    }

}
