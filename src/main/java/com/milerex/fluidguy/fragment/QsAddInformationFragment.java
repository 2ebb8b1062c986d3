package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class QsAddInformationFragment extends Fragment {

    /** Whether the question being asked starts from a video. */
    public static boolean isVideoFragment;
}
