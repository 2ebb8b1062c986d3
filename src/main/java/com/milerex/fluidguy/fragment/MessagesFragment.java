package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class MessagesFragment extends Fragment {
}
