package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class QsTemplatesFragment extends Fragment {

    /** The position of the template being answered. */
    public static int tem_postion;
}
