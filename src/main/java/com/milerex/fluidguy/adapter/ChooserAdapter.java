package com.milerex.fluidguy.adapter;

import android.content.Context;

import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.model.ActionItem;
import com.milerex.fluidguy.model.ChooserItem;

import java.util.ArrayList;

/** The options sheet's choices, icon and label rows like the create menu's; a tap posts the chosen ChooserItem on the bus to the caller. */
public class ChooserAdapter extends MainMenuAdapter {

    public ChooserAdapter(Context context, ArrayList<ChooserItem> list) {
        super(context, list);
    }

    @Override
    protected void onItemClick(ActionItem item) {
        BusProvider.getInstance().post(item);
    }
}
