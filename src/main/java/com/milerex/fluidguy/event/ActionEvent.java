package com.milerex.fluidguy.event;

import android.os.Bundle;

/**
 * A long press on a chat media message: its file, message id, type and whether it may be edited.
 */
public class ActionEvent {

    private final Bundle extras;

    public ActionEvent(Bundle extras) {
        this.extras = extras;
    }
}
