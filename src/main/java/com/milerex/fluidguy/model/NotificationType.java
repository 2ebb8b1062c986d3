package com.milerex.fluidguy.model;

/** One kind of notification in the user's email or push preferences, and whether it is on. */
public class NotificationType {

    /** The server's key for the kind; kept so that an edit sends it back. */
    private String type;
    private String label;
    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
