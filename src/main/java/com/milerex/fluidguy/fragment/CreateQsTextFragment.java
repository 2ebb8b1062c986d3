package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class CreateQsTextFragment extends Fragment {

    /** Whether the question being asked takes the device's location. */
    public static boolean islocationNeeds;
    /** Whether the question being asked is a template. */
    public static boolean isTemplate;
}
