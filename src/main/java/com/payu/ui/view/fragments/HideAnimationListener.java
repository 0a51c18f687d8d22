/*
 * Finishes the fade-out of the name-on-card row in AddCardFragment once the hide animation ends.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.view.animation.Animation;

public final class HideAnimationListener implements Animation.AnimationListener {

    public final AddCardFragment fragment;

    public HideAnimationListener(AddCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fading flag is cleared before the null check, so it resets even when the layout is
        // gone.
        fragment.isFadingOut = false;
        if (fragment.nameOnCardLayout == null) return;
        fragment.nameOnCardLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
