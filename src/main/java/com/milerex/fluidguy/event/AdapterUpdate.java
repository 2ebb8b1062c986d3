package com.milerex.fluidguy.event;

import android.os.Bundle;

/**
 * A list changed; the extras say how (KEY_ACTION).
 */
public class AdapterUpdate {

    public static final String KEY_ACTION = "action";
    public static final int ACTION_ADDED = 1;

    private final Bundle extras;

    public AdapterUpdate(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
