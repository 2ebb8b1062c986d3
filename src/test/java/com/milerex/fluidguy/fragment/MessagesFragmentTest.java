/*
 * Checks the list of one-to-one chats reached through More, and that an opened chat shows when the
 * other person types. openMessages taps the last tab and then the row, and waits until the list
 * has at least one chat. typingSeenAfter takes the chat intent and starts the chat activity from
 * it. It then registers a token for the other user in the backend data, creates a second
 * Conversations client with that token, and has it send a typing signal in the intent's channel.
 * The chat's indicator must then name the typist followed by "is typing ...".
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static com.milerex.fluidguy.fragment.QuestionFlow.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.twilio.ConversationHelper;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MessagesFragmentTest extends HomeScreenTestCase {

    private ActivityController<MainChatActivity> chat;
    private ConversationsClient typist;

    @Before
    public void noChatYet() {
        // Constants holds static state that survives between tests, so the one-to-one flag and the
        // typing name are reset before each test.
        Constants.isonetooneChat = false;
        Constants.onetoonechat_usertypingname = null;
    }

    @After
    public void closeChat() {
        if (chat != null) chat.pause().stop().destroy();
        // The second client is shut down so that no client created in one test stays alive into
        // the next.
        if (typist != null) typist.shutdown();
    }

    /** The seed company's last tab, More's "messages" entry: the list of one-to-one chats, once it has one. */
    private RecyclerView openMessages() {
        ViewGroup tabs = activity.findViewById(R.id.tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor(() -> screen() instanceof MoreFragment);
        activity.findViewById(R.id.chatbot_lay).performClick();
        waitFor(() -> screen() instanceof MessagesFragment && ((RecyclerView) activity.findViewById(R.id.list_rcv)).getAdapter().getItemCount() > 0);
        return activity.findViewById(R.id.list_rcv);
    }

    /** Opens the chat that the row started, then the other person, signed in on their own, types in it. */
    private String typingSeenAfter(RecyclerView.ViewHolder row, String typistId) {
        row.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        chat = QuestionFlow.openChat(intent);
        // Adds a token entry for typistId so that the client created next signs in as that user
        // and not as the one signed into the app.
        backend.data.getAsJsonObject("twilioTokens").addProperty("token-" + typistId, typistId);
        AtomicReference<ConversationsClient> client = new AtomicReference<>();
        // create reports the client through a listener; it is captured in an AtomicReference so
        // that the waitFor lambda can poll for it.
        ConversationsClient.create(RuntimeEnvironment.getApplication(), "token-" + typistId, ConversationHelper.Companion.getProps(), client::set);
        waitFor(() -> client.get() != null);
        typist = client.get();
        // The typing signal comes from the other participant, so the indicator names them; each
        // test checks the counterpart of the user who launched the app.
        typist.getConversation(intent.getStringExtra("channelid"), Conversation::typing);
        TextView typing = chat.get().findViewById(R.id.typingIndicator);
        waitFor(() -> typing.getText().length() > 0);
        return typing.getText().toString();
    }

    @Test
    public void listsTheOneToOneChatsByTheOtherPersonAndOpensThem() {
        launch("u1");
        RecyclerView chats = openMessages();
        assertEquals("Messages", text(R.id.title_txv));
        assertEquals(List.of("ravi kumar"), titles(chats));

        assertEquals("ravi kumar is typing ...", typingSeenAfter(row(chats, 0), "u2"));
    }

    @Test
    public void aQuestionsChatOpenedAfterMessagesShowsWhoTypes() {
        launch("u2");
        assertEquals(List.of("anna berg"), titles(openMessages()));
        activity.onPopUpFragment();
        waitFor(() -> screen() instanceof MoreFragment);
        activity.findViewById(R.id.dashboard_lay).performClick();
        waitFor(() -> screen() instanceof MainDashboard && screen().getView() != null);
        RecyclerView questions = activity.findViewById(R.id.layout_questions).findViewById(R.id.recycler_horizontal_list);
        waitFor(() -> questions.getAdapter() != null);
        // ravi's own: q1 is shared with him
        assertEquals(List.of("Seal leaks at the intake"), titles(questions));

        assertEquals("anna berg is typing ...", typingSeenAfter(row(questions, 0), "u1"));
    }
}
