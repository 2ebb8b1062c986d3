/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves.
 */
package com.downloader;

import android.content.Context;

public class PRDownloader {

    static Context context;

    public static void initialize(Context context) {
        PRDownloader.context = context;
    }
}
