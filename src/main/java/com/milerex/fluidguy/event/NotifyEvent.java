package com.milerex.fluidguy.event;

public class NotifyEvent {

    public boolean isSuccess;
    /** The signed-in user's profile changed. */
    public boolean isAccountUpdateEvent;

    public NotifyEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
