/*
 * Stand-in for AppUpdater's UtilsLibrary (package-private in the served Java releases): only
 * isNetworkAvailable, which asks the ConnectivityManager.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilsLibrary {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
