package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The user's one-to-one chats, one card each with the other person's name: each is that person
 * ({_id, fname, lname}) with the chat's conversation. A tap opens the chat.
 */
public class MessagesAdapter extends DashTitleAdapter<Map.Entry<JSONObject, String>> {

    public MessagesAdapter(Context context, ArrayList<Map.Entry<JSONObject, String>> list) {
        super(context, list);
        fullWidth = true;
    }

    @Override
    String titleOf(Map.Entry<JSONObject, String> chat) {
        return chat.getKey().optString("fname") + " " + chat.getKey().optString("lname");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Map.Entry<JSONObject, String> chat = list.get(position);
        holder.itemView.setOnClickListener(v -> {
            Constants.onetoonechat_usertypingname = titleOf(chat);
            context.startActivity(new Intent(context, MainChatActivity.class).putExtra("channelid", chat.getValue())
                    .putExtra("isonetooneChat", true).putExtra("member", chat.getKey().toString()));
        });
    }
}
