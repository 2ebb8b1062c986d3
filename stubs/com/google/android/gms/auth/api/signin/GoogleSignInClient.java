/*
 * Stand-in for Play services' legacy Google sign-in client (play-services-auth): only signOut.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
