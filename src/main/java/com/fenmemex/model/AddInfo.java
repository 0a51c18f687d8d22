package com.fenmemex.model;

/**
 * A name and value of the additional information of a fetched bill.
 */
public class AddInfo {

    /**
     * Both fields stay null until set; nothing here requires either.
     */
    private String name;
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
