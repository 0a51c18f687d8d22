/*
 * Sends 500 to a beneficiary whose transfer the server reports as failed at the bank, and checks
 * that the wallet lost the amount plus its charge. The transfer is then refunded from the history
 * tab with the OTP sent to the remitter's mobile. After that the wallet is back at its start and
 * the history row reads REFUND, with its refund button hidden. The remitter's limit, read straight
 * from the server, is whole again.
 */
package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.ipaydmr.activity.IPayOTPActivity;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.activity.IPayTransferActivity;
import com.fenmemex.ipaydmr.ipayfragment.BankListFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/** A transfer that fails at the bank is refunded from the history with the remitter's OTP. */
@RunWith(AppTestRunner.class)
public class RefundTest {

    @Test
    public void failedTransferIsRefundedWithTheRemittersOtp() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        String mobile = Ipay.remitter(u, "0123456789012", "5", "Harpreet Singh");
        IPayTransferActivity transfer = TransferTest.openTransfer(Ipay.lookUp(Ipay.openMoneyTransfer(), mobile));

        TransferTest.send(transfer, "500");
        Dialogs.answer("failed at Punjab National Bank", "OK");
        // 4490 = 5000 − 500 − a charge of 10; a transfer that failed at the bank still debits the
        // wallet until it is refunded.
        assertEquals(4490.0, u.balance, 0.001);

        transfer.findViewById(R.id.back).performClick();
        IPayTabsActivity tabs = Activities.next(transfer, IPayTabsActivity.class);
        // Tab index 1 is the transaction history (BankListFragment), and the newest transfer is
        // expected in row 0.
        RecyclerView history = Ipay.list(tabs, 1, BankListFragment.class);
        View row = Views.row(history, 0);
        assertTrue(Dialogs.texts(row).contains("FAILED"));
        row.findViewById(R.id.refund).performClick();

        IPayOTPActivity otp = Activities.next(tabs, IPayOTPActivity.class);
        // The refund OTP is looked up under the remitter's mobile, not the logged-in user's.
        Views.type(otp.getWindow().getDecorView(), R.id.input_otp, TestUsers.state().lastOtp(mobile));
        otp.findViewById(R.id.btn_otc).performClick();
        // The refund is 510, the amount plus its charge, which takes the balance from 4490 back to
        // 5000.
        Dialogs.answer("Refund of Rs 510.00 credited to your wallet.", "OK");
        assertEquals(5000.0, u.balance, 0.001);

        // The OTP screen hands back to a new tabs screen, so the history list is fetched again and
        // the old row is not reused.
        tabs = Activities.next(otp, IPayTabsActivity.class);
        row = Views.row(Ipay.list(tabs, 1, BankListFragment.class), 0);
        assertTrue(Dialogs.texts(row).contains("REFUND"));
        assertTrue(row.findViewById(R.id.refund).getVisibility() != View.VISIBLE);
        // The limit is checked on the server and not on screen: 25000 means the remitter's limit
        // is whole once the refund is done.
        assertEquals("25000", Ipay.post(u, "remitter_details", "mobile", mobile).getAsJsonObject("data")
                .getAsJsonObject("remitter").get("remaininglimit").getAsString());
    }
}
