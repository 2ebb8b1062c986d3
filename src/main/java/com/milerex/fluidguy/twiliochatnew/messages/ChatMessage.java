package com.milerex.fluidguy.twiliochatnew.messages;

import org.json.JSONObject;

/**
 * One row of the chat: a message or a status line.
 */
public interface ChatMessage {

    String getMessageBody();

    JSONObject getAttributes();

    String getSid();

    String getAuthor();

    /** ISO 8601. */
    String getTimeStamp();
}
