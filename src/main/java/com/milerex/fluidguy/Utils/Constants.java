package com.milerex.fluidguy.Utils;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class Constants {

    /** Intent extra: MainActivity opens DashboardFragment when it is true. */
    public static final String ISDASHBOARD = "isDashboard";

    public static boolean isgooglesignin = false;
    public static GoogleSignInClient googleSignInClienttemp;
    public static String tokenid;
}
