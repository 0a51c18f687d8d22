/*
 * Opens the UPI collect screen for a logged-in Vendor and waits for the QR image the screen loads.
 * It decodes that image with ZXing and checks the text against the link the server stored for this
 * user. The text must also equal the UPI pay URI built from the user's outlet name, id and
 * username. NATIVE graphics mode gives the bitmap real pixels to decode.
 */
package com.fenmemex.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenmemex.R;
import com.fenmemex.codeupi.AcceptPaymentActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.TestUsers;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.State;
import stubserver.routes.PaymentRoutes;

/** UPI collect (AcceptPaymentActivity, the add-money dialog's QR branch): the screen shows the server's QR. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCollectTest {

    @Test
    public void collectScreenShowsTheServersQr() throws Exception {
        State.User u = Payments.user("Vendor", 100);
        Sessions.login(u.username, Payments.PASSWORD);

        AcceptPaymentActivity screen = Robolectric.buildActivity(AcceptPaymentActivity.class).setup().get();
        ImageView qr = screen.findViewById(R.id.QR_CODE);
        // Picasso hands finished images to the main thread in batches, 200 ms after the first.
        Ui.waitFor("the QR image", () -> {
            // Each poll advances the paused main looper by 250 ms, past that 200 ms batch delay,
            // so a finished image can be delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return qr.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.down).getVisibility());

        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // RGBLuminanceSource takes packed ARGB ints, one per pixel, row by row, which getPixels
        // writes with a stride equal to the width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The server's payment data keeps the QR link under userid + "M", the same reference that
        // appears as tr in the URI.
        String link = TestUsers.state().part("payment", PaymentRoutes.Data::new).qrs.get(u.userid + "M");
        assertEquals(link, text);
        // Spaces in the outlet name are expected as %20; names made by Payments.user always
        // contain spaces.
        assertEquals("upi://pay?pa=billhub.pay@icici&pn=" + u.outletname.replace(" ", "%20") + "&tr=" + u.userid
                + "M&cu=INR&tn=Add%20money%20" + u.username, text);
    }
}
