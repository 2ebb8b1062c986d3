/*
 * A generic full-width title list: the title function supplies each row's text to
 * DashTitleAdapter, and the consumer receives the bound item when its row is tapped.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/** Rows across the whole width, each showing its item's title; a tap hands the item on. */
public class TitleListAdapter<T> extends DashTitleAdapter<T> {

    private final Function<T, String> title;
    private final Consumer<T> onChoose;

    public TitleListAdapter(Context context, ArrayList<T> list, Function<T, String> title, Consumer<T> onChoose) {
        super(context, list);
        this.title = title;
        this.onChoose = onChoose;
        fullWidth = true;
    }

    @Override
    String titleOf(T item) {
        return title.apply(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The item is captured at each binding, so a recycled row's listener hands on the item the
        // row shows now.
        T item = list.get(position);
        holder.itemView.setOnClickListener(v -> onChoose.accept(item));
    }
}
