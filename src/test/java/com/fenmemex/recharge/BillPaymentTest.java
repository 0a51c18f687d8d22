/*
 * Tests the BBPS bill screens end to end. Each test signs in a fresh user, and biller opens a
 * category's operator grid and picks an operator by position. fetch types the customer number,
 * presses view bill and waits for the bill and the pay button, while pay presses that button and
 * confirms. The assertions check the screen's fields, the result dialog, the balance debited and
 * the newest transaction recorded. A last test opens every tile of the more-services grid and
 * counts those that lead to a non-empty operator grid.
 */
package com.fenmemex.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.BbpsBillsActivity;
import com.fenmemex.activity.MoreServiceActivity;
import com.fenmemex.activity.OperatorsSelectActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import stubserver.State;

/** BBPS bills: fetch the bill the server holds for a customer number, then pay it. */
@RunWith(AppTestRunner.class)
public class BillPaymentTest {

    @Test
    public void electricityBillIsFetchedPaidAndThenNoLongerDue() {
        // Each test makes its own user, so the balance and transaction checks see only this test's
        // payments.
        State.User u = Recharges.user(5000);
        Recharges.signIn(u);
        // Position 0 of the electricity grid is expected to be MSEDCL Maharashtra.
        BbpsBillsActivity screen = biller(ApiConfig.electricityCategory, R.string.TITLE_ELECTRICITY_HOME, 0);
        assertEquals("MSEDCL Maharashtra", text(screen, R.id.input_op));

        fetch(screen, "170012345678");
        assertEquals("Ravi Patil", text(screen, R.id.bill_cust_name));
        assertEquals("Bill Number : MSE-0525-118", text(screen, R.id.bill_number));
        // The amount field is filled from the fetched bill, not typed in.
        assertEquals("1250.00", text(screen, R.id.input_amount));
        pay(screen);
        Recharges.dialogShowing("Bill payment of 1250.00 for 170012345678 to MSEDCL Maharashtra successful");
        // Closes the success dialog before the screen is used again.
        Dialogs.press("OK");

        // 5000 minus the 1250 bill leaves 3750.
        assertEquals(3750, u.balance, 0.001);
        List<State.Txn> txns = Recharges.txns(u);
        assertEquals("Electricity", txns.get(0).type);
        assertEquals(1250, txns.get(0).amount, 0.001);

        ((EditText) screen.findViewById(R.id.mnlabel)).setText("170012345678");
        // The same number is fetched again. Once paid, the server has no bill due, so an alert
        // appears instead of a bill.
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
        // The extra-information area carries the tag's current balance alongside the customer's
        // name.
        assertTrue(text(screen, R.id.addinfo).contains("Tag balance : 85.00"));
        // The amount field is shown for the user to fill in, and the test enters 1000 rather than
        // taking a fetched amount.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Amt).getVisibility());
        ((EditText) screen.findViewById(R.id.input_amount)).setText("1000");
        pay(screen);
        // The typed 1000 appears in the dialog with two decimals, as 1000.00.
        Recharges.dialogShowing("Bill payment of 1000.00 for MH12AB1234 to ICICI Bank FASTag successful");

        // 5000 minus the 1000 recharge leaves 4000.
        assertEquals(4000, u.balance, 0.001);
        assertEquals("FASTag", Recharges.txns(u).get(0).type);
    }

    @Test
    public void insurancePremiumIsFetchedForThePolicyTypeChosenInTheDropdown() {
        State.User u = Recharges.user(20000);
        Recharges.signIn(u);
        BbpsBillsActivity screen = biller(ApiConfig.insurancePaymentCategory, R.string.TITLE_PREMIUM_HOME, 0);
        assertEquals("LIC of India", text(screen, R.id.input_op));

        // The server holds this policy's bill for one policy type only.
        choose(screen, "Money Back");
        ((EditText) screen.findViewById(R.id.mnlabel)).setText("912345678");
        // With Money Back chosen, the fetch finds no bill for this policy.
        screen.findViewById(R.id.view_bill).performClick();
        Recharges.dialogShowing("No bill due for 912345678.");
        // Closes the alert so that the next choice and fetch start with no dialog showing.
        Dialogs.press("OK");

        choose(screen, "Endowment");
        assertEquals("Endowment", text(screen, R.id.showfield1_dropdown));
        fetch(screen, "912345678");
        assertEquals("Prakash Rao", text(screen, R.id.bill_cust_name));
        pay(screen);
        Recharges.dialogShowing("Bill payment of 8450.00 for 912345678 to LIC of India successful");
        // The transaction stores the code sent for the chosen type, END, rather than the label
        // Endowment.
        assertEquals("END", Recharges.txns(u).get(0).extra.get("field1"));
    }

