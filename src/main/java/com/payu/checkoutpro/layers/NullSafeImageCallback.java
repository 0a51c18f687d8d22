/*
 * Converts an asset-provider image into the base module's ImageDetails and passes it to the
 * listener, but only when both the image and its drawable type are present. When either is null
 * the callback returns without calling the listener, so the caller gets no signal at all. A
 * non-null type is mapped to the base DrawableType of the same name.
 */
package com.payu.checkoutpro.layers;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.checkoutpro.factory.HashFactory;
import com.payu.checkoutpro.utils.CheckoutUtils;

import kotlin.NoWhenBranchMatchedException;

public final class NullSafeImageCallback implements BitmapCallback {
    public final OnFetchImageListener listener;

    public NullSafeImageCallback(OnFetchImageListener onFetchImageListener) {
        this.listener = onFetchImageListener;
    }

    @Override
    public final void onBitmapReceived(String url, ImageDetails imageDetail) {
        // Checking the drawable type for null keeps the switch below from throwing
        // NullPointerException. A null imageDetail itself still throws here, and an unknown
        // non-null type still throws NoWhenBranchMatchedException.
        if (imageDetail.getImage() != null && imageDetail.getDrawableType() != null) {
            HashFactory hashFactory = CheckoutUtils.hashFactory;
            DrawableType drawableType = imageDetail.getDrawableType();
            com.payu.base.models.DrawableType type;
            switch (drawableType) {
                case PictureDrawable:
                    type = com.payu.base.models.DrawableType.PictureDrawable;
                    break;
                case Bitmap:
                    type = com.payu.base.models.DrawableType.Bitmap;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            listener.onImageGenerated(new com.payu.base.models.ImageDetails(type, imageDetail.getImage()));
        }
    }
}
