package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.LibraryPickerEvent;
import com.milerex.fluidguy.model.HelpFeedDocuments;

import java.util.ArrayList;

/**
 * Documents, one row each with its title; a tap posts a LibraryPickerEvent with the document
 * screen's arguments. On the dashboard the rows are cards of a horizontal list.
 */
public class DashLibUpdatesAdapter extends RecyclerView.Adapter<DashLibUpdatesAdapter.Holder> {

    private final Context context;
    private final ArrayList<HelpFeedDocuments.Results> list;
    private final boolean isDashboard;

    public DashLibUpdatesAdapter(Context context, ArrayList<HelpFeedDocuments.Results> list, Boolean isDashboard) {
        this.context = context;
        this.list = list;
        this.isDashboard = isDashboard;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dash_row, parent, false);
        if (!isDashboard) view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HelpFeedDocuments.Results document = list.get(position);
        holder.title.setText(document.getTitle());
        holder.itemView.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putString("title", document.getTitle());
            extras.putString("url", document.getDocurl());
            extras.putString("type", document.getType());
            extras.putSerializable("data", document);
            BusProvider.getInstance().post(new LibraryPickerEvent(document, extras));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.text_row_title);
        }
    }
}
