package com.milerex.fluidguy.model;

/** A change of the user's profile: whether the out-of-office setting is on. */
public class UserUpdateOutofOffice {

    private boolean enableOutOfOfficeSetting;

    public void setEnableOutOfOfficeSetting(boolean enableOutOfOfficeSetting) {
        this.enableOutOfOfficeSetting = enableOutOfOfficeSetting;
    }
}
