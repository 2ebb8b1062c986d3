/*
 * Stand-in for Twilio's Conversations SDK (com.twilio:conversations-android), which no registry
 * serves, for a service that can't be had here: the client talks to a small replacement of that
 * service, the backend stand-in's twilio/ routes at the address that the app's
 * twilio_service_url setting names, which keeps the conversations, their participants, messages
 * and media. The conversations that the clients of this process hold hear each other's
 * messages, joins and typing at once, as the service's pushes would bring them.
 */
package com.twilio.conversations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConversationsClient {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final MediaType JSON = MediaType.parse("application/json");
    /** The clients of this process that are not shut down. */
    static final List<ConversationsClient> CLIENTS = new CopyOnWriteArrayList<>();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    final String identity;
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final String serviceUrl;
    private final String token;

    public static class Properties {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    interface ServiceCall<T> {
        T call() throws Exception;
    }

    private ConversationsClient(String serviceUrl, String token, String identity) {
        this.serviceUrl = serviceUrl;
        this.token = token;
        this.identity = identity;
    }

    /** Signs in to the service with the token the app's backend handed out, and takes in the conversations the user is in. */
    public static void create(Context context, String token, Properties properties, CallbackListener<ConversationsClient> listener) {
        String serviceUrl = context.getString(context.getResources().getIdentifier("twilio_service_url", "string", context.getPackageName()));
        run(() -> {
            ConversationsClient client = new ConversationsClient(serviceUrl, token, call(serviceUrl, token, "GET", "identity", null).getString("identity"));
            JSONArray mine = client.call("GET", "conversations", null).getJSONArray("conversations");
            for (int i = 0; i < mine.length(); i++) {
                Conversation conversation = new Conversation(client, mine.getJSONObject(i));
                client.conversations.put(conversation.getSid(), conversation);
            }
            return client;
        }, new CallbackListener<ConversationsClient>() {
            @Override
            public void onSuccess(ConversationsClient client) {
                CLIENTS.add(client);
                for (Conversation conversation : client.conversations.values()) conversation.synchronize();
                listener.onSuccess(client);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onError(errorInfo);
            }
        });
    }

    /** Fetches the conversation with its participants and messages; it reports ALL once it has taken them in. */
    public void getConversation(String sid, CallbackListener<Conversation> listener) {
        Conversation known = conversations.get(sid);
        if (known != null) {
            MAIN.post(() -> listener.onSuccess(known));
            return;
        }
        run(() -> call("GET", "conversations/" + sid, null), new CallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                Conversation conversation = new Conversation(ConversationsClient.this, json);
                conversations.put(sid, conversation);
                listener.onSuccess(conversation);
                MAIN.post(conversation::synchronize);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onError(errorInfo);
            }
        });
    }

    /** The conversations that the user takes part in. */
    public List<Conversation> getMyConversations() {
        return new ArrayList<>(conversations.values());
    }

    /** A push about a new message: a conversation that this client holds fetches what it has not heard, as from another device. */
    public void handleNotification(NotificationPayload payload) {
        Conversation held = conversations.get(payload.getConversationSid());
        if (held == null || payload.getType() != NotificationPayload.Type.NEW_MESSAGE) return;
        run(() -> call("GET", "conversations/" + held.getSid(), null), held::takeNewMessages);
    }

    /** The device's push token. */
    public static class FCMToken {

        final String token;

        public FCMToken(String token) {
            this.token = token;
        }
    }

    /** Hands the service the device's push token, for the pushes of this client's identity. */
    public void registerFCMToken(FCMToken token, StatusListener listener) {
        run(() -> call("POST", "pushtoken", RequestBody.create(JSON, new JSONObject().put("token", token.token).toString())),
                new CallbackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        listener.onError(errorInfo);
                    }
                });
    }

    /** Disconnects: its conversations hear nothing more. */
    public void shutdown() {
        CLIENTS.remove(this);
        conversations.clear();
    }

    JSONObject call(String method, String path, RequestBody body) throws IOException, org.json.JSONException {
        return call(serviceUrl, token, method, path, body);
    }

    private static JSONObject call(String serviceUrl, String token, String method, String path, RequestBody body) throws IOException, org.json.JSONException {
        Request request = new Request.Builder().url(serviceUrl + path).header("X-Twilio-Token", token).method(method, body).build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("service answered " + response.code());
            return new JSONObject(response.body().string());
        }
    }

    /** Runs a service call off the main thread and hands its result, or its failure, to the main thread. */
    static <T> void run(ServiceCall<T> call, CallbackListener<T> listener) {
        NETWORK.execute(() -> {
            try {
                T result = call.call();
                MAIN.post(() -> listener.onSuccess(result));
            } catch (Exception e) {
                MAIN.post(() -> listener.onError(new ErrorInfo(e.getMessage())));
            }
        });
    }
}
