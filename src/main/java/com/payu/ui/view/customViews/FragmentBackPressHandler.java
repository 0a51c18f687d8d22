/*
 * Forwards a back press to the SDK-wide API layer, passing the value held by the wrapped
 * FragmentModel.
 */
package com.payu.ui.view.customViews;

import androidx.fragment.app.q;

import com.payu.base.models.BaseApiLayer;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.listeners.HandleBackPress;
import com.payu.ui.model.models.FragmentModel;

public final class FragmentBackPressHandler implements HandleBackPress {

    public final FragmentModel fragmentModel;

    public FragmentBackPressHandler(FragmentModel fragmentModel) {
        this.fragmentModel = fragmentModel;
    }

    @Override
    public final void onBackPressed() {
        q fragment = this.fragmentModel.getFragment();
        // Both null checks make this a silent no-op when the model holds nothing or
        // SdkUiInitializer has no API layer yet.
        if (fragment != null) {
            BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
            if (apiLayer != null) {
                apiLayer.onBackPressed(fragment);
            }
        }
    }
}
