/*
 * Writes debug log lines; the "" + msg concatenation logs a null message as the text "null".
 */
package com.milerex.fluidguy.Utils;

import android.util.Log;

public class LogUtils {

    public static void LOGD(String tag, String msg) {
        Log.d(tag, "" + msg);
    }
}
