package com.milerex.fluidguy.service;

import android.content.Context;

import com.milerex.fluidguy.R;

/**
 * The backend's addresses, and the requests made outside any screen.
 */
public class NetworkService {

    /** Base of the REST calls; every path is appended to it, so it ends in "/". */
    public static String GLOBALURL;
    public static String SIGN_GLOBALURL;
    public static String GLOBAL_IMAGE_URL;
    public static String GLOBALURL_VIDEOCHAT;

    /** Points the base URLs at the server that the app's server_url setting names. */
    public static void initialize(Context context) {
        String server = context.getString(R.string.server_url);
        GLOBALURL = server + "api/";
        SIGN_GLOBALURL = GLOBALURL;
        GLOBALURL_VIDEOCHAT = GLOBALURL;
        GLOBAL_IMAGE_URL = server + "files/";
    }
}
