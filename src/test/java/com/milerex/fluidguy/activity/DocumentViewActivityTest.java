/*
 * Launches DocumentViewActivity with title and url extras, then checks the header text and the URL
 * loaded into the WebView. It then drives back navigation: while the page has history, a back
 * press steps back inside the WebView and keeps the activity open, and the header's back image
 * closes it.
 */
package com.milerex.fluidguy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class DocumentViewActivityTest extends AppTestCase {

    @Test
    public void showsThePageUnderItsTitleAndBackGoesBackInThePageThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentViewActivity.class)
                .putExtra("title", "New service hours").putExtra("url", "https://example.com/service-hours");
        DocumentViewActivity activity = Robolectric.buildActivity(DocumentViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));

        assertEquals("New service hours", ((TextView) activity.findViewById(R.id.title_txv)).getText().toString());
        assertEquals("https://example.com/service-hours", page.getLastLoadedUrl());

        // the page, then a link followed in it
        page.pushEntryToHistory("https://example.com/service-hours");
        // With a second entry the shadow WebView can go back, so the back press below is expected
        // to call goBack once and leave the activity running.
        page.pushEntryToHistory("https://example.com/service-hours/holidays");
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The header's back image must finish the activity even though the page still has history
        // to return to, so it does not follow the WebView history.
        activity.findViewById(R.id.back_imv).performClick();
        assertTrue(activity.isFinishing());
    }
}
