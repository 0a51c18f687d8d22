package com.fenmemex.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.testing.Ui;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Reads and presses what the app's screens and popup dialogs show. */
final class Screens {
    private Screens() {
    }

    /** The home shell, as the app opens it after a login. */
    static MainGateActivity home() {
        return Robolectric.buildActivity(MainGateActivity.class).setup().get();
    }

    /** Taps the drawer tile with this id and returns the screen it starts. */
    static Intent drawer(MainGateActivity home, int id) {
        forget();
        GridView grid = home.findViewById(R.id.gridviewmenu);
        Ui.waitFor("the drawer tiles", () -> grid.getAdapter() != null);
        int position = -1;
        for (int i = 0; i < home.getMenuItems().size(); i++) {
            if (((MenuTabBean) home.getMenuItems().get(i)).getId() == id) {
                position = i;
            }
        }
        assertTrue("no drawer tile " + id, position >= 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next();
    }

    /** Taps a view of the home screen (a toolbar button) and returns the screen it starts. */
    static Intent homeButton(MainGateActivity home, int id) {
        Ui.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        forget();
        fragment.rootView.findViewById(id).performClick();
        return next();
    }

    /** Builds, creates and shows the screen an intent opens. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertTrue("opened " + intent.getComponent().getClassName() + ", not " + screen.getName(),
                intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Drops the screens started so far (the home shell's own start), so next() sees what follows. */
    static void forget() {
        Ui.waitFor("the app to settle", () -> true);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The next screen the app started (intents without a screen, such as permission requests, are dropped). */
    static Intent next() {
        Ui.waitFor("the next screen", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            }
            return i != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dialog shown last, while it is showing; else null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Every text of the dialog shown last, joined by newlines ("" when none shows). */
    static String dialogText() {
        Dialog d = dialog();
        if (d == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (TextView t : texts(d.getWindow().getDecorView())) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    /** Presses the button of the showing dialog that reads label. */
    static void press(String label) {
        Dialog d = dialog();
        assertNotNull("no dialog shows", d);
        for (TextView t : texts(d.getWindow().getDecorView())) {
            if (t instanceof Button && t.getText().toString().equals(label)) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in: " + dialogText());
    }

    static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View v, List<TextView> found) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), found);
            }
        }
    }
}
