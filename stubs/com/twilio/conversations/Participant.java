/*
 * Stand-in for Twilio Conversations' Participant (see ConversationsClient).
 */
package com.twilio.conversations;

public class Participant {

    public enum UpdateReason { ATTRIBUTES }

    private final String identity;

    Participant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
