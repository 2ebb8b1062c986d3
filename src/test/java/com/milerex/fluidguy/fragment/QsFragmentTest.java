/*
 * Robolectric test of the question tab for u1: its list of three questions, the chat that a
 * question row opens, and the invite button that hands the question's id and shareto to
 * QuestionDetailsActivity. The test then builds that activity from the recorded intent, invites
 * two more people, and checks that both the question's sharedWith and its chat's participants
 * grow.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static com.milerex.fluidguy.fragment.QuestionFlow.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.QuestionDetailsActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class QsFragmentTest extends HomeScreenTestCase {

    @Test
    public void listsTheUsersQuestionsOpensTheirChatAndTwoPeopleInvitedJoinIt() {
        launch("u1");
        activity.showTab("question");
        // The list fills after the tab's data loads, so the test waits for the adapter.
        waitFor(() -> screen() instanceof QsFragment && ((RecyclerView) activity.findViewById(R.id.list_rcv)).getAdapter() != null);
        RecyclerView questions = activity.findViewById(R.id.list_rcv);
        assertEquals("Question", text(R.id.title_txv));
        assertEquals(List.of("Pressure drops after an hour", "Which filter fits the FX-20?", "Seal leaks at the intake"), titles(questions));

        // Row 2 is q1, whose chat is channel CH1.
        row(questions, 2).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("CH1", chat.getStringExtra("channelid"));

        row(questions, 2).itemView.findViewById(R.id.invite_txv).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("q1", invite.getStringExtra("ID"));
        // q1 is shared with u2 and u3, and that list is handed on as a serializable extra.
        assertEquals(List.of("u2", "u3"), invite.getSerializableExtra("shareto"));
        ActivityController<QuestionDetailsActivity> details = Robolectric.buildActivity(QuestionDetailsActivity.class, invite).setup();
        QsAddInviteFragment screen = (QsAddInviteFragment) details.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView users = QuestionFlow.users(screen, 20);
        // Rows 0 and 1 of the first 20 are u5 and u6.
        row(users, 0).itemView.performClick();
        row(users, 1).itemView.performClick();
        screen.getView().findViewById(R.id.right_txv).performClick();
        waitFor(() -> backend.find("conversations", "CH1").getAsJsonArray("participants").size() == 4);
        // The chat's participants gain u5 and u6 after u1 and u2 (u3 is not among them), while
        // sharedWith grows from two to four entries.
        assertEquals(JsonParser.parseString("[\"u1\", \"u2\", \"u5\", \"u6\"]"), backend.find("conversations", "CH1").get("participants"));
        assertEquals(JsonParser.parseString("[\"u2\", \"u3\", \"u5\", \"u6\"]"), backend.find("questions", "q1").get("sharedWith"));
        details.pause().stop().destroy();
    }
}
