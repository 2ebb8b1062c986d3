/*
 * Wraps MSAL's single-account client. signIn first builds the client from the raw config
 * asynchronously, then starts an interactive sign-in on the given activity and sends success,
 * error and cancel to the listener, switching progress off in each case. The client is stored in a
 * field once it is created, and signOut works on that stored client.
 */
package com.milerex.fluidguy.azure;

import android.app.Activity;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.milerex.fluidguy.R;

/**
 * Microsoft sign-in with MSAL's single-account client, configured by res/raw/auth_config.json:
 * signIn() hands the account's access token to the listener, signOut() ends the session on the
 * device. The listener hears progress while the sign-in runs.
 */
public class AzureId {

    /**
     * The Microsoft Graph permission to read the signed-in user's profile; the access token is
     * issued for these scopes.
     */
    private static final String[] SCOPES = {"User.Read"};

    public interface SignInListener {
        void onSignIn(String token);

        void onSignOut();

        void onError(String message);

        void progressUpdate(boolean show);
    }

    private final Activity activity;
    private final SignInListener listener;
    /**
     * Null until the first creation callback arrives; each signIn builds a new client and replaces
     * the stored one.
     */
    private ISingleAccountPublicClientApplication application;

    public AzureId(Activity activity, SignInListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void signIn() {
        listener.progressUpdate(true);
        PublicClientApplication.createSingleAccountPublicClientApplication(activity.getApplicationContext(), R.raw.auth_config,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication created) {
                        application = created;
                        // A null login hint leaves the choice of account to the user in MSAL's
                        // sign-in screen.
                        application.signIn(activity, null, SCOPES, new AuthenticationCallback() {
                            @Override
                            public void onSuccess(IAuthenticationResult result) {
                                listener.progressUpdate(false);
                                listener.onSignIn(result.getAccessToken());
                            }

                            @Override
                            public void onError(MsalException exception) {
                                listener.progressUpdate(false);
                                listener.onError(exception.getMessage());
                            }

                            @Override
                            public void onCancel() {
                                // A cancel only hides progress; the listener gets neither a token
                                // nor an error.
                                listener.progressUpdate(false);
                            }
                        });
                    }

                    @Override
                    public void onError(MsalException exception) {
                        listener.progressUpdate(false);
                        listener.onError(exception.getMessage());
                    }
                });
    }

    public void signOut() {
        // Before any client exists, the listener hears nothing: neither onSignOut nor onError is
        // called.
        if (application == null) {
            return;
        }
        application.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                // Unlike sign-in, sign-out's callbacks never touch progressUpdate.
                listener.onSignOut();
            }

            @Override
            public void onError(MsalException exception) {
                listener.onError(exception.getMessage());
            }
        });
    }
}
