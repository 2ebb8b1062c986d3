/*
 * Shows each category as a titled card through DashTitleAdapter's binding, and makes a tap load
 * the first page of that category's documents in the ProductInfo screen that hosts the list.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.fragment.ProductInfo;
import com.milerex.fluidguy.model.MLibCategoryRoot;

import java.util.ArrayList;

/** Document categories, one card each with its name; choosing one lists its documents in ProductInfo. */
public class LIbCategoryAdapter extends DashTitleAdapter<MLibCategoryRoot.Categories> {

    public LIbCategoryAdapter(Context context, int mode, ArrayList<MLibCategoryRoot.Categories> list, boolean isDashboard) {
        super(context, list);
        // Outside the dashboard each card spans the full width; on the dashboard it keeps the base
        // adapter's layout.
        fullWidth = !isDashboard;
    }

    @Override
    String titleOf(MLibCategoryRoot.Categories category) {
        return category.getName();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MLibCategoryRoot.Categories category = list.get(position);
        // FragmentManager.findFragment(v) finds the fragment the tapped view belongs to, and the
        // cast needs it to be ProductInfo; skip 0 with PAGE_SIZE asks for the first page, which
        // LibFilesAdapter later extends.
        holder.itemView.setOnClickListener(v -> ((ProductInfo) FragmentManager.findFragment(v))
                .webDocsByCategory(0, LibFilesAdapter.PAGE_SIZE, category.get_id()));
    }
}
