/*
 * An AppCompatImageView with no behaviour of its own; both constructors only forward to the
 * superclass, for creation in code or from XML layouts.
 */
package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DeviceFitImageView extends AppCompatImageView {

    public DeviceFitImageView(Context context) {
        super(context);
    }

    public DeviceFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
