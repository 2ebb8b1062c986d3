package com.milerex.fluidguy.event;

/**
 * An incoming audio or video call, with the caller's message.
 */
public class CallEvent {

    private final String message;

    public CallEvent(String message) {
        this.message = message;
    }
}
