/*
 * Stand-in for Twilio Conversations' CallbackListener (see ConversationsClient).
 */
package com.twilio.conversations;

public interface CallbackListener<T> {

    void onSuccess(T result);

    default void onError(ErrorInfo errorInfo) {
    }
}
