package com.milerex.fluidguy.event;

/** A category was checked (true) or unchecked. */
public class Selected {

    public final boolean selected;

    public Selected(boolean selected) {
        this.selected = selected;
    }
}
