package com.fenmemex.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Finds the app's popup dialogs under Robolectric, reads their texts and presses their buttons. */
public final class Dialogs {
    private Dialogs() {
    }

    /** The dialog shown last, while it is showing; else null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can remain the latest one, so only a dialog still showing counts.
        // Null means none: dialogText then gives "" and press fails.
        return d != null && d.isShowing() ? d : null;
    }

    /** Every text of the dialog shown last, joined by newlines ("" when none shows). */
    public static String dialogText() {
        Dialog d = dialog();
        StringBuilder sb = new StringBuilder();
        if (d != null) {
            // The one-slot array only receives results. With label null no button is picked,
            // because equals(null) is always false.
            collect(d.getWindow().getDecorView(), sb, new Button[1], null);
        }
        return sb.toString();
    }

    /** Every visible text under root, joined by newlines. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, new Button[1], null);
        return sb.toString();
    }

    /** Waits for a dialog that shows text, then presses its button that reads label. */
    public static void answer(String text, String label) {
        // This waits on the text rather than on the dialog, so a dialog that fills in its text
        // after showing still matches. The button is then sought in whichever dialog is latest at
        // that moment.
        Ui.waitFor("a dialog saying " + text, () -> dialogText().contains(text));
        press(dialog(), label);
    }

    /** Waits for the showing dialog to show label, then presses its button that reads label. */
    public static void press(String label) {
        // This works because collect gathers button texts too, so the label itself appears in the
        // dialog's text.
        answer(label, label);
    }

    /** Presses the button of dialog d that reads label. */
    public static void press(Dialog d, String label) {
        assertNotNull("no dialog shows", d);
        Button[] found = new Button[1];
        // The collected texts are dropped; only the button slot matters. When several buttons read
        // label, the last in tree order wins, since collect overwrites the slot.
        collect(d.getWindow().getDecorView(), new StringBuilder(), found, label);
        if (found[0] == null) {
            throw new AssertionError("no button " + label + " in: " + texts(d.getWindow().getDecorView()));
        }
        found[0].performClick();
        // The main looper is paused, so the click's posted work (dismissing, the next request)
        // runs only when this idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog (the newest, when several) with a view whose text is text, and returns it. */
    public static Dialog dialogShowing(String text) {
        Dialog[] found = new Dialog[1];
        Ui.waitFor("a dialog showing \"" + text + "\"", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The walk goes from the newest shown dialog back, so a later dialog with the same
            // text wins over an earlier one still showing.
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
    public static void tap(String text) {
        // This clicks the first exact match in depth-first order, which is a button only if no
        // other view reads the same text.
        View button = find(dialogShowing(text).getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under v whose text is text, or null. */
    public static View find(View v, String text) {
        // The whole text must match, unlike dialogText's contains. Hidden views are searched too.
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

    private static void collect(View v, StringBuilder sb, Button[] found, String label) {
        // A hidden view's whole subtree is skipped, so its texts are neither collected nor
        // pressable.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                found[0] = (Button) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, found, label);
            }
        }
    }
}
