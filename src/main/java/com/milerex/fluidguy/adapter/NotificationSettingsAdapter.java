package com.milerex.fluidguy.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.model.NotificationType;

import java.util.List;

/** The notification types of one kind (email or push), one row each. */
public class NotificationSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<NotificationType> notificationTypes;

    public NotificationSettingsAdapter(List<NotificationType> notificationTypes) {
        this.notificationTypes = notificationTypes;
    }

    public List<NotificationType> getNotificationTypes() {
        return notificationTypes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(notificationTypes.get(position).getLabel());
    }

    @Override
    public int getItemCount() {
        return notificationTypes != null ? notificationTypes.size() : 0;
    }
}
