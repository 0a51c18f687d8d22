/*
 * Covers iPay transfers from a looked-up remitter to its first beneficiary. One test sends 1000
 * and checks the wallet, the session balance, the remitter's limit on the transfer screen and in
 * the tabs header, and the history row. Another sends more than the balance and checks that
 * neither the wallet nor the limit moves. A third sends an amount with paise and checks that the
 * limit keeps the fraction. openTransfer and send are shared with RefundTest, which drives the
 * same path.
 */
package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.activity.IPayTransferActivity;
import com.fenmemex.ipaydmr.ipayfragment.BankListFragment;
import com.fenmemex.ipaydmr.ipayfragment.BeneficiaryListFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/** A transfer to a beneficiary debits the wallet (amount and charge) and the remitter's limit; past the balance it is refused. */
@RunWith(AppTestRunner.class)
public class TransferTest {

    @Test
    public void transferDebitsBalanceAndLimitAndShowsInHistory() {
        State.User u = Ipay.user(5000);
        AppSession session = Ipay.login(u);
        String mobile = Ipay.remitter(u, "30001234567", "1", "Amit Kumar");
        IPayTransferActivity transfer = openTransfer(Ipay.lookUp(Ipay.openMoneyTransfer(), mobile));
        // The label prints the limit with a trailing .0.
        assertEquals("Available Monthly Limit ₹ 25000.0", text(transfer, R.id.limit));

        send(transfer, "1000");
        Dialogs.answer("Rs 1000.00 sent to Amit Kumar", "OK");
        // 3990 = 5000 − 1000 − a charge of 10, while the remitter's limit drops by the 1000 alone,
        // as the 24000 below shows.
        assertEquals(3990.0, u.balance, 0.001);
        Ui.waitFor("the new limit", () -> text(transfer, R.id.limit).equals("Available Monthly Limit ₹ 24000.0"));
        // The session's main balance is a two-decimal string that is updated after the dialog, so
        // it is polled.
        Ui.waitFor("the new balance", () -> session.getMainBalance().equals("3990.00"));

        transfer.findViewById(R.id.back).performClick();
        IPayTabsActivity tabs = Activities.next(transfer, IPayTabsActivity.class);
        // The tabs header's remaining limit must already reflect the transfer when the screen
        // opens.
        assertTrue(Dialogs.texts(tabs.findViewById(R.id.totalremaining)).contains("24000"));
        RecyclerView history = Ipay.list(tabs, 1, BankListFragment.class);
        assertEquals(1, history.getAdapter().getItemCount());
        String row = Dialogs.texts(Views.row(history, 0));
        // The row text is passed as the failure message; it must carry the amount, the SUCCESS
        // status and the beneficiary account.
        assertTrue(row, row.contains("1000.00") && row.contains("SUCCESS") && row.contains("30001234567"));
    }

    @Test
    public void transferPastTheBalanceIsRefusedWithTheServersMessage() {
        State.User u = Ipay.user(500);
        Ipay.login(u);
        String mobile = Ipay.remitter(u, "004501234567", "3", "Rahul Verma");
        IPayTransferActivity transfer = openTransfer(Ipay.lookUp(Ipay.openMoneyTransfer(), mobile));

        send(transfer, "1000");
        // The server refuses because 1010 (1000 plus the 10 charge) exceeds 500, and its message
        // is shown as sent.
        Dialogs.answer("Insufficient balance. Your wallet balance is Rs 500.00, the transfer needs Rs 1010.00.", "OK");
        assertEquals(500.0, u.balance, 0.001);
        // For a refused transfer the server's limit for the remitter stays at the full 25000.
        assertEquals("25000", Ipay.post(u, "remitter_details", "mobile", mobile).getAsJsonObject("data")
                .getAsJsonObject("remitter").get("remaininglimit").getAsString());
    }

    @Test
    public void aTransferWithPaiseLeavesTheLimitsInTheRemittersHeader() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        String mobile = Ipay.remitter(u, "30001234567", "1", "Amit Kumar");
        IPayTransferActivity transfer = openTransfer(Ipay.lookUp(Ipay.openMoneyTransfer(), mobile));

        send(transfer, "1000.50");
        Dialogs.answer("Rs 1000.50 sent to Amit Kumar", "OK");
        // With paise the limit becomes 25000 − 1000.50 = 23999.5, printed without a trailing zero.
        Ui.waitFor("the new limit", () -> text(transfer, R.id.limit).equals("Available Monthly Limit ₹ 23999.5"));

        transfer.findViewById(R.id.back).performClick();
        IPayTabsActivity tabs = Activities.next(transfer, IPayTabsActivity.class);
        assertTrue(Dialogs.texts(tabs.findViewById(R.id.totalremaining)).contains("23999.5"));
        // The header must still name the remitter after the limits are refreshed, not only show
        // the numbers.
        assertTrue(Dialogs.texts(tabs.findViewById(R.id.sendername)).contains("Meera"));
    }

    /** Taps Transfer on the remitter's first beneficiary. */
    static IPayTransferActivity openTransfer(IPayTabsActivity tabs) {
        // Tab 0 holds the beneficiary list, and its first row's transfer button is tapped.
        RecyclerView list = Ipay.list(tabs, 0, BeneficiaryListFragment.class);
        Views.row(list, 0).findViewById(R.id.trans).performClick();
        return Activities.next(tabs, IPayTransferActivity.class);
    }

    /** Enters the amount, taps Transfer and confirms. */
    static void send(IPayTransferActivity transfer, String amount) {
        Views.type(transfer.getWindow().getDecorView(), R.id.input_amt, amount);
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The confirm dialog is matched by the amount text and accepted with the app's
        // positive-button label.
        Dialogs.answer(amount, transfer.getString(R.string.positive));
    }

    static String text(IPayTransferActivity screen, int id) {
        // Reads a TextView's current text; the cast fails if the id names a view of another type.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
