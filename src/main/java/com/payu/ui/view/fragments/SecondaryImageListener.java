/*
 * Fetch callback that puts the generated ImageDetails onto AddCardFragment's gvIssuerIcon, which
 * is read from the fragment when the image arrives rather than stored here.
 */
package com.payu.ui.view.fragments;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class SecondaryImageListener implements OnFetchImageListener {

    public final AddCardFragment fragment;

    public SecondaryImageListener(AddCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageGenerated(ImageDetails images) {
        ImageViewUtils.INSTANCE.setImage(fragment.gvIssuerIcon, images);
    }
}
