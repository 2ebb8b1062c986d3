/*
 * Stand-in for Play services' legacy Google sign-in options (play-services-auth).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        /**
         * Returns empty options: unlike Play services, the requested scopes, email and ID token
         * are dropped.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
