/*
 * Bundles a fragment manager, a tag and a rounded bottom sheet so the sheet can be shown later
 * with one call.
 */
package com.payu.ui.view.customViews;

import androidx.fragment.app.j0;

import com.payu.ui.model.widgets.RoundedCornerBottomSheet;

/*
 *fragmentmanager, tag and sheet holder class
 */
public final class DialogFragmentHolder {

    public final j0 fragmentManager;
    public final String tag;
    public final RoundedCornerBottomSheet sheet;

    public DialogFragmentHolder(j0 fragmentManager, String tag, RoundedCornerBottomSheet sheet) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.sheet = sheet;
    }

    public final void showSheet() {
        // The fragment manager registers the shown sheet under this tag.
        sheet.show(this.fragmentManager, this.tag);
    }
}
