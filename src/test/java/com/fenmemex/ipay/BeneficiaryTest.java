/*
 * Works through iPay's remitter tabs for a remitter registered on the server with no
 * beneficiaries. Each add goes through a bank search on the account number, an IFSC lookup that
 * fills the form, and an OTP screen. The OTP screen confirms with the remitter's latest OTP and
 * opens a new tabs screen. Only the first add runs the paid account verification, which fills the
 * name and charges 3; the second add types its name. Removing the first listed beneficiary asks
 * Yes, then an OTP. The test checks both the reloaded list and the server's remitter details.
 */
package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.ipaydmr.activity.IPayOTPActivity;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.ipayfragment.AddBeneficiaryFragment;
import com.fenmemex.ipaydmr.ipayfragment.BeneficiaryListFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/**
 * Two beneficiaries are added (bank and IFSC looked up; the first one's name given by the paid
 * account verification, which debits its fee) and confirmed by the remitter's OTP; one is
 * removed with its OTP.
 */
@RunWith(AppTestRunner.class)
public class BeneficiaryTest {

    @Test
    public void addTwoBeneficiariesThenRemoveOneWithItsOtp() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        String mobile = Ipay.remitter(u);
        // The iPay screen is reached through the home tile and its service dialog. The lookup
        // opens the tabs because the remitter is already registered.
        IPayTabsActivity tabs = Ipay.lookUp(Ipay.openMoneyTransfer(), mobile);

        View form = Ipay.page(tabs, 2, AddBeneficiaryFragment.class);
        pickBankOf(form, "30001234567", "State Bank of India", "SBIN0000001");
        form.findViewById(R.id.btn_validate).performClick();
        Dialogs.answer("Verifying the account charges Rs 3.00 to your wallet.", tabs.getString(R.string.positive));
        Dialogs.answer("Account verified: Amit Kumar.", "OK");
        assertEquals("Amit Kumar", ((TextView) form.findViewById(R.id.input_name)).getText().toString());
        // 5000 minus the 3.00 charge named in the confirm dialog gives 4997.
        assertEquals(4997.0, u.balance, 0.001);
        // confirm returns the tabs screen opened after the OTP, so later pages are read from that
        // screen, not from the finished one.
        tabs = confirm(tabs, form, mobile, "Beneficiary Amit Kumar added successfully.");

        form = Ipay.page(tabs, 2, AddBeneficiaryFragment.class);
        pickBankOf(form, "50100012345678", "HDFC Bank", "HDFC0000002");
        // The second beneficiary is not verified, so its name is typed by hand.
        Views.type(form, R.id.input_name, "Sunita Devi");
        tabs = confirm(tabs, form, mobile, "Beneficiary Sunita Devi added successfully.");

        RecyclerView list = Ipay.page(tabs, 0, BeneficiaryListFragment.class).findViewById(R.id.activity_listview);
        // Two rows are expected: both beneficiaries are confirmed and none removed yet.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Dialogs.texts(first).contains("Amit Kumar"));
        // Deletes from the first row, which the line above checked is Amit Kumar.
        first.findViewById(R.id.del).performClick();
        Dialogs.press("Yes");
        IPayOTPActivity otp = Activities.next(tabs, IPayOTPActivity.class);
        // The removal is confirmed with the latest OTP sent to the remitter's mobile.
        Views.type(otp.getWindow().getDecorView(), R.id.input_otp, TestUsers.state().lastOtp(mobile));
        otp.findViewById(R.id.btn_otc).performClick();
        Dialogs.answer("Beneficiary Amit Kumar removed successfully.", "OK");

        tabs = Activities.next(otp, IPayTabsActivity.class);
        list = Ipay.page(tabs, 0, BeneficiaryListFragment.class).findViewById(R.id.activity_listview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Dialogs.texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Sunita Devi"));
        // The server's record is checked too, so the removal is not only a list change. Ipay.post
        // throws unless the status code is TXN or OTP.
        JsonObject found = Ipay.post(u, "remitter_details", "mobile", mobile).getAsJsonObject("data");
        assertEquals(1, found.getAsJsonArray("beneficiary").size());
        assertEquals("Sunita Devi", found.getAsJsonArray("beneficiary").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** Searches the account's banks, picks one from the list; its IFSC is then looked up. */
    private static void pickBankOf(View form, String account, String bank, String ifsc) {
        Views.type(form, R.id.input_number, account);
        form.findViewById(R.id.search).performClick();
        // The bank search answers later, so this waits for a dialog whose text includes the bank
        // name.
        Ui.waitFor("the bank list", () -> Dialogs.dialog() != null && Dialogs.texts(Dialogs.dialog().getWindow().getDecorView()).contains(bank));
        Dialog picker = Dialogs.dialog();
        ListView banks = picker.findViewById(R.id.banklist);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            // Items are matched with equals, so bank must be the list's exact text. With no match
            // nothing is tapped, and the IFSC wait below never succeeds.
            if (banks.getAdapter().getItem(i).equals(bank)) {
                banks.performItemClick(null, i, i);
            }
        }
        // Tapping a bank starts the IFSC lookup. Done is pressed only after the form shows the
        // expected IFSC.
        Ui.waitFor("the IFSC", () -> ifsc.equals(((TextView) form.findViewById(R.id.input_ifsc)).getText().toString()));
        Dialogs.press(picker, "Done");
        // input_bankid holds the bank's name as picked, which is what this compares.
        assertEquals(bank, ((TextView) form.findViewById(R.id.input_bankid)).getText().toString());
    }

    /** Adds the beneficiary on the form and confirms it with the OTP sent to the remitter. */
    private static IPayTabsActivity confirm(IPayTabsActivity tabs, View form, String mobile, String done) {
        form.findViewById(R.id.btn_add).performClick();
        // Adding opens an OTP screen; the latest OTP for the remitter's mobile is the one this add
        // triggered.
        IPayOTPActivity otp = Activities.next(tabs, IPayOTPActivity.class);
        Views.type(otp.getWindow().getDecorView(), R.id.input_otp, TestUsers.state().lastOtp(mobile));
        otp.findViewById(R.id.btn_otc).performClick();
        Dialogs.answer(done, "OK");
        return Activities.next(otp, IPayTabsActivity.class);
    }
}
