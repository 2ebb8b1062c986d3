package com.milerex.fluidguy.twiliochatnew.view;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.downloader.PRDownloader;
import com.google.gson.Gson;
import com.milerex.fluidguy.Objects.AdditionalRecipient;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.service.NetworkService;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.StatusListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat of the question whose conversation the "channelid" extra names, or with "isonetooneChat"
 * a one-to-one chat of Messages with the person that the "member" extra gives. It loads the
 * question (its members, recipients, whether it is resolved) into MainChatFragment, signs in to
 * Twilio with a token from the backend (Constants.newclient) and hands the fragment the
 * conversation.
 */
public class MainChatActivity extends AppCompatActivity {

    private final Set<Integer> mediaDownloads = new HashSet<>();
    private MainChatFragment chatFragment;
    private ConversationsClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_chat);
        Constants.twilioChannelIdTemp = getIntent().getStringExtra("channelid");
        // A chat opened from Messages is a one-to-one chat, any other one a question's.
        Constants.isonetooneChat = getIntent().getBooleanExtra("isonetooneChat", false);
        if (Constants.isonetooneChat) {
            // It has no question: its one member is the other person, whom the "member" extra gives.
            try {
                JSONObject member = new JSONObject(getIntent().getStringExtra("member"));
                showChat(new JSONObject().put("userid", PrefManager.getInstance(this).getProfileID())
                        .put("sharedWith", new JSONArray().put(member.getString("_id"))).put("members", new JSONArray().put(member)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null && !isDestroyed()) {
                    try {
                        showChat(json.getJSONArray("results").getJSONObject(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        NetworkService.get(this, "question/twilio/" + Constants.twilioChannelIdTemp, cb);
    }

    private void showChat(JSONObject question) throws JSONException {
        Constants.questionsuseridtitle = question.getString("userid");
        JSONArray sharedWith = question.getJSONArray("sharedWith");
        Constants.sharedlistinchatWebNotif = new String[sharedWith.length()];
        for (int i = 0; i < sharedWith.length(); i++) Constants.sharedlistinchatWebNotif[i] = sharedWith.getString(i);
        Constants.sharetoobjectchatlist = new HashMap<>();
        JSONArray members = question.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            Constants.sharetoobjectchatlist.put(member.getString("_id"), member.getString("fname") + " " + member.getString("lname"));
        }
        Bundle args = new Bundle();
        args.putBoolean("isResolved", "resolved".equalsIgnoreCase(question.optString("status")));
        args.putSerializable("recipients", new ArrayList<>(Arrays.asList(new Gson().fromJson(
                question.optJSONArray("additionalRecepients") != null ? question.getJSONArray("additionalRecepients").toString() : "[]",
                AdditionalRecipient[].class))));
        args.putString("questionId", question.optString("_id", null));
        chatFragment = MainChatFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_container, chatFragment).commitNowAllowingStateLoss();
        connect();
    }

    /** Signs in to Twilio with a token from the backend, then opens the question's conversation. */
    private void connect() {
        NetworkService.connectChat(this, client -> {
            if (isDestroyed()) {
                client.shutdown();
                return;
            }
            MainChatActivity.this.client = client;
            Constants.newclient = client;
            // The device's push token, that FCMListenerService keeps, lets Twilio push this user's chats.
            String pushToken = PreferenceManager.getDefaultSharedPreferences(MainChatActivity.this).getString("gcm_pref_token", null);
            if (pushToken != null) client.registerFCMToken(new ConversationsClient.FCMToken(pushToken), new StatusListener() {
                @Override
                public void onSuccess() {
                }
            });
            client.getConversation(Constants.twilioChannelIdTemp, conversation -> chatFragment.setCurrentChannel(conversation, new StatusListener() {
                @Override
                public void onSuccess() {
                }
            }));
        });
    }

    /** The chat's own bar is the action bar; screens laid over the chat leave it hidden. */
    public void showTabBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    /** Marks the conversation read up to now for the user. */
    public void twiliomessagereadWeb(String channelSid) {
        try {
            JSONObject body = new JSONObject().put("userid", PrefManager.getInstance(this).getProfileID());
            NetworkService.put(this, "question/message.read/twilio/" + channelSid, body, new AjaxCallback<>());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The downloads of the rows' media, stopped when the chat closes. */
    public void newMediaDownload(int downloadId) {
        mediaDownloads.add(downloadId);
    }

    public void removeMediaDownload(int downloadId) {
        mediaDownloads.remove(downloadId);
    }

    /** The camera picker and the image rows start their screens on this activity: their results go to the chat. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (int downloadId : mediaDownloads) PRDownloader.cancel(downloadId);
        if (client != null) {
            client.shutdown();
            if (Constants.newclient == client) Constants.newclient = null;
        }
        super.onDestroy();
    }
}
