/*
 * Lists help-feed documents on DashTitleAdapter's title cards. On tap it packs the document's
 * title, URL and type, plus the document itself, into a Bundle. open then posts that Bundle on the
 * bus in a LibraryPickerEvent. open is a package-private step between building the Bundle and
 * posting it.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.LibraryPickerEvent;
import com.milerex.fluidguy.model.HelpFeedDocuments;

import java.util.ArrayList;

/**
 * Documents, one card each with its title; a tap posts a LibraryPickerEvent with the document
 * screen's arguments.
 */
public class DashLibUpdatesAdapter extends DashTitleAdapter<HelpFeedDocuments.Results> {

    public DashLibUpdatesAdapter(Context context, ArrayList<HelpFeedDocuments.Results> list, Boolean isDashboard) {
        super(context, list);
        // On the dashboard the cards keep their layout width; elsewhere they fill the row.
        // isDashboard is unboxed here, so a null argument throws a NullPointerException.
        fullWidth = !isDashboard;
    }

    @Override
    String titleOf(HelpFeedDocuments.Results document) {
        return document.getTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HelpFeedDocuments.Results document = list.get(position);
        // The listener is set on every bind because a recycled holder still carries the listener
        // of the document it showed before.
        holder.itemView.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putString("title", document.getTitle());
            extras.putString("url", document.getDocurl());
            extras.putString("type", document.getType());
            extras.putSerializable("data", document);
            open(v, document, extras);
        });
    }

    /** Hands the chosen document to the dashboard, which opens its screen. */
    void open(View row, HelpFeedDocuments.Results document, Bundle extras) {
        BusProvider.getInstance().post(new LibraryPickerEvent(document, extras));
    }
}
