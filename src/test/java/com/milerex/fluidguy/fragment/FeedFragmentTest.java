/*
 * Opens the feed tab and checks that its list shows the seeded updates in the asserted order, then
 * that tapping the second row opens that update's detail screen. Each wait polls until the
 * fragment and its list or view exist, because the new screen is only checked after the click
 * returns.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static com.milerex.fluidguy.fragment.QuestionFlow.titles;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;

import org.junit.Test;

import java.util.List;

public class FeedFragmentTest extends HomeScreenTestCase {

    @Test
    public void listsTheUpdatesAndARowOpensItsDocument() {
        launch("u1");
        activity.showTab("feed");
        waitFor(() -> screen() instanceof FeedFragment && ((RecyclerView) activity.findViewById(R.id.list_rcv)).getAdapter() != null);
        RecyclerView updates = activity.findViewById(R.id.list_rcv);
        assertEquals("Updates", text(R.id.title_txv));
        assertEquals(List.of("FX-30 launch video", "New service hours"), titles(updates));

        row(updates, 1).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentDetailFragment && screen().getView() != null);
        assertEquals("New service hours", text(R.id.title_dtxv));
    }
}
