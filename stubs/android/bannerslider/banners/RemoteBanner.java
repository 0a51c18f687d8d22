// Stand-in for BannerSlider (not served by the registries here): a banner whose picture is loaded from a URL.
package bannerslider.banners;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** A banner picture fetched by Picasso from its URL. */
public class RemoteBanner extends Banner {

    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    @Override
    public void loadInto(ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }
}
