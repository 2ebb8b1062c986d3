package com.milerex.fluidguy.service;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.milerex.fluidguy.R;

/** The ringtone of an incoming call, one for the app. */
public class CallRingtone {

    private static CallRingtone instance;
    private final Context context;
    private Ringtone ringtone;

    private CallRingtone(Context context) {
        this.context = context;
    }

    public static CallRingtone getInstance(Context context) {
        if (instance == null) instance = new CallRingtone(context.getApplicationContext());
        return instance;
    }

    /** Plays the app's ringtone (raw/ringtone) until onStop. */
    public void onStart() {
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone));
        }
        if (ringtone != null && !ringtone.isPlaying()) ringtone.play();
    }

    /** Stops the ringtone if it plays. */
    public void onStop() {
        if (ringtone != null && ringtone.isPlaying()) ringtone.stop();
    }
}
