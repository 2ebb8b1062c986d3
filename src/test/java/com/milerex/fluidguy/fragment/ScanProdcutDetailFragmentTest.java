/*
 * Robolectric tests of ScanProdcutDetailFragment, the screen for a scanned product. Each test
 * builds the product arguments with product(), then shows the fragment for a user through
 * showProduct. It then clicks the fragment's buttons and checks the views, the activities started
 * and the static Constants fields the clicks write. forgetTheScan clears those fields before each
 * test. The data test goes on into ProductDataDisplayDetails and feeds it readings through
 * FCMListenerService.onMessageReceived. The checklist test covers products with two, one and no
 * checklists.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.ProductDataDisplayDetails;
import com.milerex.fluidguy.activity.TemplatesActivity;
import com.milerex.fluidguy.model.MLibCategoryRoot;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.twiliochatnew.pushnotification.FCMListenerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanProdcutDetailFragmentTest extends HomeScreenTestCase {

    /** A scanned product with the given checklists (template categories, as JSON) and two document categories. */
    static Bundle product(String checklists) {
        Gson gson = new Gson();
        Bundle product = new Bundle();
        product.putString("productname", "FX-20 pump");
        product.putString("productdescription", "A compact transfer pump");
        product.putString("productid", "p1");
        product.putSerializable("templateCategory", gson.<ArrayList<MTemplateCategory.Results>>fromJson(checklists,
                new TypeToken<ArrayList<MTemplateCategory.Results>>() { }.getType()));
        product.putSerializable("docCategory", gson.<ArrayList<MLibCategoryRoot.Categories>>fromJson(
                "[{'_id': 'dc1', 'name': 'Manuals'}, {'_id': 'dc2', 'name': 'Guides'}]",
                new TypeToken<ArrayList<MLibCategoryRoot.Categories>>() { }.getType()));
        return product;
    }

    /**
     * Tests call this more than once to compare users, or products with different checklists.
     */
    void showProduct(String userId, String checklists) {
        launch(userId);
        show(ScanProdcutDetailFragment.newInstance(product(checklists)));
    }

    /**
     * These Constants fields are static, so a value that one test's clicks leave behind would
     * otherwise reach the next test's assertions. That covers scannedproduct_id set to p1,
     * isAskQuesUsingScannedProd set to true and a filled categorylist.
     */
    @Before
    public void forgetTheScan() {
        Constants.scannedproduct_id = null;
        Constants.isAskQuesUsingScannedProd = false;
        Constants.categorylist = null;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly. The loop condition also tests for ViewGroup, so a leaf view ends the loop at once
     * and returns false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void showsTheProductAndItsDataOnlyWhereTheCompanyEnablesIt() {
        showProduct("u1", "[]");
        assertEquals("FX-20 pump", text(R.id.productname_dtxv));
        assertEquals("A compact transfer pump", text(R.id.productdesc));
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());

        activity.findViewById(R.id.bt_display_data).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so only the intent from
        // this click is read.
        Intent data = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDataDisplayDetails.class.getName(), data.getComponent().getClassName());
        assertEquals("p1", data.getStringExtra("productid"));

        showProduct("u4", "[]");
        assertEquals(View.GONE, activity.findViewById(R.id.bt_display_data).getVisibility());
    }

    @Test
    public void itsDataShowsEachReadingThatAPushBrings() {
        showProduct("u1", "[]");
        activity.findViewById(R.id.bt_display_data).performClick();
        // The data screen is built from the very intent the click started, so it gets the extras
        // the fragment put in.
        ActivityController<ProductDataDisplayDetails> data = Robolectric.buildActivity(ProductDataDisplayDetails.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("FX-20 pump", data.get().getTitle().toString());
        for (String[] reading : new String[][]{{"21.5", "40"}, {"22.0", "38"}}) {
            // Each reading arrives as a push to a newly built FCMListenerService, with temperature
            // and humidity as data. waitFor polls until the temperature text matches, since the
            // view may update after onMessageReceived returns; only then is humidity checked.
            Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .setData(Map.of("temperature", reading[0], "humidity", reading[1])).build());
            waitFor(() -> ("Temperature: " + reading[0]).equals(((TextView) data.get().findViewById(R.id.temperature_txv)).getText().toString()));
            assertEquals("Humidity: " + reading[1], ((TextView) data.get().findViewById(R.id.humidity_txv)).getText().toString());
        }
        // Takes the data screen through pause, stop and destroy so it does not outlive the test.
        data.pause().stop().destroy();
    }

    @Test
    public void askingAboutTheProductOpensTheCameraOnceItIsAllowed() {
        showProduct("u1", "[]");
        View ask = activity.findViewById(R.id.bt_ask_a_ques);
        ask.performClick();
        assertTrue(screen() instanceof ScanProdcutDetailFragment);
        assertEquals("p1", Constants.scannedproduct_id);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask.performClick();
        // waitFor polls because the change of screen need not be done by the time performClick
        // returns.
        waitFor(() -> screen() instanceof CameraFragment);
        assertTrue(Constants.isAskQuesUsingScannedProd);
    }

    @Test
    public void theSafetyChecklistOpensByHowManyChecklistsTheProductHas() {
        showProduct("u1", "[{'_id': 't1', 'title': 'Pump checks', 'categories': ['Pumps']}]");
        assertEquals("Pump checks", text(R.id.bt_safety_checklist));
        activity.findViewById(R.id.bt_safety_checklist).performClick();
        ShadowActivity.IntentForResult templates = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, templates.requestCode);
        assertEquals(TemplatesActivity.class.getName(), templates.intent.getComponent().getClassName());
        // The unchecked cast reads back the Serializable list that the intent carries under
        // category_list.
        List<MTemplateCategory.Results> chosen = (List<MTemplateCategory.Results>) templates.intent.getSerializableExtra("category_list");
        assertEquals("Pump checks", chosen.get(0).getTitle());

        showProduct("u1", "[{'_id': 't1', 'title': 'Pump checks', 'categories': ['Pumps']},"
                + " {'_id': 't2', 'title': 'Seal checks', 'categories': ['Seals', 'Valves']}]");
        activity.findViewById(R.id.bt_safety_checklist).performClick();
        waitFor(() -> screen() instanceof QsTemplateCategoryFragment);
        assertTrue(screen().getArguments().getBoolean("isscanflag"));
        // The categories of t1 and t2 are joined into one list in checklist order: Pumps, then
        // Seals and Valves.
        assertEquals(List.of("Pumps", "Seals", "Valves"), Constants.categorylist);
        assertEquals("p1", QuestionDataHolder.getQuestionCreateInput().getProductid());

        showProduct("u1", "[]");
        activity.findViewById(R.id.bt_safety_checklist).performClick();
        // shows() walks the activity's whole view tree from the decor view, so the message is
        // found wherever it is drawn.
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_checklists_found)));
    }
}
