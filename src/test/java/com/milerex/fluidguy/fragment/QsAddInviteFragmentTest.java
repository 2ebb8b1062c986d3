/*
 * Robolectric tests of the screen that invites more people to an existing question, q3, whose
 * shareto list in the backend starts as u5 and u6. openInvite copies that list into the intent
 * that QuestionDetailsActivity receives, builds the activity and waits for the first 20 people.
 * The tests cover adding a seventh user to shareto, select-all and the limits of none or more than
 * 20, a save that survives destroying the screen, and retrying a page that failed to load.
 * closeDetails destroys the activity unless the test has already done so.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static com.milerex.fluidguy.fragment.QuestionFlow.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.QuestionDetailsActivity;
import com.milerex.fluidguy.adapter.QsAddShareRcvAdapter;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.service.NetworkService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class QsAddInviteFragmentTest extends AppTestCase {

    private ActivityController<QuestionDetailsActivity> controller;

    @After
    public void closeDetails() {
        // leavingTheScreenRightAfterTheSaveKeepsTheInvitation destroys the activity itself, and a
        // second destroy is skipped.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** Opens the invite screen of the seed's question q3, shared with u5 and u6, as the question list hands them on. */
    private QsAddInviteFragment openInvite() {
        signIn("u1");
        ArrayList<String> shareto = new ArrayList<>();
        // shareto is read from the backend's q3 record and handed on as an ArrayList extra, so the
        // screen pre-checks those people.
        for (JsonElement id : backend.find("questions", "q3").getAsJsonArray("shareto")) shareto.add(id.getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailsActivity.class)
                .putExtra("ID", "q3").putExtra("shareto", shareto);
        controller = Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup();
        // The activity's first fragment is the invite screen.
        QsAddInviteFragment invite = (QsAddInviteFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        users(invite, 20);
        return invite;
    }

    private static List<String> checked(RecyclerView users) {
        List<String> ids = new ArrayList<>();
        for (Users.Results user : ((QsAddShareRcvAdapter) users.getAdapter()).getCheckedList()) ids.add(user.get_id());
        return ids;
    }

    @Test
    public void invitingAThirdPersonAddsThemToTheQuestionsShareto() {
        QsAddInviteFragment invite = openInvite();
        RecyclerView users = users(invite, 20);
        // The two people already in shareto start checked, in list order.
        assertEquals(List.of("u5", "u6"), checked(users));

        // Row 2 is a third person; after the save shareto grows from 2 to 3 entries, ending in u7.
        row(users, 2).itemView.performClick();
        invite.getView().findViewById(R.id.right_txv).performClick();
        waitFor(() -> backend.find("questions", "q3").getAsJsonArray("shareto").size() == 3);
        assertEquals(JsonParser.parseString("[\"u5\", \"u6\", \"u7\"]"), backend.find("questions", "q3").get("shareto"));

        // Advancing the main looper by 1200 ms runs the delayed close, after which the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void selectAllThenATapUnchecksThatPersonAndNobodyOrMoreThanTwentyShowTheirMessage() {
        QsAddInviteFragment invite = openInvite();
        RecyclerView users = users(invite, 20);
        invite.getView().findViewById(R.id.selectall_ctxv).performClick();
        row(users, 0).itemView.performClick();
        // Select-all checks all 20 loaded people, and tapping row 0 unchecks one, leaving 19.
        assertEquals(19, checked(users).size());

        invite.getView().findViewById(R.id.selectall_ctxv).performClick();
        // A second tap on select-all clears every check, and saving with none checked only shows a
        // message.
        assertEquals(0, checked(users).size());
        invite.getView().findViewById(R.id.right_txv).performClick();
        assertEquals("Please Select  Option ", ShadowToast.getTextOfLatestToast());

        QuestionFlow.scrollToEnd(users);
        // Scrolling to the end loads the next page, 20 + 2 = 22 rows; checking all 22 exceeds the
        // limit of 20, and shareto keeps its two entries.
        users(invite, 22);
        invite.getView().findViewById(R.id.selectall_ctxv).performClick();
        invite.getView().findViewById(R.id.right_txv).performClick();
        assertEquals(" You can add only up to 20 reps to a question", ShadowToast.getTextOfLatestToast());
        assertEquals(JsonParser.parseString("[\"u5\", \"u6\"]"), backend.find("questions", "q3").get("shareto"));
    }

    @Test
    public void leavingTheScreenRightAfterTheSaveKeepsTheInvitation() {
        QsAddInviteFragment invite = openInvite();
        row(users(invite, 20), 2).itemView.performClick();
        invite.getView().findViewById(R.id.right_txv).performClick();
        // The save has started once the screen clears Constants.sharedlist; the activity is then
        // destroyed before the delayed work runs.
        waitFor(() -> Constants.sharedlist == null);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(3, backend.find("questions", "q3").getAsJsonArray("shareto").size());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        RecyclerView users = users(openInvite(), 20);
        String url = NetworkService.GLOBALURL;
        // Port 1 on the loopback address refuses connections, so the page request made by this
        // scroll fails; the real URL is restored right after.
        NetworkService.GLOBALURL = "http://127.0.0.1:1/api/";
        QuestionFlow.scrollToEnd(users);
        NetworkService.GLOBALURL = url;
        // Each attempt scrolls back to the top, lays the list out and scrolls to the end again,
        // until a retried page brings the count to 22.
        waitFor(() -> {
            users.scrollToPosition(0);
            users.measure(0, 0);
            users.layout(0, 0, 480, 800);
            QuestionFlow.scrollToEnd(users);
            return users.getAdapter().getItemCount() == 22;
        });
    }
}
