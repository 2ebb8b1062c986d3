/*
 * Exercises MainDashboard inside HomeActivity against the test backend's seeded data: the
 * greeting, unread counts and four horizontal sections, and empty or hidden sections. It also
 * covers the add menu with its permission request, video-session calls, view-all links, row taps,
 * the highlight, question filter chips and a reply that arrives late. Each test clears the static
 * company in @Before, opens the screen through launch and destroys the activity in @After. Rows
 * are read by creating and binding view holders straight from the adapter, not from laid-out
 * children, so rows past the visible area can be checked too.
 */
package com.milerex.fluidguy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.fragment.AccountFragment;
import com.milerex.fluidguy.fragment.CameraFragment;
import com.milerex.fluidguy.fragment.CreateQsTextFragment;
import com.milerex.fluidguy.fragment.DocumentDetailFragment;
import com.milerex.fluidguy.fragment.DocumentVideoDetailFragment;
import com.milerex.fluidguy.fragment.FeedFragment;
import com.milerex.fluidguy.fragment.LibCateFragment;
import com.milerex.fluidguy.fragment.QsAddCategoryFragment;
import com.milerex.fluidguy.fragment.QsFragment;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twilio.VideoAudioCallActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainDashboardTest extends AppTestCase {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void forgetTheCompany() {
        // Cleared so that no test begins with a company value left by an earlier one.
        NetworkService.company = null;
    }

    /** Pausing unregisters the screens from the bus, which outlives the test. */
    @After
    public void closeHome() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Signs the seeded user in and opens HomeActivity on its dashboard, with the counts loaded. */
    private void launch(String userId) {
        signIn(userId);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Both conditions are needed: the tests read count text right after launch, and it can
        // still be empty when the fragment first appears.
        waitFor(() -> screen() instanceof MainDashboard && text(R.id.count_questions, R.id.text_count).length() > 0);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /**
     * Searches inside the given section, because every section reuses the same child ids, such as
     * text_count, text_empty and text_title.
     */
    private String text(int sectionId, int textId) {
        return ((TextView) activity.findViewById(sectionId).findViewById(textId)).getText().toString();
    }

    private RecyclerView list(int sectionId) {
        return activity.findViewById(sectionId).findViewById(R.id.recycler_horizontal_list);
    }

    /**
     * Builds and binds a fresh holder for any position, whatever the layout, so rows that would be
     * off screen work too. The holder is never attached to the RecyclerView.
     */
    private static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * The add-menu list labels its rows with text_menu, while dashboard sections use
     * text_row_title; the recycler's id picks which. A list without an adapter gives an empty list
     * rather than an exception.
     */
    private static List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(recycler, i).itemView.findViewById(recycler.getId() == R.id.recycler_menu
                    ? R.id.text_menu : R.id.text_row_title)).getText().toString());
        }
        return titles;
    }

    private void grantCameraAndGallery() {
        // Granted on the application shadow, so the add button opens its menu instead of asking
        // for permissions, as withoutPermissionsTheMenuOpensOnceTheyAreGranted shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheUsersNameCountsAndSectionsFromTheSeed() {
        launch("u1");
        // Each section gets its adapter on its own once its data loads, so all four are awaited
        // before titles are read.
        waitFor(() -> list(R.id.layout_updates).getAdapter() != null && list(R.id.layout_articles).getAdapter() != null
                && list(R.id.layout_questions).getAdapter() != null && list(R.id.layout_templates).getAdapter() != null);

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Follows the greeting rule: hours before 12 give morning, exactly 12 gives noon, 13 to 17
        // give afternoon, and 18 or later give evening. At 17:59 the hour is 17, which gives
        // afternoon.
        String greeting = hour < 12 ? "Good morning, " : hour == 12 ? "Good noon, " : hour < 18 ? "Good afternoon, " : "Good evening, ";
        assertEquals(greeting + "anna berg", ((TextView) activity.findViewById(R.id.text_gm)).getText().toString());
        // the seed's items of company c1 that anna hasn't viewed
        assertEquals("2", text(R.id.count_questions, R.id.text_count));
        assertEquals("2 new questions", text(R.id.count_questions, R.id.text_desc));
        assertEquals("1 new updates", text(R.id.count_updates, R.id.text_desc));
        assertEquals("1 new articles", text(R.id.count_articles, R.id.text_desc));
        assertEquals("Pump safety week", ((TextView) activity.findViewById(R.id.text_highlight_desc)).getText().toString());

        assertEquals("Question", text(R.id.layout_questions, R.id.text_title));
        assertEquals(List.of("Pressure drops after an hour", "Which filter fits the FX-20?", "Seal leaks at the intake"),
                titles(list(R.id.layout_questions)));
        assertEquals("Template", text(R.id.layout_templates, R.id.text_title));
        assertEquals(List.of("Safety checklist", "Monthly pump inspection"), titles(list(R.id.layout_templates)));
        assertEquals(List.of("Seal replacement guide", "FX-20 manual", "FX-20 setup"), titles(list(R.id.layout_articles)));
        assertEquals(List.of("FX-30 launch video", "New service hours"), titles(list(R.id.layout_updates)));
        // Sections that have rows keep their empty text hidden.
        for (int section : new int[]{R.id.layout_templates, R.id.layout_articles, R.id.layout_updates}) {
            assertEquals(View.GONE, activity.findViewById(section).findViewById(R.id.text_empty).getVisibility());
        }
    }

    @Test
    public void anEmptySeedShowsEachSectionsEmptyText() {
        // The collections are removed from the backend before launch, so every list loads empty.
        // The wait watches the templates' empty text, which is set once that empty load has been
        // handled.
        for (String collection : new String[]{"questions", "templateSubmissions", "feed", "library"}) backend.data.remove(collection);
        launch("u1");
        waitFor(() -> text(R.id.layout_templates, R.id.text_empty).equals(activity.getString(R.string.dash_temp_empty)));

        // With no questions the count still reads 0 rather than staying blank.
        assertEquals("0", text(R.id.count_questions, R.id.text_count));
        assertEquals(activity.getString(R.string.articles_empty), text(R.id.layout_articles, R.id.text_empty));
        assertEquals(activity.getString(R.string.updates_empty), text(R.id.layout_updates, R.id.text_empty));
        for (int section : new int[]{R.id.layout_templates, R.id.layout_articles, R.id.layout_updates}) {
            assertEquals(View.VISIBLE, activity.findViewById(section).findViewById(R.id.text_empty).getVisibility());
            assertEquals(View.GONE, list(section).getVisibility());
        }
    }

    @Test
    public void aCompanyWithoutTemplatesAndFeedHidesThoseSections() {
        // For u4 the templates and updates sections are hidden, so only the articles list is
        // awaited.
        launch("u4");
        waitFor(() -> list(R.id.layout_articles).getAdapter() != null);

        assertEquals(View.GONE, activity.findViewById(R.id.layout_templates).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_updates).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_questions).getVisibility());
        assertEquals(List.of("Motor care"), titles(list(R.id.layout_articles)));
    }

    @Test
    public void theAvatarOpensTheAccountScreen() {
        launch("u1");

        activity.findViewById(R.id.img_avatar).performClick();
        waitFor(() -> screen() instanceof AccountFragment);

        // The header title is checked as well, showing that it follows the screen now in the
        // container.
        assertEquals(activity.getString(R.string.account), ((TextView) activity.findViewById(R.id.title_txv)).getText().toString());
    }

    @Test
    public void theAddMenuOffersTheCompanysQuestionTypesAndOpensTheChosenOne() {
        grantCameraAndGallery();
        launch("u1");

        activity.findViewById(R.id.add_fab).performClick();
        // The menu is found through the application shadow's latest popup window, because the
        // popup's content is not part of the activity's view tree.
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_menu);
        assertEquals(List.of("New Question", "New Template", "New Video session", "New scan", "Instructions"), titles(menu));
        // as wide as its layout means, not squeezed to its content
        assertEquals(Math.round(260 * activity.getResources().getDisplayMetrics().density),
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getWidth());

        // Position 3 is New scan. Its CameraFragment receives an action argument of 1, whereas the
        // single-entry case below passes no arguments at all.
        row(menu, 3).itemView.performClick();
        waitFor(() -> screen() instanceof CameraFragment);
        assertEquals(1, screen().getArguments().getInt("action"));
    }

    @Test
    public void anEndUsersVideoSessionListsTheCompanysRepsAndOpensTheCallScreenOnTheRoomThatTheStandInHoldsWithTheChosenOne() {
        grantCameraAndGallery();
        launch("u1");

        activity.findViewById(R.id.add_fab).performClick();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_menu);
        // Position 2 is New Video session. For this user it lists the company's reps in an alert
        // dialog, and clicking item 1 picks the second rep.
        row(menu, 2).itemView.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView reps = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(List.of("ravi kumar", "lena hoff"), List.of(reps.getItemAtPosition(0), reps.getItemAtPosition(1)));
        assertEquals(2, reps.getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent call = shadowOf(activity).getNextStartedActivity();
        // The started intent names the room. The backend's room record then shows the chosen rep's
        // id as callee and a push whose id equals the room's question id.
        JsonObject room = backend.find("videoRooms", call.getStringExtra("video_room_name"));
        assertEquals("u3", room.get("callee").getAsString());
        assertEquals(room.get("questionId").getAsString(), room.getAsJsonObject("push").get("id").getAsString());
        // The call screen is built from the same intent. Once isCallActive is true and the party
        // name is filled in, the caller appears in participants; hanging up empties the array
        // again.
        VideoAudioCallActivity screen = Robolectric.buildActivity(VideoAudioCallActivity.class, call).setup().get();
        waitFor(() -> VideoAudioCallActivity.isCallActive && ((TextView) screen.findViewById(R.id.call_party)).length() > 0);
        assertEquals("lena hoff", ((TextView) screen.findViewById(R.id.call_party)).getText().toString());
        assertEquals("[\"u1\"]", room.get("participants").toString());

        screen.findViewById(R.id.call_hangup).performClick();
        waitFor(() -> !VideoAudioCallActivity.isCallActive);
        assertEquals("[]", room.get("participants").toString());
    }

    @Test
    public void aSingleMenuEntryOpensItsScreenAtOnce() {
        grantCameraAndGallery();
        // u4's menu has a single entry, so the add button opens CameraFragment straight away with
        // no popup, and sets no arguments.
        launch("u4");

        activity.findViewById(R.id.add_fab).performClick();
        waitFor(() -> screen() instanceof CameraFragment);

        assertEquals(null, screen().getArguments());
    }

    @Test
    public void withoutPermissionsTheMenuOpensOnceTheyAreGranted() {
        launch("u1");

        activity.findViewById(R.id.add_fab).performClick();
        // Without permissions the click only requests them, with code 130, and shows no popup.
        // Answering onRequestPermissionsResult with the same code and all grants then shows the
        // menu.
        assertEquals(130, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        grantCameraAndGallery();
        activity.onRequestPermissionsResult(130, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }

    @Test
    public void viewAllAndRowsOpenTheirScreens() {
        launch("u1");
        waitFor(() -> list(R.id.layout_articles).getAdapter() != null && list(R.id.layout_updates).getAdapter() != null);
        Object[][] viewAll = {{R.id.layout_questions, QsFragment.class}, {R.id.layout_articles, LibCateFragment.class},
                {R.id.layout_updates, FeedFragment.class}, {R.id.layout_templates, QsAddCategoryFragment.class}};
        // Set beforehand, so the null check after the loop proves that one of the view-all links
        // resets it.
        Constants.question_title = "an earlier draft";
        for (Object[] link : viewAll) {
            activity.findViewById((int) link[0]).findViewById(R.id.text_viewall).performClick();
            // link is a fresh variable on each iteration, which lets the lambda capture it.
            waitFor(() -> ((Class<?>) link[1]).isInstance(screen()));
            // After popping back, the dashboard and its lists are awaited again, so the next
            // iteration finds the section views bound.
            activity.onPopUpFragment();
            waitFor(() -> screen() instanceof MainDashboard && list(R.id.layout_updates).getAdapter() != null
                    && list(R.id.layout_articles).getAdapter() != null);
        }
        assertEquals(null, Constants.question_title);
        assertTrue(CreateQsTextFragment.isTemplate);

        // Article row 1 opens its detail screen in the container, with its title shown in
        // title_dtxv.
        row(list(R.id.layout_articles), 1).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentDetailFragment);
        assertEquals("FX-20 manual", ((TextView) activity.findViewById(R.id.title_dtxv)).getText().toString());
        activity.onPopUpFragment();
        waitFor(() -> screen() instanceof MainDashboard && list(R.id.layout_updates).getAdapter() != null);

        // The questions list is awaited on its own, since after the return it can be set later
        // than the other lists.
        waitFor(() -> list(R.id.layout_questions).getAdapter() != null);
        // Question row 2 starts a chat activity that receives the question's channel id.
        row(list(R.id.layout_questions), 2).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("CH1", chat.getStringExtra("channelid"));

        // Update row 0 is a video, so it opens the video detail screen with the file's URL as an
        // argument.
        row(list(R.id.layout_updates), 0).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentVideoDetailFragment);
        assertEquals("https://example.com/fx30.mp4", screen().getArguments().getString("url"));
    }

    @Test
    public void theHighlightOpensItsDocument() {
        launch("u1");

        activity.findViewById(R.id.text_highlight_desc).performClick();

        // The highlight starts DocumentViewActivity with the url and title extras that activity
        // reads for its page and header.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/pump-safety-week", started.getStringExtra("url"));
        assertEquals("Pump safety week", started.getStringExtra("title"));
    }

    @Test
    public void theQuestionChipsCountAndFilterTheQuestions() {
        launch("u1");
        LinearLayout chips = activity.findViewById(R.id.question_count_layout);
        // Waits for all four chips. Each chip shows its count in parentheses, for example
        // Resolved(1).
        waitFor(() -> chips.getChildCount() == 4);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++) labels.add(((TextView) chips.getChildAt(i).findViewById(R.id.text_count)).getText().toString());
        assertEquals(List.of("Open(2)", "Resolved(1)", "High(1)", "Critical(1)"), labels);

        // Tapping the second chip filters the questions list down to the single question it
        // counts.
        chips.getChildAt(1).performClick();
        waitFor(() -> titles(list(R.id.layout_questions)).size() == 1);
        assertEquals(List.of("Which filter fits the FX-20?"), titles(list(R.id.layout_questions)));
    }

    @Test
    public void aReplyArrivingAfterTheDashboardWasLeftIsDropped() {
        launch("u1");
        LinearLayout chips = activity.findViewById(R.id.question_count_layout);
        waitFor(() -> chips.getChildCount() == 4);

        // The chip tap starts a fetch, and switching to the feed tab right away leaves the
        // dashboard before the reply comes back. If the feed is still shown after the wait, the
        // late reply did not replace the screen.
        chips.getChildAt(0).performClick();
        activity.showTab("feed");
        activity.getSupportFragmentManager().executePendingTransactions();
        // waitFor serves here only as a 500 ms delay, giving the pending reply time to arrive.
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);

        assertTrue(screen() instanceof FeedFragment);
    }
}
