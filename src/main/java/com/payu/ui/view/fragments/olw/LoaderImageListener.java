/*
 * Receives a fetched image and sets it on the logoImage view of the MPinSetupBottomSheet given at
 * construction. The field is read when the callback fires.
 */
package com.payu.ui.view.fragments.olw;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class LoaderImageListener implements OnFetchImageListener {
    public final MPinSetupBottomSheet host;

    public LoaderImageListener(MPinSetupBottomSheet hostSheet) {
        this.host = hostSheet;
    }

    @Override
    public final void onImageGenerated(ImageDetails imageDetails) {
        ImageViewUtils.INSTANCE.setImage(host.logoImage, imageDetails);
    }
}
