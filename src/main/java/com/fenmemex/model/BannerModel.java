package com.fenmemex.model;

/**
 * An image of the first home banner slider.
 */
public class BannerModel {

    /**
     * Has no setter, so nothing in this class assigns it.
     */
    private String bannerurl;

    public String getBannerurl() {
        return bannerurl;
    }
}
