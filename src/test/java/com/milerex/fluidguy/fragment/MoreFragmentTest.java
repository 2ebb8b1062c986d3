/*
 * Exercises the More tab of the home activity: the entry the company configures, the row the
 * fragment shows for it, and the screen that row opens. Unlike the other home screen tests, it
 * builds the activity itself and waits only until the tab bar has children. closeHome destroys the
 * activity and clears the static company and one-to-one flag, since both outlive a test. The entry
 * tests switch entries with showMoreTab and tap the same chatbot row each time.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.service.NetworkService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MoreFragmentTest extends AppTestCase {

    private ActivityController<HomeActivity> controller;

    @After
    public void closeHome() {
        controller.pause().stop().destroy();
        NetworkService.company = null;
        Constants.isonetooneChat = false;
    }

    private HomeActivity openHome() {
        signIn("u1");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        LinearLayout tabs = activity.findViewById(R.id.tab_bar);
        // The tab bar is filled after the company loads, so the tests wait for its first child
        // before reading the tab labels.
        waitFor(() -> tabs.getChildCount() > 0);
        return activity;
    }

    @Test
    public void theMoreTabShowsTheCompanysEntryAndTheDashboardAndOpensThem() {
        HomeActivity activity = openHome();
        LinearLayout tabs = activity.findViewById(R.id.tab_bar);
        // The fifth child is the More tab, labelled with the company's entry. Tapping it shows
        // MoreFragment as a root screen, which is why the back arrow is expected to be hidden.
        assertEquals("Assistant", ((TextView) tabs.getChildAt(4)).getText().toString());

        tabs.getChildAt(4).performClick();
        waitFor(() -> screen(activity) instanceof MoreFragment);
        assertEquals("More", ((TextView) activity.findViewById(R.id.title_txv)).getText().toString());
        assertFalse(activity.findViewById(R.id.back_imv).isShown());
        assertEquals("Assistant", ((TextView) activity.findViewById(R.id.chatbot_txv)).getText().toString());
        ImageView icon = activity.findViewById(R.id.chatbot_img);
        // Robolectric's shadow records the resource id a drawable was created from, and this
        // assertion uses it to check the icon.
        assertEquals(R.drawable.tab_chatbot_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.dashboard_lay).isShown());

        activity.findViewById(R.id.chatbot_lay).performClick();
        waitFor(() -> screen(activity) instanceof ChatBotFragment);
        // The entry's label reaches the assistant screen as its chatbottitle argument.
        assertEquals("Assistant", screen(activity).getArguments().getString("chatbottitle"));

        activity.onPopUpFragment();
        waitFor(() -> screen(activity) instanceof MoreFragment);
        activity.findViewById(R.id.dashboard_lay).performClick();
        waitFor(() -> screen(activity) instanceof MainDashboard);
    }

    /**
     * The row shows the company's label with its first letter capitalized; the entry's name decides the screen by
     * its first match, in this order, and any other name opens the chat bot.
     */
    @Test
    public void eachEntryOpensItsOwnScreen() {
        HomeActivity activity = openHome();
        Object[][] rows = {
                {"question", "Question", QsFragment.class},
                {"feed", "Updates", FeedFragment.class},
                {"library", "Library", LibCateFragment.class},
                {"dashboard", "Home", DashBoardMoreFragment.class},
                {"survey", "Survey", ChatBotFragment.class},
                {"messages", "Messages", MessagesFragment.class}};
        // Each pass first switches to the row's entry with showMoreTab and waits for MoreFragment,
        // so every row is checked from a More screen showing that entry.
        for (Object[] row : rows) {
            // Only the messages entry, the last row, sets the one-to-one flag, so the flag must
            // stay false for the first five entries and be true after the loop.
            assertFalse(Constants.isonetooneChat);
            activity.showMoreTab((String) row[0]);
            waitFor(() -> screen(activity) instanceof MoreFragment);
            assertEquals(row[1], ((TextView) activity.findViewById(R.id.chatbot_txv)).getText().toString());
            activity.findViewById(R.id.chatbot_lay).performClick();
            waitFor(() -> ((Class<?>) row[2]).isInstance(screen(activity)));
        }
        assertTrue(Constants.isonetooneChat);
    }

    @Test
    public void theDashboardEntryShowsTheDashboard() {
        HomeActivity activity = openHome();
        activity.showMoreTab("dashboard");
        waitFor(() -> screen(activity) instanceof MoreFragment);
        activity.findViewById(R.id.chatbot_lay).performClick();
        waitFor(() -> screen(activity) instanceof DashBoardMoreFragment && screen(activity).getView() != null);
        TextView newQuestions = activity.findViewById(R.id.count_questions).findViewById(R.id.text_count);
        waitFor(() -> newQuestions.length() > 0);
        // The count is the seeded user's new questions; the wait is needed because the text stays
        // empty until the count is filled in.
        assertEquals("2", newQuestions.getText().toString());
    }

    @Test
    public void withoutAnEntryTheRowIsTheAssistants() {
        HomeActivity activity = openHome();
        // A MoreFragment made without arguments has no entry, so its row falls back to the
        // assistant's label and opens the chat bot.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new MoreFragment()).commit();
        waitFor(() -> screen(activity) instanceof MoreFragment && screen(activity).getView() != null);
        assertEquals("Assistant", ((TextView) activity.findViewById(R.id.chatbot_txv)).getText().toString());
        activity.findViewById(R.id.chatbot_lay).performClick();
        waitFor(() -> screen(activity) instanceof ChatBotFragment);
    }

    /**
     * The same lookup as HomeScreenTestCase.screen, repeated here because this class extends
     * AppTestCase directly.
     */
    private static Fragment screen(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }
}