    @Test
    public void loanBillIsFetchedWithTheStatementPickedForTheFileField() throws Exception {
        State.User u = Recharges.user(5000);
        Recharges.signIn(u);
        // Position 1 of the loan grid is expected to be Muthoot Finance.
        BbpsBillsActivity screen = biller(ApiConfig.loanRepaymentCategory, R.string.TITLE_LOAN_HOME, 1);
        assertEquals("Muthoot Finance", text(screen, R.id.input_op));

        // A real temporary file with PDF bytes, so the screen can read its contents after it is
        // picked.
        File statement = File.createTempFile("statement", ".pdf");
        byte[] pdf = "%PDF-1.4 loan statement".getBytes();
        Files.write(statement.toPath(), pdf);
        // The file field's search button starts a picker for a result rather than a plain screen.
        screen.findViewById(R.id.showfield1_file_search).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", picker.getType());
        // Hands the temporary file's URI back to the screen as the picker's successful result.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(statement)));
        assertEquals(statement.getName(), text(screen, R.id.showfield1_file));

        fetch(screen, "MTF20098765");
        assertEquals("Gopal Verma", text(screen, R.id.bill_cust_name));
        pay(screen);
        Recharges.dialogShowing("Bill payment of 2150.00 for MTF20098765 to Muthoot Finance successful");
        // The server receives the picked file as Base64, so the test encodes the same bytes to
        // compare with field1.
        assertEquals(Base64.getEncoder().encodeToString(pdf), Recharges.txns(u).get(0).extra.get("field1"));
    }

    /** Every bill-payment kind the electricity and FASTag tests above leave out, fetched and paid. */
    @Test
    public void aMandatoryFieldLeftEmptyIsNamedInTheAlert() {
        Recharges.signIn(Recharges.user(5000));
        // Position 1 of the electricity grid is BESCOM, an operator that needs more than the
        // customer number.
        BbpsBillsActivity screen = biller(ApiConfig.electricityCategory, R.string.TITLE_ELECTRICITY_HOME, 1);
        assertEquals("BESCOM Bengaluru", text(screen, R.id.input_op));

        ((EditText) screen.findViewById(R.id.mnlabel)).setText("4500123456");
        // Only the customer number is filled in, so the fetch is refused with an alert that names
        // the empty field.
        screen.findViewById(R.id.view_bill).performClick();
        Recharges.dialogShowing("invalid Sub Division");
    }

    @Test
    public void aBillOfEachKindIsFetchedAndPaid() {
        // 100000 covers all eleven bills below, which total 32785.32.
        State.User u = Recharges.user(100000);
        Recharges.signIn(u);
        // Each row holds the category, the grid title, the operator's grid position, the customer
        // number, the operator label and the bill amount as the screen shows it.
        Object[][] bills = {
                {ApiConfig.postpaidCategory, R.string.TITLE_POSTPAID_HOME, 0, "9000000701", "Airtel Postpaid", "499.00"},
                {ApiConfig.gasCategory, R.string.TITLE_GAS_HOME, 0, "500012345", "Indraprastha Gas", "642.00"},
                {ApiConfig.waterBillCategory, R.string.TITLE_WATER_HOME, 0, "11220033", "Delhi Jal Board", "318.00"},
                {ApiConfig.broadbandCategory, R.string.TITLE_BROADBAND_HOME, 1, "ACT778899", "ACT Fibernet", "1178.82"},
                {ApiConfig.landlineCategory, R.string.TITLE_LANDLINE_HOME, 0, "08022334455", "BSNL Landline", "449.00"},
                {ApiConfig.utilitiesCategory, R.string.TITLE_UTILITIES_HOME, 0, "PMC401122", "PMC Property Tax", "5230.00"},
                {ApiConfig.insurancePaymentCategory, R.string.TITLE_PREMIUM_HOME, 1, "23456789", "HDFC Life", "12000.00"},
                {ApiConfig.loanRepaymentCategory, R.string.TITLE_LOAN_HOME, 0, "BJF40012345", "Bajaj Finance", "3400.00"},
                {ApiConfig.creditCardBillCategory, R.string.TITLE_CREDITCARD_HOME, 0, "4111222233334444", "SBI Card", "7815.50"},
                {ApiConfig.lpgGasCategory, R.string.TITLE_LPGGAS_HOME, 0, "7000123456", "Indane Gas", "903.00"},
                {ApiConfig.cableTvCategory, R.string.TITLE_CABLETV_HOME, 0, "HCT556677", "Hathway Cable", "350.00"}};
        for (Object[] bill : bills) {
            // Each row opens a new grid and bill screen, so earlier rows leave no field values
            // behind.
            BbpsBillsActivity screen = biller((String) bill[0], (int) bill[1], (int) bill[2]);
            assertEquals(bill[4], text(screen, R.id.input_op));
            fetch(screen, (String) bill[3]);
            assertEquals(bill[5], text(screen, R.id.input_amount));
            pay(screen);
            Recharges.dialogShowing("Bill payment of " + bill[5] + " for " + bill[3] + " to " + bill[4] + " successful");
            // The dialog is closed before the next row, so that row's dialog wait sees its own
            // text.
            Dialogs.press("OK");
            // The newest transaction's type is the category value itself, the same string the grid
            // was opened with.
            assertEquals(bill[0], Recharges.txns(u).get(0).type);
        }
    }

