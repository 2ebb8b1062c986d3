/*
 * Plays a video from a URL in a full-screen VideoView with standard media controls. Subclasses
 * read the address from a different intent extra by overriding videoUrl.
 */
package com.milerex.fluidguy.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.fragment.DocumentDetailFragment;

/** Plays the video at the "video_url" extra. */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(videoUrl()));
        video.start();
    }

    /**
     * This is the only source of the address; VideoFullScreenActivity overrides it to read
     * "VIDEO_FILE" instead.
     */
    protected String videoUrl() {
        return getIntent().getStringExtra(DocumentDetailFragment.VIDEO_URL);
    }
}
