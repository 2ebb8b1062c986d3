/*
 * Tests the product info screen reached from a scanned product's detail: its categories, its paged
 * document lists, and what happens when the session has ended. showProductInfo shows the product
 * detail built by ScanProdcutDetailFragmentTest.product, taps the info button, and returns the
 * recycler_docs list. The last two tests remove the user's access token in the backend, so the
 * next category request fails. They then check that the app returns to the start screen, or that
 * it ignores the reply if the product screen was already left.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.shownRow;
import static com.milerex.fluidguy.fragment.QuestionFlow.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.adapter.LibFilesAdapter;
import com.milerex.fluidguy.youtubeutils.YoutubePlayerViewActivity;

import org.junit.Test;

import java.util.List;

public class ProductInfoTest extends HomeScreenTestCase {

    private RecyclerView showProductInfo() {
        show(ScanProdcutDetailFragment.newInstance(ScanProdcutDetailFragmentTest.product("[]")));
        activity.findViewById(R.id.bt_prod_info).performClick();
        waitFor(() -> screen() instanceof ProductInfo && screen().getView() != null);
        return activity.findViewById(R.id.recycler_docs);
    }

    @Test
    public void aProductListsItsCategoriesAndAChosenOnesDocumentsPageByPage() {
        // ten more manuals of category dc1 after the seed's two, and one document of dc2
        JsonArray library = backend.data.getAsJsonArray("library");
        // Eleven entries: i from 1 to 10 go to dc1 and i = 11 goes to dc2, so with the seed's two
        // dc1 documents the first category holds twelve.
        for (int i = 1; i <= 11; i++) {
            JsonObject manual = new JsonObject();
            manual.addProperty("_id", "m" + i);
            manual.addProperty("companyid", "c1");
            manual.addProperty("title", "Manual " + i);
            manual.addProperty("type", "pdf");
            manual.addProperty("docCategoryId", i < 11 ? "dc1" : "dc2");
            library.add(manual);
        }
        launch("u1");
        RecyclerView docs = showProductInfo();

        assertEquals("FX-20 pump", text(R.id.productname_dtxv));
        assertEquals("A compact transfer pump", text(R.id.productdesc));
        assertEquals(List.of("Manuals", "Guides"), titles(docs));

        shownRow(docs, 0).itemView.performClick();
        waitFor(() -> docs.getAdapter() instanceof LibFilesAdapter);
        // The first page holds ten rows. Asking shownRow for row 9, the last of that page, brings
        // in the rest, so the count grows to 12 = 10 + 2.
        assertEquals(10, docs.getAdapter().getItemCount());
        shownRow(docs, 9);
        waitFor(() -> docs.getAdapter().getItemCount() == 12);
        assertEquals(List.of("Manual 10", "Manual 9", "Manual 8", "Manual 7", "Manual 6", "Manual 5", "Manual 4", "Manual 3", "Manual 2",
                "Manual 1", "FX-20 manual", "FX-20 setup"), titles(docs));

        shownRow(docs, 11).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentDetailFragment);
        assertEquals("FX-20 setup", text(R.id.title_dtxv));
        activity.findViewById(R.id.link_dtxv).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayerViewActivity.class.getName(), player.getComponent().getClassName());
        // The player gets only the video id under VIDEO_URL, the v value of the seeded setup link,
        // not the whole address.
        assertEquals("fx20setup", player.getStringExtra(DocumentDetailFragment.VIDEO_URL));
    }

    @Test
    public void aCategoryChosenAfterTheSessionEndedGoesBackToTheStartScreen() {
        launch("u1");
        RecyclerView categories = showProductInfo();
        backend.find("users", "u1").remove("accesstoken");

        shownRow(categories, 1).itemView.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The default of true makes this check fail if the extra is missing, so the intent must
        // say explicitly that it is not the dashboard.
        assertFalse(start.getBooleanExtra(Constants.ISDASHBOARD, true));
    }

    @Test
    public void anEndedSessionsReplyAfterTheProductWasLeftIsIgnored() {
        launch("u1");
        RecyclerView categories = showProductInfo();
        backend.find("users", "u1").remove("accesstoken");

        shownRow(categories, 1).itemView.performClick();
        activity.onPopUpFragment();
        // Runs the back navigation now, so the product screen is gone before the failed reply can
        // arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        // the backend's 401 comes back within the two seconds
        long replied = System.currentTimeMillis() + 2000;
        // With nothing to poll for, the test lets a fixed interval pass and then checks that the
        // screen stayed and that no activity was started.
        waitFor(() -> System.currentTimeMillis() > replied);
        assertTrue(screen() instanceof ScanProdcutDetailFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
