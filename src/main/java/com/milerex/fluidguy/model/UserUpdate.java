package com.milerex.fluidguy.model;

/** A change of the user's profile: the message shown while the user is unavailable. */
public class UserUpdate {

    private String unavailabilityMessage;

    public void setUnavailabilityMessage(String unavailabilityMessage) {
        this.unavailabilityMessage = unavailabilityMessage;
    }
}
