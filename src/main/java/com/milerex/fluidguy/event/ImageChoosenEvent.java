/*
 * Wraps one Bitmap in a public final field for passing along.
 */
package com.milerex.fluidguy.event;

import android.graphics.Bitmap;

public class ImageChoosenEvent {

    public final Bitmap bitmap;

    public ImageChoosenEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
