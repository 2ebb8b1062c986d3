package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The layout that an annotated image is shown in. */
public class AnnotateRelativeLayout extends RelativeLayout {

    public AnnotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
