/*
 * Fetches the company's template categories when the view is built and lists those that match the
 * question's categories. Constants.categorylist, which QsAddCategoryFragment sets on Next, drives
 * the filter. A tapped row opens QsTemplatesFragment for that category.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.adapter.TitleListAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.MTemplateCategory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The template categories that hold templates of the question's categories (Constants.categorylist,
 * a scanned product's with "isscanflag"; all of the company's when none is chosen); one chosen
 * lists its templates (QsTemplatesFragment).
 */
public class QsTemplateCategoryFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_list, container, false);
        ((TextView) view.findViewById(R.id.title_txv)).setText(getLabel("template"));
        view.findViewById(R.id.back_imv).setOnClickListener(v -> goBack());
        RecyclerView categories = view.findViewById(R.id.template_rcv);
        categories.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fetched anew on every view creation; nothing is kept between views.
        webGetTemplateCategories(0, 100, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A missing reply or a view that is already gone leaves the list empty.
                if (json == null || getView() == null) return;
                ArrayList<MTemplateCategory.Results> shown = new ArrayList<>();
                for (MTemplateCategory.Results category : new Gson().fromJson(json.toString(), MTemplateCategory.class).getResultsList()) {
                    // A category is shown when no categories are chosen, or when it shares at
                    // least one category with the chosen ones. For example, chosen [A, B] shows a
                    // category of [B, C] but hides [C] and one that has none.
                    if (!isValid(Constants.categorylist) || (category.getCategories() != null
                            && !Collections.disjoint(Constants.categorylist, Arrays.asList(category.getCategories())))) {
                        shown.add(category);
                    }
                }
                // Each row shows the title, and a tap opens that category's templates.
                categories.setAdapter(new TitleListAdapter<>(getContext(), shown, MTemplateCategory.Results::getTitle,
                        category -> showFragmentHomeActivity(QsTemplatesFragment.newInstance(category))));
            }
        });
        return view;
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
