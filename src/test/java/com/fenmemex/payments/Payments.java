package com.fenmemex.payments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's users (their own, so other tests' changes don't meet them) and dialog look-ups. */
final class Payments {
    static final String PASSWORD = "Py@12345";
    static final String PIN = "975310";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Payments() {
    }

    static State state() {
        return AppTestRunner.server().state();
    }

    /** A new user of this role under dealer1, with a 10-digit username (its mobile) and this balance. */
    static State.User user(String role, double balance) {
        State.User u = new State.User();
        u.username = "95" + String.format("%08d", (System.nanoTime() / 1000 % 1_000_000) * 100 + NEXT.getAndIncrement() % 100);
        u.mobile = u.username;
        u.name = "Payer " + u.username.substring(6);
        u.outletname = u.name + " Store";
        u.role = role;
        u.parent = "dealer1";
        u.password = PASSWORD;
        u.mpin = PIN;
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return state().addUser(u);
    }

    /** Waits for a showing dialog (the newest, when several) with a view whose text is text, and returns it. */
    static Dialog dialogShowing(String text) {
        Dialog[] found = new Dialog[1];
        Ui.waitFor("a dialog showing \"" + text + "\"", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the view of the latest dialog that shows this text (a button). */
    static void tap(String text) {
        View button = find(dialogShowing(text).getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the screen started of this class (others, like permission requests, are passed over), or null. */
    static Intent started(Activity screen, Class<?> of) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(of.getName())) {
                return next;
            }
        }
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
