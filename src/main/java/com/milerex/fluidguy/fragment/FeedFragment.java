/*
 * Fills TitledListFragment's list from MainDashboardViewModel's helpFeed LiveData, after asking
 * for the whole feed in one request. Documents chosen through a LibraryPickerEvent are opened.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.milerex.fluidguy.adapter.FeedAdapter;
import com.milerex.fluidguy.event.LibraryPickerEvent;
import com.milerex.fluidguy.model.NetworkStatus;
import com.milerex.fluidguy.viewmodels.MainDashboardViewModel;
import com.squareup.otto.Subscribe;

/** The company's updates, as the dashboard lists its latest; a row opens its document. */
public class FeedFragment extends TitledListFragment {

    @Override
    String title() {
        return getLabel("feed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so its data is loaded here
        // and not taken from another screen's model.
        MainDashboardViewModel model = new ViewModelProvider(this).get(MainDashboardViewModel.class);
        // Only a SUCCESS with a non-null list replaces the adapter; any other status leaves the
        // list as it is.
        model.helpFeed.observe(getViewLifecycleOwner(), feed -> {
            if (feed.status == NetworkStatus.SUCCESS && feed.data.getResultsList() != null) {
                list.setAdapter(new FeedAdapter(getActivity(), feed.data.getResultsList(), false));
            }
        });
        // every update, as one page
        model.loadLatestHelpFeed(0, Integer.MAX_VALUE);
    }

    @Subscribe
    public void onEvent(LibraryPickerEvent event) {
        openDocument(event);
    }
}
