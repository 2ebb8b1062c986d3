/*
 * Stand-in for Twilio Conversations' Conversation (see ConversationsClient): one conversation as
 * a client holds it, with its participants and messages.
 */
package com.twilio.conversations;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;

public class Conversation {

    public enum ConversationStatus { JOINED, NOT_PARTICIPATING }

    public enum SynchronizationStatus { METADATA, ALL }

    /** Typing ends when no keystroke came for this long. */
    private static final long TYPING_TIMEOUT = 5000;

    private final ConversationsClient client;
    private final String sid;
    private final Attributes attributes;
    private final List<String> participants = new ArrayList<>();
    private final List<JSONObject> unsynchronized = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<ConversationListener> listeners = new CopyOnWriteArrayList<>();
    private SynchronizationStatus synchronizationStatus = SynchronizationStatus.METADATA;
    private final Runnable typingEnded = () -> forOthers(other -> other.typing(this, false));

    Conversation(ConversationsClient client, JSONObject json) {
        this.client = client;
        this.sid = json.optString("sid");
        this.attributes = new Attributes(json.has("attributes") ? json.optJSONObject("attributes") : new JSONObject());
        JSONArray identities = json.optJSONArray("participants");
        for (int i = 0; identities != null && i < identities.length(); i++) participants.add(identities.optString(i));
        JSONArray stored = json.optJSONArray("messages");
        for (int i = 0; stored != null && i < stored.length(); i++) unsynchronized.add(stored.optJSONObject(i));
    }

    public String getSid() {
        return sid;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public List<Participant> getParticipantsList() {
        List<Participant> list = new ArrayList<>();
        for (String identity : participants) list.add(new Participant(identity));
        return list;
    }

    public ConversationStatus getStatus() {
        return participants.contains(client.identity) ? ConversationStatus.JOINED : ConversationStatus.NOT_PARTICIPATING;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return synchronizationStatus;
    }

    public void addListener(ConversationListener listener) {
        listeners.add(listener);
    }

    public void join(StatusListener listener) {
        ConversationsClient.run(() -> client.call("POST", "conversations/" + sid + "/participants", RequestBody.create(ConversationsClient.JSON, "{}")),
                new CallbackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject participant) {
                        if (!participants.contains(client.identity)) participants.add(client.identity);
                        forOthers(other -> other.participantAdded(client.identity));
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        listener.onError(errorInfo);
                    }
                });
    }

    /** Tells the other participants that this one types, until TYPING_TIMEOUT passes without another call. */
    public void typing() {
        // This reaches only the other clients in this process, unlike the SDK, which sends the
        // indicator through the service to other devices.
        forOthers(other -> other.typing(this, true));
        ConversationsClient.MAIN.removeCallbacks(typingEnded);
        ConversationsClient.MAIN.postDelayed(typingEnded, TYPING_TIMEOUT);
    }

    public MessageBuilder prepareMessage() {
        return new MessageBuilder();
    }

    /**
     * Unlike the SDK, which fetches from the service, this gives only the messages already held,
     * so the list is empty before synchronize runs.
     */
    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        List<Message> last = new ArrayList<>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
        ConversationsClient.MAIN.post(() -> listener.onSuccess(last));
    }

    /** Takes in the messages fetched with the conversation. */
    void synchronize() {
        for (JSONObject json : unsynchronized) messages.add(new Message(json));
        unsynchronized.clear();
        synchronizationStatus = SynchronizationStatus.ALL;
        for (ConversationListener listener : listeners) listener.onSynchronizationChanged(this);
    }

    /** Adds the fetched conversation's messages that it does not hold yet. */
    void takeNewMessages(JSONObject json) {
        JSONArray stored = json.optJSONArray("messages");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            String sid = stored.optJSONObject(i).optString("sid");
            if (messages.stream().noneMatch(message -> message.getSid().equals(sid))
                    && unsynchronized.stream().noneMatch(message -> message.optString("sid").equals(sid))) {
                messageAdded(new Message(stored.optJSONObject(i)));
            }
        }
    }

    private void messageAdded(Message message) {
        messages.add(message);
        for (ConversationListener listener : listeners) listener.onMessageAdded(message);
    }

    private void participantAdded(String identity) {
        if (!participants.contains(identity)) participants.add(identity);
        for (ConversationListener listener : listeners) listener.onParticipantAdded(new Participant(identity));
    }

    private void typing(Conversation typist, boolean started) {
        Participant participant = new Participant(typist.client.identity);
        for (ConversationListener listener : listeners) {
            if (started) listener.onTypingStarted(this, participant);
            else listener.onTypingEnded(this, participant);
        }
    }

    /** The same conversation as the other clients of this process hold it. */
    private void forOthers(Consumer<Conversation> action) {
        for (ConversationsClient other : ConversationsClient.CLIENTS) {
            Conversation held = other.conversations.get(sid);
            if (other != client && held != null) action.accept(held);
        }
    }

    public class MessageBuilder {

        private String body;
        private Attributes attributes;
        private InputStream media;
        private String contentType;
        private String filename;

        public MessageBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public MessageBuilder setAttributes(Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        /**
         * The upload listener is ignored, so none of its start, progress or completion callbacks
         * come, unlike in the SDK.
         */
        public MessageBuilder addMedia(InputStream media, String contentType, String filename, MediaUploadListener listener) {
            this.media = media;
            this.contentType = contentType;
            this.filename = filename;
            return this;
        }

        /** Uploads the media first, then stores the message; the listener may be null. */
        public void buildAndSend(CallbackListener<Message> listener) {
            ConversationsClient.run(() -> {
                JSONObject message = new JSONObject().put("body", body)
                        .put("attributes", attributes != null ? attributes.getJSONObject() : new JSONObject());
                if (media != null) {
                    byte[] bytes;
                    try (InputStream in = media) {
                        bytes = Okio.buffer(Okio.source(in)).readByteArray();
                    }
                    message.put("media", client.call("POST", "media?filename=" + URLEncoder.encode(filename, "UTF-8")
                            + "&contentType=" + URLEncoder.encode(contentType, "UTF-8"), RequestBody.create(MediaType.parse(contentType), bytes)));
                }
                return client.call("POST", "conversations/" + sid + "/messages", RequestBody.create(ConversationsClient.JSON, message.toString()));
            }, new CallbackListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject sent) {
                    Message message = new Message(sent);
                    if (listener != null) listener.onSuccess(message);
                    messageAdded(message);
                    forOthers(other -> other.messageAdded(new Message(sent)));
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    if (listener != null) listener.onError(errorInfo);
                }
            });
        }
    }
}
