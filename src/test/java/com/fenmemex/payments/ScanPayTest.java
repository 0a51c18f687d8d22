package com.fenmemex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.qrcodescanner.QrCodeActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.upiqrcode.UPIPayActivity;
import com.fenmemex.upiqrcode.UPIQRScanActivity;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Ui;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.State;

/**
 * Scan and pay: the UPI pay screen opens the scanner, the camera shows it a UPI QR, and the payee
 * it names is paid from the wallet; a payment past the balance is refused.
 */
@RunWith(AppTestRunner.class)
public class ScanPayTest {

    @Test
    public void scannedUpiQrIsPaidFromTheWallet() throws Exception {
        State.User u = Payments.user("Vendor", 1000);
        UPIPayActivity screen = openPayScreen(u);
        // A QR that names a payee sends the pay screen straight on to UPIQRScanActivity.
        scan(screen, "upi://pay?pa=cityfuel@ybl&pn=City%20Fuel%20Station&cu=INR");

        Intent next = Payments.started(screen, UPIQRScanActivity.class);
        UPIQRScanActivity pay = Robolectric.buildActivity(UPIQRScanActivity.class, next).setup().get();
        assertEquals("City Fuel Station", ((TextView) pay.findViewById(R.id.name)).getText().toString());
        assertEquals("cityfuel@ybl", ((TextView) pay.findViewById(R.id.userid)).getText().toString());
        EditText amount = pay.findViewById(R.id.input_amount);

        // 1500 is above the balance of 1000.
        amount.setText("1500");
        pay.findViewById(R.id.btn_pay).performClick();
        // Confirms the payment dialog; the refusal comes after it.
        Dialogs.tap(pay.getString(R.string.positive));
        Dialogs.dialogShowing("Insufficient balance. Available ₹1000.00.");
        // A refused payment leaves the balance as it was.
        assertEquals(1000.0, u.balance, 0.001);

        amount.setText("400");
        pay.findViewById(R.id.btn_pay).performClick();
        Dialogs.tap(pay.getString(R.string.positive));
        // The payment reaches the stub server asynchronously, so wait for its transaction.
        Ui.waitFor("the payment on the server", () -> !TestUsers.state().txns(u.username).isEmpty());
        // The user is new, so this is the payment just made.
        State.Txn txn = TestUsers.state().txns(u.username).get(0);
        Dialogs.dialogShowing("₹400.00 paid to City Fuel Station (cityfuel@ybl). Txn id " + txn.id + ".");
        // 1000 - 400 = 600.
        assertEquals(600.0, u.balance, 0.001);
        assertEquals("cityfuel@ybl", txn.number);
    }

    @Test
    public void aScanWithoutANameDoesNotReuseTheEarlierPayee() throws Exception {
        State.User u = Payments.user("Vendor", 1000);
        UPIPayActivity screen = openPayScreen(u);

        scan(screen, "upi://pay?pa=cityfuel@ybl&pn=City%20Fuel%20Station&cu=INR");
        // The first scan opens the pay screen; it is consumed here so the next check sees only
        // what the second scan starts.
        assertNotNull(Payments.started(screen, UPIQRScanActivity.class));

        // A QR naming no payee fills in its UPI id and stays for the user to verify it.
        scan(screen, "upi://pay?pa=kirana@ybl&cu=INR");
        // A QR without pn starts no pay screen, not even one for the earlier payee.
        assertNull(Payments.started(screen, UPIQRScanActivity.class));
        assertEquals("kirana@ybl", ((EditText) screen.findViewById(R.id.input_upiid)).getText().toString());
    }

    /** Logs u in, grants the camera and location and opens the UPI pay screen. */
    private static UPIPayActivity openPayScreen(State.User u) {
        Sessions.login(u.username, Payments.PASSWORD);
        // Granted before the screen is built, so the scanner can open the camera without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(UPIPayActivity.class).setup().get();
    }

    /** Opens the scanner from the pay screen, shows it a QR of text and hands its result back. */
    private static void scan(UPIPayActivity screen, String text) throws Exception {
        screen.findViewById(R.id.QRCODE_IMG).performClick();
        // Started drains other intents, such as permission requests, before finding the scanner.
        Intent scan = Payments.started(screen, QrCodeActivity.class);
        assertNotNull(scan);
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, scan).setup().get();
        showToCamera(scanner.camera, text);
        // The scanner sets RESULT_OK only after decoding the frame.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Delivers the scan result to the pay screen as the answer to its own scanner intent.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    /** The camera's next preview frame (NV21) shows the QR code of text on a white background. */
    private static void showToCamera(Camera camera, String text) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        // Must match the frame built below, 640 x 480.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 size: a 640 x 480 Y plane (307200 bytes) plus interleaved VU at a quarter of the
        // pixels, two bytes each (153600), so 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Luma 0xFF makes the whole frame white.
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (qr.get(x, y)) {
                    // The 400 x 400 code is centred: (640 - 400) / 2 = 120 across and (480 - 400)
                    // / 2 = 40 down. Dark modules get luma 0.
                    frame[(y + 40) * 640 + x + 120] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
