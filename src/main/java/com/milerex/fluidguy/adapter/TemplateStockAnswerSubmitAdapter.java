package com.milerex.fluidguy.adapter;

import android.content.Context;

import com.milerex.fluidguy.model.template.Template;

/** The stock entries of a submitted stock question (type 6), one row each. */
public class TemplateStockAnswerSubmitAdapter extends TempAnswerTextAdapter {

    public TemplateStockAnswerSubmitAdapter(Context context, Template template) {
        super(context, template.getAnswers());
    }
}
