package com.milerex.fluidguy.event;

import android.os.Bundle;

/**
 * A chat push: its title and text, and the conversation it came from (payload "channelId").
 */
public class PushMessage {

    private String message;
    private Bundle payload;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPayload(Bundle payload) {
        this.payload = payload;
    }
}
