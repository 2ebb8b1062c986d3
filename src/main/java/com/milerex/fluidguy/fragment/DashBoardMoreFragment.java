package com.milerex.fluidguy.fragment;

import com.milerex.fluidguy.activity.MainDashboard;

/** The dashboard as the More tab opens it: MainDashboard's screen. */
public class DashBoardMoreFragment extends MainDashboard {
}
