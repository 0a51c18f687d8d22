/*
 * Turns an image from the asset provider into the base module's ImageDetails and hands it to the
 * listener on the same thread that delivered it. The asset-provider drawable type is mapped to the
 * base DrawableType of the same name, and the object from getImage() goes into the new model.
 */
package com.payu.checkoutpro.layers;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.checkoutpro.factory.HashFactory;
import com.payu.checkoutpro.utils.CheckoutUtils;

import kotlin.NoWhenBranchMatchedException;

public final class DirectImageCallback implements BitmapCallback {
    /**
     * Set once in the constructor; onBitmapReceived calls it once per delivered image.
     */
    public final OnFetchImageListener listener;

    public DirectImageCallback(OnFetchImageListener onFetchImageListener) {
        this.listener = onFetchImageListener;
    }

    /**
     * The url argument is never read; only the drawable type and image from imageDetail are used.
     */
    @Override
    public final void onBitmapReceived(String url, ImageDetails imageDetail) {
        HashFactory hashFactory = CheckoutUtils.hashFactory;
        DrawableType drawableType = imageDetail.getDrawableType();
        com.payu.base.models.DrawableType type;
        // Only PictureDrawable and Bitmap are mapped. Any other value throws
        // NoWhenBranchMatchedException, and a null drawable type makes the switch throw
        // NullPointerException before any case is tried.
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
