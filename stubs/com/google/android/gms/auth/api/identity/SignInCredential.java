/*
 * Stand-in for Play services' One Tap credential (play-services-auth).
 */
package com.google.android.gms.auth.api.identity;

public class SignInCredential {

    private final String googleIdToken;

    SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
