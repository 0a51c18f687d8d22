package com.fenmemex.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.fenmemex.R;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Activities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's screens: the home shell, its drawer tiles and toolbar buttons. */
final class Screens {
    private Screens() {
    }

    /** The home shell, as the app opens it after a login. */
    static MainGateActivity home() {
        // Every call builds a new home shell, which starts its own screens.
        return Robolectric.buildActivity(MainGateActivity.class).setup().get();
    }

    /** Taps the drawer tile with this id and returns the screen it starts. */
    static Intent drawer(MainGateActivity home, int id) {
        // Drops the home shell's own starts first, so the returned intent is the tile's.
        forget();
        GridView grid = home.findViewById(R.id.gridviewmenu);
        Ui.waitFor("the drawer tiles", () -> grid.getAdapter() != null);
        int position = -1;
        // Matches by item id, not position; if two items share an id, the last one wins.
        for (int i = 0; i < home.getMenuItems().size(); i++) {
            if (home.getMenuItems().get(i).getId() == id) {
                position = i;
            }
        }
        assertTrue("no drawer tile " + id, position >= 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Activities.nextIntent();
    }

    /** Taps a view of the home screen (a toolbar button) and returns the screen it starts. */
    static Intent homeButton(MainGateActivity home, int id) {
        // The home fragment is attached after setup, so the test waits before looking up its
        // views.
        Ui.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        forget();
        fragment.rootView.findViewById(id).performClick();
        return Activities.nextIntent();
    }

    /** Builds, creates and shows the screen an intent opens. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails with both class names when the app opened a different screen.
        assertTrue("opened " + intent.getComponent().getClassName() + ", not " + screen.getName(),
                intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Drops the screens started so far (the home shell's own start), so next() sees what follows. */
    static void forget() {
        // Waits first, so starts the app has posted are queued before they are dropped.
        Ui.waitFor("the app to settle", () -> true);
        // Each call removes one queued start; the loop ends when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }
}
