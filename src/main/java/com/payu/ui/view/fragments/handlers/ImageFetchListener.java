/*
 * Receives a fetched issuer image and places it in the issuerImage view of the
 * CardNumberInputHandler given at construction, through ImageViewUtils.
 */
package com.payu.ui.view.fragments.handlers;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class ImageFetchListener implements OnFetchImageListener {
    public final CardNumberInputHandler target;

    public ImageFetchListener(CardNumberInputHandler target) {
        this.target = target;
    }

    @Override
    public final void onImageGenerated(ImageDetails imageDetails) {
        ImageViewUtils.INSTANCE.setImage(target.issuerImage, imageDetails);
    }
}
