package com.fenmemex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.activity.PaymentReqActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.routes.WalletReportRoutes;

/** Fund request to the upline: the form, "my requests" and deleting a pending one. */
@RunWith(AppTestRunner.class)
public class FundRequestTest {

    /**
     * The class does not extend FreshApp, so it resets ApiConfig's static listeners and flags
     * itself before each test.
     */
    @Before
    public void freshStart() {
        FreshApp.clearAppStatics();
    }

    @Test
    public void requestIsSentListedAndDeleted() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        // The vendor is made with the dealer's username as its second argument, so the request
        // goes to this dealer; the success dialog names dealer.name.
        State.User shop = Wallets.user("Vendor", dealer.username, 500);
        Wallets.login(shop);

        PaymentReqActivity screen = Robolectric.buildActivity(PaymentReqActivity.class).setup().get();
        Spinner modes = screen.findViewById(R.id.select_paymentmode);
        Spinner banks = screen.findViewById(R.id.select_bank);
        // Both spinners fill from server answers, and position 0 holds a placeholder, so a count
        // above 1 means real entries have arrived and the selections below can land.
        Ui.waitFor("payment modes and banks", () -> modes.getCount() > 1 && banks.getCount() > 1);
        // Position 2 of the modes must be "IMPS" and position 1 of the banks "HDFC Bank", as
        // asserted below.
        modes.setSelection(2);
        banks.setSelection(1);
        // Idles so the spinners' selection callbacks run before the amount is typed and the button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("750");
        ((EditText) screen.findViewById(R.id.input_info)).setText("UTR 7788");
        screen.findViewById(R.id.btn_payment_request).performClick();

        // lastRequest gives a new, empty FundRequest when the list is empty, so the wait keeps
        // polling instead of failing on an empty list.
        Ui.waitFor("the request stored", () -> shop.username.equals(lastRequest().username));
        WalletReportRoutes.FundRequest sent = lastRequest();
        // Waits for the exact success text: 750 is shown with two decimals and followed by the id
        // the server gave.
        Dialogs.dialogShowing("Payment request of Rs. 750.00 sent to " + dealer.name + ". Request id " + sent.prid + ".");
        assertEquals(shop.username, sent.username);
        assertEquals("IMPS", sent.mode);
        assertEquals("HDFC Bank", sent.bank);

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // setCurrentItem(1) above switches to the pager page with the vendor's own requests.
        RecyclerView mine = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("my request listed", () -> Wallets.row(mine, "Amount : \u20B9 750.00") != null);
        assertTrue(Wallets.row(mine, "Status : Pending") != null);

        // The row's Delete view is found by its text and clicked, then the confirmation's positive
        // button is tapped.
        Dialogs.find(Wallets.row(mine, "Delete"), "Delete").performClick();
        Dialogs.tap(screen.getString(R.string.positive));
        Dialogs.dialogShowing("Payment request " + sent.prid + " deleted.");
        // The list is empty once the placeholder animation shows and the list is GONE.
        Ui.waitFor("empty list", () -> screen.findViewById(R.id.search_anim).getVisibility() == View.VISIBLE
                && mine.getVisibility() == View.GONE);
        // The request read before the deletion is no longer in the server's list.
        assertTrue(!requests().contains(sent));
    }

    @Test
    public void aRequestLeftOnTheModePlaceholderIsRefused() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 500);
        Wallets.login(shop);
        // The count before the attempt shows that no request was stored.
        int before = requests().size();

        PaymentReqActivity screen = Robolectric.buildActivity(PaymentReqActivity.class).setup().get();
        Spinner modes = screen.findViewById(R.id.select_paymentmode);
        Spinner banks = screen.findViewById(R.id.select_bank);
        Ui.waitFor("payment modes and banks", () -> modes.getCount() > 1 && banks.getCount() > 1);
        // Only the bank is chosen; the mode stays on its placeholder at position 0.
        banks.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.input_amount)).setText("750");
        ((EditText) screen.findViewById(R.id.input_info)).setText("UTR 7788");
        screen.findViewById(R.id.btn_payment_request).performClick();

        // The form refuses it ("Oops!"), before the server is asked, whose refusal reads "FAILED".
        View refusal = Dialogs.dialogShowing(screen.getString(R.string.select_payment)).getWindow().getDecorView();
        assertNotNull(Dialogs.find(refusal, screen.getString(R.string.oops)));
        // The list is still the same size: the refusal came from the form, not from the server.
        assertEquals(before, requests().size());
    }

    private static List<WalletReportRoutes.FundRequest> requests() {
        return TestUsers.state().part("wallet.requests", ArrayList::new);
    }

    /**
     * On an empty list this returns a new FundRequest instead of throwing, so callers can compare
     * its fields without a guard.
     */
    private static WalletReportRoutes.FundRequest lastRequest() {
        List<WalletReportRoutes.FundRequest> all = requests();
        return all.isEmpty() ? new WalletReportRoutes.FundRequest() : all.get(all.size() - 1);
    }
}
