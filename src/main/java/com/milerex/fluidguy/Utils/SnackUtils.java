/*
 * Shows the message in a long Snackbar, which make attaches to a suitable parent of the given
 * view.
 */
package com.milerex.fluidguy.Utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackUtils {

    public static void show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
