package com.fenmemex.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.BbpsBillsActivity;
import com.fenmemex.activity.OperatorsSelectActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubserver.State;

/** BBPS bills: fetch the bill the server holds for a customer number, then pay it. */
@RunWith(AppTestRunner.class)
public class BillPaymentTest {

    @Test
    public void electricityBillIsFetchedPaidAndThenNoLongerDue() {
        State.User u = Recharges.user(5000);
        Recharges.signIn(u);
        BbpsBillsActivity screen = biller(ApiConfig.electricityCategory, R.string.TITLE_ELECTRICITY_HOME, 0);
        assertEquals("MSEDCL Maharashtra", text(screen, R.id.input_op));

        fetch(screen, "170012345678");
        assertEquals("Ravi Patil", text(screen, R.id.bill_cust_name));
        assertEquals("Bill Number : MSE-0525-118", text(screen, R.id.bill_number));
        assertEquals("1250.00", text(screen, R.id.input_amount));
        pay(screen);
        Recharges.dialogShowing("Bill payment of 1250.00 for 170012345678 to MSEDCL Maharashtra successful");
        Dialogs.press("OK");

        assertEquals(3750, u.balance, 0.001);
        List<State.Txn> txns = Recharges.txns(u);
        assertEquals("Electricity", txns.get(0).type);
        assertEquals(1250, txns.get(0).amount, 0.001);

        ((EditText) screen.findViewById(R.id.mnlabel)).setText("170012345678");
        screen.findViewById(R.id.view_bill).performClick();
        Recharges.dialogShowing("No bill due for 170012345678.");
    }

    @Test
    public void fastagIsRechargedWithAnAmountOfTheUsersChoice() {
        State.User u = Recharges.user(5000);
        Recharges.signIn(u);
        BbpsBillsActivity screen = biller(ApiConfig.fastagCategory, R.string.TITLE_FASTAG_HOME, 0);
        assertEquals("ICICI Bank FASTag", text(screen, R.id.input_op));

        fetch(screen, "MH12AB1234");
        assertEquals("Kiran Deshmukh", text(screen, R.id.bill_cust_name));
        assertTrue(text(screen, R.id.addinfo).contains("Tag balance : 85.00"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Amt).getVisibility());
        ((EditText) screen.findViewById(R.id.input_amount)).setText("1000");
        pay(screen);
        Recharges.dialogShowing("Bill payment of 1000.00 for MH12AB1234 to ICICI Bank FASTag successful");

        assertEquals(4000, u.balance, 0.001);
        assertEquals("FASTag", Recharges.txns(u).get(0).type);
    }

    /** Opens the category's operator grid as the home tile does and picks an operator. */
    private static BbpsBillsActivity biller(String category, int title, int position) {
        OperatorsSelectActivity grid = DthRechargeTest.operators(category, title);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, position, 0);
        return Activities.next(grid, BbpsBillsActivity.class);
    }

    private static void fetch(BbpsBillsActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.mnlabel)).setText(number);
        screen.findViewById(R.id.view_bill).performClick();
        Ui.waitFor("the bill", () -> screen.findViewById(R.id.txt).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.recharge).getVisibility() == View.VISIBLE);
    }

    private static void pay(BbpsBillsActivity screen) {
        screen.findViewById(R.id.recharge).performClick();
        Dialogs.press(screen.getString(R.string.pay));
    }

    private static String text(BbpsBillsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
