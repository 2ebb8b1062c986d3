package com.milerex.fluidguy.twilio;

import androidx.appcompat.app.AppCompatActivity;

public class VideoAudioCallActivity extends AppCompatActivity {

    /** While a call is on, the chat offers no camera. */
    public static boolean isCallActive;
}
