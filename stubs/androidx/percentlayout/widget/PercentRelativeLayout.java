/*
 * Stand-in for androidx.percentlayout's PercentRelativeLayout, which no registry here serves: a
 * RelativeLayout (the percent sizes of its children are not applied).
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
