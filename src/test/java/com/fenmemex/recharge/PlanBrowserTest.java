/*
 * Tests the plan browser, which PlanActivity opens from an intent naming the page and leaving the
 * operator, circle or number empty. choose picks spinner entries by label and waits until the
 * selection sticks. tabs and price then wait for the plan tabs and the first plan on the page
 * shown. Each step waits on a condition, because the screen fills its spinners, tabs and lists as
 * the server's answers come in.
 */
package com.fenmemex.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.plan.activity.PlanActivity;
import com.fenmemex.plan.model.LabelIndex;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Views;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The plan browser (PlanActivity, started by an Intent): the plans of an operator in a circle. */
@RunWith(AppTestRunner.class)
public class PlanBrowserTest {

    @Test
    public void plansOfTwoOperatorsAreListedByCategory() {
        // The plans page, with the circle extra empty, is ready once its operator spinner holds 5
        // entries.
        PlanActivity screen = open(ApiConfig.simpleType, ApiConfig.mplanCircleKey, 5);

        choose(screen, R.id.select_op, "Jio");
        choose(screen, R.id.select_circle, "Karnataka");
        // Jio in Karnataka has two plan categories, and 239 is the first price on the page shown.
        assertEquals(List.of("Unlimited", "Data"), tabs(screen, 2));
        assertEquals("239", price(screen));

        // The same screen is reused: changing the operator and circle reloads the tabs and the
        // plans.
        choose(screen, R.id.select_op, "Airtel");
        choose(screen, R.id.select_circle, "Delhi NCR");
        assertEquals(List.of("Unlimited", "Data", "Talktime"), tabs(screen, 3));
        assertEquals("299", price(screen));
    }

    @Test
    public void rOffersComeWhenTheNumberIsTypedAfterTheOperator() {
        // The R-offer page takes a number instead of a circle, and it expects 3 operators.
        PlanActivity screen = open(ApiConfig.rOfferType, ApiConfig.inputNumberType, 3);

        choose(screen, R.id.select_op, "Jio");
        // The number is typed after the operator is chosen, and this is what fetches the offers.
        Views.type(screen, R.id.input_number, "9876543210");
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        // The list is ready when it has an adapter holding exactly one offer.
        Ui.waitFor("the R-offers", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("149", ((TextView) Views.row(list, 0).findViewById(R.id.price)).getText().toString());
    }

    /**
     * Signs a user in and starts the plan browser on the given page with no operator, circle or
     * number chosen (empty page extra), once its operator spinner holds this many entries.
     */
    private static PlanActivity open(String page, String pageExtra, int operators) {
        Recharges.signIn(Recharges.user(500));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class);
        // Every page is opened for the mobile plan type.
        intent.putExtra(ApiConfig.planTypeKey, ApiConfig.mobileType);
        intent.putExtra(ApiConfig.simpleROfferType, page);
        intent.putExtra(ApiConfig.opCodeKey, "");
        intent.putExtra(ApiConfig.opNameKey, "");
        // Sets whichever key the page expects, the circle or the number, to empty, so that nothing
        // starts out chosen.
        intent.putExtra(pageExtra, "");
        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        // The operator list is loaded once the spinner holds the expected number of entries.
        Ui.waitFor("the operators", () -> screen.findViewById(R.id.select_op) != null
                && ((Spinner) screen.findViewById(R.id.select_op)).getCount() == operators);
        return screen;
    }

    /** Picks the entry with this label in the spinner, as a tap on it does. */
    private static void choose(PlanActivity screen, int spinner, String label) {
        Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // The entries are LabelIndex values, so each is matched by its label.
            if (((LabelIndex) s.getItemAtPosition(i)).getLabel().equals(label)) {
                s.setSelection(i);
            }
        }
        // If no entry has the label, the wait fails under the message "<label> chosen".
        Ui.waitFor(label + " chosen", () -> ((LabelIndex) s.getSelectedItem()).getLabel().equals(label));
    }

    /** The plan tabs, once there are this many. */
    private static List<String> tabs(PlanActivity screen, int count) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Waits for an exact count, so stale tabs left from an earlier operator do not pass.
        Ui.waitFor(count + " plan tabs", () -> tabs.getTabCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The price of the first plan on the page the plan tabs show. */
    private static String price(PlanActivity screen) {
        ViewPager pager = screen.findViewById(R.id.viewpagerrecharge);
        // A one-element array lets the lambda hand the list it finds back to this method.
        RecyclerView[] list = new RecyclerView[1];
        Ui.waitFor("the plans", () -> {
            // The pager may not have a current page yet, in which case page is null and the wait
            // goes on.
            View page = Views.page(pager);
            list[0] = page == null ? null : page.findViewById(R.id.recycler_view);
            return list[0] != null && list[0].getAdapter() != null;
        });
        // Row 0 of the list on the page shown holds the first plan, whose price is returned as
        // text.
        return ((TextView) Views.row(list[0], 0).findViewById(R.id.price)).getText().toString();
    }
}
