/*
 * Binds each Answers entry's text into a plain row built from the shared list_item_text layout;
 * TemplateStockAnswerSubmitAdapter reuses it for stock entries.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.model.template.Answers;

import java.util.ArrayList;

/** The chosen answers of a submitted question, one row each. */
public class TempAnswerTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The reference is kept as given, so the caller's later changes to the list appear once the
     * adapter is notified.
     */
    private final ArrayList<Answers> answers;

    public TempAnswerTextAdapter(Context context, ArrayList<Answers> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the layout must be a TextView, because binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(answers.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }
}
