/*
 * Shows a status entry's body in a single text view; it keeps ViewBinder's default popupDisplay,
 * so a long press on this row opens no menu.
 */
package com.milerex.fluidguy.twiliochatnew.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.twiliochatnew.messages.ChatMessage;

/**
 * A participant joined or left.
 */
class StatusMessageViewHolder extends RecyclerView.ViewHolder implements ViewBinder {

    private final TextView status;

    StatusMessageViewHolder(View itemView) {
        super(itemView);
        status = itemView.findViewById(R.id.chatStatus);
    }

    @Override
    public void bind(ChatMessage message, int position) {
        status.setText(message.getMessageBody());
    }
}
