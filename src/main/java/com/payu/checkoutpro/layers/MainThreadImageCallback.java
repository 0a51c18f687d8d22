/*
 * Does the same drawable-type mapping as the direct image callback but first moves the work to the
 * Android main thread. The listener is always called on the main looper, whatever thread the asset
 * provider calls back on. onBitmapReceived only queues the work, and deliverImage does the
 * conversion and the listener call later.
 */
package com.payu.checkoutpro.layers;

import android.os.Handler;
import android.os.Looper;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.checkoutpro.factory.HashFactory;
import com.payu.checkoutpro.utils.CheckoutUtils;

import kotlin.NoWhenBranchMatchedException;

public final class MainThreadImageCallback implements BitmapCallback {
    public final OnFetchImageListener listener;

    public MainThreadImageCallback(OnFetchImageListener onFetchImageListener) {
        this.listener = onFetchImageListener;
    }

    @Override
    public final void onBitmapReceived(String url, ImageDetails imageDetail) {
        // A new Handler on the main looper is made for each callback. post queues the delivery, so
        // this method returns before the listener runs, even when called on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> deliverImage(listener, imageDetail));
    }

    /**
     * Static, so the posted lambda passes the listener and image explicitly. An unknown drawable
     * type throws NoWhenBranchMatchedException on the main thread, and a null type throws
     * NullPointerException at the switch.
     */
    public static final void deliverImage(OnFetchImageListener listener, ImageDetails imageDetail) {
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
