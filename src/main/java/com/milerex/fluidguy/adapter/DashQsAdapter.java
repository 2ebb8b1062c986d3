package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.model.QuestionResponse;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;

import java.util.ArrayList;

/** The dashboard's questions, one card each with its title; a tap opens the question's chat. */
public class DashQsAdapter extends DashTitleAdapter<QuestionResponse.Results> {

    public DashQsAdapter(Context context, ArrayList<QuestionResponse.Results> list) {
        super(context, list);
    }

    @Override
    String titleOf(QuestionResponse.Results question) {
        return question.getTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String channelId = list.get(position).getTwilioChannelId();
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, MainChatActivity.class).putExtra("channelid", channelId)));
    }
}
