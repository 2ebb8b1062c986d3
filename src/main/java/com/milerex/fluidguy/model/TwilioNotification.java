package com.milerex.fluidguy.model;

import com.google.gson.annotations.SerializedName;

/**
 * A chat push's news about a question: the conversation's title, which names the question, and
 * the push's text. Filled from a Twilio push's data, or set for a call push.
 */
public class TwilioNotification {

    @SerializedName("conversation_title")
    private String channelTitle;
    @SerializedName("twi_body")
    private String twiBody;

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getTwiBody() {
        return twiBody;
    }

    public void setTwiBody(String twiBody) {
        this.twiBody = twiBody;
    }
}
