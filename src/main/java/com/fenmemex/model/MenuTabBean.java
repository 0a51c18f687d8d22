package com.fenmemex.model;

/**
 * A service tile of a menu grid: id, icon (a drawable, or a raw Lottie animation when enable
 * is "true"), name and, for recharge and bill tiles, the service category.
 */
public class MenuTabBean {

    /**
     * There are no setters, so a tile's values are fixed by its constructor.
     */
    private int id;
    private int icon;
    private String name;
    private String enable;
    private String type;

    /**
     * This constructor leaves type null, so tiles built with it have no service category.
     */
    public MenuTabBean(int id, int icon, String name, String enable) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.enable = enable;
    }

    public MenuTabBean(int id, int icon, String name, String enable, String type) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.enable = enable;
        this.type = type;
    }

    public int getId() {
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

    public String getType() {
        return type;
    }
}
