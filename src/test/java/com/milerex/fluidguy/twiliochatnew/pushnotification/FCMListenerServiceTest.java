/*
 * Drives FCMListenerService with Firebase RemoteMessage data maps and checks what each kind of
 * push produces: events on the Otto bus, collected by one catch-all subscriber; notifications,
 * read through Robolectric's NotificationManager shadow; static fields in Constants; and documents
 * in the backend JSON that AppTestCase provides. Most tests sign a user in first and then call
 * push, which creates a new service instance for each message. Setup clears the ringtone singleton
 * and the shared channel and token statics so values cannot leak from one test into the next.
 * Teardown unregisters the subscriber, shuts down any ConversationsClient the test created and
 * stops the ringtone.
 */
package com.milerex.fluidguy.twiliochatnew.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.CallEvent;
import com.milerex.fluidguy.event.PushMessage;
import com.milerex.fluidguy.event.TwilioRoomEvent;
import com.milerex.fluidguy.service.CallRingtone;
import com.milerex.fluidguy.twilio.ConversationHelper;
import com.milerex.fluidguy.twilio.VideoAudioCallActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.squareup.otto.Subscribe;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends AppTestCase, which supplies signIn, waitFor, setStatic and the backend data that these
 * tests seed and inspect.
 */
public class FCMListenerServiceTest extends AppTestCase {

    /**
     * The Robolectric application; its system services and shadows are where every notification
     * and preference check reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One subscriber is used by setup, teardown and the assertions. JUnit 4 builds a new test
     * object for each test method, so its list starts empty every time.
     */
    private final Events events = new Events();
    /**
     * Clients created by conversationAs, kept so that teardown can shut each one down.
     */
    private final List<ConversationsClient> clients = new ArrayList<>();

