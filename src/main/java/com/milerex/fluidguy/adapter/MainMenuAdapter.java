/*
 * Binds each menu item's title and icon into an item_main_menu row and turns a tap into an
 * OpenEvent on the shared bus. The adapter opens no screen itself: whichever subscriber handles
 * OpenEvent reads the item's type from the extras.
 */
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
import com.milerex.fluidguy.event.OpenEvent;
import com.milerex.fluidguy.model.ActionItem;

import java.util.ArrayList;

/** The dashboard's create menu: icon and title rows; a tap posts an OpenEvent with the row's "type". */
public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The wildcard lets callers pass a list of any ActionItem subclass; the adapter only reads
     * from it.
     */
    private final ArrayList<? extends ActionItem> list;

    public MainMenuAdapter(Context context, ArrayList<? extends ActionItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_menu, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActionItem item = list.get(position);
        TextView title = holder.itemView.findViewById(R.id.text_menu);
        title.setText(item.getTitle());
        // The drawable goes to the left of the text at its own intrinsic size; a null drawable
        // leaves the row without an icon.
        title.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), null, null, null);
        holder.itemView.setOnClickListener(v -> onItemClick(item));
    }

    /**
     * Protected so that a subclass can handle a tap another way; by default the item's type goes
     * as the int extra "type" in an OpenEvent built with true.
     */
    protected void onItemClick(ActionItem item) {
        Bundle extras = new Bundle();
        extras.putInt("type", item.getType());
        BusProvider.getInstance().post(new OpenEvent(true, extras));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
