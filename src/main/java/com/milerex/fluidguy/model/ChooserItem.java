package com.milerex.fluidguy.model;

import android.graphics.drawable.Drawable;

/** One choice of the options sheet: a menu row with its label and icon, and no action type. */
public class ChooserItem extends ActionItem {

    public ChooserItem(String label, Drawable drawable) {
        super(drawable, label, 0);
    }
}
