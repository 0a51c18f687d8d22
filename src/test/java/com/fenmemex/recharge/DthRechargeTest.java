/*
 * Tests a DTH recharge and a new DTH connection, each reached from the operator grid that
 * operators builds with the same extras the home tiles send. The recharge test reads the
 * subscriber's balance before and after paying to see it rise by the amount paid, then sends a
 * heavy refresh. The connection test picks a set-top box, waits for its price, fills in the form
 * and checks the booking row stored by the server.
 */
package com.fenmemex.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.DthConnectionActivity;
import com.fenmemex.activity.DthRechActivity;
import com.fenmemex.activity.OperatorsSelectActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.State;

/** DTH recharge and a new DTH connection, from the operator grid the home tiles open. */
@RunWith(AppTestRunner.class)
public class DthRechargeTest {

    @Test
    public void dthRechargeShowsTheSubscriberAndDebitsTheWallet() {
        State.User u = Recharges.user(1500);
        Recharges.signIn(u);
        OperatorsSelectActivity grid = operators(ApiConfig.dthCategory, R.string.TITLE_DTH_HOME);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Choosing position 0 must start the recharge screen, which is then created with that
        // intent.
        DthRechActivity screen = Activities.next(grid, DthRechActivity.class);
        assertEquals("Tata Play", ((TextView) screen.findViewById(R.id.input_op)).getText().toString());

        ((EditText) screen.findViewById(R.id.input_number)).setText("1023456789");
        // Read before paying, so the later reading can be compared by difference.
        double before = subscriberBalance(screen);
        // Typing the number loads the plans, and the tabs appear once they arrive.
        Ui.waitFor("the DTH plans", () -> screen.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        assertEquals("Name : Ramesh Kulkarni", ((TextView) screen.findViewById(R.id.dth_plancustname)).getText().toString());

        ((EditText) screen.findViewById(R.id.input_amount)).setText("250");
        screen.findViewById(R.id.recharge).performClick();
        // The confirm button is matched by the app's recharges string.
        Dialogs.press(screen.getString(R.string.recharges));
        // The 250 typed in appears as 250.00.
        Recharges.dialogShowing("Recharge of 250.00 for 1023456789 on Tata Play successful");
        Dialogs.press("OK");

        // 1500 minus 250 leaves 1250.
        assertEquals(1250, u.balance, 0.001);
        List<State.Txn> txns = Recharges.txns(u);
        // The user is new, so this recharge is the only transaction.
        assertEquals(1, txns.size());
        assertEquals("DTH", txns.get(0).type);
        ((EditText) screen.findViewById(R.id.input_number)).setText("1023456789");
        // The subscriber's balance rises by exactly the 250 paid.
        assertEquals(before + 250, subscriberBalance(screen), 0.001);

        screen.findViewById(R.id.dth_heavey).performClick();
        Recharges.dialogShowing("Heavy refresh sent to 1023456789. Channels will be restored in 15 minutes.");
        // The table holds rows from every test, so only its last row is checked, and it must
        // belong to this user.
        List<Map<String, Object>> refreshes = TestUsers.state().table("recharge.heavyrefresh");
        assertEquals(u.username, refreshes.get(refreshes.size() - 1).get("username"));
    }

    @Test
    public void newDthConnectionIsBookedAndPaid() {
        State.User u = Recharges.user(3000);
        Recharges.signIn(u);
        OperatorsSelectActivity grid = operators(ApiConfig.dthConnectionCategory, R.string.TITLE_DTH_CONN_HOME);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        DthConnectionActivity screen = Activities.next(grid, DthConnectionActivity.class);

        Spinner boxes = screen.findViewById(R.id.drop_field_box);
        // The box list loads after the screen starts, and three entries mark it as complete.
        Ui.waitFor("the set-top boxes", () -> boxes.getCount() == 3);
        // Selects the entry with the matching label. If none matches, nothing changes and the
        // price wait times out.
        for (int i = 0; i < boxes.getCount(); i++) {
            if (boxes.getItemAtPosition(i).equals("HD Box with Hindi Basic")) {
                boxes.setSelection(i);
            }
        }
        EditText amount = screen.findViewById(R.id.input_amount);
        // Choosing the box fills the amount with its price, 1499.
        Ui.waitFor("the box price", () -> amount.getText().toString().equals("1499"));
        ((EditText) screen.findViewById(R.id.text_field_name)).setText("Asha Pawar");
        ((EditText) screen.findViewById(R.id.text_field_mobile)).setText("9000011111");
        ((EditText) screen.findViewById(R.id.text_field_pin)).setText("411001");
        ((EditText) screen.findViewById(R.id.text_field_add)).setText("5 Lake Road");
        screen.findViewById(R.id.proceed_btn).performClick();
        // Confirms with the dialog button labelled by the app's positive string.
        Dialogs.press(screen.getString(R.string.positive));

        Recharges.dialogShowing("New connection booked: Tata Play HD Box for 9000011111.");
        // 3000 minus the 1499 box leaves 1501.
        assertEquals(1501, u.balance, 0.001);
        List<Map<String, Object>> bookings = TestUsers.state().table("recharge.dthconnections");
        Map<String, Object> booking = bookings.get(bookings.size() - 1);
        assertEquals(u.username, booking.get("username"));
        assertEquals("TPHD01", booking.get("package_key"));
        // The details join pin, name and address with "|", with the spaces form-encoded as "+",
        // and the mobile number is not part of them.
        assertEquals("411001|Asha+Pawar|5+Lake+Road|", booking.get("details"));
    }

    /** The operator grid as HomeFragment / MoreServiceActivity open it for a category. */
    static OperatorsSelectActivity operators(String category, int title) {
        // Builds the same extras that HomeFragment and MoreServiceActivity send: the title, the
        // category and an empty field1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperatorsSelectActivity.class);
        intent.putExtra(ApiConfig.titleKey, RuntimeEnvironment.getApplication().getString(title));
        intent.putExtra(ApiConfig.planTypeKey, category);
        intent.putExtra(ApiConfig.field1Key, "");
        return Robolectric.buildActivity(OperatorsSelectActivity.class, intent).setup().get();
    }

    /** Asks for the subscriber's details and reads the balance the screen shows. */
    private static double subscriberBalance(DthRechActivity screen) {
        TextView balance = screen.findViewById(R.id.dth_planbal);
        // Clearing the view first means the wait below cannot pass on a balance shown earlier.
        balance.setText("");
        screen.findViewById(R.id.mdi_customerinfo).performClick();
        Ui.waitFor("the subscriber's balance", () -> balance.getText().toString().startsWith("Balance : "));
        // Skips the "Balance : ₹ " prefix and parses the rest, so "Balance : ₹ 85.50" gives 85.5.
        return Double.parseDouble(balance.getText().toString().substring("Balance : ₹ ".length()));
    }
}
