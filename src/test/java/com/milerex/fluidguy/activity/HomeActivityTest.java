/*
 * Checks HomeActivity's bottom tab bar for a signed-in user. The bar fills asynchronously, so the
 * test polls until it has children, then compares the visible labels with the activity's
 * newbottommenu keys, which must be in the same order. It then puts a fragment on screen directly
 * and taps tabs. This checks that a tab swaps the home container without adding a back-stack
 * entry, and that the first tab brings back MainDashboard with its greeting view.
 */
package com.milerex.fluidguy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.fragment.FeedFragment;
import com.milerex.fluidguy.fragment.QsFragment;
import com.milerex.fluidguy.service.NetworkService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityTest extends AppTestCase {

    private ActivityController<HomeActivity> controller;

    /**
     * Destroys the activity and clears the static NetworkService.company, so the next test does
     * not start with this test's value.
     */
    @After
    public void closeHome() {
        controller.pause().stop().destroy();
        NetworkService.company = null;
    }

    @Test
    public void theBottomMenuListsTheCompanysEntriesAndOpensTheirScreens() {
        signIn("u1");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        LinearLayout tabs = activity.findViewById(R.id.tab_bar);
        waitFor(() -> tabs.getChildCount() > 0);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(List.of("Home", "Question", "Updates", "Library", "Assistant", "Messages"), labels);
        assertEquals(List.of("dashboard", "question", "feed", "library", "chatbot", "messages"), activity.newbottommenu);

        // Putting QsFragment up first means the tab click must replace a screen already in the
        // container. The back-stack count of zero then shows that tab switches are not stacked.
        activity.showFragment(new QsFragment());
        tabs.getChildAt(2).performClick();
        waitFor(() -> screen(activity) instanceof FeedFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        tabs.getChildAt(0).performClick();
        waitFor(() -> screen(activity) instanceof MainDashboard);
        assertTrue(activity.findViewById(R.id.text_gm).isShown());
    }

    /**
     * Returns whatever fragment the home container holds, which is where tab clicks put their
     * screens.
     */
    private static Fragment screen(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }
}
