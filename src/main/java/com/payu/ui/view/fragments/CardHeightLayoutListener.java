/*
 * Pushes a height for the saved-cards sheet on each global layout pass, then asks the fragment to
 * observe it. The height is either one cached in ViewUtils or the measured height of the
 * fragment's transparent layout.
 */
package com.payu.ui.view.fragments;

import android.view.ViewTreeObserver;

import com.payu.ui.model.utils.ViewUtils;

public final class CardHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SavedCardsFragment fragment;

    public CardHeightLayoutListener(SavedCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Skipped while the fragment has no context, so nothing is pushed after it is detached;
        // each pass also stores this listener on the fragment.
        if (fragment.getContext() != null) {
            fragment.transparentLayoutListener = this;
            // A cached height is used only when positive; for example, a cached 0 and a layout
            // measuring 480 give updateHeight(480).
            if (fragment.shouldHideAddCard) {
                if (ViewUtils.INSTANCE.getSavedCardHeight() > 0) {
                    if (fragment.fragmentViewModel != null) {
                        fragment.fragmentViewModel.updateHeight(ViewUtils.INSTANCE.getSavedCardHeight());
                    }
                } else {
                    if (fragment.fragmentViewModel != null) {
                        fragment.fragmentViewModel.updateHeight(fragment.transparentLayout != null ? fragment.transparentLayout.getMeasuredHeight() : null);
                    }
                }
            } else {
                if (ViewUtils.INSTANCE.getSavedCardHeightWithAddCard() > 0) {
                    if (fragment.fragmentViewModel != null) {
                        fragment.fragmentViewModel.updateHeight(ViewUtils.INSTANCE.getSavedCardHeightWithAddCard());
                    }
                } else {
                    // Measure the layout only once and reuse the stored height afterwards
                    if (fragment.pendingCount == 0) {
                        // A pendingCount of 0 means no measurement has been kept yet, so a layout
                        // that measures 0 is measured again on the next pass.
                        fragment.pendingCount = fragment.transparentLayout != null ? fragment.transparentLayout.getMeasuredHeight() : null;
                    }
                    if (fragment.fragmentViewModel != null) {
                        fragment.fragmentViewModel.updateHeight(fragment.pendingCount);
                    }
                }
            }
            fragment.observeCardHeight();
        }
    }
}
