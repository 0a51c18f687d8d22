/*
 * Wires the close icon of an inflated rounded bottom sheet so tapping it dismisses that sheet.
 */
package com.payu.ui.view.customViews;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.j0;

import com.payu.ui.IdRes;
import com.payu.ui.model.widgets.RoundedCornerBottomSheet;

/*
 * Listener that closes the bottom sheet from its close icon.
 */
public final class BottomSheetCloseListener implements RoundedCornerBottomSheet.OnBottomSheetListener {

    public final j0 fragmentManager;
    public final String tag;

    public BottomSheetCloseListener(j0 fragmentManager, String tag) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    /**
     * The attach, detach and close callbacks do nothing; only inflation is acted on.
     */
    @Override
    public void bottomSheetAttach() {

    }

    @Override
    public void bottomSheetDetach() {

    }

    @Override
    public void getInflatedView(View inflatedView, RoundedCornerBottomSheet sheet) {
        // If the inflated layout has no ivBankDownClose, findViewById returns null and setting the
        // listener throws NullPointerException.
        ImageView ivBankDownClose = inflatedView.findViewById(IdRes.ivBankDownClose);
        ivBankDownClose.setOnClickListener(view -> sheet.dismiss());
    }

    @Override
    public void handleBottomSheetClose() {

    }
}
