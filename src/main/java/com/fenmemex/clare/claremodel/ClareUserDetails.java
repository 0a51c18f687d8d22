/*
 * Holds a user's contact and address details as mutable string fields for Gson to serialize. Every
 * field is marked @Expose, so all are kept when Gson excludes unannotated fields.
 */
package com.fenmemex.clare.claremodel;

import com.google.gson.annotations.Expose;

public class ClareUserDetails {
    /**
     * Fields start as empty strings rather than null, so unset values still appear in the JSON and
     * getters never return null unless a setter stores one.
     */
    @Expose
    private String name="";
    @Expose
    private String address="";
    @Expose
    private String phone="";
    @Expose
    private String email="";
    @Expose
    private String city="";
    @Expose
    private String pincode="";
    @Expose
    private String landmark="";
    @Expose
    private String district="";

    /**
     * The no-argument constructor lets Gson create instances directly, so the empty-string
     * defaults above stay in place for keys missing from the JSON.
     */
    public ClareUserDetails() {
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPincode() {
        return pincode;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