    /** What the pushes post on the bus (Otto hands a subscriber of Object every event). */
    public static class Events {
        /**
         * Events are kept in posting order, so get(0) is the first event a push posted.
         */
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }
    }

    @Before
    public void listen() throws Exception {
        // Resets the CallRingtone singleton by reflection, so the getInstance calls in the call
        // test and in teardown build an instance for this test's application rather than reuse an
        // older one.
        setStatic(CallRingtone.class, "instance", null);
        BusProvider.getInstance().register(events);
        // The chat test asserts that all three of these end up holding the conversation sid, so
        // they start as null and a value left by an earlier test cannot make those checks pass.
        Constants.pushnotification_channel_id = Constants.pushnotificationchat_channel_id = Constants.twilioChannelIdTemp = null;
        // Cleared so that the token tests only see a value the code under test wrote.
        Constants.FCM_TOKEN = null;
    }

    @After
    public void stopListening() {
        // Unregistered so that posts in later tests are not added to this test's list.
        BusProvider.getInstance().unregister(events);
        for (ConversationsClient client : clients) client.shutdown();
        // conversationAs stores its client here; clearing it keeps a client that was just shut
        // down from being seen by the next test.
        Constants.newclient = null;
        // Stops any ring that a call push started.
        CallRingtone.getInstance(app).onStop();
    }

    @Test
    public void aSensorReadingPostsItsTemperatureAndHumidity() throws Exception {
        signIn("u1");
        push(Map.of("temperature", "21.5", "humidity", "40"));

        JSONObject reading = (JSONObject) events.posted.get(0);
        assertEquals("TemperatureHumidityDataReceived", reading.getString("status"));
        assertEquals("21.5", reading.getString("temperaturevalue"));
        assertEquals("40", reading.getString("humidityvalue"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aChatMessageShowsANotificationThatOpensItsConversation() throws Exception {
        signIn("u1");
        push(Map.of("conversation_sid", "CH1", "twi_message_type", "twilio.conversations.new_message",
                "twi_body", "ravi kumar: Can you send a photo?"));

        Notification notification = notifications().get(0);
        assertEquals("New Message", shadowOf(notification).getContentTitle().toString());
        assertEquals("ravi kumar: Can you send a photo?", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("CH1", opens.getStringExtra("channelid"));
        assertEquals("CH1", Constants.pushnotification_channel_id);
        assertEquals("CH1", Constants.pushnotificationchat_channel_id);
        assertEquals("CH1", Constants.twilioChannelIdTemp);
        PushMessage message = (PushMessage) events.posted.get(0);
        // The message field joins the title and the body with a newline: "New Message" + "\n" +
        // the twi_body text.
        assertEquals("New Message\nravi kumar: Can you send a photo?", field(message, "message"));
        assertEquals("CH1", ((Bundle) field(message, "payload")).getString("channelId"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The chat channel is expected at default importance, while the call test expects its
        // channel at high importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(notification.getChannelId()).getImportance());
    }

    @Test
    public void theTitleTellsAnInvitationAndAPushOfUnknownTypeShowsNothing() throws Exception {
        signIn("u1");
        push(Map.of("conversation_sid", "CH2", "twi_message_type", "twilio.conversations.added_to_conversation", "twi_body", "lena hoff added you"));
        push(Map.of("conversation_sid", "CH1", "twi_message_type", "twilio.conversations.typing", "twi_body", "lena hoff is typing"));

        assertEquals(1, notifications().size());
        assertEquals("Invited to Channel", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals("CH2", Constants.twilioChannelIdTemp);
    }

    @Test
    public void theConversationsClientFetchesTheMessageThatThePushTellsOf() {
        signIn("u1");
        Conversation conversation = conversationAs("u1");
        backend.find("conversations", "CH1").getAsJsonArray("messages").add(JsonParser.parseString(
                "{\"sid\": \"IM7\", \"author\": \"u2\", \"body\": \"Sent from the web\", \"attributes\": {}, \"dateCreated\": \"2026-12-01T09:20:00Z\"}"));

        push(Map.of("conversation_sid", "CH1", "twi_message_type", "twilio.conversations.new_message", "twi_body", "ravi kumar: Sent from the web"));

        List<String> last = new ArrayList<>();
        // getLastMessages answers through a callback, so each poll queues a new query and a later
        // poll sees the body that an earlier query added.
        waitFor(() -> {
            conversation.getLastMessages(1, messages -> last.add(messages.get(0).getBody()));
            return last.contains("Sent from the web");
        });
    }

    @Test
    public void aCallAnnouncedInTheChatUpdatesTheQuestionAndShowsNothingWhenItNamesTheUser() {
        signIn("u1");
        push(Map.of("conversation_sid", "CH1", "conversation_title", "q1", "twi_message_type", "twilio.conversations.new_message",
                "twi_body", "ravi kumar started a video call"));
        JsonObject question = backend.find("questions", "q1");
        waitFor(() -> question.has("lastMessage"));
        assertEquals("ravi kumar started a video call", question.getAsJsonObject("lastMessage").get("message").getAsString());
        assertEquals(MainChatActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(events.posted.isEmpty());

        // Clears the first notification so that the final empty check covers only the second push.
        app.getSystemService(NotificationManager.class).cancelAll();
        push(Map.of("conversation_sid", "CH1", "conversation_title", "q1", "twi_message_type", "twilio.conversations.new_message",
                "twi_body", "anna berg started an audio call"));
        // Waits on the new opening word because lastMessage already exists after the first push,
        // so has("lastMessage") would pass at once.
        waitFor(() -> question.getAsJsonObject("lastMessage").get("message").getAsString().startsWith("anna"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aPlainMessageShowsANotificationThatOpensHome() {
        signIn("u1");
        push(Map.of("message", "Your question was resolved"));

        Notification notification = notifications().get(0);
        assertEquals("New Message", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your question was resolved", shadowOf(notification).getContentText().toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aCallShowsTheIncomingCallWithAcceptAndRejectAndRings() throws Exception {
        signIn("u1");
        // What the phone has: a ring volume, and a player for the app's ringtone.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Registers media info for the URI of the app's raw ringtone, so the shadow media player
        // has data for that source when the ringtone plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ringtone)),
                new ShadowMediaPlayer.MediaInfo());
        push(Map.of("callType", "video", "roomName", "room-q1", "id", "q1", "message", "ravi kumar is calling"));

        // The test picks out the call among the shown notifications by its full-screen intent, the
        // same mark the other tests use to tell a call apart.
        Notification notification = notifications().stream().filter(shown -> shown.fullScreenIntent != null).findFirst().get();
        assertEquals("Incoming call", shadowOf(notification).getContentTitle().toString());
        assertEquals("ravi kumar is calling", shadowOf(notification).getContentText().toString());
        Intent call = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(VideoAudioCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("room-q1", call.getStringExtra("video_room_name"));
        assertEquals("video", call.getStringExtra("video_room_param"));
        assertEquals("video", call.getStringExtra("type"));
        // The question id is expected under both ID and questionId, and the call type under both
        // video_room_param and type.
        assertEquals("q1", call.getStringExtra("ID"));
        assertEquals("q1", call.getStringExtra("questionId"));
        assertEquals(app.getString(R.string.call_accept), notification.actions[0].title.toString());
        // Accept and Reject are told apart by boolean extras on their pending intents, with action
        // 0 being accept and action 1 being reject.
        assertTrue(shadowOf(notification.actions[0].actionIntent).getSavedIntent().getBooleanExtra("accept", false));
        assertEquals(app.getString(R.string.call_reject), notification.actions[1].title.toString());
        assertTrue(shadowOf(notification.actions[1].actionIntent).getSavedIntent().getBooleanExtra("reject", false));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notification.getChannelId()).getImportance());

        // Reads the private ringtone field of the CallRingtone singleton; because setup reset the
        // singleton, this is the one the push created.
        assertTrue(((Ringtone) field(CallRingtone.getInstance(app), "ringtone")).isPlaying());
        assertEquals("ravi kumar is calling", field(events.posted.stream().filter(e -> e instanceof CallEvent).findFirst().get(), "message"));
        TwilioRoomEvent room = (TwilioRoomEvent) events.posted.stream().filter(e -> e instanceof TwilioRoomEvent).findFirst().get();
        assertEquals("room-q1", field(room, "roomName"));
        JsonObject question = backend.find("questions", "q1");
        waitFor(() -> question.has("lastMessage"));
        // The stored text is the callType, a space and the push message: "video" + " " + "ravi
        // kumar is calling".
        assertEquals("video ravi kumar is calling", question.getAsJsonObject("lastMessage").get("message").getAsString());
    }

    @Test
    public void aRejectedCallClosesItsScreenAndTheQuestionTellsTheRefusal() {
        signIn("u1");
        push(new Gson().fromJson(backend.find("videoRooms", "room-q1").get("push"), Map.class));
        JsonObject question = backend.find("questions", "q1");
        waitFor(() -> question.has("lastMessage"));

        // The test finds the call notification under id 3, and actions[1] is Reject, as the call
        // test shows.
        Intent reject = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3).actions[1].actionIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(VideoAudioCallActivity.class, reject).setup().get().isFinishing());
        waitFor(() -> "video call declined".equals(question.getAsJsonObject("lastMessage").get("message").getAsString()));
        assertEquals("[\"u2\"]", backend.find("videoRooms", "room-q1").get("participants").toString());
        assertTrue(notifications().stream().noneMatch(shown -> shown.fullScreenIntent != null));
    }

    @Test
    public void chatNotificationsStayBesideTheIncomingCallAndEachOther() {
        signIn("u1");
        push(Map.of("callType", "video", "roomName", "room-q1", "id", "q1", "message", "ravi kumar is calling"));
        int shown = notifications().size();
        for (int i = 0; i < 11; i++) {
            push(Map.of("conversation_sid", "CH1", "twi_message_type", "twilio.conversations.new_message", "twi_body", "ravi kumar: " + i));
        }

        assertEquals(shown + 11, notifications().size());
        assertTrue(notifications().stream().anyMatch(call -> call.fullScreenIntent != null));
    }

    @Test
    public void pushesAreDroppedWhileNobodyIsSignedIn() {
        push(Map.of("message", "Your question was resolved"));
        push(Map.of("callType", "audio", "roomName", "room-q1", "id", "q1"));

        assertTrue(notifications().isEmpty());
        assertTrue(events.posted.isEmpty());
    }

    @Test
    public void aNewTokenIsStored() {
        Robolectric.buildService(FCMListenerService.class).create().get().onNewToken("token-2");

        assertEquals("token-2", PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_pref_token", null));
        assertEquals("token-2", Constants.FCM_TOKEN);
    }

    @Test
    public void theStartRegistersTheDeviceWhichStoresTheCurrentTokenAndTellsItIsComplete() {
        // The token that Firebase got earlier for this app, kept in its store as it writes it.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*",
                "{\"token\":\"token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        // The receiver is registered before the service runs, so the single local broadcast is
        // caught.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("registrationComplete"));

        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService removes the first service that MainActivity started, which must be
        // the registration service.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        start.pause().stop().destroy();

        // create() on a built intent service only calls onCreate, so the test calls onHandleIntent
        // itself with the captured intent.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        waitFor(() -> true);

        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_pref_token", null));
        assertEquals("token-1", Constants.FCM_TOKEN);
        assertEquals(1, broadcasts.size());
    }

    private void push(Map<String, String> data) {
        // A new service is created for every push. The RemoteMessage carries only the data map,
        // and the sender string only fills the builder's required recipient.
        FCMListenerService service = Robolectric.buildService(FCMListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        waitFor(() -> true);
    }

    private List<Notification> notifications() {
        // Every notification currently posted through the shadow manager; an empty list means
        // nothing is showing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Conversation conversationAs(String userId) {
        // Maps a token to the user in the backend's twilioTokens, creating that object if it is
        // absent. A ConversationsClient is then created with that token, stored for shutdown and
        // in Constants.newclient, and used to fetch CH1.
        String token = "test-token-" + userId;
        if (!backend.data.has("twilioTokens")) backend.data.add("twilioTokens", new JsonObject());
        backend.data.getAsJsonObject("twilioTokens").addProperty(token, userId);
        AtomicReference<Conversation> conversation = new AtomicReference<>();
        ConversationsClient.create(app, token, ConversationHelper.Companion.getProps(), client -> {
            clients.add(client);
            Constants.newclient = client;
            client.getConversation("CH1", conversation::set);
        });
        // Waits for full synchronization so that later queries see the conversation's stored
        // messages.
        waitFor(() -> conversation.get() != null && conversation.get().getSynchronizationStatus() == Conversation.SynchronizationStatus.ALL);
        return conversation.get();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only searches the object's own class, not its superclasses. This helper
        // reads events and singletons that expose no getters.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
