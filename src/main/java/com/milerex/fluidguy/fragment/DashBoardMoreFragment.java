package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class DashBoardMoreFragment extends Fragment {
}
