/*
 * Robolectric tests of the share screen, where the people who receive a new question are picked,
 * and of asking a question through it. Each test builds a QuestionFlow home screen, either walking
 * the add menu, categories and question text or showing the share screen directly through
 * openShare, and closeHome destroys that home activity afterwards. The tests check the stored
 * question, its chat and its template submission, paging and search of the people list, the limits
 * of none or more than 20 people, and the A to Z sort for a rep. questionCount reads the backend's
 * question list, which holds four questions before each test.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static com.milerex.fluidguy.fragment.QuestionFlow.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.dialog.CategorySelectionSheet;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class QsAddShareFragmentTest extends AppTestCase {

    private QuestionFlow flow;

    @After
    public void closeHome() {
        // flow is set by openShare or by the test itself, and every test creates one before it
        // could fail.
        flow.controller.pause().stop().destroy();
    }

    private QsAddShareFragment openShare(String userId) {
        signIn(userId);
        flow = new QuestionFlow();
        // The share screen is shown straight away, skipping the category and question text steps.
        flow.activity.showFragment(new QsAddShareFragment());
        waitFor(() -> flow.screen() instanceof QsAddShareFragment);
        return (QsAddShareFragment) flow.screen();
    }

    private static String name(RecyclerView users, int position) {
        return ((TextView) row(users, position).itemView.findViewById(R.id.share_user_dtxv)).getText().toString();
    }

    private int questionCount() {
        return backend.data.getAsJsonArray("questions").size();
    }

    @Test
    public void askingAQuestionWithACategoryAndTwoPeopleStoresItAndShowsItOnTheDashboard() {
        signIn("u1");
        // Location permission and an enabled network provider let the question be stored with a
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        flow = new QuestionFlow();
        // a question of its own, not a template: its categories then ask for its text
        chooseCategory(1, false);
        AppTestCase.waitFor(() -> flow.screen() instanceof CreateQsTextFragment && flow.screen().getView() != null);
        ((EditText) flow.screen().getView().findViewById(R.id.question_edt)).setText("Motor hums at start");
        flow.screen().getView().findViewById(R.id.right_txv).performClick();
        AppTestCase.waitFor(() -> flow.screen() instanceof QsAddShareFragment);
        // Rows 0 and 1 of the first 20 are u5 and u6, the two people later found in shareto and in
        // the chat.
        RecyclerView users = users(flow.screen(), 20);
        row(users, 0).itemView.performClick();
        row(users, 1).itemView.performClick();
        flow.screen().getView().findViewById(R.id.right_txv).performClick();

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(59.91);
        here.setLongitude(10.75);
        // The location is simulated again on every check until the question is stored, so it
        // arrives even if the screen starts listening only after the click; 59.91 then comes back
        // as the stored latitude.
        waitFor(() -> {
            shadowOf(locations).simulateLocation(here);
            return questionCount() == 5;
        });
        JsonObject stored = backend.data.getAsJsonArray("questions").get(4).getAsJsonObject();
        assertEquals("Motor hums at start", stored.get("title").getAsString());
        assertEquals(List.of("Motors"), strings(stored.getAsJsonArray("category")));
        assertEquals(List.of("u5", "u6"), strings(stored.getAsJsonArray("shareto")));
        // c1 is the company of the signed-in u1.
        assertEquals("c1", stored.get("companyid").getAsString());
        assertEquals("u1", stored.get("userid").getAsString());
        assertEquals("59.91", stored.get("latitude").getAsString());

        waitFor(() -> flow.screen() instanceof MainDashboard && dashboardQuestions().getAdapter() != null);
        TextView first = row(dashboardQuestions(), 0).itemView.findViewById(R.id.text_row_title);
        assertEquals("Motor hums at start", first.getText().toString());

        // its chat, with the asker and the two people, takes a message
        row(dashboardQuestions(), 0).itemView.performClick();
        ActivityController<MainChatActivity> chat = QuestionFlow.openChat(shadowOf(flow.activity).getNextStartedActivity());
        ((EditText) chat.get().findViewById(R.id.editTextMessage)).setText("It hums louder when cold");
        chat.get().findViewById(R.id.imageviewbuttonSendactive).performClick();
        // The chat of the question is the conversation named by its stored twilioChannelId.
        JsonObject conversation = backend.find("conversations", stored.get("twilioChannelId").getAsString());
        waitFor(() -> conversation.getAsJsonArray("messages").size() == 1);
        assertEquals("It hums louder when cold", conversation.getAsJsonArray("messages").get(0).getAsJsonObject().get("body").getAsString());
        // The asker comes first, followed by the two people it was shared with.
        assertEquals(List.of("u1", "u5", "u6"), strings(conversation.getAsJsonArray("participants")));
        chat.pause().stop().destroy();
    }

    @Test
    public void aNewTemplateOfTheChosenCategoryIsFilledInAndAskedWithItsAnswers() {
        signIn("u1");
        flow = new QuestionFlow();
        // Category 0 of the first group, asked as a template; islocationNeeds is turned off so the
        // save does not wait for a location.
        chooseCategory(0, true);
        CreateQsTextFragment.islocationNeeds = false;
        // of the company's three template categories only one holds templates of "Seals"
        RecyclerView templateCategories = QuestionFlow.templateList(flow.activity, R.id.home_container, QsTemplateCategoryFragment.class);
        assertEquals(1, templateCategories.getAdapter().getItemCount());
        row(templateCategories, 0).itemView.performClick();
        // The first template of the category is picked and row 1 is answered before going on.
        QuestionFlow.answer(QuestionFlow.fillIn(flow.activity, R.id.home_container, 0), 1, "Ann Berg");
        flow.screen().getView().findViewById(R.id.right_txv).performClick();
        waitFor(() -> flow.screen() instanceof QsAddShareFragment);
        row(users(flow.screen(), 20), 0).itemView.performClick();
        flow.screen().getView().findViewById(R.id.right_txv).performClick();

        waitFor(() -> questionCount() == 5);
        JsonObject stored = backend.data.getAsJsonArray("questions").get(4).getAsJsonObject();
        JsonArray submissions = backend.data.getAsJsonArray("templateSubmissions");
        // The newest submission is the last one in the array, and the stored question links to it
        // by id.
        JsonObject submission = submissions.get(submissions.size() - 1).getAsJsonObject();
        assertEquals("Pump safety checklist", stored.get("title").getAsString());
        assertEquals(submission.get("_id"), stored.get("questionTemplateAnswerMasterId"));
        assertEquals("Ann Berg", submission.getAsJsonArray("sections").get(0).getAsJsonObject()
                .getAsJsonArray("questions").get(0).getAsJsonObject().get("answer").getAsString());
    }

    /** Chooses the first group's category at child in the categories that the add menu opens, for a template or not, and goes on. */
    private void chooseCategory(int child, boolean template) {
        QsAddCategoryFragment categories = flow.openCategories();
        // isTemplate is set before the sheet opens, and the sheet is confirmed before the
        // categories screen, the order the screens move on in.
        CreateQsTextFragment.isTemplate = template;
        CategorySelectionSheet sheet = flow.openSheet(categories);
        QuestionFlow.choose(sheet, 0, child);
        sheet.getView().findViewById(R.id.right_txv).performClick();
        categories.getView().findViewById(R.id.right_txv).performClick();
    }

    private RecyclerView dashboardQuestions() {
        return flow.activity.findViewById(R.id.layout_questions).findViewById(R.id.recycler_horizontal_list);
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) list.add(element.getAsString());
        return list;
    }

    @Test
    public void theListLoadsTheNextPageAsItScrollsAndSearchListsOnlyMatchingPeople() {
        QsAddShareFragment share = openShare("u1");
        RecyclerView users = users(share, 20);
        // The first page starts with "ben carter".
        assertEquals("ben carter", name(users, 0));

        EditText search = share.getView().findViewById(R.id.search_edt);
        search.setText("zhao");
        QuestionFlow.scrollToEnd(users);
        // the query typed so far filters the grown list, the page that came in included
        users(share, 1);
        // Only "wen zhao" matches "zhao" among the 22 rows once the next page has arrived.
        assertEquals("wen zhao", name(users, 0));

        search.setText("LARS");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action sends the typed "LARS" and the list shrinks to the one match, "kim
        // larsen", which shows the match ignores case.
        waitFor(() -> users.getAdapter().getItemCount() == 1 && "kim larsen".equals(name(users, 0)));
        // the API's user search names the fields that it searches
        assertEquals("fname,lname", NetworkService.getApiInterface()
                .repSearch("token-anna", "fname,lname", "lars", 0, 10, null).request().url().queryParameter("field"));
    }

    @Test
    public void nextWithAQueryTypedButNotSearchedSharesWithThoseCheckedInTheList() {
        QsAddShareFragment share = openShare("u1");
        RecyclerView users = users(share, 20);
        ((EditText) share.getView().findViewById(R.id.search_edt)).setText("carter");
        // Typing "carter" without the search action leaves row 0 as u5, and the stored shareto
        // holds u5 alone.
        row(users, 0).itemView.performClick();
        share.getView().findViewById(R.id.right_txv).performClick();
        waitFor(() -> questionCount() == 5);
        assertEquals(List.of("u5"), strings(backend.data.getAsJsonArray("questions").get(4).getAsJsonObject().getAsJsonArray("shareto")));
    }

    @Test
    public void afterAPageFailedToLoadTheRefreshedListLoadsTheNextPage() {
        QsAddShareFragment share = openShare("u1");
        RecyclerView users = users(share, 20);
        String url = NetworkService.GLOBALURL;
        // Port 1 on the loopback address refuses connections, so the next page request fails; the
        // real URL is restored right after.
        NetworkService.GLOBALURL = "http://127.0.0.1:1/api/";
        QuestionFlow.scrollToEnd(users);
        NetworkService.GLOBALURL = url;
        RecyclerView.Adapter<?> before = users.getAdapter();
        // Reloading the people replaces the adapter, and the test waits until it differs from the
        // one it had before.
        share.webGetUserRep();
        waitFor(() -> users.getAdapter() != before);
        QuestionFlow.scrollToEnd(users);
        // Scrolling the refreshed list reaches the next page, 20 + 2 = 22 rows.
        users(share, 22);
    }

    @Test
    public void choosingNobodyOrTwentyOnePeopleShowsTheMessageAndPostsNothing() {
        QsAddShareFragment share = openShare("u1");
        share.getView().findViewById(R.id.right_txv).performClick();
        // Saving with no one checked shows its message and posts nothing.
        assertEquals("Please select a Rep", ShadowToast.getTextOfLatestToast());

        RecyclerView users = users(share, 20);
        QuestionFlow.scrollToEnd(users);
        users(share, 22);
        share.getView().findViewById(R.id.selectall_ctxv).performClick();
        row(users, 0).itemView.performClick();
        // With all 22 checked, tapping row 0 leaves 21, still over 20, and the select-all box is
        // no longer checked.
        assertFalse(((CheckedTextView) share.getView().findViewById(R.id.selectall_ctxv)).isChecked());
        share.getView().findViewById(R.id.right_txv).performClick();
        assertEquals(" You can add only up to 20 reps to a question", ShadowToast.getTextOfLatestToast());
        // A pass through waitFor, so any work the click queued has run before the count is
        // checked.
        waitFor(() -> true);
        // Still four questions, and the screen has not moved on.
        assertEquals(4, questionCount());
        assertTrue(flow.screen() instanceof QsAddShareFragment);
    }

    @Test
    public void aRepSortsThePeopleFromAToZ() {
        // u5 and u6 are made sales reps, so the rep u2 sees three people and a title of "Select
        // Reps".
        for (String id : new String[]{"u5", "u6"}) backend.find("users", id).addProperty("usertype", "salesrep");
        QsAddShareFragment share = openShare("u2");
        RecyclerView users = users(share, 3);
        assertEquals("Select Reps", ((TextView) share.getView().findViewById(R.id.title_txv)).getText().toString());
        assertEquals("lena hoff", name(users, 0));

        share.getView().findViewById(R.id.filter_imv).performClick();
        // Item 1 of the filter dialog sorts the three from A to Z.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> name(users, 0).equals("ben carter"));
        assertEquals(List.of("ben carter", "carla diaz", "lena hoff"), List.of(name(users, 0), name(users, 1), name(users, 2)));
    }
}
