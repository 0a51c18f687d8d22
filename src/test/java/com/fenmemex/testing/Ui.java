package com.fenmemex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for the app's work under Robolectric: the main looper is paused, so answers from the
 * server stand-in (Volley, OkHttp callbacks posted to the main thread) arrive only while it idles.
 */
public final class Ui {
    private Ui() {
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time. idle() runs only what is already due and never
        // advances the paused looper's clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling comes before the first check, so an answer already queued counts without any
            // sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleep lets background network threads make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the test is failed.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether the view shows a picture that Picasso loaded. Idles 250 ms first: Picasso hands
     * finished images to the main thread in batches, 200 ms after the first.
     */
    public static boolean picture(View view) {
        // idleFor advances the looper's clock by 250 ms, running everything due in that span. This
        // leaves 50 ms beyond the 200 ms batch delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }
}
