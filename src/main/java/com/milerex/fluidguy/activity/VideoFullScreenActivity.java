package com.milerex.fluidguy.activity;

/**
 * Plays the video at the "VIDEO_FILE" address.
 */
public class VideoFullScreenActivity extends VideoActivity {

    @Override
    protected String videoUrl() {
        return getIntent().getStringExtra("VIDEO_FILE");
    }
}
