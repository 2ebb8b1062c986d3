/*
 * Shows each notification type as a switch row and writes every flip straight into that
 * NotificationType object. The list returned by getNotificationTypes therefore already carries the
 * user's choices, with no separate save step.
 */
package com.milerex.fluidguy.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.model.NotificationType;

import java.util.List;

/** The notification types of one kind (email or push), each with a switch that turns it on or off. */
public class NotificationSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<NotificationType> notificationTypes;

    public NotificationSettingsAdapter(List<NotificationType> notificationTypes) {
        this.notificationTypes = notificationTypes;
    }

    /** The types with the states the user gave them. */
    public List<NotificationType> getNotificationTypes() {
        return notificationTypes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_type, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationType type = notificationTypes.get(position);
        // The root view of the item layout must itself be the SwitchCompat, because itemView is
        // cast to it.
        SwitchCompat toggle = (SwitchCompat) holder.itemView;
        // The recycled row's old listener is removed first; otherwise setChecked below would fire
        // it and overwrite the previous type's state.
        toggle.setOnCheckedChangeListener(null);
        toggle.setText(type.getLabel());
        toggle.setChecked(type.isEnabled());
        // The listener is attached only after the state is set, so only the user's flips reach
        // setEnabled.
        toggle.setOnCheckedChangeListener((button, checked) -> type.setEnabled(checked));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as no rows.
        return notificationTypes != null ? notificationTypes.size() : 0;
    }
}
