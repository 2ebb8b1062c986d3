/*
 * Stand-in for Twilio Conversations' Attributes (see ConversationsClient): a message's JSON object.
 */
package com.twilio.conversations;

import org.json.JSONObject;

public class Attributes {

    private final JSONObject json;

    public Attributes(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
