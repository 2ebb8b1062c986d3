package com.milerex.fluidguy.event;

import android.os.Bundle;

/** Asks the screen on display to open something; its extras say what (for example "type"). */
public class OpenEvent {

    private final boolean open;
    private final Bundle extras;

    public OpenEvent(boolean open, Bundle extras) {
        this.open = open;
        this.extras = extras;
    }

    public boolean isOpen() {
        return open;
    }

    public Bundle getExtras() {
        return extras;
    }
}
