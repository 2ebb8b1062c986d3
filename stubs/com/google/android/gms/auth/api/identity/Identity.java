/*
 * Stand-in for Play services' Identity entry point (play-services-auth).
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public class Identity {

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }
}
