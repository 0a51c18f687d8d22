package com.fenmemex.model;

/**
 * A downline user, by display name and user name.
 */
public class DownLineUserBean {

    /**
     * Both values start as null and are stored as given. Nothing here checks that username is
     * unique or non-empty.
     */
    private String name;
    private String username;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
