/*
 * Stand-in for Play services' One Tap sheet (play-services-auth), which the Play services app
 * shows: it signs in the account that SignInClient.beginSignIn picked and returns at once with its
 * id token. The token is an unsigned JWT (header.claims., base64url) whose claims name the
 * account's email and the server client id it was issued for; the backend stand-in reads it.
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class OneTapActivity extends Activity {

    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_CLIENT_ID = "serverClientId";
    static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", getIntent().getStringExtra(EXTRA_CLIENT_ID))
                    .put("email", account);
            String idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken).putExtra(EXTRA_ACCOUNT, account));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
