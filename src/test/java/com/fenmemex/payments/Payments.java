package com.fenmemex.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenmemex.testing.TestUsers;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's users (their own, so other tests' changes don't meet them) and the screens they start. */
final class Payments {
    /**
     * Shared by every user made here, so tests can log in and confirm with constants.
     */
    static final String PASSWORD = "Py@12345";
    static final String PIN = "975310";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Payments() {
    }

    /** A new user of this role under dealer1, with a 10-digit username (its mobile) and this balance. */
    static State.User user(String role, double balance) {
        State.User u = new State.User();
        // "95" plus 8 digits from the microsecond clock (mod 1,000,000) times 100 plus a counter
        // mod 100. For example, 123456 and counter 7 give 9512345607. The largest is 99999999, so
        // it is always 10 digits. The counter separates users made in the same microsecond.
        u.username = "95" + String.format("%08d", (System.nanoTime() / 1000 % 1_000_000) * 100 + NEXT.getAndIncrement() % 100);
        u.mobile = u.username;
        // The username's last four digits.
        u.name = "Payer " + u.username.substring(6);
        u.outletname = u.name + " Store";
        u.role = role;
        u.parent = "dealer1";
        u.password = PASSWORD;
        u.mpin = PIN;
        u.kycstatus = "APPROVED";
        u.balance = balance;
        // The user is added to the stub server's state, so the screens and the server see the same
        // object.
        return TestUsers.state().addUser(u);
    }

    /** The next activity the screen started of this class (others, like permission requests, are passed over), or null. */
    static Intent started(Activity screen, Class<?> of) {
        Intent next;
        // Drains the started-activity queue: skipped intents of other classes are consumed and no
        // longer seen by later calls.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(of.getName())) {
                return next;
            }
        }
        return null;
    }
}
