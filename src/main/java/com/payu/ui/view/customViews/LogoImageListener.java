/*
 * Receives a fetched image and puts it into the sheet's bnplImage view through ImageViewUtils.
 */
package com.payu.ui.view.customViews;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

/*
 * Sets the fetched image on the sheet's image view
 */
public final class LogoImageListener implements OnFetchImageListener {
    public final PhoneUpiBottomSheet this_;

    public LogoImageListener(PhoneUpiBottomSheet this_) {
        this.this_ = this_;
    }

    @Override
    public void onImageGenerated(ImageDetails imageDetails) {
        // bnplImage is read when the callback fires, so the image goes to whatever view the sheet
        // holds at that moment.
        ImageViewUtils.INSTANCE.setImage(this_.bnplImage, imageDetails);
    }
}
