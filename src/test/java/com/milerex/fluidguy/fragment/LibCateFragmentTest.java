/*
 * Walks the library tab from the category list to one category's documents, then to a document's
 * detail and back. categories waits until the recycler_docs list holds the category adapter.
 * documents taps a row there and waits for the same list to switch to the files adapter, so both
 * helpers rely on one list being reused for both levels. The loop opens the first document of the
 * current list and checks the detail title. It then goes back, picks category i, and expects that
 * category's documents to match next[i].
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.shownRow;
import static com.milerex.fluidguy.fragment.QuestionFlow.titles;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.adapter.LIbCategoryAdapter;
import com.milerex.fluidguy.adapter.LibFilesAdapter;

import org.junit.Test;

import java.util.List;

public class LibCateFragmentTest extends HomeScreenTestCase {

    /** The library's categories, as a new view of the library shows them. */
    private RecyclerView categories() {
        waitFor(() -> screen() instanceof LibCateFragment && screen().getView() != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_docs)).getAdapter() instanceof LIbCategoryAdapter);
        return activity.findViewById(R.id.recycler_docs);
    }

    /** Chooses the category at position; its documents, once its list shows them. */
    private List<String> documents(int position) {
        RecyclerView list = categories();
        shownRow(list, position).itemView.performClick();
        waitFor(() -> list.getAdapter() instanceof LibFilesAdapter);
        return titles(list);
    }

    @Test
    public void listsTheCategoriesThenAChosenOnesDocumentsAndOpensOneAndBackFromItAnyCategoryListsItsOwn() {
        launch("u1");
        activity.showTab("library");
        assertEquals(List.of("Guides", "Manuals"), titles(categories()));
        assertEquals("Library", text(R.id.title_txv));

        assertEquals(List.of("FX-20 manual", "FX-20 setup"), documents(1));
        String[][] next = {{"Seal replacement guide"}, {"FX-20 manual", "FX-20 setup"}};
        for (int i = 0; i < 2; i++) {
            RecyclerView list = activity.findViewById(R.id.recycler_docs);
            shownRow(list, 0).itemView.performClick();
            waitFor(() -> screen() instanceof DocumentDetailFragment && screen().getView() != null);
            assertEquals(titles(list).get(0), text(R.id.title_dtxv));
            // Back returns to the category level rather than the last document list, which is why
            // documents(i) waits for the category adapter again before choosing.
            activity.findViewById(R.id.back_imv).performClick();
            assertEquals(List.of(next[i]), documents(i));
        }
    }
}
