package com.fenmemex.plan.model;

/**
 * A DTH plan: its prices for one, three and six months and one year ("0" when not offered),
 * description, name, last update, and plan type ("Plan" or "Add-On Pack").
 */
public class PlanItem {

    private String oneMonthPrice;
    private String threeMonthPrice;
    private String sixMonthPrice;
    private String oneYearPrice;
    private String description;
    private String planName;
    private String lastUpdate;
    private String planType;

    public PlanItem(String oneMonthPrice, String threeMonthPrice, String sixMonthPrice, String oneYearPrice,
                    String description, String planName, String lastUpdate, String planType) {
        this.oneMonthPrice = oneMonthPrice;
        this.threeMonthPrice = threeMonthPrice;
        this.sixMonthPrice = sixMonthPrice;
        this.oneYearPrice = oneYearPrice;
        this.description = description;
        this.planName = planName;
        this.lastUpdate = lastUpdate;
        this.planType = planType;
    }

    public String getOneMonthPrice() {
        return oneMonthPrice;
    }

    public String getThreeMonthPrice() {
        return threeMonthPrice;
    }

    public String getSixMonthPrice() {
        return sixMonthPrice;
    }

    public String getOneYearPrice() {
        return oneYearPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getPlanName() {
        return planName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getPlanType() {
        return planType;
    }
}
