package com.fenmemex.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Dialogs;

import com.google.gson.JsonElement;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** Users of this part's tests (their own, so other tests' changes don't meet them) and list rows. */
final class Wallets {
    static final String PASSWORD = "Wt@12345";
    static final String PIN = "246810";
    /**
     * Only its last two digits are used: getAndIncrement() % 100.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(10);

    private Wallets() {
    }

    /** A new user with a 10-digit username (its mobile), under parent, with this main balance. */
    static State.User user(String role, String parent, double balance) {
        State.User u = new State.User();
        // "97" plus 8 digits: the microsecond clock mod 1,000,000, times 100, plus the counter mod
        // 100. A clock reading ending 123456 and counter 10 give 9712345610. The largest value,
        // 99999999, still fits 8 digits.
        u.username = "97" + String.format("%08d", (System.nanoTime() / 1000 % 1_000_000) * 100 + NEXT.getAndIncrement() % 100);
        u.mobile = u.username;
        // Uses the last 4 digits: "9712345610" gives "Vendor 5610".
        u.name = role + " " + u.username.substring(6);
        u.outletname = u.name + " Store";
        u.role = role;
        u.parent = parent;
        u.password = PASSWORD;
        u.mpin = PIN;
        u.kycstatus = "APPROVED";
        u.balance = balance;
        // Returns the user that addUser gives back, for callers to use instead of u.
        return TestUsers.state().addUser(u);
    }

    /** Logs the user in through the app's login request (testing.Sessions). */
    static AppSession login(State.User u) {
        return Sessions.login(u.username, u.password);
    }

    /**
     * Posts form fields to one of the server's /ws/mobile/v5 endpoints as the given user, the way
     * another device of the app would (for a test's set-up), and returns the JSON answer.
     */
    static JsonElement post(State.User as, String endpoint, String... fields) {
        return TestUsers.post(as, "/ws/mobile/v5/" + endpoint, fields);
    }

    /** The row of the list that shows this text, scrolled into view; null when no row does. */
    static View row(RecyclerView list, String text) {
        // A list that has no adapter yet has no rows, so null comes back.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int p = 0; p < count; p++) {
            // A RecyclerView holds views only for rows on screen, so each position is scrolled in
            // and bound before its children are searched; the whole row is returned, not the
            // matching text.
            list.scrollToPosition(p);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Dialogs.find(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }
}
