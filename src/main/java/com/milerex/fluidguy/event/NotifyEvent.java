package com.milerex.fluidguy.event;

public class NotifyEvent {

    public boolean isSuccess;
    /** The signed-in user's profile changed. */
    public boolean isAccountUpdateEvent;
    /** A list of users: a later page (isPaged) or the A–Z list (isRepFilter), else the first page. */
    public boolean isPaged;
    public boolean isRepFilter;
    /** What the event asks of its screen, such as "skip_rep_selection". */
    private String action;

    public NotifyEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getAction() {
        return action;
    }
}
