/*
 * Stand-in for MSAL (Microsoft's sign-in library), which no registry here serves and which signs
 * in through a browser or the broker app. The device's Microsoft account is the one that the
 * microsoft.account setting (a system property) names; signing in fails when none is set. The
 * access token is an unsigned JWT (header.claims., base64url) whose claims name the account's
 * email and the configuration's client id; the backend stand-in reads it. As in MSAL's
 * single-account mode, the signed-in account is kept until signOut, and a second sign-in before
 * that fails. Callbacks come on the main thread.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private final SharedPreferences accounts;
    private final String clientId;

    private PublicClientApplication(Context context, String clientId) {
        this.accounts = context.getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE);
        this.clientId = clientId;
    }

    /** Reads the JSON configuration file (client_id, account_mode SINGLE) from the raw resource. */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                   ISingleAccountApplicationCreatedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
                JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!"SINGLE".equals(config.optString("account_mode")) || config.optString("client_id").isEmpty()) {
                    listener.onError(new MsalException("invalid_configuration", "A single-account configuration with a client_id is needed"));
                    return;
                }
                listener.onCreated(new PublicClientApplication(context, config.getString("client_id")));
            } catch (Exception e) {
                listener.onError(new MsalException("invalid_configuration", e.getMessage()));
            }
        });
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String account = System.getProperty("microsoft.account", "");
            if (accounts.contains("account")) {
                callback.onError(new MsalException("invalid_parameter", "An account is already signed in"));
            } else if (account.isEmpty()) {
                callback.onError(new MsalException("no_account", "No Microsoft account on this device"));
            } else {
                try {
                    JSONObject claims = new JSONObject().put("aud", clientId).put("email", account);
                    String token = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
                    accounts.edit().putString("account", account).apply();
                    callback.onSuccess(() -> token);
                } catch (Exception e) {
                    callback.onError(new MsalException("unknown_error", e.getMessage()));
                }
            }
        });
    }

    @Override
    public void signOut(SignOutCallback callback) {
        accounts.edit().remove("account").apply();
        new Handler(Looper.getMainLooper()).post(callback::onSignOut);
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
