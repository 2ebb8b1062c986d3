/*
 * Builds its screen in code: a black, clickable frame holding a full-size SurfaceView that the
 * ExoPlayer draws into. The player is created, given the URL from the arguments and started in
 * onCreateView, then released in onDestroyView, so it lives exactly as long as the view. Both the
 * end-of-playback listener and the back callback call close, which removes the fragment through
 * the parent fragment manager.
 */
package com.milerex.fluidguy.videoutils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

/**
 * Plays the video at the FileNameArg URL with ExoPlayer, over the whole screen. It closes when the
 * video has played to its end, unless dontCloseOnStopped was called, and on back.
 */
public class ExoVideoPlayBackFragment extends VideoPlaybackFragment {

    /**
     * Read when playback reaches its end, so dontCloseOnStopped only takes effect if it is called
     * before then.
     */
    private boolean closeOnStopped = true;
    private ExoPlayer player;

    /** Keeps the player on screen after the video has ended. */
    public void dontCloseOnStopped() {
        closeOnStopped = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout screen = new FrameLayout(requireContext());
        screen.setBackgroundColor(Color.BLACK);
        // Clickable, so touches stop here instead of reaching the views beneath the overlay.
        screen.setClickable(true);
        SurfaceView surface = new SurfaceView(requireContext());
        screen.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        player = new ExoPlayer.Builder(requireContext()).build();
        player.setVideoSurfaceView(surface);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED && closeOnStopped) close();
            }
        });
        // requireArguments throws when the fragment was started without arguments.
        player.setMediaItem(MediaItem.fromUri(requireArguments().getString(FileNameArg)));
        player.prepare();
        player.play();

        // Tied to the view's lifecycle owner, so the callback is dropped together with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
        return screen;
    }

    private void close() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        player.release();
        player = null;
        super.onDestroyView();
    }
}
