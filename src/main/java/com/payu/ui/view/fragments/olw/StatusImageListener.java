/*
 * Receives a fetched image and sets it on the logoImage view of the EnterMPinBottomSheet given at
 * construction, through ImageViewUtils.
 */
package com.payu.ui.view.fragments.olw;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class StatusImageListener implements OnFetchImageListener {
    public final EnterMPinBottomSheet owner;

    public StatusImageListener(EnterMPinBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageGenerated(ImageDetails imageDetails) {
        ImageViewUtils.INSTANCE.setImage(owner.logoImage, imageDetails);
    }
}
