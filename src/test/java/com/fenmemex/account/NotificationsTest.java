/*
 * Checks the notification list against notifications seeded into the server state with
 * AccountRoutes.notify. The test logs in and opens the list from the home toolbar through
 * Screens.homeButton. It waits until the RecyclerView has both adapter items and laid-out
 * children, because rows are read with getChildAt. After the list is read, it polls the server's
 * unread count, then deletes one row through a confirm dialog and clears the rest, each time
 * waiting for the adapter and the view to agree.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.activity.NotificationActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;
import stubserver.routes.AccountRoutes;

/** The notification list from the home screen's bell: the server's notifications are listed and read, one is deleted, then all are cleared. */
@RunWith(AppTestRunner.class)
public class NotificationsTest extends FreshApp {

    @Test
    public void listReadDeleteAndClear() {
        State.User u = Users.add("note", "Note@1234", "APPROVED");
        // Two notifications for the new user; the second one carries a code in its last argument.
        AccountRoutes.notify(TestUsers.state(), u.username, "Balance of Rs 500 credited by dealer1.", "");
        AccountRoutes.notify(TestUsers.state(), u.username, "Airtel recharge of Rs 199 was successful.", "AT");
        Sessions.login(u.username, "Note@1234");

        NotificationActivity screen = Screens.open(NotificationActivity.class, Screens.homeButton(Screens.home(), R.id.notification));
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("two notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.getChildCount() == 2);
        // The notification added later is listed first, so the list is newest first.
        assertEquals("Airtel recharge of Rs 199 was successful.",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_msg)).getText().toString());
        // The test does nothing here but open the list; the server's unread count drops to 0
        // because the list was loaded.
        Ui.waitFor("the server to mark them read", () -> AccountRoutes.unreadCount(TestUsers.state(), u) == 0);

        list.getChildAt(0).findViewById(R.id.ic_delete).performClick();
        // The delete icon asks for confirmation, and pressing the positive button sends the
        // delete.
        Dialogs.press(screen.getString(R.string.positive));
        Ui.waitFor("one notification left", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // The row that is left is the first notification added.
        assertEquals("Balance of Rs 500 credited by dealer1.",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_msg)).getText().toString());

        screen.findViewById(R.id.btn_clear).performClick();
        // With nothing left, the empty-state picture shows and the list is hidden.
        Ui.waitFor("the empty picture", () -> screen.findViewById(R.id.search_anim).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(AccountRoutes.unreadCount(TestUsers.state(), u) == 0);
    }
}
