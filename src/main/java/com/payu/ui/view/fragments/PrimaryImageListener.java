/*
 * Fetch callback that puts the generated ImageDetails onto AddCardFragment's issuerImage; the view
 * is read from the fragment when the image arrives, not when the listener is built.
 */
package com.payu.ui.view.fragments;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class PrimaryImageListener implements OnFetchImageListener {

    public final AddCardFragment fragment;

    public PrimaryImageListener(AddCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageGenerated(ImageDetails images) {
        ImageViewUtils.INSTANCE.setImage(fragment.issuerImage, images);
    }
}
