/*
 * Builds its list in code, with no layout file, and fills it from one GET request for each view
 * created. The request starts in onCreateView. Its callback swaps in a new adapter with the parsed
 * rows, or with no rows when the reply is null, so nothing is appended to the first adapter.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.adapter.TemplateDAdapter;
import com.milerex.fluidguy.model.template.Template;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A submitted template, read-only: GET template/submission/{id} gives its rows (section headers,
 * answers, section ends), which TemplateDAdapter shows; a loading row until they arrive.
 */
public class TemplateSubmissionFragment extends Fragment {

    /**
     * Puts the submission id under "id", the key that onCreateView reads back through
     * requireArguments.
     */
    public static TemplateSubmissionFragment newInstance(String submissionId) {
        TemplateSubmissionFragment fragment = new TemplateSubmissionFragment();
        Bundle args = new Bundle();
        args.putString("id", submissionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(requireContext());
        recycler.setBackgroundColor(requireContext().getColor(R.color.white));
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(new TemplateDAdapter(requireActivity(), new ArrayList<>(), 1));
        NetworkService.get(requireContext(), "template/submission/" + requireArguments().getString("id"), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Drops a reply that arrives after the view was destroyed, so a view that is no
                // longer shown is not refilled.
                if (getView() == null) return;
                // Gson reads the reply's "results" array into Template rows. The TypeToken keeps
                // the element type, which a plain class literal would lose to erasure.
                ArrayList<Template> rows = json == null ? new ArrayList<>()
                        : new Gson().fromJson(json.optJSONArray("results").toString(), new TypeToken<ArrayList<Template>>() {
                        }.getType());
                recycler.setAdapter(new TemplateDAdapter(requireActivity(), rows));
            }
        });
        return recycler;
    }
}
