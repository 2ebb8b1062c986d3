package com.milerex.fluidguy.videoutils;

import androidx.fragment.app.Fragment;

/** A screen that plays one video, whose URL its arguments hold under FileNameArg. */
public abstract class VideoPlaybackFragment extends Fragment {

    public static final String FileNameArg = "FileNameArg";
}
