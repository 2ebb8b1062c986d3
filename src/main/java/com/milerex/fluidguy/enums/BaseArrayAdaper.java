/*
 * Holds a list for ListView adapters and answers count, item and id from it. It also gives
 * subclasses small null checks and a bus post made on the main thread.
 */
package com.milerex.fluidguy.enums;

import android.content.Context;
import android.widget.BaseAdapter;

import com.milerex.fluidguy.service.NetworkService;

import java.util.List;

/** A ListView adapter over a list; subclasses draw the rows. */
public abstract class BaseArrayAdaper extends BaseAdapter {

    private final List<?> list;

    public BaseArrayAdaper(Context context, List<?> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    public Boolean isValid(Object object) {
        return object != null;
    }

    public Boolean isValid(List<?> list) {
        return list != null && list.size() > 0;
    }

    public String defString(String value) {
        return value != null ? value : "";
    }

    /** Posts the event on the bus from the main thread. */
    public void postEventOnMainThread(Object event) {
        NetworkService.postEventOnMainThread(event);
    }
}
