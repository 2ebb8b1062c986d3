/*
 * Fetches the Firebase token on the IntentService worker thread, keeps it in Constants and saves
 * it in default preferences under "gcm_pref_token". sentTokenToServer is set to true only when
 * every step finishes and to false on any exception. A local "registrationComplete" broadcast is
 * sent in both cases.
 */
package com.milerex.fluidguy.twiliochatnew.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milerex.fluidguy.Utils.Constants;
import com.google.firebase.iid.FirebaseInstanceId;

@Deprecated
public class RegistrationIntentService extends IntentService {

    private static final String[] TOPICS = {"global"};

    /**
     * The name given to super names the worker thread that runs onHandleIntent.
     */
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;

        try {
            token = FirebaseInstanceId.getInstance().getToken();
            Log.w("qwertyuiop",token);

            Constants.FCM_TOKEN = token;
            Log.w("qwertyuioptoken",token);

                    // Save this fcm token in preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gcm_pref_token", token);
            editor.apply();

            // pass along this data
            subscribeTopics(token);

            // Reached only when fetching, storing and subscribing all finish without throwing.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify listeners that registration is complete.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after both success and failure, so receivers must read sentTokenToServer to learn
        // the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void subscribeTopics(String token) {
    }
}
