package com.fenmemex.model;

/**
 * A money transfer or payment option tab: id, icon, name, description (shown when not empty)
 * and background colour.
 */
public class TabBean {

    private long id;
    private int icon;
    private String name;
    private String enable;
    private String color;

    public TabBean(long id, int icon, String name, String enable, String color) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.enable = enable;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getEnable() {
        return enable;
    }
}
