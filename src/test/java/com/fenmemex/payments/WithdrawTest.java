/*
 * Exercises the B2C wallet's withdraw flow and its report screen against the stub server's payment
 * state. The first test withdraws with no verified bank account, verifies one on the bank screen,
 * withdraws the whole balance and then tries again with nothing left. It reads the server side
 * through last. The report tests seed records straight into the list returned by withdrawals,
 * built by the withdrawal helper, then log in and open the report so its fetch finds them. Rows
 * are read after forcing a measure and layout of the RecyclerView, because the adapter alone
 * creates no row views.
 */
package com.fenmemex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.payment.BankAddActivity;
import com.fenmemex.payment.WithdrawActivity;
import com.fenmemex.payment.WithdrawReportsActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.utils.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.State;
import stubserver.routes.PaymentRoutes;

/**
 * The B2C wallet screen's withdraw to the bank account verified on the bank screen, its refusals
 * (no verified account; a balance under the minimum) and the withdraw report.
 */
@RunWith(AppTestRunner.class)
public class WithdrawTest {

    @Test
    public void withdrawToTheVerifiedBankAccount() {
        State.User u = Payments.user("Member", 750);
        Sessions.login(u.username, Payments.PASSWORD);
        WithdrawActivity wallet = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.bal);
        // The balance loads asynchronously and is shown with a space after the rupee sign and two
        // decimals.
        Ui.waitFor("the balance", () -> balance.getText().toString().equals("₹ 750.00"));

        // The screen hides its withdraw button; its click still runs the withdraw.
        withdraw(wallet);
        Dialogs.dialogShowing("Please add and verify your bank account first.");
        // The refusal comes without any debit, so the stub balance is still 750.
        assertEquals(750.0, u.balance, 0.001);

        BankAddActivity bank = Robolectric.buildActivity(BankAddActivity.class).setup().get();
        ((EditText) bank.findViewById(R.id.input_accountnumber)).setText("123456789012");
        ((EditText) bank.findViewById(R.id.input_ifsccode)).setText("SBIN0004567");
        bank.findViewById(R.id.btn_account_verify).performClick();
        // The verification reply names the bank and the user's name upper-cased as beneficiary.
        Dialogs.dialogShowing("Account verified successfully. State Bank of India, beneficiary " + u.name.toUpperCase() + ".");
        // The second withdraw runs only after the verified mark is visible, so it follows a
        // finished verification.
        Ui.waitFor("the account shown verified", () -> bank.findViewById(R.id.account_verify).getVisibility() == View.VISIBLE);

        withdraw(wallet);
        // The record is waited for first because the success dialog quotes its UTR.
        Ui.waitFor("the withdrawal on the server", () -> last(u) != null);
        PaymentRoutes.Withdrawal w = last(u);
        // The whole 750 is withdrawn, and the account shows only the last four digits, 9012, of
        // 123456789012.
        Dialogs.dialogShowing("₹750.00 withdrawn to State Bank of India A/c XXXX9012. UTR " + w.utr + ".");
        Ui.waitFor("the new balance", () -> balance.getText().toString().equals("₹ 0.00"));
        assertEquals(0.0, u.balance, 0.001);
        assertEquals("123456789012", w.account);

