package com.fenmemex.model;

/**
 * An image of the second home banner slider.
 */
public class Banner2Model {

    /**
     * Has no setter, so nothing in this class assigns it.
     */
    private String bannerurl;

    public String getBannerurl() {
        return bannerurl;
    }
}
