package com.fenmemex.model;

/**
 * A click on the user's referral link, or a user who joined through it.
 */
public class ReferClick {

    private String clickedAt;
    private String location;
    private String rewardValue;

    public String getClickedAt() {
        return clickedAt;
    }

    public String getLocation() {
        return location;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public void setClickedAt(String clickedAt) {
        this.clickedAt = clickedAt;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRewardValue(String rewardValue) {
        this.rewardValue = rewardValue;
    }
}