        // Under the minimum: refused on the screen, nothing is sent.
        wallet.findViewById(R.id.withdraw).performClick();
        // With 0 left, the toast states the 100 minimum and the 0.00 amount that was asked for.
        assertEquals("Minimum ₹ 100. Insufficient funds. Unable to withdraw 0.00", ShadowToast.getTextOfLatestToast());
        // last(u) still returns the same record, so no second withdrawal reached the server.
        assertEquals(w, last(u));
    }

    @Test
    public void withdrawReportListsTheWithdrawal() {
        State.User u = Payments.user("Member", 300);
        // The record is seeded before login so the report's first fetch finds it.
        PaymentRoutes.Withdrawal w = withdrawal(u, 300, System.currentTimeMillis());
        withdrawals().add(w);
        Sessions.login(u.username, Payments.PASSWORD);

        WithdrawActivity wallet = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        wallet.findViewById(R.id.report_title).performClick();
        // The report title opens the report screen, and its started intent is used to build the
        // report activity with whatever extras the wallet set.
        Intent open = Payments.started(wallet, WithdrawReportsActivity.class);
        WithdrawReportsActivity report = Robolectric.buildActivity(WithdrawReportsActivity.class, open).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_listview);
        Ui.waitFor("the withdrawal listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        // Measuring and laying out inside a 1080 by 2000 box makes the RecyclerView create its row
        // views; without it, getChildAt(0) would return null.
        list.layout(0, 0, 1080, 2000);
        View row = list.getChildAt(0);
        assertEquals("300.00", ((TextView) row.findViewById(R.id.amt)).getText().toString());
        assertEquals("SUCCESS", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The summary uses the seeded HDFC Bank and the last four digits, 1098, of the seeded
        // account.
        assertEquals("₹300.00 has been credited to your account (HDFC Bank, XXXXXXXXXXX1098).",
                ((TextView) row.findViewById(R.id.summary)).getText().toString());
        // The remark ends with the tranid the helper built for this record.
        assertTrue(((TextView) row.findViewById(R.id.remark)).getText().toString().endsWith("TXN. " + w.tranid));
    }

    @Test
    public void withdrawReportPendingWithdrawalIsNotShownCredited() {
        State.User u = Payments.user("Member", 300);
        PaymentRoutes.Withdrawal w = withdrawal(u, 300, System.currentTimeMillis());
        // The status is changed before the record is added, and the report must word a PENDING
        // record as being processed rather than credited.
        w.status = "PENDING";
        withdrawals().add(w);
        Sessions.login(u.username, Payments.PASSWORD);

        WithdrawReportsActivity report = Robolectric.buildActivity(WithdrawReportsActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_listview);
        Ui.waitFor("the withdrawal listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        View row = list.getChildAt(0);
        assertEquals("PENDING", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("Your withdrawal of ₹300.00 to your account (HDFC Bank, XXXXXXXXXXX1098) is being processed.",
                ((TextView) row.findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void withdrawReportTodayAfterYesterdayListsTodays() {
        State.User u = Payments.user("Member", 300);
        withdrawals().add(withdrawal(u, 300, System.currentTimeMillis()));
        // 24 * 3600 * 1000L is 86,400,000 ms, one day before now, so this record falls in
        // yesterday's range.
        withdrawals().add(withdrawal(u, 200, System.currentTimeMillis() - 24 * 3600 * 1000L));
        Sessions.login(u.username, Payments.PASSWORD);

        WithdrawReportsActivity report = Robolectric.buildActivity(WithdrawReportsActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_listview);
        Spinner range = report.findViewById(R.id.date);
        // Position 1 is the range the wait calls yesterday. The report fills
        // AppData.withdrawRecords, which the test watches directly.
        range.setSelection(1);
        Ui.waitFor("yesterday's withdrawal listed", () -> AppData.withdrawRecords.size() == 1
                && AppData.withdrawRecords.get(0).getAmount().equals("200.00"));
        // Back to Today: today's withdrawal is listed again, not yesterday's.
        range.setSelection(0);
        // Going back to position 0 must replace the list, not add to it: exactly one record, the
        // 300.00 one.
        Ui.waitFor("today's withdrawal listed", () -> AppData.withdrawRecords.size() == 1
                && AppData.withdrawRecords.get(0).getAmount().equals("300.00"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals("300.00", ((TextView) list.getChildAt(0).findViewById(R.id.amt)).getText().toString());
    }

    /**
     * Builds one stub withdrawal record for u with fixed IMPS details for an HDFC Bank account and
     * SUCCESS status; callers add it to withdrawals() themselves. The tranid is WR, then the user
     * id, then the amount as a whole number, so the 300 and 200 records of one user get different
     * ids.
     */
    private static PaymentRoutes.Withdrawal withdrawal(State.User u, double amount, long millis) {
        PaymentRoutes.Withdrawal w = new PaymentRoutes.Withdrawal();
        w.tranid = "WR" + u.userid + (long) amount;
        w.username = u.username;
        w.type = "IMPS";
        w.account = "987654321098";
        w.ifsc = "HDFC0001234";
        w.bank = "HDFC Bank";
        w.name = u.name;
        w.amount = amount;
        w.status = "SUCCESS";
        w.utr = "123412341234";
        w.millis = millis;
        return w;
    }

    /** Taps withdraw and confirms it. */
    private static void withdraw(WithdrawActivity wallet) {
        wallet.findViewById(R.id.withdraw).performClick();
        // Confirms through the dialog button labelled with the app's withdraw string.
        Dialogs.tap(wallet.getString(R.string.withdraw));
    }

    private static List<PaymentRoutes.Withdrawal> withdrawals() {
        // Returns the withdrawal list of the stub state's payment part, passing the part's name
        // and a constructor for its data. Adding to this list is how the report tests seed
        // records.
        return TestUsers.state().part("payment", PaymentRoutes.Data::new).withdrawals;
    }

    /**
     * Scans every withdrawal in list order and keeps the latest match on username. The result is
     * the most recently added record for the user, or null if there is none.
     */
    private static PaymentRoutes.Withdrawal last(State.User u) {
        PaymentRoutes.Withdrawal last = null;
        for (PaymentRoutes.Withdrawal w : withdrawals()) {
            if (w.username.equals(u.username)) {
                last = w;
            }
        }
        return last;
    }
}
