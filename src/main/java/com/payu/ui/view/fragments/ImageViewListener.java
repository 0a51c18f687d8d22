/*
 * Forwards an image fetched by the base layer to the ImageView given at construction, letting
 * ImageViewUtils apply the ImageDetails to that view.
 */
package com.payu.ui.view.fragments;

import android.widget.ImageView;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class ImageViewListener implements OnFetchImageListener {

    public final ImageView view;

    public ImageViewListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onImageGenerated(ImageDetails images) {
        ImageViewUtils.INSTANCE.setImage(view, images);
    }
}
