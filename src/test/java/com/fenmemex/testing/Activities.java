package com.fenmemex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Waits for the screens the app starts (intents without a screen, such as permission requests, are dropped). */
public final class Activities {
    private Activities() {
    }

    /** The intent of the screen that from started next, once it has started one; it must be of this type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Ui.waitFor(type.getSimpleName() + " to start", () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            // System intents have no component; taking them off the queue lets the wait see what
            // follows.
            if (started != null && started.getComponent() == null) {
                // A permission request, not a screen of the app.
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        // Not null here, since the wait only ends once a started intent was peeked.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return intent;
    }

    /** The screen that from started next, once it has started one, created and shown as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The next started screen of the app, or null; system intents before it are dropped. */
    public static Intent startedScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).peekNextStartedActivity();
        // Dropped intents are removed from the queue for good, not only skipped.
        while (next != null && next.getComponent() == null) {
            shadowOf(app).getNextStartedActivity();
            next = shadowOf(app).peekNextStartedActivity();
        }
        return next;
    }

    /** The next screen the app started, once there is one. */
    public static Intent nextIntent() {
        Ui.waitFor("the next screen", () -> startedScreen() != null);
        // Removes the intent, so the next call waits for a later screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
