package com.fenmemex.model;

/**
 * A package (commission plan) a new account can be given.
 */
public class PackageBean {

    /**
     * Both values are strings that read null until set. id is not checked to be numeric.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
