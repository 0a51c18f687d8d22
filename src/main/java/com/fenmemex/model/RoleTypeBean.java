package com.fenmemex.model;

/**
 * A role that the user may create an account for: the role code sent and its label.
 */
public class RoleTypeBean {

    private String role;
    private String rolename;

    public RoleTypeBean(String role, String rolename) {
        this.role = role;
        this.rolename = rolename;
    }

    public String getRole() {
        return role;
    }

    public String getRolename() {
        return rolename;
    }
}
