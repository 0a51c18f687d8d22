// Stand-in for BannerSlider (not served by the registries here): one banner of a slider.
package bannerslider.banners;

import android.widget.ImageView;

/** A banner knows how to put its picture into an ImageView. */
public abstract class Banner {

    public abstract void loadInto(ImageView imageView);
}
