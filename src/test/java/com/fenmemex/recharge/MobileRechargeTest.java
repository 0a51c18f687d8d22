/*
 * Drives the prepaid recharge screen against the stub server. Typing a number sets off an operator
 * and circle check, which loads a ViewPager of plans; the recharge is then paid from the wallet,
 * behind a PIN or through a payment gateway. enterNumber is the usual first step and must finish
 * before pay, because it waits for both the detected operator and a replaced plan adapter. When
 * the number matches no known series, or change_op is tapped, the screen opens the operator grid
 * and then the circle grid, which pickOperatorAndCircle walks. Balances and transactions are read
 * back from the stub state's user and from Recharges.txns.
 */
package com.fenmemex.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.activity.MobileRechActivity;
import com.fenmemex.activity.OperatorsSelectActivity;
import com.fenmemex.checkplan.CircleSelectActivity;
import com.fenmemex.payment.PaymentExtras;
import com.fenmemex.payment.PaymentManager;
import com.fenmemex.plan.model.RechargeAmounts;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.secure.TransactionPinActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.State;

/** Prepaid recharge from the home tile (MobileRechActivity): operator check, plans, wallet. */
@RunWith(AppTestRunner.class)
public class MobileRechargeTest {

    @Test
    public void rechargesOfTwoNumbersOnTwoOperatorsDebitTheWalletTwice() {
        State.User u = Recharges.user(2000);
        Recharges.signIn(u);
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();

        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");
        // The operator's logo loads asynchronously after detection, so the test polls the icon
        // view.
        Ui.waitFor("Airtel's logo", () -> Ui.picture(screen.findViewById(R.id.icon)));
        pay(screen, "299");
        Recharges.dialogShowing("Recharge of 299.00 for 9810012345 on Airtel successful");
        // Dismisses the success dialog so the second number can be typed on the same screen.
        Dialogs.press("OK");

        enterNumber(screen, "7021112345", "Jio", "Mumbai");
        pay(screen, "239");
        Recharges.dialogShowing("Recharge of 239.00 for 7021112345 on Jio successful");

        // 2000 - 299 - 239 = 1462, so each recharge debited the wallet exactly once.
        assertEquals(2000 - 299 - 239, u.balance, 0.001);
        List<State.Txn> txns = Recharges.txns(u);
        assertEquals(2, txns.size());
        // Index 0 is the Jio recharge made second, so the list comes newest first.
        assertEquals("Jio", txns.get(0).operator);
        assertEquals("7021112345", txns.get(0).number);
        assertEquals(239, txns.get(0).amount, 0.001);
        assertEquals("Airtel", txns.get(1).operator);
        assertEquals("9810012345", txns.get(1).number);
        assertEquals("SUCCESS", txns.get(1).status);
    }

    @Test
    public void rechargeAboveTheBalanceIsRefusedWithTheServersMessage() {
        State.User u = Recharges.user(100);
        Recharges.signIn(u);
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();

        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");
        pay(screen, "299");

        String shown = Recharges.dialogShowing("Insufficient balance. Your wallet balance is 100.00.");
        // Besides the server's message, the text of the shown dialog also carries FAILED.
        assertTrue(shown.contains("FAILED"));
        assertEquals(100, u.balance, 0.001);
        // The refused recharge neither debits the wallet nor records a transaction.
        assertTrue(Recharges.txns(u).isEmpty());
    }

    @Test
    public void aRetailerWithThePinOnIsAskedForItAndRefusedWithAWrongOne() {
        State.User u = Recharges.user(1000);
        // With pinenabled set, pay leads to the PIN screen instead of a direct recharge.
        u.pinenabled = true;
        Recharges.signIn(u);
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");
        pay(screen, "299");

        TransactionPinActivity pin = Activities.next(screen, TransactionPinActivity.class);
        // Enters 1122 one key at a time. The server refuses it with Invalid Pin!, and nothing is
        // debited.
        for (int digit : new int[]{R.id.button_1, R.id.button_1, R.id.button_2, R.id.button_2}) {
            pin.findViewById(digit).performClick();
        }
        Recharges.dialogShowing("Invalid Pin!");
        assertEquals(1000, u.balance, 0.001);
        assertTrue(Recharges.txns(u).isEmpty());
    }

