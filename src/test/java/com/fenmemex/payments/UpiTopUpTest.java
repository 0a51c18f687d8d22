/*
 * Checks the wallet top-up screens that pay through an outside UPI app or a payment page, each
 * built directly under Robolectric after a settings login. An amount is typed and the add button
 * tapped. The server's refusal shows as a dialog, while an allowed amount creates an order that
 * TopUpTest.lastOrder reads from the stub state. The started intent is then inspected and handed
 * back to the screen with RESULT_CANCELED, which makes the screen check the order's status and
 * report it as not received. The order and user objects are read again after that round trip and
 * show the server's updates.
 */
package com.fenmemex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.fenmemex.R;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.usingupi.activity.UsingRunPaisaActivity;
import com.fenmemex.usingupi.activity.UsingUPIActivity;
import com.fenmemex.usingupi.activity.UsingUPIPaytmActivity;
import com.fenmemex.testing.Dialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;
import stubserver.routes.PaymentRoutes;

/**
 * Wallet top-up by UPI intent (UsingUPIActivity, the add-money dialog's UPI branch): the server
 * refuses an amount above the gateway's maximum, creates the order for an allowed one and hands
 * the payer's UPI app its link; no payment reaches the server, so the status check fails it.
 * The Paytm intent screen (UsingUPIPaytmActivity) shows the server's refusal too. The RunPaisa
 * screen opens the server's payment page once, for the result that checks the order's status.
 */
@RunWith(AppTestRunner.class)
public class UpiTopUpTest {

    @Test
    public void upiTopUpCreatesItsOrder() {
        State.User u = Payments.user("Vendor", 300);
        Sessions.loginWithSettings(u.username, Payments.PASSWORD);
        UsingUPIActivity screen = Robolectric.buildActivity(UsingUPIActivity.class).setup().get();
        assertEquals("Add Money by UPI", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        EditText amount = screen.findViewById(R.id.input_amount);

        amount.setText("25000");
        screen.findViewById(R.id.btn_add).performClick();
        // 25000 is above the 10000.00 maximum, so the refusal comes before any order is made, and
        // lastOrder stays null.
        Dialogs.dialogShowing("Maximum amount is ₹10000.00.");
        assertNull(TopUpTest.lastOrder(u));

        amount.setText("250");
        screen.findViewById(R.id.btn_add).performClick();
        // The chooser starts only after the order round trip finishes, so the test polls for it
        // instead of reading at once.
        Ui.waitFor("the UPI app chooser", () -> shadowOf(screen).peekNextStartedActivity() != null);
        PaymentRoutes.Order order = TopUpTest.lastOrder(u);
        assertEquals("UPI_V3", order.gateway);
        assertEquals(250.0, order.amount, 0.001);
        assertEquals("main", order.wallet);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the actual UPI intent in EXTRA_INTENT, and the pay link is on that
        // inner intent.
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertTrue(pay.getDataString(), pay.getDataString().startsWith("upi://pay?pa=billhub.pay@icici&"));
        // The link carries the order id as tr and the amount with two decimals, so 250 becomes
        // am=250.00.
        assertTrue(pay.getDataString(), pay.getDataString().contains("&tr=" + order.orderid + "&am=250.00&"));

        // The payer's UPI app comes back without paying.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        Dialogs.dialogShowing("Payment not received for order " + order.orderid + ".");
        assertEquals("FAILED", order.status);
        // The failed order leaves the balance at the 300 it started with.
        assertEquals(300.0, u.balance, 0.001);
    }

    @Test
    public void paytmTopUpShowsTheRefusal() {
        State.User u = Payments.user("Vendor", 300);
        Sessions.loginWithSettings(u.username, Payments.PASSWORD);
        UsingUPIPaytmActivity screen = Robolectric.buildActivity(UsingUPIPaytmActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("25000");
        screen.findViewById(R.id.btn_add).performClick();
        // The Paytm screen shows the same maximum-amount refusal text as the UPI screen.
        Dialogs.dialogShowing("Maximum amount is ₹10000.00.");
    }

    @Test
    public void runPaisaTopUpOpensThePaymentPageOnce() {
        State.User u = Payments.user("Vendor", 300);
        Sessions.loginWithSettings(u.username, Payments.PASSWORD);
        UsingRunPaisaActivity screen = Robolectric.buildActivity(UsingRunPaisaActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("250");
        screen.findViewById(R.id.btn_add).performClick();
        Ui.waitFor("the payment page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        PaymentRoutes.Order order = TopUpTest.lastOrder(u);
        // RunPaisa orders are made on a different gateway than the UPI intent screen's UPI_V3.
        assertEquals("UPI_V6", order.gateway);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL ends with the server's payment path and the new order's id.
        assertTrue(page.getDataString(), page.getDataString().endsWith("/pg/pay?orderid=" + order.orderid));
        assertEquals("com.android.chrome", page.getPackage());
        // The first started intent was already taken off the queue, so a null here means the page
        // was started only once.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The page comes back without a payment.
        shadowOf(screen).receiveResult(page, Activity.RESULT_CANCELED, null);
        Dialogs.dialogShowing("Payment not received for order " + order.orderid + ".");
        // As with the UPI screen, the cancelled page result ends with the order marked FAILED on
        // the server.
        assertEquals("FAILED", order.status);
    }
}
