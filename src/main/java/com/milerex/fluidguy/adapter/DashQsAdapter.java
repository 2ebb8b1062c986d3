package com.milerex.fluidguy.adapter;

import android.content.Context;

import com.milerex.fluidguy.model.QuestionResponse;

import java.util.ArrayList;

/** The dashboard's questions, one card each with its title. */
public class DashQsAdapter extends DashTitleAdapter<QuestionResponse.Results> {

    public DashQsAdapter(Context context, ArrayList<QuestionResponse.Results> list) {
        super(context, list);
    }

    @Override
    String titleOf(QuestionResponse.Results question) {
        return question.getTitle();
    }
}
