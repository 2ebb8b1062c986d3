/*
 * Drives the question flow's category step: it opens the category screen and then the selection
 * sheet, checks the groups in the sheet's expandable list, and then confirms an empty choice, a
 * real choice and the draft button, in that order. The same sheet is used for the first two
 * confirms, so the toast check has to come before any item is chosen. The After method destroys
 * the flow's activity controller, so the test must assign flow before anything can fail.
 */
package com.milerex.fluidguy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.Objects.CategoryGroup;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.adapter.QsAddCategoryAdapter;
import com.milerex.fluidguy.fragment.QsAddCategoryFragment;
import com.milerex.fluidguy.fragment.QuestionFlow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CategorySelectionSheetTest extends AppTestCase {

    private QuestionFlow flow;

    @After
    public void closeHome() {
        flow.controller.pause().stop().destroy();
    }

    @Test
    public void theSheetListsTheCompanysGroupsAndHandsOnTheAppliedCategory() {
        signIn("u1");
        flow = new QuestionFlow();
        QsAddCategoryFragment categories = flow.openCategories();
        CategorySelectionSheet sheet = flow.openSheet(categories);
        ExpandableListAdapter groups = QuestionFlow.groups(sheet).getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("Filters", ((CategoryGroup) groups.getGroup(1)).getGroup());
        assertEquals(List.of("Seals", "Motors"), ((CategoryGroup) groups.getGroup(0)).getCategories());

        sheet.getView().findViewById(R.id.right_txv).performClick();
        assertEquals(sheet.getString(R.string.please_select_item), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isAdded());

        // Group 0 holds Seals and Motors, so "Cartridges" in the checked list can only come from
        // the group 1 pick; only that category reaches the category screen.
        QuestionFlow.choose(sheet, 0, 0);
        QuestionFlow.choose(sheet, 1, 0);
        sheet.getView().findViewById(R.id.right_txv).performClick();
        ListView chosen = categories.getView().findViewById(R.id.category_lv);
        assertEquals(List.of("Cartridges"), ((QsAddCategoryAdapter) chosen.getAdapter()).getCheckedList());
        waitFor(() -> !sheet.isAdded());

        // The first sheet has been removed, so a new one is opened; its draft button leaves the
        // category screen's list with no rows.
        flow.openSheet(categories).getView().findViewById(R.id.rightDraft_txv).performClick();
        assertEquals(0, chosen.getAdapter().getCount());
    }
}
