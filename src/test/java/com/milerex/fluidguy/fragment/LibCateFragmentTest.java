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

    @Test
    public void listsTheCategoriesThenAChosenOnesDocumentsAndOpensOne() {
        launch("u1");
        activity.showTab("library");
        waitFor(() -> screen() instanceof LibCateFragment && ((RecyclerView) activity.findViewById(R.id.recycler_docs)).getAdapter() instanceof LIbCategoryAdapter);
        RecyclerView list = activity.findViewById(R.id.recycler_docs);
        assertEquals("Library", text(R.id.title_txv));
        assertEquals(List.of("Guides", "Manuals"), titles(list));

        shownRow(list, 1).itemView.performClick();
        waitFor(() -> list.getAdapter() instanceof LibFilesAdapter);
        assertEquals(List.of("Seal replacement guide", "FX-20 manual", "FX-20 setup"), titles(list));
        shownRow(list, 1).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentDetailFragment && screen().getView() != null);
        assertEquals("FX-20 manual", text(R.id.title_dtxv));
    }
}
