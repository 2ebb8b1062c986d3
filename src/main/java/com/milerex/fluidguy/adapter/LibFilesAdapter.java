package com.milerex.fluidguy.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.fragment.DocumentDetailFragment;
import com.milerex.fluidguy.fragment.ProductInfo;
import com.milerex.fluidguy.model.HelpFeedDocuments;

import java.util.ArrayList;

/**
 * A category's documents in ProductInfo, a page at a time: binding the last row while the server
 * holds more asks ProductInfo for the next page, which addResults appends. A tap opens the document.
 */
public class LibFilesAdapter extends DashLibUpdatesAdapter {

    /** Documents asked for at a time. */
    public static final int PAGE_SIZE = 10;

    private final int total;
    private RecyclerView recycler;
    private boolean loading;

    public LibFilesAdapter(Activity activity, int mode, ArrayList<HelpFeedDocuments.Results> list, int total, boolean isDashboard) {
        super(activity, list != null ? list : new ArrayList<>(), isDashboard);
        this.total = total;
    }

    /** Appends the next page; none (null) leaves the list as it is. */
    public void addResults(ArrayList<HelpFeedDocuments.Results> page) {
        if (page == null) return;
        list.addAll(page);
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == list.size() - 1 && list.size() < total && !loading) {
            loading = true;
            ((ProductInfo) FragmentManager.findFragment(recycler)).webDocsByCategory(list.size(), PAGE_SIZE, list.get(position).getDocCategoryId());
        }
    }

    @Override
    void open(View row, HelpFeedDocuments.Results document, Bundle extras) {
        ((BaseFragment) FragmentManager.findFragment(row)).showFragmentHomeActivity(new DocumentDetailFragment(), extras);
    }
}
