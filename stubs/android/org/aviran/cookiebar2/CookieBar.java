// Stand-in for cookiebar2 (not served by the registries here): shows a custom layout as a bar over the top or bottom of an activity.
package org.aviran.cookiebar2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A bar laid over the activity's content: {@link Builder#show()} inflates the custom layout into
 * the window's decor view at the chosen gravity, lets the initializer bind it, and removes it
 * after the duration when auto-dismiss is on. {@link #dismiss(Activity)} removes it at once.
 * Swipe gestures are not modelled: the swipe flag is only kept.
 */
public class CookieBar {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private CookieBar() {
    }

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    /** Removes the bar shown on this activity, if any. */
    public static void dismiss(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View shown = decor.findViewWithTag(CookieBar.class);
        if (shown != null) {
            decor.removeView(shown);
        }
    }

    /** Binds data and listeners into the inflated custom view. */
    public interface CustomViewInitializer {
        void initView(View view);
    }

    public static class Builder {

        private final Activity activity;
        private int customViewResource;
        private CustomViewInitializer viewInitializer;
        private boolean enableAutoDismiss = true;
        private boolean swipeToDismiss = true;
        private long duration = 2000;
        private int cookiePosition = Gravity.TOP;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCustomView(int customViewResource) {
            this.customViewResource = customViewResource;
            return this;
        }

        public Builder setCustomViewInitializer(CustomViewInitializer viewInitializer) {
            this.viewInitializer = viewInitializer;
            return this;
        }

        public Builder setEnableAutoDismiss(boolean enableAutoDismiss) {
            this.enableAutoDismiss = enableAutoDismiss;
            return this;
        }

        public Builder setSwipeToDismiss(boolean swipeToDismiss) {
            this.swipeToDismiss = swipeToDismiss;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCookiePosition(int cookiePosition) {
            this.cookiePosition = cookiePosition;
            return this;
        }

        /** Replaces any bar already shown on the activity. */
        public CookieBar show() {
            dismiss(activity);
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final View view = LayoutInflater.from(activity).inflate(customViewResource, decor, false);
            view.setTag(CookieBar.class);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    cookiePosition == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
            // The bar appears and goes at once, with no slide animation, unlike cookiebar2, which
            // animates it in and out.
            decor.addView(view, params);
            if (viewInitializer != null) {
                viewInitializer.initView(view);
            }
            if (enableAutoDismiss) {
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(view);
                    }
                }, duration);
            }
            return new CookieBar();
        }
    }
}
