/*
 * Receives a fetched image and sets it on the logoImage view of the WalletDetailsBottomSheet given
 * at construction, through ImageViewUtils.
 */
package com.payu.ui.view.fragments.olw;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class SecondaryImageListener implements OnFetchImageListener {
    public final WalletDetailsBottomSheet owner;

    public SecondaryImageListener(WalletDetailsBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageGenerated(ImageDetails imageDetails) {
        ImageViewUtils.INSTANCE.setImage(owner.logoImage, imageDetails);
    }
}
