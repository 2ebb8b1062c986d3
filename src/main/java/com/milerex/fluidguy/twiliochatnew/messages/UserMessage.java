/*
 * Wraps a Twilio Conversations message for the chat. Its body, sid, author, creation date and
 * attributes pass straight through, and whether the signed-in identity wrote it is decided once,
 * at construction.
 */
package com.milerex.fluidguy.twiliochatnew.messages;

import com.twilio.conversations.Media;
import com.twilio.conversations.Message;

import org.json.JSONObject;

/**
 * A message of the conversation, as the chat shows it.
 */
public class UserMessage implements ChatMessage {

    private final Message message;
    private final boolean clientTheAuthor;

    public UserMessage(Message message, String myIdentity) {
        this.message = message;
        // The message's author is the receiver of equals here, so the author must be non-null when
        // the wrapper is built.
        this.clientTheAuthor = message.getAuthor().equals(myIdentity);
    }

    public boolean isClientTheAuthor() {
        return clientTheAuthor;
    }

    /** The first attached file, or null. */
    public Media getMedia() {
        // Only the first attachment is exposed; any further attachments on the message are not
        // reachable through this class.
        return message.getAttachedMedia().isEmpty() ? null : message.getAttachedMedia().get(0);
    }

    @Override
    public String getMessageBody() {
        return message.getBody();
    }

    @Override
    public JSONObject getAttributes() {
        return message.getAttributes().getJSONObject();
    }

    @Override
    public String getSid() {
        return message.getSid();
    }

    @Override
    public String getAuthor() {
        return message.getAuthor();
    }

    @Override
    public String getTimeStamp() {
        return message.getDateCreated();
    }
}
