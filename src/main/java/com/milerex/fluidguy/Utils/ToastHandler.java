/*
 * Shows toasts through the context given to newInstance: showToast uses the short duration and
 * mustShowToast the long one.
 */
package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHandler {

    /**
     * Every toast is made with this context, which is supplied once at creation.
     */
    private final Context context;

    private ToastHandler(Context context) {
        this.context = context;
    }

    public static ToastHandler newInstance(Context context) {
        return new ToastHandler(context);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void mustShowToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
