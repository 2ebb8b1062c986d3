/*
 * Stand-in for Twilio Conversations' NotificationPayload (see ConversationsClient): the data of a
 * push that the service sent about a conversation.
 */
package com.twilio.conversations;

import java.util.Map;

/**
 * Reads the push's fields from its data map by key: a missing or unmatched twi_message_type gives
 * UNKNOWN, and other missing keys give null.
 */
public class NotificationPayload {

    public enum Type { UNKNOWN, NEW_MESSAGE, ADDED_TO_CONVERSATION, REMOVED_FROM_CONVERSATION }

    private final Map<String, String> data;

    public NotificationPayload(Map<String, String> data) {
        this.data = data;
    }

    public Type getType() {
        String type = data.get("twi_message_type");
        if ("twilio.conversations.new_message".equals(type)) return Type.NEW_MESSAGE;
        if ("twilio.conversations.added_to_conversation".equals(type)) return Type.ADDED_TO_CONVERSATION;
        if ("twilio.conversations.removed_from_conversation".equals(type)) return Type.REMOVED_FROM_CONVERSATION;
        return Type.UNKNOWN;
    }

    public String getBody() {
        return data.get("twi_body");
    }

    public String getConversationSid() {
        return data.get("conversation_sid");
    }

    public String getSound() {
        return data.get("twi_sound");
    }
}
