package com.payu.commonui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Utility class for view-related UI operations: window security, enabling and
 * disabling views, and applying dynamic colors.
 */
public final class CommonUIViewUtils {

    /**
     * Shared instance for the non-static helpers; updateLayoutSecurity is static and needs no
     * instance.
     */
    public static final CommonUIViewUtils INSTANCE = new CommonUIViewUtils();

    /**
     * Toggles FLAG_SECURE on the activity's window.
     * Prevents screenshots and screen recordings when isEnabled is true.
     */
    public static final void updateLayoutSecurity(Activity activity, boolean isEnabled) {
        if (isEnabled) {
            // Passing FLAG_SECURE as both value and mask sets only that bit and leaves the
            // window's other flags as they were.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Dims the view to 50% alpha and disables interaction to signal it is unavailable.
     */
    public final void disableView(View view) {
        // Alpha is set before the null return so a null view is skipped without a
        // NullPointerException.
        if (view != null) view.setAlpha(0.5f);
        if (view == null) return;
        // Disabling stops clicks and focus; the 0.5 alpha above is only the visual cue.
        view.setEnabled(false);
    }

    /**
     * Restores full alpha and re-enables interaction on the view.
     */
    public final void enableView(View view) {
        // Mirrors disableView; calling it on a view that is already enabled changes nothing.
        if (view != null) view.setAlpha(1.0f);
        if (view == null) return;
        view.setEnabled(true);
    }

    /**
     * Tints the view's background with the given color string.
     *
     * Falls back to the defaultColorId resource if the color is null, empty or
     * fails ColorValidator. Does nothing if the view has no background drawable.
     * Uses Drawable.mutate to avoid affecting shared drawable instances.
     */
    public final void updateBackgroundColor(Context context, View view, String color, int defaultColorId) {
        // Any bad color, a null view or a missing background takes this branch; for the latter two
        // the lines below return before tinting.
        if (color == null || color.length() == 0 || !ColorValidator.INSTANCE.isValidARGB(color) || view == null || view.getBackground() == null) {
            Drawable background = view == null ? null : view.getBackground();
            // A null view or a view with no background makes the call a no-op, even when a default
            // color is given.
            if (background == null) return;
            Drawable wrap = DrawableCompat.wrap(background);
            // Mutating first keeps the tint on this view only, not on other views that share the
            // same drawable state.
            wrap.mutate();
            // Resources.getColor without a theme reads the plain color resource; an unknown id
            // throws Resources.NotFoundException.
            DrawableCompat.setTint(wrap, context.getResources().getColor(defaultColorId));
            return;
        }
        Drawable wrap2 = DrawableCompat.wrap(view.getBackground());
        wrap2.mutate();
        // Reached only after isValidARGB accepted the string, so parseColor is expected to take
        // it, e.g. "#FF00AA00".
        DrawableCompat.setTint(wrap2, Color.parseColor(color));
    }

    /**
     * Applies the given color string to the TextView.
     *
     * Falls back to the defaultColorId resource if the color is null, empty or
     * fails ColorValidator. Does nothing if the TextView is null.
     */
    public final void updateTextColor(Context context, TextView textView, String color, int defaultColorId) {
        // A missing or invalid color falls back to the default resource rather than leaving the
        // previous text color.
        if (color == null || color.length() == 0 || !ColorValidator.INSTANCE.isValidARGB(color)) {
            if (textView != null) textView.setTextColor(ContextCompat.getColor(context, defaultColorId));
            return;
        }
        if (textView == null) return;
        textView.setTextColor(Color.parseColor(color));
    }
}
