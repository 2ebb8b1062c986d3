package com.milerex.fluidguy.model;

import java.io.Serializable;

/** One of the companies the user belongs to, as the account screen lists them. */
public class CompanyData implements Serializable {

    private String _id;
    private String name;
    private String shortname;
    private String image;
    private boolean enable;
    private Boolean enableChatBot;
    private String apiBaseUrl;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public String getImage() {
        return image;
    }

    /** Whether this is the company in use. */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Boolean getEnableChatBot() {
        return enableChatBot;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }
}
