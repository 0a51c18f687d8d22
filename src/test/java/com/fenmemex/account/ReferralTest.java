/*
 * Seeds referral data into the server state, then reads it back through the refer screen. Two page
 * visits recorded by AccountRoutes.referPage count as clicks, and a user whose parent is the test
 * user counts as a sign-up. The screen is reached from the home profile menu. Its two toggles
 * reload the same GridView, so each wait checks both the adapter count and the row text before
 * asserting.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenmemex.R;
import com.fenmemex.activity.MenuProfileActivity;
import com.fenmemex.activity.ReferActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;
import stubserver.routes.AccountRoutes;

/** Refer and earn from the home screen's profile menu: the server's click, sign-up and reward counts, then both lists. */
@RunWith(AppTestRunner.class)
public class ReferralTest extends FreshApp {

    @Test
    public void referScreenShowsServerCountsAndLists() {
        State.User u = Users.add("ref", "Ref@12345", "APPROVED");
        AccountRoutes.referPage(TestUsers.state(), u.referralcode, "Nagpur");
        AccountRoutes.referPage(TestUsers.state(), u.referralcode, "Indore");
        State.User friend = new State.User();
        friend.username = u.username + "friend";
        // The friend's mobile keeps the test user's middle digits and sets both ends to 9; for
        // 9876543001 it gives 9876543009.
        friend.mobile = "9" + u.mobile.substring(1, 9) + "9";
        friend.name = "Kiran Joshi";
        friend.role = "Member";
        friend.parent = u.username;
        // With parent set to the test user, the server counts this user as the test user's one
        // sign-up.
        TestUsers.state().addUser(friend);
        Sessions.login(u.username, "Ref@12345");

        MenuProfileActivity menu = Screens.open(MenuProfileActivity.class, Screens.homeButton(Screens.home(), R.id.settings));
        menu.findViewById(R.id.refer_report_title).performClick();
        ReferActivity screen = Screens.open(ReferActivity.class, Activities.nextIntent());
        Ui.waitFor("the counts", () -> text(screen.findViewById(R.id.click_count)).equals("2"));
        assertEquals("1", text(screen.findViewById(R.id.create_count)));
        // The reward total comes from the server; with one sign-up it is 10.00.
        assertEquals("10.00", text(screen.findViewById(R.id.total_rewards)));
        assertEquals(u.referralcode, text(screen.findViewById(R.id.refer_code)));
        assertEquals("Refer and Earn", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // The how-it-works grid shows three steps.
        assertEquals(3, ((GridView) screen.findViewById(R.id.gridviewstep)).getAdapter().getCount());

        GridView list = screen.findViewById(R.id.gridview_refer);
        screen.findViewById(R.id.ref_click).performClick();
        // The click list is newest first, so Indore, which was recorded second, is row 0.
        Ui.waitFor("the clicks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Indore", text(row(list, 0).findViewById(R.id.text)));
        assertEquals("Nagpur", text(row(list, 1).findViewById(R.id.text)));

        screen.findViewById(R.id.ref_count).performClick();
        // The same grid is reused for sign-ups, so the wait checks both the new count and the row
        // text, which keeps the old click rows from being read.
        Ui.waitFor("the sign-ups", () -> list.getAdapter().getCount() == 1
                && text(row(list, 0).findViewById(R.id.text)).equals("Kiran Joshi"));
        assertEquals("10.00", text(row(list, 0).findViewById(R.id.rewards)));
    }

    /**
     * Asks the adapter for a fresh row view, so the check does not depend on which children the
     * grid has laid out.
     */
    private static View row(GridView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
