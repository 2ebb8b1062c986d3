/*
 * Lists template submissions by title. On tap it asks the hosting HomeActivity to show a
 * TemplateSubmissionFragment for that item's id.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.fragment.TemplateSubmissionFragment;
import com.milerex.fluidguy.model.MTemplateCategory;

import java.util.ArrayList;

/** The dashboard's recent template submissions, one card each with its title; a tap shows the submission. */
public class DashboardTemplatesAdapter extends DashTitleAdapter<MTemplateCategory.Results> {

    public DashboardTemplatesAdapter(Context context, ArrayList<MTemplateCategory.Results> list) {
        super(context, list);
    }

    @Override
    String titleOf(MTemplateCategory.Results template) {
        return template.getTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The id is read at bind time, so the listener opens the item that held this position when
        // it was bound.
        String id = list.get(position).get_id();
        // The adapter's context must be a HomeActivity; any other context fails with a
        // ClassCastException on tap.
        holder.itemView.setOnClickListener(v -> ((HomeActivity) context).showFragment(TemplateSubmissionFragment.newInstance(id)));
    }
}
