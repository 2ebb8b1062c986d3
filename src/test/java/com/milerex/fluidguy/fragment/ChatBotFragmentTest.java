/*
 * Drives the assistant screen through the home activity: it picks the "chatbot" More entry, taps
 * its row, then types questions into the input and taps send. A question that shares no word with
 * any seeded document leaves the list empty and shows the no-match message. A question that shares
 * a word lists that document, and tapping its row opens the detail screen with the same title.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static com.milerex.fluidguy.fragment.QuestionFlow.titles;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;

import org.junit.Test;

import java.util.List;

public class ChatBotFragmentTest extends HomeScreenTestCase {

    /**
     * Only sets the text and taps send, so each caller polls with waitFor on the list before
     * reading the answer.
     */
    private void ask(String question) {
        ((EditText) activity.findViewById(R.id.question_edt)).setText(question);
        activity.findViewById(R.id.send_txv).performClick();
    }

    @Test
    public void answersWithTheDocumentsThatShareAWordWithTheQuestionOrSaysItFoundNone() {
        launch("u1");
        activity.showMoreTab("chatbot");
        waitFor(() -> screen() instanceof MoreFragment);
        activity.findViewById(R.id.chatbot_lay).performClick();
        waitFor(() -> screen() instanceof ChatBotFragment && screen().getView() != null);
        assertEquals("Assistant", text(R.id.title_txv));
        RecyclerView documents = activity.findViewById(R.id.list_rcv);

        ask("Who pays the invoice?");
        waitFor(() -> documents.getAdapter() != null);
        assertEquals("I found no documents about that.", text(R.id.answer_txv));
        assertEquals(0, documents.getAdapter().getItemCount());

        ask("How do I replace a worn seal?");
        waitFor(() -> documents.getAdapter().getItemCount() == 1);
        assertEquals("These documents may help:", text(R.id.answer_txv));
        assertEquals(List.of("Seal replacement guide"), titles(documents));
        row(documents, 0).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentDetailFragment && screen().getView() != null);
        assertEquals("Seal replacement guide", text(R.id.title_dtxv));
    }
}
