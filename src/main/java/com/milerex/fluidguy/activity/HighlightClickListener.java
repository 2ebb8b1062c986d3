/*
 * Each click builds an intent from the highlight's title and document URL, under the extras
 * "title" and "url", and starts it from the fragment.
 */
package com.milerex.fluidguy.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.model.DashboardData;

/** Opens the dashboard highlight's document in DocumentViewActivity. */
public class HighlightClickListener implements View.OnClickListener {

    private final Fragment fragment;
    private final DashboardData dashboardData;

    public HighlightClickListener(Fragment fragment, DashboardData dashboardData) {
        this.fragment = fragment;
        this.dashboardData = dashboardData;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), DocumentViewActivity.class);
        // The highlight is read at click time rather than at construction, so changes to the same
        // DashboardData object show up in the opened document.
        intent.putExtra("title", dashboardData.getHighlight().getTitle());
        intent.putExtra("url", dashboardData.getHighlight().getDocurl());
        fragment.startActivity(intent);
    }
}
