package com.milerex.fluidguy.adapter;

import android.content.Context;

import com.milerex.fluidguy.model.HelpFeedDocuments;

import java.util.ArrayList;

/** The company's updates: documents, shown and opened as DashLibUpdatesAdapter does. */
public class FeedAdapter extends DashLibUpdatesAdapter {

    public FeedAdapter(Context context, ArrayList<HelpFeedDocuments.Results> list, Boolean isDashboard) {
        super(context, list, isDashboard);
    }
}
