/*
 * Stand-in for Play services' legacy Google sign-in client (play-services-auth): signOut forgets
 * the account that One Tap signed in (see identity.SignInClient), so the next sign-in asks again.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(SignInClient.SIGNED_IN_STORE, Context.MODE_PRIVATE).edit()
                .remove(SignInClient.SIGNED_IN_ACCOUNT).apply();
        return Tasks.forResult(null);
    }
}
