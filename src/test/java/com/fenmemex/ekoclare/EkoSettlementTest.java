/*
 * Covers the Move to Bank screen for Eko settlement. The first test adds an account through the
 * screen's dialog and bank picker, then reopens the screen so the saved account loads. It is
 * refused when asking for 6000 against a 5000 wallet, then settles 2000 by IMPS, leaving 3000. The
 * second test adds the account on the server directly. It checks that NEFT, picked in a dialog
 * that was then cancelled, is preselected next time and is the mode the settlement uses.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.ekosettlement.act.EkoSettlementActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/** A settlement account is added, then the wallet is settled to it; past the balance it is refused. */
@RunWith(AppTestRunner.class)
public class EkoSettlementTest {

    @Test
    public void accountIsAddedAndTheWalletSettledToIt() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        EkoSettlementActivity screen = Robolectric.buildActivity(EkoSettlementActivity.class).setup().get();
        // The list has no adapter until the accounts load, so the screen is only used after that.
        Ui.waitFor("the accounts", () -> ((RecyclerView) screen.findViewById(R.id.activity_listview)).getAdapter() != null);
        assertEquals("Move to Bank", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));

        screen.findViewById(R.id.add).performClick();
        Dialog add = Dialogs.dialog();
        View form = add.getWindow().getDecorView();
        Views.type(form, R.id.ac_no, "30001234567");
        // Search opens the bank list dialog that EkoClare.pickBank works in: it taps the bank
        // whose list text equals the name, then Done.
        form.findViewById(R.id.search).performClick();
        EkoClare.pickBank("State Bank of India");
        Views.type(form, R.id.ifsc, "SBIN0001234");
        form.findViewById(R.id.btn_submit).performClick();
        Dialogs.answer("Settlement account 30001234567 added.", "OK");

        // A new screen loads the accounts from the server again, so the one just added must show
        // as its single row.
        EkoSettlementActivity again = Robolectric.buildActivity(EkoSettlementActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.activity_listview);
        Ui.waitFor("the account", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        settle(list, "6000");
        // The refused request leaves the wallet untouched, which the final 3000 (5000 minus 2000)
        // confirms.
        Dialogs.answer("Insufficient balance. Your wallet balance is ₹ 5000.00.", "OK");
        settle(list, "2000");
        Dialogs.answer("₹ 2000.00 settled to A/c 30001234567 by IMPS.", "OK");
        assertEquals(3000.0, u.balance, 0.001);
    }

    @Test
    public void nextSettlementShowsTheModeItSends() {
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        // Adding the account straight on the server gives this test exactly one account without
        // going through the add dialog.
        EkoClare.post(u, "/ws/mobile/v5/eko_addsettlementaccount", "accountno", "30001234567", "ifsc", "SBIN0001234", "bankid", "108");
        EkoSettlementActivity screen = Robolectric.buildActivity(EkoSettlementActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("the account", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        Views.row(list, 0).findViewById(R.id.transfer).performClick();
        ((RadioGroup) Dialogs.dialog().findViewById(R.id.radiogroup)).check(R.id.neft);
        // Cancelling rather than submitting means the preselected mode can come only from the
        // choice made in the dialog, not from a completed settlement.
        Dialogs.dialog().findViewById(R.id.cancel).performClick();

        Views.row(list, 0).findViewById(R.id.transfer).performClick();
        assertEquals(R.id.neft, ((RadioGroup) Dialogs.dialog().findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        submit("1000");
        Dialogs.answer("₹ 1000.00 settled to A/c 30001234567 by NEFT.", "OK");
    }

    /** Taps Transfer on the first account, enters the amount and submits. */
    static void settle(RecyclerView list, String amount) {
        // Always taps the first row, so callers rely on exactly one account being listed.
        Views.row(list, 0).findViewById(R.id.transfer).performClick();
        submit(amount);
    }

    /** In the transfer dialog showing now, enters the amount and submits. */
    static void submit(String amount) {
        View form = Dialogs.dialog().getWindow().getDecorView();
        Views.type(form, R.id.amt, amount);
        form.findViewById(R.id.btn_submit).performClick();
    }
}
