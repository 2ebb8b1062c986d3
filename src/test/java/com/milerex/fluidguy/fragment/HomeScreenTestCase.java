package com.milerex.fluidguy.fragment;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.service.NetworkService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests of the screens that HomeActivity shows, with a seeded user signed in. */
public abstract class HomeScreenTestCase extends AppTestCase {

    private ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    /** Pausing unregisters the screens from the bus, which outlives the test. */
    @After
    public void closeHome() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        NetworkService.company = null;
    }

    /** Opens HomeActivity for the seeded user; it shows the dashboard once the company has loaded. */
    protected void launch(String userId) {
        closeHome();
        signIn(userId);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        waitFor(() -> screen() instanceof MainDashboard);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    protected void show(Fragment fragment) {
        activity.showFragment(fragment);
        waitFor(() -> screen() == fragment && fragment.getView() != null);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
