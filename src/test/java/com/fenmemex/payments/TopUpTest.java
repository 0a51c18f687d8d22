/*
 * Drives a wallet top-up through the PayU screens under Robolectric and checks what the server
 * state records. payScreen walks the home screen, the add-money dialog, the PayU tile and the
 * amount form, and returns a ready PayuMActivity. Each test then presses pay and checks three
 * things: the dialog shown, the user's last order (found by lastOrder) and the wallet balance.
 */
package com.fenmemex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenmemex.R;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.payu.LoadMoneyPActivity;
import com.fenmemex.payu.PayuMActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.payu.checkoutpro.PayUCheckoutPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.State;
import stubserver.routes.PaymentRoutes;

/**
 * Wallet top-up by PayU, as the home screen starts it: add money, the PayU tile, the amount, pay.
 * The gateway stand-in answers unpaid unless the test makes it answer paid.
 */
@RunWith(AppTestRunner.class)
public class TopUpTest {

    @Test
    public void unpaidTopUpLeavesTheBalanceAndShowsTheFailure() {
        // A user starting with 1000 in the wallet, the baseline that both balance assertions
        // measure from.
        State.User u = Payments.user("Vendor", 1000);
        PayuMActivity pay = payScreen(u, "500");

        pay.findViewById(R.id.pay_now_button).performClick();

        Dialogs.dialogShowing("Payment Failed");
        // An order is recorded even when the payment is not made, so the unpaid path is checked
        // through its status and amount rather than through its absence.
        PaymentRoutes.Order order = lastOrder(u);
        assertEquals("FAILED", order.status);
        assertEquals(500.0, order.amount, 0.001);
        // A failed payment credits nothing, so the balance stays at the starting 1000.
        assertEquals(1000.0, u.balance, 0.001);
    }

    @Test
    public void paidTopUpCreditsTheWallet() {
        State.User u = Payments.user("Vendor", 1000);
        PayuMActivity pay = payScreen(u, "500");

        // Must come before the click, so that the payment the click starts is the one answered as
        // paid.
        PayUCheckoutPro.payNextForTest();
        pay.findViewById(R.id.pay_now_button).performClick();

        Dialogs.dialogShowing("Payment Success");
        assertEquals("SUCCESS", lastOrder(u).status);
        // 1000 already held plus the 500 paid gives 1500.
        assertEquals(1500.0, u.balance, 0.001);
        // The transactions come newest first, so get(0) is the top-up just made.
        assertEquals("TOPUP", TestUsers.state().txns(u.username).get(0).type);
    }

    /**
     * Logs u in, opens the home screen's add-money dialog and its PayU tile, refuses an amount
     * above the gateway's maximum, then takes the preset amount and opens the PayU screen.
     */
    private static PayuMActivity payScreen(State.User u, String amount) {
        Sessions.login(u.username, Payments.PASSWORD);
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        // The add-money view may not exist right after setup, so the click waits for it.
        Ui.waitFor("the home screen", () -> home.findViewById(R.id.add_money) != null);
        home.findViewById(R.id.add_money).performClick();
        Ui.waitFor("the add-money dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null);
        Dialog tiles = ShadowDialog.getLatestDialog();
        GridView grid = tiles.findViewById(R.id.gridview);
        // The grid must hold exactly one tile, the PayU one, before item 0 is clicked.
        Ui.waitFor("the PayU tile", () -> grid.getCount() == 1);
        // Clicks the first tile, passing position 0 and item id 3 to the grid's click listener.
        grid.performItemClick(grid.getChildAt(0), 0, 3);
        // The home screen must start LoadMoneyPActivity, and its intent builds the amount form.
        Intent open = Payments.started(home, LoadMoneyPActivity.class);

        LoadMoneyPActivity form = Robolectric.buildActivity(LoadMoneyPActivity.class, open).setup().get();
        assertEquals("Add Money", ((Toolbar) form.findViewById(R.id.toolbar)).getTitle().toString());
        // The twenty-thousand preset exceeds the 10000 maximum, so pressing add must show the
        // error and start no PayU screen.
        form.findViewById(R.id.twenty_thousand).performClick();
        form.findViewById(R.id.btn_add).performClick();
        TextView error = form.findViewById(R.id.errorinputAmount);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Paying Max Amount ₹ 10000", error.getText().toString());
        assertNull(Payments.started(form, PayuMActivity.class));

        // Only "500" selects the five-hundred preset, and any other string selects one thousand,
        // so callers must pass "500" or "1000" for the amount check below to hold.
        form.findViewById(amount.equals("500") ? R.id.five_hundred : R.id.one_thousand).performClick();
        form.findViewById(R.id.btn_add).performClick();
        Intent next = Payments.started(form, PayuMActivity.class);
        PayuMActivity pay = Robolectric.buildActivity(PayuMActivity.class, next).setup().get();
        // The PayU screen shows the amount it was started with, for example "₹ 500".
        assertEquals("₹ " + amount, ((TextView) pay.findViewById(R.id.amt)).getText().toString());
        // PayuMActivity ignores a second start within a second of the last: let the clock pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return pay;
    }

    /**
     * Scans every order in the payment part of the server state and keeps the last one that
     * belongs to u, in the map's iteration order. It returns null when u has no order.
     */
    static PaymentRoutes.Order lastOrder(State.User u) {
        PaymentRoutes.Order last = null;
        for (PaymentRoutes.Order o : TestUsers.state().part("payment", PaymentRoutes.Data::new).orders.values()) {
            if (o.username.equals(u.username)) {
                last = o;
            }
        }
        return last;
    }
}
