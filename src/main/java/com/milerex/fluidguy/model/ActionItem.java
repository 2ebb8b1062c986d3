package com.milerex.fluidguy.model;

import android.graphics.drawable.Drawable;

/** One entry of the dashboard's create menu: its icon, title and action type. */
public class ActionItem {

    private final Drawable drawable;
    private final String title;
    private final int type;

    public ActionItem(Drawable drawable, String title, int type) {
        this.drawable = drawable;
        this.title = title;
        this.type = type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
