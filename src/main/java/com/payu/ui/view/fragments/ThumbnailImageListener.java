/*
 * Fetch callback bound to one ImageView at construction; when the image is generated,
 * ImageViewUtils sets the ImageDetails on that view, as ImageViewListener does.
 */
package com.payu.ui.view.fragments;

import android.widget.ImageView;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class ThumbnailImageListener implements OnFetchImageListener {

    public final ImageView view;

    public ThumbnailImageListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onImageGenerated(ImageDetails images) {
        ImageViewUtils.INSTANCE.setImage(view, images);
    }
}
