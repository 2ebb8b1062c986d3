package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.LibraryPickerEvent;
import com.milerex.fluidguy.model.HelpFeedDocuments;

import java.util.ArrayList;

/**
 * Documents, one card each with its title; a tap posts a LibraryPickerEvent with the document
 * screen's arguments. Outside the dashboard the rows take the whole width.
 */
public class DashLibUpdatesAdapter extends DashTitleAdapter<HelpFeedDocuments.Results> {

    private final boolean isDashboard;

    public DashLibUpdatesAdapter(Context context, ArrayList<HelpFeedDocuments.Results> list, Boolean isDashboard) {
        super(context, list);
        this.isDashboard = isDashboard;
    }

    @Override
    String titleOf(HelpFeedDocuments.Results document) {
        return document.getTitle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (!isDashboard) holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HelpFeedDocuments.Results document = list.get(position);
        holder.itemView.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putString("title", document.getTitle());
            extras.putString("url", document.getDocurl());
            extras.putString("type", document.getType());
            extras.putSerializable("data", document);
            BusProvider.getInstance().post(new LibraryPickerEvent(document, extras));
        });
    }
}
