package com.milerex.fluidguy.azure;

import android.app.Activity;

/**
 * Microsoft sign-in: hands the account's access token to the listener.
 */
public class AzureId {

    public interface SignInListener {
        void onSignIn(String token);

        void onSignOut();

        void onError(String message);

        void progressUpdate(boolean show);
    }

    private final SignInListener listener;

    public AzureId(Activity activity, SignInListener listener) {
        this.listener = listener;
    }

    public void signIn() {
        listener.onError("Microsoft sign-in is not available");
    }

    public void signOut() {
        listener.onSignOut();
    }
}
