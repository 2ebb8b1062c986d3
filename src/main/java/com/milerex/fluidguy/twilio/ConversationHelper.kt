/*
 * Wraps one Twilio Conversation for sending and reading messages. Each send builds a message with
 * prepareMessage, adds a body, attributes or a media stream, and hands it to the caller's
 * CallbackListener through buildAndSend. getMessages reads history only once the conversation is
 * fully synchronized.
 */
package com.milerex.fluidguy.twilio

import android.util.Log
import com.twilio.conversations.Attributes
import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.ConversationsClient
import com.twilio.conversations.Message
import java.io.FileInputStream

class ConversationHelper(val conversation: Conversation ) {

    fun sendMessage(text: String, listener: CallbackListener<Message>){
        conversation.prepareMessage().setBody(text).buildAndSend(listener)
    }

    fun sendMessage(text: String, attr: Attributes, listener: CallbackListener<Message>){
        conversation.prepareMessage().setBody(text).setAttributes(attr).buildAndSend(listener)
    }

    /** attributes may be null: the message then carries none. */
    fun sendMediaMessage(mediaStream: FileInputStream, mimeType: String, fileName: String, attributes: Attributes?, listener: CallbackListener<Message>?){
        val message = conversation.prepareMessage().addMedia( mediaStream, mimeType, fileName, null )
        if (attributes != null) message.setAttributes(attributes)
        message.buildAndSend(listener)
    }

    /**
     * For any sync status other than ALL, only an error is logged and the listener is never
     * called.
     */
    fun getMessages(count: Int, listener: CallbackListener<List<Message>>) {
        when (conversation.synchronizationStatus) {
            Conversation.SynchronizationStatus.ALL -> {
                conversation.getLastMessages(count, listener)
            } else -> {
            Log.e(ConversationHelper::class.java.simpleName, "Conversation not synced")
        }

        }
    }

    companion object{
        /**
         * Each read builds a new Properties object with the builder's defaults.
         */
        val props: ConversationsClient.Properties
            get() {
                return ConversationsClient.Properties.newBuilder().createProperties()
            }
    }

}
