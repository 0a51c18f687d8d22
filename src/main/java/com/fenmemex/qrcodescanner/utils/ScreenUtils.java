package com.fenmemex.qrcodescanner.utils;

import android.content.Context;

/**
 * Screen measures for the scanner's finder view.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The width of the display in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
