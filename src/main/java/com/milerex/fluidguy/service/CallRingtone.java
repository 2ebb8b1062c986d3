package com.milerex.fluidguy.service;

import android.content.Context;
import android.media.Ringtone;

/** The ringtone of an incoming call, one for the app. */
public class CallRingtone {

    private static CallRingtone instance;
    private Ringtone ringtone;

    public static CallRingtone getInstance(Context context) {
        if (instance == null) instance = new CallRingtone();
        return instance;
    }

    /** Stops the ringtone if it plays. */
    public void onStop() {
        if (ringtone != null && ringtone.isPlaying()) ringtone.stop();
    }
}
