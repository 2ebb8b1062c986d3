/*
 * Opens documents from the dashboard's horizontal sections and checks the detail screen: its
 * title, its age in days, and which activity the link starts for each document type.
 * openFromDashboard clicks a row in a section's list, and open taps the link and takes the intent
 * Robolectric recorded. The first test also waits for the backend to record the viewer. The second
 * test adds, before launch, a video with an empty link and a date without milliseconds.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.DocumentViewActivity;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.activity.VideoActivity;
import com.milerex.fluidguy.activity.WebActivity;
import com.milerex.fluidguy.youtubeutils.YoutubePlayerViewActivity;

import org.junit.Test;

import java.time.Duration;
import java.time.Instant;

public class DocumentDetailFragmentTest extends HomeScreenTestCase {

    private void openFromDashboard(int section, int position) {
        RecyclerView list = activity.findViewById(section).findViewById(R.id.recycler_horizontal_list);
        waitFor(() -> list.getAdapter() != null);
        // scrollToPosition does not lay out the row at once, so the view holder is polled until it
        // is non-null instead of being read right away.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> screen() instanceof DocumentDetailFragment);
    }

    private Intent open() {
        activity.findViewById(R.id.link_dtxv).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call to open returns the
        // activity that this link click started rather than an earlier one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSeededDocumentShowsItsTitleAndAgeAndOpensInTheViewerOfItsTypeCountingTheView() {
        launch("u1");
        openFromDashboard(R.id.layout_articles, 1);

        assertEquals("FX-20 manual", text(R.id.title_dtxv));
        // The age is the whole number of days between the seeded creation instant and now,
        // truncated by toDays; for example 30 days and 23 hours shows as "30 days ago".
        long days = Duration.between(Instant.parse("2026-10-01T09:00:00.000Z"), Instant.now()).toDays();
        assertEquals(days + " days ago", text(R.id.date_dtxv));
        Intent pdf = open();
        assertEquals(WebActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://example.com/fx20.pdf", pdf.getStringExtra("url"));
        // The view is written to the backend after the link is tapped, so the test waits for the
        // views array before reading its first entry, the signed-in user.
        waitFor(() -> backend.find("library", "l1").has("views"));
        assertEquals(new JsonPrimitive("u1"), backend.find("library", "l1").getAsJsonArray("views").get(0));

        activity.onPopUpFragment();
        waitFor(() -> screen() instanceof MainDashboard);
        openFromDashboard(R.id.layout_updates, 1);
        Intent page = open();
        assertEquals(DocumentViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("New service hours", page.getStringExtra("title"));
        assertEquals("https://example.com/service-hours", page.getStringExtra("url"));

        activity.onPopUpFragment();
        waitFor(() -> screen() instanceof MainDashboard);
        openFromDashboard(R.id.layout_articles, 2);
        assertEquals(DocumentVideoDetailFragment.class, screen().getClass());
        Intent video = open();
        assertEquals(YoutubePlayerViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=fx20setup", video.getStringExtra("url"));
    }

    @Test
    public void aVideoWithoutALinkOrADateInMillisecondsOpensWithoutAnAgeAndPlaysNothing() {
        // Added before launch so that the dashboard loads it; its empty docurl and its createdAt
        // without milliseconds lead to an empty age and an empty video extra.
        backend.data.getAsJsonArray("library").add(JsonParser.parseString("{'_id': 'l9', 'companyid': 'c1', 'title': 'FX-20 demo', "
                + "'type': 'video', 'category': 'video', 'docurl': '', 'createdAt': '2026-11-01T09:00:00Z'}"));
        launch("u1");
        openFromDashboard(R.id.layout_articles, 0);

        assertEquals("FX-20 demo", text(R.id.title_dtxv));
        assertEquals("", text(R.id.date_dtxv));
        Intent video = open();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("", video.getStringExtra(DocumentDetailFragment.VIDEO_URL));
    }
}
