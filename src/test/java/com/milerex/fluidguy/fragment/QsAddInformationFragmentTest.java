/*
 * Robolectric tests of the template checklist and instructions flows, run against the test
 * backend. The first test walks one checklist: a product screen's checklist button starts
 * TemplatesActivity for result 1001, and the test builds that activity itself, fills in the
 * questions, goes back and returns, submits, and then reads the submission from the home
 * activity's dashboard, once answered and once blank. The second test adds instructions from the
 * add menu, shares them with one person and checks the stored question. Each activity the test
 * builds itself is kept in `opened` and torn down after the test. The helpers run in order:
 * openChecklist sets `templates`, which submitAndShow then needs.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.fragment.QuestionFlow.answer;
import static com.milerex.fluidguy.fragment.QuestionFlow.fillIn;
import static com.milerex.fluidguy.fragment.QuestionFlow.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.InstructionsContainer;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.activity.TemplatesActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class QsAddInformationFragmentTest extends HomeScreenTestCase {

    /**
     * Every controller that open builds is recorded here, so closeOpened can take each one through
     * its lifecycle to destroyed after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by openChecklist; submitAndShow clicks and inspects this activity, so it must not be
     * called before a checklist is open.
     */
    private TemplatesActivity templates;

    @After
    public void closeOpened() {
        // Pause, stop and destroy in the order the Android lifecycle expects.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist as soon
        // as this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The single checklist of a product, as its button starts it (for result 1001), on its template's questions. */
    private RecyclerView openChecklist() {
        // The product carries a single template, id tc3, titled "Pump safety".
        show(ScanProdcutDetailFragment.newInstance(ScanProdcutDetailFragmentTest.product("[{'_id': 'tc3', 'title': 'Pump safety'}]")));
        activity.findViewById(R.id.bt_safety_checklist).performClick();
        // Robolectric only records the start, so the test reads the intent and its request code
        // from the shadow and builds TemplatesActivity from it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        templates = open(TemplatesActivity.class, started.intent);
        // fillIn taps the first template and waits until its question list has rows.
        return fillIn(templates, R.id.fragment_container, 0);
    }

    /** Submits the questions, then opens the newest submission from the dashboard: its rows. */
    private RecyclerView submitAndShow() {
        templates.findViewById(R.id.right_txv).performClick();
        // The submit finishes the activity, and its result code is checked only after isFinishing
        // turns true.
        waitFor(templates::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        activity.showTab("dashboard");
        // The dashboard loads its list after the tab is shown, so the test waits for the adapter
        // before tapping the newest submission in row 0.
        waitFor(() -> screen() instanceof MainDashboard && submissions().getAdapter() != null);
        row(submissions(), 0).itemView.performClick();
        // More than one row means the submission's answers have loaded, not just the list's first
        // row.
        waitFor(() -> screen() instanceof TemplateSubmissionFragment && ((RecyclerView) screen().getView()).getAdapter().getItemCount() > 1);
        return (RecyclerView) screen().getView();
    }

    private RecyclerView submissions() {
        return activity.findViewById(R.id.layout_templates).findViewById(R.id.recycler_horizontal_list);
    }

    private static String shown(RecyclerView rows, int position, int id) {
        // row binds a fresh view holder from the adapter, so the text reflects the adapter's data
        // at that position, whether or not it is on screen.
        return ((TextView) row(rows, position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aProductsChecklistIsKeptAsADraftSubmittedAndShownFromTheDashboardAnsweredOrNot() {
        launch("u1");
        RecyclerView questions = openChecklist();
        answer(questions, 1, "Ann Berg");
        // Leaving and picking the template again must bring back the typed "Ann Berg", which shows
        // the answer was kept as a draft.
        templates.findViewById(R.id.back_imv).performClick();
        questions = fillIn(templates, R.id.fragment_container, 0);
        assertEquals("Ann Berg", shown(questions, 1, R.id.answer_edt));

        // "No" brings its follow-up question
        ((ViewGroup) row(questions, 2).itemView.findViewById(R.id.answer_choices_llay)).getChildAt(1).performClick();
        assertEquals("What is missing?", shown(questions, 3, R.id.answer_title_txv));
        answer(questions, 3, "The cover");
        // The add button starts the camera for a result; the test replies with an 8 by 8 bitmap
        // under the "data" extra, as a camera capture returns it.
        row(questions, 4).itemView.findViewById(R.id.answer_add_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(templates).getNextStartedActivityForResult();
        shadowOf(templates).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // An effectively final copy, since questions was reassigned and the lambda cannot capture
        // it.
        RecyclerView filled = questions;
        waitFor(() -> !shown(filled, 4, R.id.answer_files_txv).isEmpty());

        RecyclerView rows = submitAndShow();
        assertEquals("Ann Berg", shown(rows, 1, R.id.tem_answer_dtxv));
        RecyclerView chosen = row(rows, 2).itemView.findViewById(R.id.tem_ans_text_rcv);
        assertEquals("No", ((TextView) row(chosen, 0).itemView).getText().toString());
        assertEquals("The cover", shown(rows, 3, R.id.tem_answer_dtxv));
        // The one photo taken appears as one item in the image list of row 4.
        assertEquals(1, ((RecyclerView) row(rows, 4).itemView.findViewById(R.id.tem_ans_img_rcv)).getAdapter().getItemCount());

        // A second submission with nothing answered. With no "No" chosen the follow-up question is
        // absent, so the photo question moves up from row 4 to row 3 and shows Image_Not_Uploaded,
        // while rows 1 and 2 show Not_Answered.
        openChecklist();
        rows = submitAndShow();
        String notAnswered = activity.getString(R.string.Not_Answered);
        assertEquals(List.of(notAnswered, notAnswered, activity.getString(R.string.Image_Not_Uploaded)),
                List.of(shown(rows, 1, R.id.tem_answer_dtxv), shown(rows, 2, R.id.tem_answer_dtxv), shown(rows, 3, R.id.tem_answer_dtxv)));
    }

    @Test
    public void anInstructionChosenFromTheAddMenuIsSharedAndStored() {
        // Camera and storage permissions are granted before launch so the add flow does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch("u1");
        activity.findViewById(R.id.add_fab).performClick();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_menu);
        // Entry 4 of the add menu popup is the instructions entry.
        row(menu, 4).itemView.performClick();
        // The start happens after the click's work runs, so the test waits until an intent has
        // been recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        InstructionsContainer instructions = open(InstructionsContainer.class, shadowOf(activity).getNextStartedActivity());
        row(QuestionFlow.templateList(instructions, R.id.fragment_container, QsTemplatesFragment.class), 0).itemView.performClick();
        waitFor(() -> instructions.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QsAddShareFragment);
        QsAddShareFragment share = (QsAddShareFragment) instructions.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // QuestionFlow.users waits for the first 20 people; tapping row 0 checks the person stored
        // as u5.
        row(QuestionFlow.users(share, 20), 0).itemView.performClick();
        share.getView().findViewById(R.id.right_txv).performClick();

        // The backend holds four questions before the test, so the new one is the fifth, at index
        // 4, with shareto serialized as ["u5"].
        waitFor(() -> backend.data.getAsJsonArray("questions").size() == 5);
        JsonObject stored = backend.data.getAsJsonArray("questions").get(4).getAsJsonObject();
        assertEquals(List.of("Replacing the pump seal", "instruction", "in1", "[\"u5\"]"), List.of(stored.get("title").getAsString(),
                stored.get("type").getAsString(), stored.get("recommendationId").getAsString(), stored.get("shareto").toString()));
    }
}
