/*
 * Stand-in for Twilio Conversations' MediaUploadListener (see ConversationsClient). The stand-in
 * reports no upload progress, so the type has no methods.
 */
package com.twilio.conversations;

public interface MediaUploadListener {
}
