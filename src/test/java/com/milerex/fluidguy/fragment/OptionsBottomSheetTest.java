/*
 * Shows the options bottom sheet with three labels in its items argument. It checks that the sheet
 * lists them in order, each with a left icon, and that it posts the tapped one on the shared bus
 * as a ChooserItem. Caller is an Otto subscriber registered for this test, and onChoice records
 * each title it receives. The finally block unregisters it and destroys the activity, because the
 * bus outlives the test.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.model.ChooserItem;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class OptionsBottomSheetTest extends AppTestCase {

    /** The caller that offers the choices and takes the chosen one. */
    public static class Caller {
        /**
         * Filled during the click itself, since Otto delivers a post synchronously, so the
         * assertion right after performClick can read it without waiting.
         */
        final List<String> chosen = new ArrayList<>();

        @Subscribe
        public void onChoice(ChooserItem item) {
            chosen.add(item.getTitle());
        }
    }

    @Test
    public void theSheetListsItsChoicesWithIconsAndHandsTheChosenOneBack() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Caller caller = new Caller();
        BusProvider.getInstance().register(caller);
        try {
            Bundle args = new Bundle();
            args.putStringArrayList("items", new ArrayList<>(List.of("Camera", "Gallery", "Document")));
            OptionsBottomSheet sheet = new OptionsBottomSheet();
            sheet.setArguments(args);
            sheet.show(controller.get().getSupportFragmentManager(), "options");
            // The sheet appears through a fragment transaction, so the test polls until the sheet
            // has a view and the list has laid out all three rows.
            waitFor(() -> sheet.getView() != null && ((RecyclerView) sheet.getView().findViewById(R.id.recycler_options)).getChildCount() == 3);

            RecyclerView options = sheet.getView().findViewById(R.id.recycler_options);
            assertTrue(options.isShown());
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView row = (TextView) options.getChildAt(i);
                labels.add(row.getText().toString());
                // Index 0 of getCompoundDrawables is the left drawable, where each row's icon
                // sits.
                assertNotNull(row.getCompoundDrawables()[0]);
            }
            assertEquals(List.of("Camera", "Gallery", "Document"), labels);

            options.getChildAt(1).performClick();
            assertEquals(List.of("Gallery"), caller.chosen);
        } finally {
            BusProvider.getInstance().unregister(caller);
            controller.pause().stop().destroy();
        }
    }
}
