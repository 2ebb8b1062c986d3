/*
 * Lists language codes as text rows with the selected code in bold. A tap saves the code as the
 * language preference and then makes it the selection, which redraws every row.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.PrefManager;

import java.util.List;

/** The language codes to choose from, the selected one in bold; choosing one saves it. */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<String> languages;
    /**
     * Null until setSelected runs, so no row is bold before then.
     */
    private String selected;

    public LanguageAdapter(Context context, List<String> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setSelected(String language) {
        selected = language;
        // Every row is redrawn because the bold row moves from the old choice to the new one.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(languages.get(position));
        // The test is equals on the row's code, so a null selection matches no row.
        text.setTypeface(null, languages.get(position).equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
        String language = languages.get(position);
        text.setOnClickListener(v -> {
            // The preference is saved before the selection changes, so the bold row always matches
            // what was stored by this tap.
            PrefManager.getInstance(context).saveLanguagePref(language);
            setSelected(language);
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
