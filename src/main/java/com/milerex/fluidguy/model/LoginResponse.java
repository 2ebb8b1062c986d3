/*
 * Every field has a getter and none has a setter, so an instance changes only through parsing, and
 * fields that the reply omits stay null.
 */
package com.milerex.fluidguy.model;

import java.util.ArrayList;

/**
 * The login reply: a status, and for a known account its access token and user fields.
 */
public class LoginResponse {

    /**
     * The status is a string, not a boolean, so callers compare its text rather than test it.
     */
    private String status;
    private String message;
    private String accesstoken;
    private String _id;
    private String fname;
    private String lname;
    private String email;
    private String phone;
    private String image;
    /**
     * The user type and company fields are plain strings; companies holds the fuller record for
     * each company.
     */
    private String usertype;
    private String companyid;
    private String companyname;
    /** The companies the user belongs to, to switch between. */
    private ArrayList<CompanyData> companies;
    private String unavailabilityMessage;
    /**
     * A boxed Boolean that is null when the reply omits it, so unboxing it directly would throw.
     */
    private Boolean enableOutOfOfficeSetting;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String get_id() {
        return _id;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public ArrayList<CompanyData> getCompanies() {
        return companies;
    }

    public String getUnavailabilityMessage() {
        return unavailabilityMessage;
    }

    public Boolean getEnableOutOfOfficeSetting() {
        return enableOutOfOfficeSetting;
    }
}
