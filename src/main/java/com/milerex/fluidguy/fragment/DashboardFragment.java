package com.milerex.fluidguy.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.activity.MainActivity;

/**
 * The dashboard, shown after a registration and for MainActivity's ISDASHBOARD: it is MainDashboard,
 * which HomeActivity shows, so this hands over to HomeActivity.
 */
public class DashboardFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) requireActivity()).showHomeActivty();
    }
}
