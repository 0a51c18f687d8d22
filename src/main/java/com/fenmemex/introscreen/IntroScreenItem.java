package com.fenmemex.introscreen;

/**
 * Holds the title, description and drawable resource id for one intro page; IntroPagerAdapter
 * reads them through the three getters.
 */
public class IntroScreenItem {
    public String title;
    public String description;
    public int imageResId;

    public IntroScreenItem(String title, String description, int imageResId) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }
}
