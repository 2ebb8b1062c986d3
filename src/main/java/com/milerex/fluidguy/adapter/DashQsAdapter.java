/*
 * Shows question titles on DashTitleAdapter cards; tapping a whole row opens the chat of the
 * question's Twilio channel. Outside the dashboard the row uses item_question_row at full width.
 * Its invite button opens QuestionDetailsActivity with the question's id and share list.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.QuestionDetailsActivity;
import com.milerex.fluidguy.model.QuestionResponse;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;

import java.util.ArrayList;

/**
 * The dashboard's questions, one card each with its title; a tap opens the question's chat.
 * Outside the dashboard each row also offers inviting more people to its question.
 */
public class DashQsAdapter extends DashTitleAdapter<QuestionResponse.Results> {

    public DashQsAdapter(Context context, ArrayList<QuestionResponse.Results> list) {
        // The two-argument form means the dashboard: compact cards and no invite button.
        this(context, list, true);
    }

    public DashQsAdapter(Context context, ArrayList<QuestionResponse.Results> list, boolean isDashboard) {
        super(context, list);
        fullWidth = !isDashboard;
        // item_question_row must contain invite_txv, which onBindViewHolder looks up whenever
        // fullWidth is true.
        if (!isDashboard) rowLayout = R.layout.item_question_row;
    }

    @Override
    String titleOf(QuestionResponse.Results question) {
        return question.getTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        QuestionResponse.Results question = list.get(position);
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, MainChatActivity.class).putExtra("channelid", question.getTwilioChannelId())));
        // fullWidth is true only outside the dashboard, the one case whose layout has invite_txv;
        // in the dashboard row the lookup would find no view.
        if (fullWidth) {
            holder.itemView.findViewById(R.id.invite_txv).setOnClickListener(v -> context.startActivity(new Intent(context, QuestionDetailsActivity.class)
                    .putExtra("ID", question.get_id()).putExtra("shareto", question.getShareto())));
        }
    }
}
