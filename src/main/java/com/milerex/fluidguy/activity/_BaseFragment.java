package com.milerex.fluidguy.activity;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.fragment.TemplateBaseFragment;

/** BaseFragment with the start of a video session, for the screens of HomeActivity. */
public abstract class _BaseFragment extends BaseFragment {

    /**
     * Would start a video session with the company's reps. Video calls need a call service that
     * can't be had here, so it says that they are not available.
     */
    public void getAllReps(TemplateBaseFragment.VideoSession session) {
        ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.video_session_unavailable));
    }
}
