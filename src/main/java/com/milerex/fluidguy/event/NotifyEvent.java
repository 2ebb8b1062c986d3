package com.milerex.fluidguy.event;

public class NotifyEvent {

    public boolean isSuccess;

    public NotifyEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
