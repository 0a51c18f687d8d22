/*
 * Runs money transfers from a remitter's beneficiary list through ClareTransferActivity and checks
 * the wallet balance in the server state. The helper logs the user in, adds a beneficiary for a
 * new remitter mobile with a direct server post, and opens that remitter's tabs through
 * ClareBeneficiaryTest.openRemitter. Each transfer answers a confirm dialog that mentions the
 * amount, then a success dialog. The second test shows that after one transfer, the next transfer
 * is stopped until the chosen ID proof number is given again.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.fenmemex.R;
import com.fenmemex.clare.clareactivity.ClareTransferActivity;
import com.fenmemex.clare.clareactivity.MoneyIconTextTabsActivity;
import com.fenmemex.clare.clarefragments.BeneficiaryListFragment;
import com.fenmemex.clare.clarefragments.TransferListFragment;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/** An IMPS transfer to a remitter's beneficiary debits the wallet and shows in the remitter's transfers. */
@RunWith(AppTestRunner.class)
public class ClareTransferTest {

    @Test
    public void impsTransferIsDebitedAndListed() {
        // A user with 5000 in the wallet.
        State.User u = EkoClare.user(5000, true);
        MoneyIconTextTabsActivity tabs = remitterWithBeneficiary(u);

        // Tapping the transfer button on the first beneficiary row starts the transfer screen.
        Views.row(EkoClare.list(tabs, 0, BeneficiaryListFragment.class, 1), 0).findViewById(R.id.transfer).performClick();
        ClareTransferActivity transfer = Activities.next(tabs, ClareTransferActivity.class);
        Views.type(transfer.getWindow().getDecorView(), R.id.input_amt, "700");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The confirm dialog must mention 700, and its positive button sends the transfer.
        Dialogs.answer("700", transfer.getString(R.string.positive));
        Dialogs.answer("₹ 700.00 sent to Amit Kumar by IMPS.", "OK");
        // 5000 minus 700 leaves 4300, so the wallet was debited by the amount and nothing more.
        assertEquals(4300.0, u.balance, 0.001);

        // Tab 1 lists the transfers; the row's texts are read as one string so that name, amount
        // and status can be checked together.
        String row = Dialogs.texts(Views.row(EkoClare.list(tabs, 1, TransferListFragment.class, 1), 0));
        assertTrue(row, row.contains("Amit Kumar") && row.contains("700.00") && row.contains("SUCCESS"));
    }

    @Test
    public void nextTransferAsksAgainForTheSelectedIdProof() {
        State.User u = EkoClare.user(5000, true);
        MoneyIconTextTabsActivity tabs = remitterWithBeneficiary(u);
        Views.row(EkoClare.list(tabs, 0, BeneficiaryListFragment.class, 1), 0).findViewById(R.id.transfer).performClick();
        ClareTransferActivity transfer = Activities.next(tabs, ClareTransferActivity.class);

        ((Spinner) transfer.findViewById(R.id.select_idprooftype)).setSelection(2);
        Ui.waitFor("the PAN proof type", () -> transfer.idProofType.equals("PanCard Number"));
        Views.type(transfer, R.id.input_idnumber, "ABCDE1234F");
        Views.type(transfer, R.id.input_amt, "700");
        transfer.findViewById(R.id.btn_transfer).performClick();
        Dialogs.answer("700", transfer.getString(R.string.positive));
        Dialogs.answer("₹ 700.00 sent to Amit Kumar by IMPS.", "OK");

        Views.type(transfer, R.id.input_amt, "300");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The second transfer, of 300, shows the ID number error instead of being sent, and the
        // balance stays at the 4300 left by the first transfer.
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.errorinputidnumber).getVisibility());
        assertEquals(4300.0, u.balance, 0.001);
    }

    /** Logs u in and opens a new remitter who has the beneficiary Amit Kumar. */
    private static MoneyIconTextTabsActivity remitterWithBeneficiary(State.User u) {
        EkoClare.login(u);
        String remitter = EkoClare.newMobile();
        // The beneficiary is added directly on the server under the new remitter mobile, without
        // going through the add screen.
        EkoClare.post(u, "/ws/dmt/addbeneficiary", "transferer", remitter, "benemobile", "9812300003",
                "acname", "Amit Kumar", "acno", "30001234567", "ifsc", "SBIN0001234", "upihandle", "");
        return ClareBeneficiaryTest.openRemitter(remitter);
    }
}
