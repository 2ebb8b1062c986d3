/*
 * Lists one-to-one conversations from the Twilio Conversations client that
 * NetworkService.connectChat supplies. For each conversation whose attributes say "onetoonechat",
 * every participant other than the signed-in user is fetched with getUser. Each reply adds one
 * row. The client is kept in a field and shut down when the view goes.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.adapter.MessagesAdapter;
import com.milerex.fluidguy.service.NetworkService;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.Participant;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/** The user's one-to-one chats, not the chats of questions, by the other person's name; a row opens its chat. */
public class MessagesFragment extends TitledListFragment {

    /**
     * Each entry pairs the other user's JSON record with the conversation SID. Rows follow the
     * order in which getUser replies arrive, not the order of the conversations.
     */
    private final ArrayList<Map.Entry<JSONObject, String>> chats = new ArrayList<>();
    private ConversationsClient client;

    @Override
    String title() {
        return getLabel("messages");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list outlives the view, so without clearing it a re-created view would show every
        // chat twice.
        chats.clear();
        list.setAdapter(new MessagesAdapter(getActivity(), chats));
        NetworkService.connectChat(getActivity(), client -> {
            // The connection can finish after onDestroyView has already run with no client to shut
            // down, so this client is shut down here.
            if (getView() == null) {
                client.shutdown();
                return;
            }
            this.client = client;
            for (Conversation conversation : client.getMyConversations()) {
                if (!"onetoonechat".equals(conversation.getAttributes().getJSONObject().optString("chattype"))) continue;
                for (Participant participant : conversation.getParticipantsList()) {
                    // A conversation with more than one other participant adds a row for each of
                    // them.
                    if (!participant.getIdentity().equals(getProfileID())) showChat(participant.getIdentity(), conversation.getSid());
                }
            }
        });
    }

    /** Adds the chat's row once the other person's name has come. */
    private void showChat(String userId, String conversationSid) {
        new NetworkService().getUser(getActivity(), userId, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null || getView() == null) return;
                // The first element of the reply's "results" array is taken as the user's record.
                chats.add(new AbstractMap.SimpleEntry<>(json.optJSONArray("results").optJSONObject(0), conversationSid));
                // The row was added at the end, so its index is size - 1.
                list.getAdapter().notifyItemInserted(chats.size() - 1);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (client != null) client.shutdown();
        client = null;
        super.onDestroyView();
    }
}
