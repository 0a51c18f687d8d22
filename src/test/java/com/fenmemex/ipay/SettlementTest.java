/*
 * Exercises the settlement screen, which moves wallet money to a bank account. The first test adds
 * an account through the add dialog, with the server naming the bank from the IFSC. It then builds
 * a second screen instance to see the stored account listed, settles 1200 to it, and checks both
 * the server-side and the shown balance. The second test adds the account with a direct server
 * post. It checks that a mode picked in a cancelled transfer dialog does not carry over, so the
 * next dialog settles by IMPS.
 */
package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.ipaysettlement.act.SettlementActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** A settlement account is added (its bank found by the IFSC), then the wallet is settled to it. */
@RunWith(AppTestRunner.class)
public class SettlementTest {

    @Test
    public void settleToAnAddedAccount() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        SettlementActivity screen = Robolectric.buildActivity(SettlementActivity.class).setup().get();
        // The balance arrives asynchronously and is compared exactly as the screen formats it,
        // with the rupee sign and two decimals.
        Ui.waitFor("the balance", () -> text(screen, R.id.bal).equals("₹ 5000.00"));
        assertEquals("Move to Bank", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        screen.findViewById(R.id.add).performClick();
        // Dialogs.dialog() is taken as the add-account dialog the add button just opened.
        Dialog form = Dialogs.dialog();
        Views.type(form.getWindow().getDecorView(), R.id.ac_no, "917010012345678");
        Views.type(form.getWindow().getDecorView(), R.id.ifsc, "UTIB0000004");
        form.findViewById(R.id.btn_submit).performClick();
        // The reply names the bank the server matched from the IFSC, and the same name is asserted
        // again on the list row.
        Dialogs.answer("Settlement account 917010012345678 (Axis Bank) added.", "OK");

        // A new SettlementActivity loads its list from the server, which shows that the account
        // was stored and not just kept by the first screen.
        SettlementActivity again = Robolectric.buildActivity(SettlementActivity.class).setup().get();
        Ui.waitFor("the account list", () -> {
            RecyclerView list = again.findViewById(R.id.activity_listview);
            // The adapter must be set before its count is read, or the poll would throw on a null
            // adapter; exactly one account is expected.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        View row = Views.row(again.findViewById(R.id.activity_listview), 0);
        assertTrue(Dialogs.texts(row).contains("Axis Bank"));
        row.findViewById(R.id.transfer).performClick();
        Dialog transfer = Dialogs.dialog();
        Views.type(transfer.getWindow().getDecorView(), R.id.amt, "1200");
        transfer.findViewById(R.id.btn_submit).performClick();
        // No mode is picked in this dialog, and the reply confirms the default IMPS.
        Dialogs.answer("Rs 1200.00 settled to A/C 917010012345678 by IMPS.", "OK");

        // 3800 = 5000 − 1200: no charge is taken on a settlement, unlike the iPay transfers.
        assertEquals(3800.0, u.balance, 0.001);
        Ui.waitFor("the new balance", () -> text(again, R.id.bal).equals("₹ 3800.00"));
    }

    @Test
    public void aNewTransferDialogSettlesByTheModeItShows() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        // Posting to the add-account endpoint sets up the account without going through the
        // dialog.
        TestUsers.post(u, "/ws/mobile/v5/addsettlementaccount", "accountno", "917010012345678", "ifsc", "UTIB0000004");
        SettlementActivity screen = Robolectric.buildActivity(SettlementActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("the account list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // NEFT picked, then cancelled: the next dialog shows IMPS and settles by IMPS.
        Views.row(list, 0).findViewById(R.id.transfer).performClick();
        Dialog first = Dialogs.dialog();
        first.findViewById(R.id.neft).performClick();
        // Cancel closes the first dialog after NEFT was picked, and the second dialog must start
        // afresh.
        first.findViewById(R.id.cancel).performClick();
        Views.row(list, 0).findViewById(R.id.transfer).performClick();
        Dialog second = Dialogs.dialog();
        Views.type(second.getWindow().getDecorView(), R.id.amt, "200");
        second.findViewById(R.id.btn_submit).performClick();
        // The mode in the reply is what is checked here: a leftover NEFT choice would change it
        // from IMPS.
        Dialogs.answer("Rs 200.00 settled to A/C 917010012345678 by IMPS.", "OK");
    }

    /**
     * Reads a TextView's current text; the cast fails if the id names a view of another type.
     */
    private static String text(SettlementActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