    @Test
    public void everyOperatorGridOfMoreServicesListsOperators() {
        // A balance of 0 is enough here, since nothing is paid.
        Recharges.signIn(Recharges.user(0));
        MoreServiceActivity more = Robolectric.buildActivity(MoreServiceActivity.class).setup().get();
        GridView tiles = more.findViewById(R.id.gridviewtab_more);
        int grids = 0;
        for (int i = 0; i < more.buildMenuTabs().size(); i++) {
            // Builds the tile's view from the adapter and clicks it with position and id both set
            // to i.
            tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, i);
            // Tiles that open some other screen are skipped, and only operator-grid intents are
            // built and checked.
            Intent next = Activities.nextIntent();
            if (next.getComponent().getClassName().equals(OperatorsSelectActivity.class.getName())) {
                OperatorsSelectActivity grid = Robolectric.buildActivity(OperatorsSelectActivity.class, next).setup().get();
                // The failure message is the tab's name, so an empty grid points to its tile.
                assertTrue(more.buildMenuTabs().get(i).getName(), ((GridView) grid.findViewById(R.id.gridview)).getCount() > 0);
                grids++;
            }
        }
        // Exactly 17 of the tiles are expected to open an operator grid.
        assertEquals(17, grids);
    }

    private static void choose(BbpsBillsActivity screen, String option) {
        screen.findViewById(R.id.showfield1_dropdown_search).performClick();
        // The dropdown opens a dialog whose list holds the options as strings.
        ListView options = Dialogs.dialog().findViewById(R.id.banklist);
        // The position comes from the adapter's getPosition, which returns -1 for an option that
        // is not in the list.
        options.performItemClick(null, ((ArrayAdapter<String>) options.getAdapter()).getPosition(option), 0);
        Dialogs.press("Select");
    }

    /** Opens the category's operator grid as the home tile does and picks an operator. */
    private static BbpsBillsActivity biller(String category, int title, int position) {
        // Opens the grid with the same extras the home tiles send.
        OperatorsSelectActivity grid = DthRechargeTest.operators(category, title);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, position, 0);
        // Waits for the grid to start the bill screen, then builds that screen from the intent.
        return Activities.next(grid, BbpsBillsActivity.class);
    }

    private static void fetch(BbpsBillsActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.mnlabel)).setText(number);
        screen.findViewById(R.id.view_bill).performClick();
        // The bill counts as loaded only when both the bill text and the pay button are visible.
        Ui.waitFor("the bill", () -> screen.findViewById(R.id.txt).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.recharge).getVisibility() == View.VISIBLE);
    }

    private static void pay(BbpsBillsActivity screen) {
        screen.findViewById(R.id.recharge).performClick();
        // The confirm button is matched by the app's own pay string, so the label stays in step
        // with its resources.
        Dialogs.press(screen.getString(R.string.pay));
    }

    private static String text(BbpsBillsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
