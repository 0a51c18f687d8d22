/*
 * Sets up a verified customer on the server and opens its recipient tabs through the Eko lookup.
 * On the add tab, the test picks a bank, pays to verify the account, and adds the recipient. The
 * hand-typed name "S" gives way to the name returned by the verification. A new tabs screen then
 * opens, and its first tab must list exactly that one recipient with bank, account and mobile.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenmemex.R;
import com.fenmemex.ekodmr.eko.AddBeneMain;
import com.fenmemex.ekodmr.eko.EkoMoneyActivity;
import com.fenmemex.ekodmr.ekofragment.AddBeneFragment;
import com.fenmemex.ekodmr.ekofragment.EkoBeneficiariesFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/** A recipient verified by its bank (for a fee) and added to the customer shows in the customer's list. */
@RunWith(AppTestRunner.class)
public class EkoRecipientTest {

    @Test
    public void recipientVerifiedAndAddedShowsInTheList() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        AddBeneMain tabs = openCustomer(EkoClare.customer(u));

        View form = EkoClare.page(tabs, 2, AddBeneFragment.class);
        // Before a bank is picked, the IFSC field is hidden.
        assertTrue(form.findViewById(R.id.ifscshow).getVisibility() != View.VISIBLE);
        pickBank(form, "HDFC Bank");
        Views.type(form, R.id.input_name, "S");
        Views.type(form, R.id.input_number, "50100012345678");
        Views.type(form, R.id.input_mobile, "9812300001");
        form.findViewById(R.id.btn_validate).performClick();
        Dialogs.answer("This will deduct ₹ 3 from your wallet", tabs.getString(R.string.positive));
        Dialogs.answer("Name : Sunita Devi", tabs.getString(R.string.positive));
        // 5000 minus the 3 fee named in the confirm dialog gives 4997.
        assertEquals(4997.0, u.balance, 0.001);
        form.findViewById(R.id.btn_addbenef).performClick();
        Dialogs.answer("Recipient Sunita Devi added.", "OK");

        AddBeneMain again = Activities.next(tabs, AddBeneMain.class);
        // Waits until the new screen's recipients tab holds exactly one row, so a list still
        // loading is not mistaken for a failure.
        View row = Views.row(EkoClare.list(again, 0, EkoBeneficiariesFragment.class, 1), 0);
        String text = Dialogs.texts(row);
        assertTrue(text, text.contains("Sunita Devi") && text.contains("HDFC Bank") && text.contains("50100012345678")
                && text.contains("9812300001"));
    }

    /** Looks the customer up on the Eko screen; a registered one opens the recipient tabs. */
    static AddBeneMain openCustomer(String mobile) {
        EkoMoneyActivity money = Robolectric.buildActivity(EkoMoneyActivity.class).setup().get();
        Views.type(money.getWindow().getDecorView(), R.id.customer_no, mobile);
        money.findViewById(R.id.validate).performClick();
        return Activities.next(money, AddBeneMain.class);
    }

    /** Opens the bank list of the add form, picks the bank; waits for the bank's rules. */
    static void pickBank(View form, String bank) {
        form.findViewById(R.id.mdi_bank).performClick();
        EkoClare.pickBank(bank);
        // The bank's rules arrive after the pick. The form then shows either the validate button
        // or the IFSC field, and either one means the bank was applied.
        Ui.waitFor("the bank's rules", () -> form.findViewById(R.id.btn_validate).getVisibility() == View.VISIBLE
                || form.findViewById(R.id.ifscshow).getVisibility() == View.VISIBLE);
        assertEquals(bank, Dialogs.texts(form.findViewById(R.id.input_bank)).trim());
    }
}
