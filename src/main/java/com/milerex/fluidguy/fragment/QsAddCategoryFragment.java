package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.adapter.QsAddCategoryAdapter;
import com.milerex.fluidguy.dialog.CategorySelectionSheet;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.Company;

import java.util.ArrayList;

/**
 * The first step of asking a question, its categories: the row opens the category sheet, the
 * categories applied there are listed checked, and Next keeps the checked ones for the question,
 * then asks its text, or for a template (CreateQsTextFragment.isTemplate) lists the template
 * categories of those categories.
 */
public class QsAddCategoryFragment extends BaseFragment {

    /** Hands on the categories applied in the sheet; an empty list after a reset. */
    public interface CategorySelectionListener {
        void onCategorySelected(ArrayList<String> categories);
    }

    private ListView categoryLv;
    private QsAddCategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qs_add_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_txv)).setText(getLabel("question"));
        TextView next = view.findViewById(R.id.right_txv);
        next.setText(R.string.Next);
        next.setOnClickListener(v -> {
            Constants.categorylist = adapter != null ? adapter.getCheckedList() : new ArrayList<>();
            showFragmentHomeActivity(CreateQsTextFragment.isTemplate ? new QsTemplateCategoryFragment() : new CreateQsTextFragment());
        });
        view.findViewById(R.id.back_imv).setOnClickListener(v -> goBack());
        view.findViewById(R.id.choose_category_txv).setOnClickListener(v -> {
            CategorySelectionSheet sheet = new CategorySelectionSheet();
            sheet.setCategorySelectionListener(this::setCategories);
            sheet.show(getChildFragmentManager(), "categories");
        });
        categoryLv = view.findViewById(R.id.category_lv);
        if (Constants.categorylist != null) setCategories(Constants.categorylist);
    }

    private void setCategories(ArrayList<String> categories) {
        ArrayList<Company.CategorySelection> list = new ArrayList<>();
        for (String category : categories) list.add(new Company.CategorySelection(category, true));
        adapter = new QsAddCategoryAdapter(getActivity(), list, true);
        categoryLv.setAdapter(adapter);
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
