package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.model.QuestionCreateInput;

public class QsAddInformationFragment extends Fragment {

    /** Whether the question being asked starts from a video. */
    public static boolean isVideoFragment;
    /** The question that this screen adds information to before it is posted. */
    public static QuestionCreateInput qscreate;
}
