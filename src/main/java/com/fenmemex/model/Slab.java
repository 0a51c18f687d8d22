package com.fenmemex.model;

/**
 * A commission slab: the commission for amounts from min to max.
 */
public class Slab {

    private int min;
    private int max;
    private String commission;
    private boolean ispercent;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getCommission() {
        return commission;
    }

    public boolean getIspercent() {
        return ispercent;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setIspercent(boolean ispercent) {
        this.ispercent = ispercent;
    }
}
