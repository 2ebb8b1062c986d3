/*
 * Holds the VideoSession enum, whose only value is NORMAL.
 */
package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class TemplateBaseFragment extends Fragment {

    public enum VideoSession {
        NORMAL
    }
}
