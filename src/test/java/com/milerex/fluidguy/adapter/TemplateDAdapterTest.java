/*
 * Tests the adapter behind TemplateSubmissionFragment. Each test opens a submission from
 * HomeActivity's dashboard and binds rows straight from the adapter. A single loading row comes
 * first, then section headers and typed answer rows replace it once the submission loads. Image
 * rows are checked by the shown drawable's aspect ratio after the backend's files arrive. Further
 * tests cover the video player, the document download prompt, and rebinding a reused holder to an
 * unanswered row of the same type.
 */
package com.milerex.fluidguy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.fragment.TemplateSubmissionFragment;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.videoutils.ExoVideoPlayBackFragment;
import com.milerex.fluidguy.videoutils.VideoPlaybackFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class TemplateDAdapterTest extends AppTestCase {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private RecyclerView answers;

    @Before
    public void forgetTheCompany() {
        // Cleared so that company state from earlier tests does not carry into this dashboard.
        NetworkService.company = null;
    }

    @After
    public void closeHome() {
        // A test that fails before openSubmission leaves no controller, hence the null check.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the dashboard of anna (company c1) and taps the recent submission "Monthly pump inspection". */
    private void openSubmission() {
        signIn("u1");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // The templates section is looked up inside the wait as well, so the condition is only
        // read once that section exists and its list has an adapter.
        waitFor(() -> activity.findViewById(R.id.layout_templates) != null && submissions().getAdapter() != null);
        // Position 1 of the recent submissions. Its title is asserted before the tap, so a change
        // in seed order fails here rather than in a later assertion.
        RecyclerView.ViewHolder card = row(submissions(), 1);
        assertEquals("Monthly pump inspection", ((TextView) card.itemView.findViewById(R.id.text_row_title)).getText().toString());
        card.itemView.performClick();
        // Runs the transaction the click committed, so the submission fragment is in the container
        // at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        TemplateSubmissionFragment screen = (TemplateSubmissionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The fragment's root view is itself the answers RecyclerView.
        answers = (RecyclerView) screen.getView();
    }

    private RecyclerView submissions() {
        return activity.findViewById(R.id.layout_templates).findViewById(R.id.recycler_horizontal_list);
    }

    private static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private String text(int position, int viewId) {
        return ((TextView) row(answers, position).itemView.findViewById(viewId)).getText().toString();
    }

    private static List<String> texts(RecyclerView recycler) {
        List<String> texts = new ArrayList<>();
        // Each row's item view is cast to TextView, so this suits only lists whose rows are plain
        // text views.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) texts.add(((TextView) row(recycler, i).itemView).getText().toString());
        return texts;
    }

    /** The shown image's width to height: 1 for the placeholder, 0 for none. */
    private static float aspect(ImageView image) {
        Drawable drawable = image.getDrawable();
        // Uses intrinsic sizes, so the ratio does not depend on the view's layout size; a 4:3
        // image gives about 1.33.
        return drawable == null ? 0 : (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
    }

    @Test
    public void aSubmissionFromTheDashboardShowsItsSectionsAndEachAnswerByType() {
        openSubmission();
        // Before the data arrives, the adapter holds one row of view type -2 with a progress bar.
        assertEquals(1, answers.getAdapter().getItemCount());
        assertEquals(-2, answers.getAdapter().getItemViewType(0));
        assertTrue(row(answers, 0).itemView.findViewById(R.id.progressBar1) != null);

        waitFor(() -> answers.getAdapter().getItemCount() > 1);
        // Once loaded there are 15 rows. Section headers sit at positions 0 and 8, with the first
        // section's rows between them and the second section's rows after.
        assertEquals(15, answers.getAdapter().getItemCount());
        assertEquals("1 Pump", text(0, R.id.section_dtxv));
        assertEquals("The pump and its seals", text(0, R.id.section_desc_dtxv));
        assertEquals(81, answers.getAdapter().getItemViewType(7));
        assertEquals("2 Sign-off", text(8, R.id.section_dtxv));

        assertEquals("1.1 Serial number", text(1, R.id.tem_qs_titile_dtxv));
        assertEquals("FX20-0042", text(1, R.id.tem_answer_dtxv));
        assertEquals("11/12/26", text(2, R.id.tem_answer_dtxv));
        assertEquals(List.of("Seals", "Filter"), texts(row(answers, 3).itemView.findViewById(R.id.tem_ans_text_rcv)));
        assertEquals("Not answered", text(6, R.id.tem_answer_dtxv));
        assertEquals(List.of("Seal kit: 2"), texts(row(answers, 9).itemView.findViewById(R.id.type_six_recyclerview)));
        View address = row(answers, 10).itemView;
        assertEquals("4 Harbour Road, Leith", ((TextView) address.findViewById(R.id.text_address)).getText().toString());
        // The address row shows the address in its own view and hides the plain answer text.
        assertEquals(View.GONE, address.findViewById(R.id.tem_answer_dtxv).getVisibility());
        TextView comment = row(answers, 12).itemView.findViewById(R.id.tem_qs_titile_dtxv);
        assertEquals("Checked at the rated load", comment.getText().toString());
        // Masking with ITALIC tests only the italic bit, so a bold-italic face would also pass.
        assertEquals(Typeface.ITALIC, comment.getTypeface().getStyle() & Typeface.ITALIC);

        // the image and the signature come from the backend's files (intake.png is 4:3, signature.png 2:1)
        RecyclerView images = row(answers, 4).itemView.findViewById(R.id.tem_ans_img_rcv);
        ImageView image = (ImageView) row(images, 0).itemView;
        ImageView signature = row(answers, 13).itemView.findViewById(R.id.image_signature);
        // Both ratios must exceed 1. The placeholder gives exactly 1, so this passes only once the
        // real files have replaced it; the 0.05 tolerance absorbs rounding of intrinsic sizes.
        waitFor(() -> aspect(image) > 1 && aspect(signature) > 1);
        assertEquals(4 / 3f, aspect(image), 0.05);
        assertEquals(2f, aspect(signature), 0.05);
    }

    @Test
    public void theVideoOpensThePlayerAndTheDocumentAsksBeforeItOpens() {
        openSubmission();
        waitFor(() -> answers.getAdapter().getItemCount() > 1);

        View video = row(answers, 5).itemView;
        assertEquals("At full load", ((TextView) video.findViewById(R.id.edit_video_caption)).getText().toString());
        ImageView thumb = video.findViewById(R.id.image_add_video_thumb);
        // A ratio above 0 means a thumbnail drawable has been set.
        waitFor(() -> aspect(thumb) > 0);
        thumb.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The player is added under the tag camera_preview, not in the home container. Pressing
        // back removes it while the submission screen stays.
        ExoVideoPlayBackFragment player = (ExoVideoPlayBackFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_preview");
        assertEquals(NetworkService.GLOBAL_IMAGE_URL + "running.mp4", player.getArguments().getString(VideoPlaybackFragment.FileNameArg));
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("camera_preview"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof TemplateSubmissionFragment);

        View document = row(answers, 11).itemView;
        assertEquals("Test report", ((TextView) document.findViewById(R.id.text_doc_filename)).getText().toString());
        // Compares the resource id each drawable was created from, since the two drawable
        // instances differ. A zip file must get icon_zip.
        assertEquals(shadowOf(activity.getDrawable(R.drawable.icon_zip)).getCreatedFromResId(),
                shadowOf(((ImageView) document.findViewById(R.id.icon_file)).getDrawable()).getCreatedFromResId());
        // The tap starts nothing by itself. Only the dialog's OK starts an ACTION_VIEW intent on
        // the file's URL, and that also closes the dialog.
        document.findViewById(R.id.icon_document).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.top_llay);
        assertEquals("Do you want to download this file?", ((TextView) dialog.findViewById(R.id.message_dtxv)).getText().toString());
        dialog.findViewById(R.id.ok_dtxv).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(NetworkService.GLOBAL_IMAGE_URL + "report.zip", view.getDataString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** A holder bound to an address, document or signature row, then to the same type's row without an answer. */
    @Test
    public void aRecycledRowShowsNoAddressDocumentOrSignatureOfTheRowBefore() {
        // Three unanswered questions are appended to the second section of t1 before the screen
        // opens. Each pair below binds an answered row and then one of these of the same kind.
        JsonArray signOff = backend.find("templateSubmissions", "t1").getAsJsonArray("sections").get(1).getAsJsonObject().getAsJsonArray("questions");
        signOff.add(JsonParser.parseString("{'_id': 't1q12', 'type': 9, 'question': 'Second site'}"));
        signOff.add(JsonParser.parseString("{'_id': 't1q13', 'type': 11, 'question': 'Leak test'}"));
        signOff.add(JsonParser.parseString("{'_id': 't1q14', 'type': 7, 'question': 'Witness'}"));
        openSubmission();
        waitFor(() -> answers.getAdapter().getItemCount() > 1);

        int[][] rows = {{10, 14, R.id.text_address}, {11, 15, R.id.icon_document}, {13, 16, R.id.image_signature}};
        List<Integer> shown = new ArrayList<>();
        for (int[] pair : rows) {
            RecyclerView.ViewHolder holder = row(answers, pair[0]);
            assertEquals(View.VISIBLE, holder.itemView.findViewById(pair[2]).getVisibility());
            // The same holder is rebound, as RecyclerView does when recycling. Views the answered
            // row made visible must therefore be hidden by the bind itself.
            answers.getAdapter().bindViewHolder(holder, pair[1]);
            shown.add(holder.itemView.findViewById(pair[2]).getVisibility());
        }
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), shown);
    }
}
