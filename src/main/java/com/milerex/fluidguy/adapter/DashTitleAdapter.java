/*
 * Base for the dashboard lists. Subclasses supply a title per item and may set fullWidth and
 * rowLayout in their constructors, before the RecyclerView creates any holder. Each bind writes
 * the title into text_row_title, and subclasses add their click handling after calling super.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;

import java.util.ArrayList;

/** Cards of a dashboard list, each showing its item's title. */
abstract class DashTitleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final Context context;
    final ArrayList<T> list;
    /** Outside the dashboard the rows take the whole width. */
    boolean fullWidth;
    /** A row; its text_row_title shows the title. */
    int rowLayout = R.layout.item_dash_row;

    DashTitleAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    abstract String titleOf(T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false)) {
        };
        // Inflating with the parent but not attaching it gives the view layout params; these are
        // then widened to match the parent.
        if (fullWidth) holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.text_row_title)).setText(titleOf(list.get(position)));
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it appear once the caller notifies the
        // adapter.
        return list.size();
    }
}
