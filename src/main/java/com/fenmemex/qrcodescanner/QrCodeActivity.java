package com.fenmemex.qrcodescanner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmemex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the back camera: each preview frame is decoded with ZXing until one holds a
 * code. The text comes back as RESULT_OK under {@link #resultKey()}; when the camera cannot be
 * opened the screen closes with RESULT_CANCELED and a message under "error_decoding_image".
 * Callers ask for the camera permission first.
 */
@SuppressWarnings("deprecation")
public class QrCodeActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final String TAG = "QrCodeActivity";
    public static final String ERROR_KEY = "error_decoding_image";

    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public boolean scanned = false;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        SurfaceView preview = findViewById(R.id.qr_code_preview_view);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
    }

    /** The extra the scanned text is returned under. */
    protected String resultKey() {
        return "got_qr_scan_relult";
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera.open: " + e);
            camera = null;
        }
        if (camera == null) {
            fail(getString(R.string.qr_code_camera_not_open));
            return;
        }
        camera.setPreviewCallback(this);
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            showPreview();
        }
        camera.startPreview();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            showPreview();
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay: " + e);
        }
    }

    /** A frame in the camera's preview format (NV21): its luminance plane is read for a code. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (scanned || data == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            scanned = true;
            Intent intent = new Intent();
            intent.putExtra(resultKey(), result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame: the next one is tried.
            reader.reset();
        }
    }

    private void fail(String message) {
        Intent intent = new Intent();
        intent.putExtra(ERROR_KEY, message);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
