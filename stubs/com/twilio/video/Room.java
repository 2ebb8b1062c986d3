/*
 * Stand-in for Twilio Video's Room (see Video): a room that this phone joined, until it leaves.
 */
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class Room {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    private final String participantsUrl;
    private final ConnectOptions options;
    private final Listener listener;

    public interface Listener {

        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        /** After disconnect(), with no exception; with one when the service dropped the phone. */
        void onDisconnected(Room room, TwilioException twilioException);
    }

    Room(String participantsUrl, ConnectOptions options, Listener listener) {
        this.participantsUrl = participantsUrl;
        this.options = options;
        this.listener = listener;
    }

    /** Leaves the room. */
    public void disconnect() {
        send("DELETE", () -> listener.onDisconnected(this, null), failure -> listener.onDisconnected(this, failure));
    }

    /** Sends method to the room's participants with the access token, then runs done or failed on the main thread. */
    void send(String method, Runnable done, Consumer<TwilioException> failed) {
        NETWORK.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(participantsUrl).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("X-Twilio-Token", options.accessToken);
                int code = connection.getResponseCode();
                if (code != 200) throw new IOException("service answered " + code);
                MAIN.post(done);
            } catch (IOException e) {
                MAIN.post(() -> failed.accept(new TwilioException(e.getMessage())));
            }
        });
    }
}
