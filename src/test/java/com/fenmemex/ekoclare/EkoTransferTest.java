/*
 * Each test opens the recipient tabs of a customer created on the server with one recipient, given
 * as account_IFSC and name, and sends money through TransferActivity. A successful send debits the
 * wallet, adds a SUCCESS row to the transactions tab and lowers the limit shown. A send over the
 * balance changes neither the balance nor the server's transaction list. A transfer that fails at
 * the bank is still debited and shows REFUND PENDING. It is refunded from its row only with the
 * customer's OTP; a wrong OTP refunds nothing.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenmemex.R;
import com.fenmemex.ekodmr.eko.AddBeneMain;
import com.fenmemex.ekodmr.eko.ResendRf;
import com.fenmemex.ekodmr.eko.TransferActivity;
import com.fenmemex.ekodmr.ekofragment.EkoBeneficiariesFragment;
import com.fenmemex.ekodmr.ekofragment.EkoTransactionsFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/**
 * Money sent to a recipient debits the wallet and shows in the history; past the balance it is
 * refused; a transfer that fails at the bank is refunded from the history with the customer's OTP.
 */
@RunWith(AppTestRunner.class)
public class EkoTransferTest {

    @Test
    public void moneySentIsDebitedAndShowsInTheHistory() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        AddBeneMain tabs = EkoRecipientTest.openCustomer(EkoClare.customer(u, "30001234567_SBIN0001234", "Amit Kumar"));

        send(openTransfer(tabs), "1500");
        Dialogs.answer("₹ 1500.00 sent to Amit Kumar (A/c 30001234567) by IMPS.", "OK");
        assertEquals(3500.0, u.balance, 0.001);

        String row = Dialogs.texts(Views.row(EkoClare.list(tabs, 1, EkoTransactionsFragment.class, 1), 0));
        assertTrue(row, row.contains("SUCCESS") && row.contains("30001234567") && row.contains("1500.00"));
        // The limit starts at 25000 per remitter, as EkoCustomerTest checks, so after sending 1500
        // it reads 23500. The wait covers the limit refreshing after the transfer.
        Ui.waitFor("the new limit", () -> Dialogs.texts(tabs.findViewById(R.id.ekolimit)).trim().equals("₹   23500.0"));
    }

    @Test
    public void transferPastTheBalanceIsRefused() {
        State.User u = EkoClare.user(500, true);
        EkoClare.login(u);
        AddBeneMain tabs = EkoRecipientTest.openCustomer(EkoClare.customer(u, "30001234567_SBIN0001234", "Amit Kumar"));

        send(openTransfer(tabs), "1000");
        Dialogs.answer("Insufficient balance. Your wallet balance is ₹ 500.00.", "OK");
        assertEquals(500.0, u.balance, 0.001);
        // Beyond the unchanged balance, the server must hold no transaction for the user, so the
        // refused send left no record.
        assertTrue(TestUsers.state().txns(u.username).isEmpty());
    }

    @Test
    public void transferFailedAtTheBankIsRefundedWithTheCustomersOtp() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        // This recipient is the one the test expects the bank to fail, as the dialog below
        // confirms.
        String customer = EkoClare.customer(u, "0123456789012_PUNB0012300", "Harpreet Singh");
        AddBeneMain tabs = EkoRecipientTest.openCustomer(customer);

        send(openTransfer(tabs), "1000");
        Dialogs.answer("failed at Punjab National Bank", "OK");
        // The failed transfer is still debited: 5000 minus 1000 leaves 4000.
        assertEquals(4000.0, u.balance, 0.001);

        View row = Views.row(EkoClare.list(tabs, 1, EkoTransactionsFragment.class, 1), 0);
        assertTrue(Dialogs.texts(row).contains("REFUND PENDING"));
        row.findViewById(R.id.refund).performClick();
        ResendRf refund = Activities.next(tabs, ResendRf.class);
        String otp = TestUsers.state().lastOtp(customer);
        // Uses the same choice of wrong code: whichever of 111111 and 222222 differs from the real
        // OTP, so it can never match.
        Views.type(refund.getWindow().getDecorView(), R.id.input_otc, otp.equals("111111") ? "222222" : "111111");
        refund.findViewById(R.id.btn_otc).performClick();
        Dialogs.answer("Invalid OTP.", "OK");
        // A rejected OTP must not refund anything.
        assertEquals(4000.0, u.balance, 0.001);

        Views.type(refund.getWindow().getDecorView(), R.id.input_otc, otp);
        refund.findViewById(R.id.btn_otc).performClick();
        Dialogs.answer("₹ 1000.00 of transaction", "OK");
        // The refund restores the full 1000, bringing the wallet back to 5000. The refund screen
        // then leads to a new tabs screen whose history row reads REFUND.
        assertEquals(5000.0, u.balance, 0.001);
        AddBeneMain after = Activities.next(refund, AddBeneMain.class);
        assertTrue(Dialogs.texts(Views.row(EkoClare.list(after, 1, EkoTransactionsFragment.class, 1), 0)).contains("REFUND"));
    }

    /** Taps Transfer on the customer's first recipient. */
    static TransferActivity openTransfer(AddBeneMain tabs) {
        Views.row(EkoClare.list(tabs, 0, EkoBeneficiariesFragment.class, 1), 0).findViewById(R.id.transfer).performClick();
        return Activities.next(tabs, TransferActivity.class);
    }

    /** Enters the amount, taps Transfer and confirms. */
    static void send(TransferActivity transfer, String amount) {
        Views.type(transfer.getWindow().getDecorView(), R.id.input_amt, amount);
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The confirm dialog is found by the amount text, so it must show the typed value.
        Dialogs.answer(amount, transfer.getString(R.string.positive));
    }
}
