package com.fenmemex.model;

/**
 * A name and amount of the amount options of a fetched bill.
 */
public class AmtInfo {

    private String name;
    /**
     * value holds the amount as text, as received; it is not parsed here.
     */
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
