/*
 * Stand-in for Twilio Conversations' StatusListener (see ConversationsClient).
 */
package com.twilio.conversations;

public interface StatusListener {

    void onSuccess();

    default void onError(ErrorInfo errorInfo) {
    }
}
