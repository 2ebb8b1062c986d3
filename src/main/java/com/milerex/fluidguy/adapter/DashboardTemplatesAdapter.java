package com.milerex.fluidguy.adapter;

import android.content.Context;

import com.milerex.fluidguy.model.MTemplateCategory;

import java.util.ArrayList;

/** The dashboard's recent template submissions, one card each with its title. */
public class DashboardTemplatesAdapter extends DashTitleAdapter<MTemplateCategory.Results> {

    public DashboardTemplatesAdapter(Context context, ArrayList<MTemplateCategory.Results> list) {
        super(context, list);
    }

    @Override
    String titleOf(MTemplateCategory.Results template) {
        return template.getTitle();
    }
}
