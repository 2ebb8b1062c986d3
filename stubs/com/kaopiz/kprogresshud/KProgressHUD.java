/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud), which no registry serves: a dialog with a
 * spinner and a label, or with the given custom view.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private String label;
    private View customView;
    private int windowColor = Color.parseColor("#B0000000");
    private boolean cancellable;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style is ignored: unlike KProgressHUD, which also has pie, annular and bar styles, this
     * one always spins.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        this.windowColor = color;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** The spinner turns at the platform's own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    /** Only the indeterminate style exists here, which shows no progress value. */
    public KProgressHUD setMaxProgress(int maxProgress) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) {
            View content = customView;
            if (content == null) {
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setGravity(Gravity.CENTER);
                box.setPadding(48, 48, 48, 48);
                box.addView(new ProgressBar(context));
                if (label != null) {
                    TextView text = new TextView(context);
                    text.setText(label);
                    text.setTextColor(Color.WHITE);
                    box.addView(text);
                }
                content = box;
            }
            // The window colour is a frame behind the content, which keeps its own background.
            FrameLayout frame = new FrameLayout(context);
            frame.setBackgroundColor(windowColor);
            frame.addView(content);
            dialog = new Dialog(context);
            dialog.setContentView(frame);
            dialog.setCancelable(cancellable);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(dimAmount);
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
