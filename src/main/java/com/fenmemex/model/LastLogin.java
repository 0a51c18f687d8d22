/*
 * Holds one entry of the login history in five String fields, type, device, ip, location and
 * timestamp, each with a getter and a setter. Values are stored exactly as set, with no parsing of
 * the ip or timestamp text.
 */
package com.fenmemex.model;

/**
 * A login of the user, for the login history.
 */
public class LastLogin {

    private String type;
    private String device;
    private String ip;
    private String location;
    /**
     * timestamp is text, so putting logins in time order means parsing it in the caller.
     */
    private String timestamp;

    public String getType() {
        return type;
    }

    public String getDevice() {
        return device;
    }

    public String getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
