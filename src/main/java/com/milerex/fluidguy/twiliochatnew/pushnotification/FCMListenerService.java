/*
 * Receives Firebase data messages and, once a profile ID is stored, turns them into app events and
 * system notifications. onMessageReceived sends temperature readings on as an event. Twilio
 * Conversations payloads go to the shared client, their conversation is recorded in Constants, and
 * they are posted and shown as chat notifications. Other messages become general notifications,
 * and any message with callType audio or video raises an incoming-call notification with accept
 * and reject actions plus room and call events. showNotification picks the screen, channel, ID and
 * sound for each notification, and onNewToken saves refreshed tokens under the preference key
 * RegistrationIntentService also writes.
 */
package com.milerex.fluidguy.twiliochatnew.pushnotification;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.enums.BaseVideoActivity;
import com.milerex.fluidguy.event.CallEvent;
import com.milerex.fluidguy.event.PushMessage;
import com.milerex.fluidguy.event.TwilioRoomEvent;
import com.milerex.fluidguy.model.TwilioNotification;
import com.milerex.fluidguy.service.CallRingtone;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twilio.VideoAudioCallActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.twilio.conversations.NotificationPayload;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {
    private static final String TAG = FCMListenerService.class.getSimpleName();

    /**
     * Channel for chat and general notifications; showNotification creates it with default
     * importance before posting.
     */
    public static final String Oreo_Channel_ID = "com.milerex.fluidguy.twiliochatnew.pushnotification";
    public static final String Oreo_Channel_ID_Woker = "SnapSupport_Worker";
    /**
     * Channel for incoming calls; showNotification compares a notification's channel with this ID
     * to choose high importance and the calls channel name.
     */
    public static final String Oreo_Channel_ID_IMPORTANT = "SnapSupport_Important";


    /**
     * Holds the most recent message, overwritten on each delivery, so ShowImageNotification can
     * read its data again.
     */
    RemoteMessage remoteMessage = null;
    /**
     * Conversation SID of the last chat push; ShowImageNotification opens the chat screen only
     * when this is non-null.
     */
    String pushChannelId = null;
    String image_Push_Channel_Type="";
    /**
     * Content text for ShowImageNotification; it is also logged after chat handling.
     */
    String image_Push_Message="";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A null or empty profile ID drops the message before anything is stored, forwarded or
        // shown.
        if (PrefManager.getInstance(getApplicationContext()).getProfileID() == null
                ||  PrefManager.getInstance(getApplicationContext()).getProfileID().isEmpty()) {
            return;
        }

        this.remoteMessage = remoteMessage;

            try {

                // FCM data values are all strings, so msg.get and msg.getString return text here.
                JSONObject msg = new JSONObject(remoteMessage.getData());

                Log.d(TAG,"Firebase msg -> " + (msg != null ? msg.toString():"{}"));

                // A message with temperature but no humidity makes msg.get throw, and the catch
                // below then also skips the chat and call handling.
                if (msg.has("temperature")) {
                    JSONObject data = new JSONObject();
                    data.put("status", "TemperatureHumidityDataReceived");
                    data.put("temperaturevalue", msg.get("temperature"));
                    data.put("humidityvalue", msg.get("humidity"));
                    NetworkService.postEventOnMainThread(data);
                }

                // conversation_sid marks a Twilio Conversations payload; without it only a plain
                // "message" field is shown. The callType check further down runs after either
                // branch.
                if (msg.has("conversation_sid")) {


                    final NotificationPayload payload =
                            new NotificationPayload(remoteMessage.getData());
                    String body = payload.getBody();


                    Log.d(TAG,"Payload : body -> " + body);
                    // The shared client gets the payload when it exists, but the notification
                    // below is shown either way.
                    if (Constants.newclient != null) {
                        Constants.newclient.handleNotification(payload);
                    }

                    NotificationPayload.Type type = payload.getType();
                    // Returning here on UNKNOWN also skips the call handling at the end of the
                    // method.
                    if (type == NotificationPayload.Type.UNKNOWN) {
                        return;
                    }

                    // A type that matches none of the checks below keeps an empty title.
                    String title = "";
                    if (type == NotificationPayload.Type.NEW_MESSAGE) {
                        title = "New Message";
                    }
                    if (type == NotificationPayload.Type.ADDED_TO_CONVERSATION) {
                        title = "Added to Channel";
                    }

                    if (type == NotificationPayload.Type.ADDED_TO_CONVERSATION) {
                        title = "Invited to Channel";
                    }

                    if (type == NotificationPayload.Type.REMOVED_FROM_CONVERSATION) {
                        title = "Removed from Channel";
                    }

                    // The SID is stored in pushChannelId and three shared Constants fields before
                    // the body is checked, so they change even when nothing is shown.
                    pushChannelId = payload.getConversationSid();
                    Constants.pushnotificationchat_channel_id = pushChannelId;
                    Constants.pushnotification_channel_id= pushChannelId;
                    Constants.twilioChannelIdTemp= pushChannelId;


                    // A null or empty body posts no event and shows no notification.
                    if (body != null && !body.isEmpty()) {
                        // For call announcements the whole message is parsed with Gson to update
                        // the question response. The notification is skipped when the body
                        // contains the user's own profile name: with profile name X, the body "X
                        // started a video call" shows nothing.
                        if (body.contains("video call") || body.contains("audio call")) {

                            TwilioNotification twilioNotification;

                            twilioNotification = new Gson().fromJson(msg.toString(), TwilioNotification.class);

                             if (twilioNotification!=null)
                                 NetworkService.updateQuestionResponse(twilioNotification);

                            if (!body.contains(PrefManager.getInstance(getApplicationContext()).getProfileName()))
                                showNotification(title, body, Constants.NOTIFICATION_CHAT, pushChannelId, payload.getSound(),null);

                        } else {
                            // Other chat bodies are posted as a PushMessage whose text is the
                            // title and body on two lines, with the SID in the bundle under
                            // "channelId", before the notification is shown.
                            PushMessage pushMessage = new PushMessage();
                            pushMessage.setMessage(title + "\n" + body);
                            Bundle bundle = new Bundle();
                            bundle.putString("channelId", pushChannelId);
                            pushMessage.setPayload(bundle);
                            NetworkService.postEventOnMainThread(pushMessage);
                            showNotification(title, body, Constants.NOTIFICATION_CHAT, pushChannelId, payload.getSound(),null);
                        }
                    }


                    Log.w("zxcvbnm2244", "channel_id=" + image_Push_Message);

                } else {
                    if (msg.has("message")) {
                        if (msg.getString("message") != null) {
                            showNotification("New Message", msg.getString("message"), Constants.NOTIFICATION_OTHER, null, null, null);
                        }
                    }
                }

                // A missing roomName or id makes getString throw, so no call notification, room
                // event or CallEvent is produced.
                if (msg.has("callType") && (msg.getString("callType").equalsIgnoreCase("audio")
                        || msg.getString("callType").equalsIgnoreCase("video"))) {


                    TwilioNotification twilioVoipCall = new TwilioNotification();

                    twilioVoipCall.setChannelTitle(msg.has("id") ? msg.getString("id") : null);
                    // The body joins call type and message, so callType "video" with message "from
                    // support" gives "video from support".
                    twilioVoipCall.setTwiBody(msg.has("message") ? msg.getString("callType") + " " + msg.getString("message") : null);


                    String roomName = msg.getString("roomName");
                    String callType = msg.getString("callType");
                    String questionId = msg.getString("id");

                    // These extras are read by showNotification's call branch to fill the
                    // full-screen, accept and reject intents.
                    Bundle extra = new Bundle();

                    extra.putString("roomName", roomName);
                    extra.putString("callType", callType);
                    extra.putString("questionId", questionId);

                    // Type 3 shows the incoming call notification
                    showNotification("Incoming Call",(msg.has("message") ? msg.getString("message"):""), 3, null, "ringtone", extra);

                    // The room event, the CallEvent and the question update follow the
                    // notification, so the ringtone is already playing when they are sent.
                    BaseVideoActivity.processTwilioRoomEvent(getApplicationContext(),new TwilioRoomEvent(roomName,callType,questionId));

                    NetworkService.postEventOnMainThread(new CallEvent(msg.has("message") ? msg.getString("message") : ""));
                    NetworkService.updateQuestionResponse(twilioVoipCall);

                }
            }
            catch (Exception e) {
                // Any JSON, parsing or null-value error ends up here, and every later step for
                // this message is skipped.
                Log.e(TAG,"Err " + e.getMessage());
                e.printStackTrace();
            }
        }

    /**
     * type picks the target screen: NOTIFICATION_CHAT opens the conversation, 3 is an incoming
     * call, anything else opens HomeActivity. Chat and other notifications get a random ID above
     * 3, the call notification's ID, so they neither replace it nor, but by rare chance, each other.
     */
    private void showNotification(String title, String message, int type, String channelId, String sound, Bundle data) {
        Log.d(TAG,"ShowNotification title - " + title + ", Msg- " + message);
        Intent intent = null;

        NotificationCompat.Builder builder = null;

        PendingIntent pendingIntent =null;


       if(type == Constants.NOTIFICATION_CHAT) {
           Log.w("zxcvbnm", "8");

               // String.valueOf turns a null channelId into the text "null", so the request code
               // below is still a fixed hash.
               intent = new Intent(this, MainChatActivity.class);
           intent.putExtra("channelid", channelId);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                   | Intent.FLAG_ACTIVITY_CLEAR_TASK);

           // Extras are ignored when PendingIntents are matched, so each conversation has its own
           // request code, and CANCEL_CURRENT cancels only the previous intent of the same one.
           pendingIntent = PendingIntent.getActivity(this,
                   String.valueOf(channelId).hashCode() /* Request code */, intent,
                   PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

           builder = new NotificationCompat.Builder(this, Oreo_Channel_ID)
                   .setSmallIcon(R.drawable.ic_stat_notifiaction)
                   .setContentTitle(title)
                   .setContentText(message)
                   .setAutoCancel(true)
                   .setContentIntent(pendingIntent);

           // nextInt(Integer.MAX_VALUE - 4) gives 0 to MAX_VALUE - 5, so adding 4 gives 4 to
           // MAX_VALUE - 1 without overflow.
           type = 4 + new Random().nextInt(Integer.MAX_VALUE - 4);

       }else if (type == 3) {
           // The full-screen, accept and reject intents all target the call screen and differ only
           // in their extras. Extras are ignored when PendingIntents are matched, so request codes
           // 0, 1 and 2 keep them apart, and UPDATE_CURRENT writes the newest call's extras into
           // them.
           intent = new Intent(this, VideoAudioCallActivity.class);

           Bundle b = new Bundle();

           // With null data the bundle stays empty and the call screen gets no room or question
           // values.
           if(data!=null) {

               b.putString("video_room_name", data.getString(("roomName")));
               b.putString("video_room_param", data.getString(("callType")));
               // Concatenating with "" turns a missing questionId into the text "null" under ID,
               // while questionId itself stays null.
               b.putString("ID", "" + data.getString(("questionId")));
               b.putString("type",data.getString(("callType")));
               b.putString("questionId", data.getString("questionId"));

           }
           intent.putExtras(b);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

           pendingIntent = PendingIntent.getActivity(this,
                   0 /* Request code */, intent,
                   PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

           // Trigger Receive call
           Intent acc_intent = new Intent(this, VideoAudioCallActivity.class);

           Bundle b2 = new Bundle();

           if(data!=null) {

               b2.putString("video_room_name", data.getString(("roomName")));
               b2.putString("video_room_param", data.getString(("callType")));
               b2.putString("ID", "" + data.getString(("questionId")));
               b2.putString("type",data.getString(("callType")));
               b2.putString("questionId", data.getString("questionId"));
               // Only the accept flag separates this intent's extras from the full-screen
               // intent's.
               b2.putBoolean("accept",true);

           }

           acc_intent.putExtras(b2);

           acc_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

           PendingIntent pendingIntentAccept = PendingIntent.getActivity(this, 1 /*Request code*/, acc_intent,
                   PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


           //  Trigger Reject Call
           Intent reject_intent = new Intent(this, VideoAudioCallActivity.class);

           Bundle b3 = new Bundle();

           if(data!=null) {
               b3.putString("video_room_name", data.getString(("roomName")));
               b3.putString("video_room_param", data.getString(("callType")));
               b3.putString("ID", "" + data.getString(("questionId")));
               b3.putString("type",data.getString(("callType")));
               b3.putString("questionId", data.getString("questionId"));
               b3.putBoolean("reject", true);
           }

           reject_intent.putExtras(b3);

           reject_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

           PendingIntent pendingIntentReject = PendingIntent.getActivity(this, 2 /*Request code*/, reject_intent,
                   PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

           // The title is fixed to "Incoming call" whatever title was passed. High priority, the
           // call category and the full-screen intent let the call screen come up over other apps.
           builder = new NotificationCompat.Builder(this, Oreo_Channel_ID_IMPORTANT)
                   .setSmallIcon(R.drawable.ic_stat_notifiaction)
                   .setContentTitle("Incoming call")
                   .setContentText(message)
                   .setPriority(NotificationCompat.PRIORITY_HIGH)
                   .setCategory(NotificationCompat.CATEGORY_CALL)
                   .setAutoCancel(true)
                   .addAction(android.R.drawable.sym_call_incoming, getString(R.string.call_accept), pendingIntentAccept)
                   .addAction( android.R.drawable.sym_call_missed, getString(R.string.call_reject), pendingIntentReject)
                   .setFullScreenIntent(pendingIntent,true)
           ;

           // The ringtone starts as soon as the call notification is built, before it is posted.
           CallRingtone.getInstance(getApplicationContext()).onStart();

       }else{

           // HomeActivity request code 0 does not clash with the call's code 0 because the intents
           // name different activities.
           intent = new Intent(this, HomeActivity.class);

           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

           pendingIntent = PendingIntent.getActivity(this,
                   0 /* Request code */, intent,
                   PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

           builder = new NotificationCompat.Builder(this, Oreo_Channel_ID)
                   .setSmallIcon(R.drawable.ic_stat_notifiaction)
                   .setContentTitle(title)
                   .setContentText(message)
                   .setAutoCancel(true)
                   .setContentIntent(pendingIntent);

           type = 4 + new Random().nextInt(Integer.MAX_VALUE - 4);
       }



        Notification notification = builder.build();

        // A custom sound applies only when a raw resource of that name exists, and the
        // default-sound flag is cleared so the two do not mix. From Android O on, the channel's
        // sound settings apply instead.
        if(sound != null && getResources().getIdentifier(sound, "raw", getPackageName()) != 0) {
            Uri soundUri= Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound);
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.sound = soundUri;
        }
        else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again only updates its name, so importance stays
            // whatever the first creation set.
            boolean call = Oreo_Channel_ID_IMPORTANT.equals(notification.getChannelId());
            mNotificationManager.createNotificationChannel(new NotificationChannel(notification.getChannelId(),
                    getString(call ? R.string.notification_channel_calls : R.string.notification_channel_messages),
                    call ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The ID is 3 for calls and above 3 otherwise, since type was reassigned in those branches.
        mNotificationManager.notify(type , notification);
    }

    private void ShowImageNotification() {
        Log.d(TAG,"ShowImageNotification");

        // Needs onMessageReceived to have stored remoteMessage first, or this dereferences null.
        Map<String, String> data = remoteMessage.getData();
        // An empty data map posts nothing and leaves both shared flags unchanged.
        if (data.size() > 0) {
            NotificationPayload payload =
                    new NotificationPayload(remoteMessage.getData());

            // Records whether this push arrived while no shared client existed.
            if (Constants.newclient ==null){

                Constants.pushnotification_came=true;

            }else{

                Constants.pushnotification_came=false;
            }


            // Copies the stored SID into twilioChannelIdTemp and clears the flag so the copy
            // happens once per image push.
            if (Constants.imagePushNotification) {

            Constants.twilioChannelIdTemp = Constants.pushnotification_channel_id;
            Constants.imagePushNotification = false;
        }

            Intent intent;
            int type;
            //Image Push Notification
            if (pushChannelId != null) {
                Log.w("zxcvbnm", "8");
            intent = new Intent(this, MainChatActivity.class);
            intent.putExtra("channelid", pushChannelId);
            type = Constants.NOTIFICATION_CHAT;
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            type = Constants.NOTIFICATION_OTHER;
        }
            // setFlags replaces all earlier flags, including the CLEAR_TOP set in the HomeActivity
            // branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String title = "New Message";

        // Any type other than REMOVED_FROM_CONVERSATION keeps the title "New Message".
        if (payload.getType() == NotificationPayload.Type.REMOVED_FROM_CONVERSATION) {
            title = "Removed from Channel";
        }


        // With request code 0 and UPDATE_CURRENT, a new notification for the same activity
        // rewrites the extras of an earlier one's pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, Oreo_Channel_ID)
                .setSmallIcon(R.drawable.ic_stat_notifiaction)
                .setContentTitle(title)
                .setContentText(image_Push_Message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();


        String sound = payload.getSound();
        if (getResources().getIdentifier(sound, "raw", getPackageName()) != 0) {
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound);
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.sound = soundUri;
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the current title, so the channel's name follows the last
            // image notification.
            NotificationChannel notificationChannel = new NotificationChannel(Oreo_Channel_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(type, notification);

        Constants.imagePushNotification=false;

    }
    }

    /**
     * Returns 0 to maxRange - 1; maxRange must be positive or nextInt throws
     * IllegalArgumentException.
     */
    public int getRandomId(int maxRange) {
        Random random = new Random();
        return random.nextInt(maxRange);
    }

    /**
     * Returns true while the keyguard restricts input, such as when the lock screen is showing.
     */
    public boolean checkIsScreenIsLockedOrNot() {
        KeyguardManager myKM = (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if(myKM.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the top task is checked, so this returns true when its top activity belongs to another
     * package and false when no task is returned.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                Log.w("QQQToBackground", "true");
                return true;
            }
        }
        return false;
    }


    /**
     * Sets refreshUpdatedQuestionFromNotification on every call, then returns true when the device
     * is interactive.
     */
    public boolean GetDeviceIsSleepMode() {
        Constants.refreshUpdatedQuestionFromNotification = true;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        return pm.isInteractive();

    }

    /**
     * The token goes into Constants and default preferences under "gcm_pref_token", the key
     * RegistrationIntentService writes. Any error is only printed, so the token may be kept in
     * memory but not saved.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            Constants.FCM_TOKEN = token;
            // Save this fcm token in preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gcm_pref_token", token);
            editor.apply();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
