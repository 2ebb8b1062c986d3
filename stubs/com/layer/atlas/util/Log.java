/*
 * Stand-in for the Layer Atlas library's Log, which no registry serves: warnings go to Android's log.
 */
package com.layer.atlas.util;

public class Log {

    public static void w(String message) {
        android.util.Log.w("Atlas", message);
    }
}
