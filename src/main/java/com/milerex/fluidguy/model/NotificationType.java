package com.milerex.fluidguy.model;

/** One kind of notification in the user's email or push preferences. */
public class NotificationType {

    private String label;

    public String getLabel() {
        return label;
    }
}
