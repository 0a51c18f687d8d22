/*
 * These tests drive the wallet transfer and own-QR screens under Robolectric against a stub
 * server, and read its user records (State.User) directly to check balances. Each test makes fresh
 * users through Wallets.user and logs in. openPay then looks up the payee on the scan screen and
 * opens the pay screen from the intent that screen starts. send fills in the amount and a note,
 * taps pay and confirms the dialog.
 */
package com.fenmemex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.QRCodeNormalActivity;
import com.fenmemex.activity.QRScannerNormalActivity;
import com.fenmemex.activity.ScanPayNormalActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.FreshApp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

import stubserver.State;

/** Wallet-to-wallet: pay another user by username (refused past the balance), and one's own QR. */
@RunWith(AppTestRunner.class)
public class WalletToWalletTest {

    @Before
    public void freshStart() {
        // This runs before every test so that app-wide static values left by an earlier test do
        // not carry into the next one.
        FreshApp.clearAppStatics();
    }

    @Test
    public void payByUsernameMovesMoneyAndIsRefusedPastBalance() {
        State.User payer = Wallets.user("Vendor", "dealer1", 1000);
        State.User payee = Wallets.user("Vendor", "dealer2", 50);
        QRScannerNormalActivity pay = openPay(payer, payee);
        assertEquals(payee.username, ((TextView) pay.findViewById(R.id.userid)).getText().toString());
        assertEquals(payee.name, ((TextView) pay.findViewById(R.id.name)).getText().toString());

        // 1500 is more than the payer's 1000, so the transfer must be refused, and the payee's
        // unchanged 50 shows that no money moved.
        send(pay, "1500");
        Dialogs.dialogShowing("Insufficient balance. Your wallet balance is Rs. 1000.00.");
        assertEquals(50.0, payee.balance, 0.001);

        send(pay, "400");
        // The transfer completes asynchronously, so this polls until the payee holds 50 + 400 =
        // 450.
        Ui.waitFor("the transfer", () -> payee.balance == 450.0);
        // The expected transaction id is the id of the last Fund in the stub server's
        // "wallet.funds" list, which is the record this transfer just added.
        Dialogs.dialogShowing("Rs. 400.00 sent to " + payee.name + " (" + payee.username + "). Txn id "
                + ((stubserver.routes.WalletReportRoutes.Fund) TestUsers.state().part("wallet.funds", java.util.ArrayList::new)
                .get(TestUsers.state().<java.util.List<?>>part("wallet.funds", java.util.ArrayList::new).size() - 1)).id + ".");
        assertEquals(600.0, payer.balance, 0.001);
        TextView balance = pay.findViewById(R.id.balance);
        // The check waits until the balance view is laid out (width above zero) and shows 1000 −
        // 400 = 600.00.
        Ui.waitFor("the new balance shown", () -> balance.getWidth() > 0 && balance.getText().toString().endsWith("600.00"));
    }

    @Test
    public void payWithTheServerOutOfReachEndsInAMessage() throws Exception {
        State.User payer = Wallets.user("Vendor", "dealer1", 1000);
        State.User payee = Wallets.user("Vendor", "dealer2", 50);
        QRScannerNormalActivity pay = openPay(payer, payee);

        // The connection is refused, as with no network on the way: no answer comes back.
        String url = ApiConfig.addBalanceQrUrl;
        // Port 0 binds a free port, and closing the socket at the end of this block leaves that
        // port with nothing listening, so the app's connection is refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            ApiConfig.addBalanceQrUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/ws/mobile/v5/addbalanceqrcode";
        }
        try {
            send(pay, "400");
            Dialogs.dialogShowing(ApiConfig.genericErrorMessage);
        } finally {
            ApiConfig.addBalanceQrUrl = url;
        }
        // Both balances stay at their starting values, so a failed request moves no money.
        assertEquals(50.0, payee.balance, 0.001);
        assertEquals(1000.0, payer.balance, 0.001);
    }

    @Test
    public void ownQrCodeCarriesTheUsername() throws Exception {
        State.User me = Wallets.user("Vendor", "dealer1", 100);
        Wallets.login(me);
        QRCodeNormalActivity screen = Robolectric.buildActivity(QRCodeNormalActivity.class).setup().get();
        assertEquals(me.username, ((TextView) screen.findViewById(R.id.userid)).getText().toString());
        // Tapping the button should fill QRCODE_IMG with the code and show the share button.
        screen.findViewById(R.id.btn_QR).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_share).getVisibility());

        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.QRCODE_IMG)).getDrawable()).getBitmap();
        assertNotNull(qr);
        // getPixels writes ARGB values row by row, using the bitmap width as the stride.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The PURE_BARCODE hint tells ZXing that the image holds only the code. The decoded text
        // must be JSON whose "username" field matches the logged-in user.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(me.username, new JSONObject(text).getString("username"));
    }

    /** Logs payer in, enters payee's username on the scan screen and opens the pay screen it leads to. */
    private static QRScannerNormalActivity openPay(State.User payer, State.User payee) {
        Wallets.login(payer);
        ScanPayNormalActivity scan = Robolectric.buildActivity(ScanPayNormalActivity.class).setup().get();
        ((EditText) scan.findViewById(R.id.input_number)).setText(payee.username);
        // The lambda needs a one-element array because it cannot assign a local variable, but it
        // can store the intent in an array slot.
        Intent[] next = new Intent[1];
        // The lookup ends by starting the pay screen, so this polls until Robolectric reports a
        // started intent, then keeps that intent.
        Ui.waitFor("the payee looked up", () -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        // The pay screen is built from the captured intent so that it receives the payee the scan
        // screen found.
        return Robolectric.buildActivity(QRScannerNormalActivity.class, next[0]).setup().get();
    }

    private static void send(QRScannerNormalActivity pay, String amount) {
        ((EditText) pay.findViewById(R.id.input_amount)).setText(amount);
        ((EditText) pay.findViewById(R.id.input_info)).setText("Stock payment");
        pay.findViewById(R.id.btn_pay).performClick();
        // Taps the positive button of the confirmation dialog that the pay tap opens.
        Dialogs.tap(pay.getString(R.string.positive));
    }
}
