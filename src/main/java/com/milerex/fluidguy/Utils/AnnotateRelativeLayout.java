/*
 * Shows one bitmap with numbered markers laid over it. The constructor adds the image as child 0,
 * addMarker appends markers after it, and removeMarkers drops every child past index 0, so the
 * image must stay first.
 */
package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milerex.fluidguy.R;

/**
 * An image with annotation markers over it: the image is the first child, the markers follow.
 */
public class AnnotateRelativeLayout extends RelativeLayout {

    private final ImageView image;

    public AnnotateRelativeLayout(Context context) {
        this(context, null);
    }

    public AnnotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    /** Keeps the image alone. */
    public void removeMarkers() {
        // Removes getChildCount()-1 views starting at index 1. With only the image present that
        // count is 0, so nothing is removed.
        removeViews(1, getChildCount() - 1);
    }

    /** Marker " number" at x and y percent of the laid-out size. */
    public void addMarker(int number, double xPercent, double yPercent) {
        TextView marker = new TextView(getContext());
        marker.setText(" " + number);
        marker.setBackgroundResource(R.drawable.annotation_circle);
        marker.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins put the marker's top-left corner at a percentage of the current size: width 800
        // and xPercent 25 give a left margin of 200. Before layout, getWidth() and getHeight() are
        // 0, so every marker lands at the corner.
        params.setMargins((int) (getWidth() * xPercent / 100), (int) (getHeight() * yPercent / 100), 0, 0);
        addView(marker, params);
    }
}
