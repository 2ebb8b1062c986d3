/*
 * Tests the camera screens reached from the question flow's add menu, answering the camera intent
 * with generated bitmaps through Robolectric's activity-result delivery. One test marks a photo,
 * walks the category, text and share steps, then checks the stored question and the chat that
 * shows it. The other scans generated QR codes to reach product screens and their checklist
 * templates. Each test creates the flow through openCamera, which the After method relies on when
 * it destroys the flow's controller, and native graphics give the bitmaps real pixels for
 * annotation and decoding.
 */
package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.twiliochatnew.view.MainChatFragmentTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest extends AppTestCase {

    private QuestionFlow flow;

    @After
    public void closeHome() {
        flow.controller.pause().stop().destroy();
    }

    /** Chooses the add menu's entry at position, whose camera screen asks the camera app for a photo. */
    private CameraFragment openCamera(int position) {
        signIn("u1");
        flow = new QuestionFlow();
        flow.chooseFromMenu(position);
        // The wait also needs the view, because callers click its buttons right away.
        waitFor(() -> flow.screen() instanceof CameraFragment && flow.screen().getView() != null);
        return (CameraFragment) flow.screen();
    }

    /** The camera app hands back the picture, as Robolectric delivers an activity's result. */
    private void takePhoto(Bitmap picture) {
        // Taking the pending request off the queue means each call answers the latest camera
        // request; the picture goes back in the "data" extra, where
        // MediaStore.ACTION_IMAGE_CAPTURE returns a thumbnail.
        ShadowActivity.IntentForResult camera = shadowOf(flow.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(flow.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    private View next(Class<? extends Fragment> screen) {
        // Waits until the flow's current screen is of the given class and has a view, then returns
        // that view.
        waitFor(() -> screen.isInstance(flow.screen()) && flow.screen().getView() != null);
        return flow.screen().getView();
    }

    @Test
    public void aQuestionFromAMarkedPhotoIsStoredWithItAndItsChatShowsIt() {
        openCamera(0);
        takePhoto(picture());
        // The preview is added to android.R.id.content rather than to the flow's screen container,
        // so it is looked up there.
        waitFor(() -> flow.activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImagePreviewFragment);
        View preview = flow.activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // layOut gives the preview a size, so the tap at a quarter of its width and half its
        // height lands inside the image and places one marker.
        MainChatFragmentTest.layOut(preview);
        ((EditText) preview.findViewById(R.id.annotation_comment)).setText("crack");
        MainChatFragmentTest.tap(preview.findViewById(R.id.preview_arlay), 0.25f, 0.5f);
        preview.findViewById(R.id.preview_send).performClick();

        // The category step is confirmed without choosing a category.
        next(QsAddCategoryFragment.class).findViewById(R.id.right_txv).performClick();
        ((EditText) next(CreateQsTextFragment.class).findViewById(R.id.question_edt)).setText("Crack in the housing");
        flow.screen().getView().findViewById(R.id.right_txv).performClick();
        next(QsAddShareFragment.class);
        // The first user row is picked as the recipient before the question is sent.
        QuestionFlow.row(QuestionFlow.users(flow.screen(), 20), 0).itemView.performClick();
        flow.screen().getView().findViewById(R.id.right_txv).performClick();
        // The wait ends when the questions array holds five entries; index 4, the last one, is
        // read as the question just sent.
        waitFor(() -> backend.data.getAsJsonArray("questions").size() == 5);

        JsonObject stored = backend.data.getAsJsonArray("questions").get(4).getAsJsonObject();
        assertEquals("Crack in the housing", stored.get("title").getAsString());
        assertEquals("crack", stored.getAsJsonArray("annotations").get(0).getAsJsonObject().get("comment").getAsString());
        ActivityController<MainChatActivity> chat = Robolectric.buildActivity(MainChatActivity.class, new Intent(flow.activity, MainChatActivity.class)
                .putExtra("channelid", stored.get("twilioChannelId").getAsString())).setup();
        // Opening the chat must write the photo into cache folder 1 and show the first message
        // with exactly one marker, which matches the single tap above.
        File photo = new File(Constants.getCacheFolder(chat.get(), 1), stored.get("image").getAsString());
        waitFor(() -> photo.length() > 0 && MainChatFragmentTest.row(chat.get(), 0) != null && MainChatFragmentTest.markers(MainChatFragmentTest.row(chat.get(), 0)) == 1);
        // The chat is not part of the flow, so it is closed here rather than in the After method.
        chat.pause().stop().destroy();
    }

    /** A photo of the QR code of text. */
    private static Bitmap code(String text) throws Exception {
        // Encodes text as a 240 by 240 matrix; each set module becomes a black pixel on white, so
        // the picture looks like a printed code to the scanner.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return bitmap;
    }

    private void waitForMessage(int message) {
        // The resource is resolved first, so the wait compares the latest toast with the same text
        // the app shows.
        String text = RuntimeEnvironment.getApplication().getString(message);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanningAProductsCodeOpensItsScreenAndAPhotoWithoutACodeOrAnUnknownCodeTellsSo() throws Exception {
        // Position 3 of the add menu opens the scanning camera.
        CameraFragment camera = openCamera(3);
        takePhoto(picture());
        // A photo with no code gives no_code_found, and zz9 gives product_not_found; each retry
        // presses take_photo_btn to start a new camera request.
        waitForMessage(R.string.no_code_found);
        camera.getView().findViewById(R.id.take_photo_btn).performClick();
        takePhoto(code("zz9"));
        waitForMessage(R.string.product_not_found);
        camera.getView().findViewById(R.id.take_photo_btn).performClick();
        takePhoto(code("pr2"));

        // pr2 matches a product, whose detail screen hides the tab bar until left_llay goes back
        // to the camera.
        View product = next(ScanProdcutDetailFragment.class);
        assertEquals("V-8 valve", ((TextView) product.findViewById(R.id.productname_dtxv)).getText().toString());
        assertEquals("A ball valve for the intake", ((TextView) product.findViewById(R.id.productdesc)).getText().toString());
        assertEquals("Pump safety", ((TextView) product.findViewById(R.id.bt_safety_checklist)).getText().toString());
        assertEquals(View.GONE, flow.activity.findViewById(R.id.tab_bar).getVisibility());
        product.findViewById(R.id.left_llay).performClick();
        next(CameraFragment.class);
        assertEquals(View.VISIBLE, flow.activity.findViewById(R.id.tab_bar).getVisibility());

        // a product with two checklists lists them, each with its templates
        next(CameraFragment.class).findViewById(R.id.take_photo_btn).performClick();
        takePhoto(code("pr1"));
        next(ScanProdcutDetailFragment.class).findViewById(R.id.bt_safety_checklist).performClick();
        // pr1 has two checklists, and row i leads to templates[i].
        String[] templates = {"Pump inspection round", "Valve check sheet"};
        for (int i = 0; i < 2; i++) {
            RecyclerView checklists = QuestionFlow.templateList(flow.activity, R.id.home_container, QsTemplateCategoryFragment.class);
            assertEquals(List.of("Pump inspection", "Valve check"), QuestionFlow.titles(checklists));
            QuestionFlow.row(checklists, i).itemView.performClick();
            assertEquals(List.of(templates[i]), QuestionFlow.titles(QuestionFlow.templateList(flow.activity, R.id.home_container, QsTemplatesFragment.class)));
            // onPopUpFragment goes back to the checklist list, so the next pass finds it again
            // with the same two titles.
            flow.activity.onPopUpFragment();
        }
    }
}
