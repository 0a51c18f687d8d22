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
        EkoClare.answer("₹ 1500.00 sent to Amit Kumar (A/c 30001234567) by IMPS.", "OK");
        assertEquals(3500.0, u.balance, 0.001);

        String row = EkoClare.texts(EkoClare.row(EkoClare.list(tabs, 1, EkoTransactionsFragment.class, 1), 0));
        assertTrue(row, row.contains("SUCCESS") && row.contains("30001234567") && row.contains("1500.00"));
        Ui.waitFor("the new limit", () -> EkoClare.texts(tabs.findViewById(R.id.ekolimit)).trim().equals("₹   23500.0"));
    }

    @Test
    public void transferPastTheBalanceIsRefused() {
        State.User u = EkoClare.user(500, true);
        EkoClare.login(u);
        AddBeneMain tabs = EkoRecipientTest.openCustomer(EkoClare.customer(u, "30001234567_SBIN0001234", "Amit Kumar"));

        send(openTransfer(tabs), "1000");
        EkoClare.answer("Insufficient balance. Your wallet balance is ₹ 500.00.", "OK");
        assertEquals(500.0, u.balance, 0.001);
        assertTrue(EkoClare.state().txns(u.username).isEmpty());
    }

    @Test
    public void transferFailedAtTheBankIsRefundedWithTheCustomersOtp() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        String customer = EkoClare.customer(u, "0123456789012_PUNB0012300", "Harpreet Singh");
        AddBeneMain tabs = EkoRecipientTest.openCustomer(customer);

        send(openTransfer(tabs), "1000");
        EkoClare.answer("failed at Punjab National Bank", "OK");
        assertEquals(4000.0, u.balance, 0.001);

        View row = EkoClare.row(EkoClare.list(tabs, 1, EkoTransactionsFragment.class, 1), 0);
        assertTrue(EkoClare.texts(row).contains("REFUND PENDING"));
        row.findViewById(R.id.refund).performClick();
        ResendRf refund = EkoClare.next(tabs, ResendRf.class);
        String otp = EkoClare.state().lastOtp(customer);
        EkoClare.type(refund.getWindow().getDecorView(), R.id.input_otc, otp.equals("111111") ? "222222" : "111111");
        refund.findViewById(R.id.btn_otc).performClick();
        EkoClare.answer("Invalid OTP.", "OK");
        assertEquals(4000.0, u.balance, 0.001);

        EkoClare.type(refund.getWindow().getDecorView(), R.id.input_otc, otp);
        refund.findViewById(R.id.btn_otc).performClick();
        EkoClare.answer("₹ 1000.00 of transaction", "OK");
        assertEquals(5000.0, u.balance, 0.001);
        AddBeneMain after = EkoClare.next(refund, AddBeneMain.class);
        assertTrue(EkoClare.texts(EkoClare.row(EkoClare.list(after, 1, EkoTransactionsFragment.class, 1), 0)).contains("REFUND"));
    }

    /** Taps Transfer on the customer's first recipient. */
    static TransferActivity openTransfer(AddBeneMain tabs) {
        EkoClare.row(EkoClare.list(tabs, 0, EkoBeneficiariesFragment.class, 1), 0).findViewById(R.id.transfer).performClick();
        return EkoClare.next(tabs, TransferActivity.class);
    }

    /** Enters the amount, taps Transfer and confirms. */
    static void send(TransferActivity transfer, String amount) {
        EkoClare.type(transfer.getWindow().getDecorView(), R.id.input_amt, amount);
        transfer.findViewById(R.id.btn_transfer).performClick();
        EkoClare.answer(amount, "Positive");
    }
}
