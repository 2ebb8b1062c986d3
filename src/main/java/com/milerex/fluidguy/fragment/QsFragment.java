/*
 * Lists every question of the user under the "question" label. Rows come from the dashboard's view
 * model, which is observed, then loaded when the view is created.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.milerex.fluidguy.adapter.DashQsAdapter;
import com.milerex.fluidguy.model.NetworkStatus;
import com.milerex.fluidguy.viewmodels.MainDashboardViewModel;

/** All of the user's questions, as the dashboard lists its latest; a row opens its chat or invites more people. */
public class QsFragment extends TitledListFragment {

    @Override
    String title() {
        return getLabel("question");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so it isn't shared with the dashboard screen.
        MainDashboardViewModel model = new ViewModelProvider(this).get(MainDashboardViewModel.class);
        model.questionData.observe(getViewLifecycleOwner(), questions -> {
            // Only a successful load with a results list replaces the adapter; a failed or pending
            // one keeps what is shown.
            if (questions.status == NetworkStatus.SUCCESS && questions.data.getResultsList() != null) {
                list.setAdapter(new DashQsAdapter(getActivity(), questions.data.getResultsList(), false));
            }
        });
        model.loadAllQuestionData();
    }
}
