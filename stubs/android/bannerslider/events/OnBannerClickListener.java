// Stand-in for BannerSlider (not served by the registries here): told which banner was tapped.
package bannerslider.events;

public interface OnBannerClickListener {
    void onClick(int position);
}
