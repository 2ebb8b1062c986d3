/*
 * An AppCompatTextView with no behaviour of its own; both constructors only forward to the
 * superclass, for creation in code or from XML layouts.
 */
package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DeviceFitTextView extends AppCompatTextView {

    public DeviceFitTextView(Context context) {
        super(context);
    }

    public DeviceFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
