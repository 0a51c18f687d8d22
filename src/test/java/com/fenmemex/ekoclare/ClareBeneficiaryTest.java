/*
 * Covers adding a beneficiary for an IMPS remitter by driving the remitter's tab screen against
 * the stub bank. Each test logs in a stub user, looks up a newly generated remitter mobile through
 * openRemitter, and fills the create form on the third tab. The first test verifies the account,
 * adds it, then looks the remitter up again so the list on the first tab comes back from the
 * server. The second test shows that a failed verification leaves the typed name alone.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenmemex.R;
import com.fenmemex.clare.clareactivity.ClareMoneyActivity;
import com.fenmemex.clare.clareactivity.MoneyIconTextTabsActivity;
import com.fenmemex.clare.clarefragments.BeneficiaryListFragment;
import com.fenmemex.clare.clarefragments.CreateBeneficiaryFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/**
 * A new remitter's bank account is verified by the bank, added, and then listed; an account the
 * bank cannot verify leaves the name as typed.
 */
@RunWith(AppTestRunner.class)
public class ClareBeneficiaryTest {

    @Test
    public void accountVerifiedByTheBankIsAddedAndListed() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u).setLatLong("18.5204", "73.8567");
        // A new mobile is used so the remitter has no earlier beneficiaries, which lets the check
        // below read row 0 and expect the account just added.
        String remitter = EkoClare.newMobile();
        MoneyIconTextTabsActivity tabs = openRemitter(remitter);

        View form = EkoClare.page(tabs, 2, CreateBeneficiaryFragment.class);
        Views.type(form, R.id.input_number, "50100012345678");
        Views.type(form, R.id.input_ifsc, "HDFC0000999");
        form.findViewById(R.id.verify).performClick();
        // The name is read only after this verification dialog has been dismissed with OK.
        Dialogs.answer("Verified: Sunita Devi.", "OK");
        // A successful verification overwrites the name field with the account holder's name from
        // the bank.
        assertEquals("Sunita Devi", Dialogs.texts(form.findViewById(R.id.input_name)).trim());
        Views.type(form, R.id.input_mobile, "9812300002");
        form.findViewById(R.id.btn_addbenef).performClick();
        Dialogs.answer("Beneficiary Sunita Devi added.", "OK");

        // The remitter is looked up a second time so that the listed row comes from the server
        // rather than from the form.
        MoneyIconTextTabsActivity again = openRemitter(remitter);
        String row = Dialogs.texts(Views.row(EkoClare.list(again, 0, BeneficiaryListFragment.class, 1), 0));
        // Only the IFSC was typed, so "HDFC Bank" in the row shows that the bank name is derived
        // from that code.
        assertTrue(row, row.contains("Sunita Devi") && row.contains("50100012345678") && row.contains("HDFC Bank"));
    }

    @Test
    public void accountTheBankCannotVerifyKeepsTheTypedName() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u).setLatLong("18.5204", "73.8567");
        MoneyIconTextTabsActivity tabs = openRemitter(EkoClare.newMobile());

        View form = EkoClare.page(tabs, 2, CreateBeneficiaryFragment.class);
        // This account number is one the stub bank refuses to verify, while the IFSC is the same
        // one that succeeds in the first test.
        Views.type(form, R.id.input_number, "50100099999999");
        Views.type(form, R.id.input_ifsc, "HDFC0000999");
        Views.type(form, R.id.input_name, "Ravi Kumar");
        form.findViewById(R.id.verify).performClick();
        Dialogs.answer("The bank could not verify this account.", "OK");
        assertEquals("Ravi Kumar", Dialogs.texts(form.findViewById(R.id.input_name)).trim());
    }

    /** Looks the remitter up on the IMPS screen, which opens the remitter's tabs. */
    static MoneyIconTextTabsActivity openRemitter(String mobile) {
        ClareMoneyActivity money = Robolectric.buildActivity(ClareMoneyActivity.class).setup().get();
        Views.type(money.getWindow().getDecorView(), R.id.customer_no, mobile);
        money.findViewById(R.id.validate).performClick();
        // Pressing validate launches the tab screen, and that new activity is what this returns.
        return Activities.next(money, MoneyIconTextTabsActivity.class);
    }
}