    @Test
    public void aNumberOfNoKnownSeriesGoesThroughTheOperatorAndCirclePickers() {
        State.User u = Recharges.user(1000);
        Recharges.signIn(u);
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_prepaidnumber)).setText("8880012345");
        // This number matches no series, so the screen starts the operator grid instead of filling
        // the operator, and the wait ends once that start is queued.
        Ui.waitFor("the operator grid", () -> shadowOf(screen).peekNextStartedActivity() != null);

        // Position 1 in the operator grid picks Jio, as the next wait confirms.
        pickOperatorAndCircle(screen, 1, "Karnataka");

        TextView op = screen.findViewById(R.id.input_op);
        Ui.waitFor("the operator picked", () -> op.getText().toString().equals("Jio"));
        assertEquals("Karnataka", ((TextView) screen.findViewById(R.id.input_op_circle)).getText().toString());
        // The plan tabs become visible only after the picked operator's plans load.
        Ui.waitFor("the plans", () -> screen.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        pay(screen, "239");
        Recharges.dialogShowing("Recharge of 239.00 for 8880012345 on Jio successful");
        assertEquals("Jio", Recharges.txns(u).get(0).operator);
    }

    @Test
    public void theCirclePickerShowsEachCircleOnceHoweverOftenItOpens() {
        Recharges.signIn(Recharges.user(500));
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");
        // -1 marks that no count is stored yet. The first pass stores its count, and each later
        // pass must match it, so if Mumbai's pass shows N circles, the Tamil Nadu and Karnataka
        // passes must show N too.
        int firstCount = -1;
        for (String circle : new String[]{"Mumbai", "Tamil Nadu", "Karnataka"}) {
            screen.findViewById(R.id.change_op).performClick();
            CircleSelectActivity circles = pickOperatorAndCircle(screen, 1, circle);
            int count = ((GridView) circles.findViewById(R.id.gridview)).getAdapter().getCount();
            Set<String> names = new HashSet<>();
            // A set is used so that a circle name listed twice in the adapter's visiblePlans
            // counts once.
            for (RechargeAmounts shown : circles.adapter.visiblePlans) {
                names.add(shown.getPlanName());
            }
            // An equal size means no circle name appears twice in the grid.
            assertEquals(names.size(), count);
            firstCount = firstCount < 0 ? count : firstCount;
            assertEquals(firstCount, count);
            assertEquals(circle, ((TextView) screen.findViewById(R.id.input_op_circle)).getText().toString());
        }
    }

    @Test
    public void aPlanPickedFromTheListFillsTheAmount() {
        Recharges.signIn(Recharges.user(500));
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");

        ViewPager pager = screen.findViewById(R.id.viewpagerrecharge);
        // Page 0's title is the operator followed by the number in brackets, with a trailing
        // space.
        assertEquals("Airtel ( 9810012345 ) ", pager.getAdapter().getPageTitle(0).toString());
        // The R-offer list loads after the pager exists, so the wait needs a RecyclerView inside
        // the pager with at least one row.
        Ui.waitFor("the R-offer listed", () -> find(pager, RecyclerView.class) != null
                && find(pager, RecyclerView.class).getChildCount() > 0);
        find(pager, RecyclerView.class).getChildAt(0).findViewById(R.id.liner).performClick();

        // The picked plan's price, 179, goes into the amount field and at the end of the recharge
        // button's text.
        assertEquals("179", ((EditText) screen.findViewById(R.id.input_amount)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.recharge)).getText().toString().endsWith("179"));
    }

    @Test
    public void eachPlanLoadListsItsOwnOperatorsAndCirclesPlans() {
        Recharges.signIn(Recharges.user(500));
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpagerrecharge);
        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");
        // Airtel in Delhi NCR shows exactly one plan, priced 179.
        assertEquals(List.of("179"), shownPrices(pager));

        enterNumber(screen, "7021112345", "Jio", "Mumbai");
        // A second number must replace the plans, not add to them, so only Jio Mumbai's 149 shows.
        assertEquals(List.of("149"), shownPrices(pager));

        // Keeps the current adapter so the wait below can tell when the picker's plans have
        // replaced it.
        PagerAdapter before = pager.getAdapter();
        screen.findViewById(R.id.change_op).performClick();
        // Position 2 is the operator the next wait calls Vi, picked with the Tamil Nadu circle.
        pickOperatorAndCircle(screen, 2, "Tamil Nadu");
        Ui.waitFor("the plans of Vi", () -> pager.getAdapter() != before && pager.getVisibility() == View.VISIBLE);
        assertEquals(List.of("349"), shownPrices(pager));
    }

    @Test
    public void aMemberWithOnlyTheSecondaryGatewayOnPaysThroughTheGateway() {
        // A Member with a zero balance, enablepgmain off and enablepgdmr on is expected to pay
        // through the gateway.
        State.User u = Recharges.user(0);
        u.role = "Member";
        TestUsers.profileFlag(u, "enablepgmain", false);
        TestUsers.profileFlag(u, "enablepgdmr", true);
        // The object signIn returns sets the payment mode to gateway.
        Recharges.signIn(u).setPaymentMode("gateway");
        MobileRechActivity screen = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        enterNumber(screen, "9810012345", "Airtel", "Delhi NCR");
        ((EditText) screen.findViewById(R.id.input_amount)).setText("299");
        // Unlike pay, no confirm button is pressed here; the tap alone is expected to start
        // PaymentManager.
        screen.findViewById(R.id.recharge).performClick();

        Intent payment = Activities.started(screen, PaymentManager.class);
        assertEquals("payumoneypg", payment.getStringExtra(PaymentExtras.upiPgTypeKey));
        // The gateway type and the amount formatted to two decimals, 299.00, go to the payment
        // screen as extras.
        assertEquals("299.00", payment.getStringExtra(PaymentExtras.amountKey));
    }

    /** Types the number, waits for the operator check and the plans it loads. */
    private static void enterNumber(MobileRechActivity screen, String number, String operator, String circle) {
        ViewPager pager = screen.findViewById(R.id.viewpagerrecharge);
        // The adapter is kept from before typing, so the plans wait passes only on a new adapter
        // and not on the previous number's plans.
        PagerAdapter before = pager.getAdapter();
        ((EditText) screen.findViewById(R.id.input_prepaidnumber)).setText(number);
        TextView op = screen.findViewById(R.id.input_op);
        TextView opCircle = screen.findViewById(R.id.input_op_circle);
        // Operator and circle must both match, since detection fills the two fields.
        Ui.waitFor("the operator of " + number, () -> op.getText().toString().equals(operator)
                && opCircle.getText().toString().equals(circle));
        Ui.waitFor("the plans of " + operator, () -> pager.getAdapter() != before
                && pager.getVisibility() == View.VISIBLE);
    }

    /** Picks the operator at this position in the operator grid that from opened, then the named circle; returns the circle picker. */
    private static CircleSelectActivity pickOperatorAndCircle(Activity from, int operator, String circle) {
        OperatorsSelectActivity operators = Activities.next(from, OperatorsSelectActivity.class);
        ((GridView) operators.findViewById(R.id.gridview)).performItemClick(null, operator, 0);
        CircleSelectActivity circles = Activities.next(operators, CircleSelectActivity.class);
        // The circle's grid position is taken to be its index in PlanLists.packList, found by plan
        // name. The name must be in the list, or the loop runs past its end.
        int at = 0;
        while (!((RechargeAmounts) PlanLists.packList.get(at)).getPlanName().equals(circle)) {
            at++;
        }
        ((GridView) circles.findViewById(R.id.gridview)).performItemClick(null, at, 0);
        return circles;
    }

    private static void pay(MobileRechActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.input_amount)).setText(amount);
        screen.findViewById(R.id.recharge).performClick();
        // Confirms the recharge through the dialog button labelled with the app's recharges
        // string.
        Dialogs.press(screen.getString(R.string.recharges));
    }

    /** The prices in the rows of the page the pager shows, as the user reads them. */
    private static List<String> shownPrices(ViewPager pager) {
        // Views.page gives the page the pager currently shows, and find takes the first
        // RecyclerView inside it.
        RecyclerView list = find(Views.page(pager), RecyclerView.class);
        List<String> prices = new ArrayList<>();
        // Goes over every adapter item and reads the price from the row view Views.row gives for
        // it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            prices.add(((TextView) Views.row(list, i).findViewById(R.id.price)).getText().toString());
        }
        return prices;
    }

    /**
     * Depth-first search in child order that checks v itself first. It returns the first view of
     * the type, or null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
