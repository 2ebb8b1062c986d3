/*
 * Opens MainChatActivity through Robolectric for a conversation held in the backend JSON and tests
 * the chat from end to end. The tests cover listing and joining, sending text, replies, camera and
 * gallery media with annotations, documents and manuals, typing and join notices, deleting,
 * relaying, inviting recipients, template requests, translation, push-token registration, calls
 * and recycled media rows. Each test works the UI through views, dialogs and popups, then waits
 * until the backend JSON or the message adapter shows the result. Controllers and extra
 * ConversationsClients are tracked so that teardown can close them. Setup signs u1 in and clears
 * the static attachment state that the send paths read.
 */
package com.milerex.fluidguy.twiliochatnew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.activity.CameraActivity;
import com.milerex.fluidguy.activity.FilePickerActivity;
import com.milerex.fluidguy.activity.ScaleImageLayerActivityChat;
import com.milerex.fluidguy.activity.TemplatesActivity;
import com.milerex.fluidguy.adapter.LibFilesAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.fragment.ImagePreviewFragment;
import com.milerex.fluidguy.fragment.QuestionFlow;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twilio.ConversationHelper;
import com.milerex.fluidguy.twilio.VideoAudioCallActivity;
import com.milerex.fluidguy.twiliochatnew.view.adapter.MessageAdapter;
import com.milerex.fluidguy.twiliochatnew.pushnotification.FCMListenerService;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Native graphics makes bitmaps hold real pixels and makes JPEG compression produce real bytes,
 * which picture(), jpeg() and the image-row checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainChatFragmentTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through controller(Intent), so teardown can pause, stop and destroy
     * each one. A test that destroys a controller itself removes it from this list first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Clients from conversationAs, which teardown shuts down.
     */
    private final List<ConversationsClient> clients = new ArrayList<>();

    @Before
    public void signInAndReset() {
        // u1 is the default user; a test that needs someone else calls signIn again before opening
        // the chat.
        signIn("u1");
        // Camera permission is granted up front so that the camera attachment paths can start
        // capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // These statics carry attachment state between screens. Clearing them keeps a path,
        // bitmap, annotation list, company or picked document from an earlier test from being sent
        // again.
        Constants.annotedlistchat = null;
        Constants.chat_image_filepath_afterannotate = null;
        Constants.chat_video_filepath = null;
        Constants.chat_image_bitmap = null;
        NetworkService.company = null;
        BaseFragment.base_annotationslist = null;
        FilePickerActivity.docPaths.clear();
    }

    @After
    public void closeChats() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        for (ConversationsClient client : clients) client.shutdown();
    }

    @Test
    public void listsTheSeededMessagesOfTheQuestion() {
        MainChatActivity activity = open("CH1");

        assertEquals(2, adapter(activity).getItemCount());
        assertEquals("The seal of pump P-200 leaks since this morning", text(row(activity, 0), R.id.textViewMessage));
        assertEquals("Me", text(row(activity, 0), R.id.textViewAuthor));
        assertEquals("ravi kumar", text(row(activity, 1), R.id.textViewAuthor));
        assertEquals(Conversation.ConversationStatus.JOINED, fragment(activity).getCurrentChannel().getStatus());
    }

    @Test
    public void joinsTheConversationWhenNotYetInIt() {
        signIn("u3");
        MainChatActivity activity = open("CH1");

        assertEquals(2, adapter(activity).getItemCount());
        assertTrue(conversation("CH1").getAsJsonArray("participants").contains(JsonParser.parseString("\"u3\"")));
        assertEquals(Conversation.ConversationStatus.JOINED, fragment(activity).getCurrentChannel().getStatus());
    }

    @Test
    public void sendsTypedTextWithItsAttributesButNoEmptyText() {
        MainChatActivity activity = open("CH1");

        type(activity, "   ");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        type(activity, "  The pump runs at 3 bar  ");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        waitFor(() -> adapter(activity).getItemCount() == 3);

        JsonObject sent = lastMessage("CH1");
        assertEquals(3, messages("CH1").size());
        assertEquals("The pump runs at 3 bar", sent.get("body").getAsString());
        assertEquals("u1", sent.get("author").getAsString());
        JsonObject attributes = sent.getAsJsonObject("attributes");
        assertEquals("questionchat", attributes.get("chattype").getAsString());
        // members holds the two other user ids, and the author u1 is left out.
        assertEquals("[\"u2\",\"u3\"]", attributes.get("members").toString());
        assertEquals("u1", attributes.get("userId").getAsString());
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextMessage)).getText().toString());
        // Sending also marks the question as read by the sender.
        assertEquals("u1", question("q1").getAsJsonObject("readBy").keySet().iterator().next());
    }

    @Test
    public void aFailedSendKeepsTheTextToTryAgain() {
        MainChatActivity activity = open("CH1");
        backend.data.getAsJsonArray("conversations").remove(conversation("CH1"));

        type(activity, "Lost in transit");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        EditText input = activity.findViewById(R.id.editTextMessage);
        waitFor(input::isEnabled);

        assertEquals("Lost in transit", input.getText().toString());
        assertEquals(2, adapter(activity).getItemCount());
    }

    @Test
    public void aReplyCarriesTheRepliedToMessage() {
        MainChatActivity activity = open("CH1");

        longPress(row(activity, 1).itemView).getContentView().findViewById(R.id.reply_ll).performClick();
        waitFor(() -> fragment(activity).replymessage_ll.getVisibility() == View.VISIBLE);
        type(activity, "Here it is");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        waitFor(() -> messages("CH1").size() == 3);

        JsonObject attributes = lastMessage("CH1").getAsJsonObject("attributes");
        assertEquals("ravi kumar", attributes.get("replyTo").getAsString());
        assertEquals("Can you send a photo of the seal?", attributes.get("replyMsg").getAsString());
        assertEquals("IM2", attributes.get("replyMsgId").getAsString());
        assertEquals("Anna Berg", attributes.get("replyBy").getAsString());
        assertEquals("text", attributes.get("replyType").getAsString());
        // The banner is hidden after the send, and the new row shows its own reply block.
        assertEquals(View.GONE, fragment(activity).replymessage_ll.getVisibility());
        waitFor(() -> adapter(activity).getItemCount() == 3);
        assertEquals(View.VISIBLE, row(activity, 2).itemView.findViewById(R.id.replymessage_ll).getVisibility());
    }

    @Test
    public void sendsACameraPhotoWithTwoAnnotationsThatItsRowShows() {
        MainChatActivity activity = open("CH1");

        attachmentRow(activity, R.id.take_pho_vid_dtxv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4222, camera.requestCode);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImagePreviewFragment);
        View preview = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // Lays out the preview at 1080x4000 so its views have real sizes; tap computes its touch
        // point from them.
        layOut(preview);
        ((EditText) preview.findViewById(R.id.annotation_comment)).setText("crack");
        // The comment is typed before each tap, so each annotation keeps the comment that was
        // present when it was placed.
        tap(preview.findViewById(R.id.preview_arlay), 0.25f, 0.5f);
        ((EditText) preview.findViewById(R.id.annotation_comment)).setText("rust");
        tap(preview.findViewById(R.id.preview_arlay), 0.75f, 0.2f);
        preview.findViewById(R.id.preview_send).performClick();
        waitFor(() -> messages("CH1").size() == 3 && annotationsOf(lastMessage("CH1")) != null
                && lastMessage("CH1").getAsJsonObject("attributes").has("thumbnail"));

        JsonObject sent = lastMessage("CH1");
        assertEquals("Sent an image", sent.getAsJsonObject("attributes").get("msgBody").getAsString());
        assertEquals("image/jpeg", sent.getAsJsonObject("media").get("contentType").getAsString());
        JsonArray annotations = annotationsOf(sent);
        assertEquals(2, annotations.size());
        assertEquals("crack", annotations.get(0).getAsJsonObject().get("comment").getAsString());
        // Annotation positions are stored as percentages of the picture. A tap at a fraction of
        // 0.25 across gives an x of about 25, and 0.2 down gives a y of about 20, within a
        // tolerance of 1.
        assertEquals(25, annotations.get(0).getAsJsonObject().get("x").getAsDouble(), 1);
        assertEquals(20, annotations.get(1).getAsJsonObject().get("y").getAsDouble(), 1);
        assertEquals("Sent an image", question("q1").getAsJsonObject("lastMessage").get("message").getAsString());
        // Forces the rows to bind again; the markers wait then expects the new row to show both
        // annotations.
        adapter(activity).notifyDataSetChanged();
        waitFor(() -> markers(row(activity, 2)) == 2);
    }

    @Test
    public void anImageSentWithoutACurrentConversationGoesToTheQuestionsOne() throws Exception {
        MainChatActivity activity = open("CH1");
        fragment(activity).setCurrentChannel(null, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Constants.chat_image_filepath_afterannotate = file("seal.jpg", jpeg.toByteArray()).getAbsolutePath();
        Constants.annotedlistchat = new ArrayList<>();

        BusProvider.getInstance().post("annotationchat");
        waitFor(() -> messages("CH1").size() == 3);

        assertEquals("seal.jpg", lastMessage("CH1").getAsJsonObject("media").get("filename").getAsString());
        // The reported media size must equal the number of JPEG bytes written to the file.
        assertEquals(jpeg.size(), lastMessage("CH1").getAsJsonObject("media").get("size").getAsInt());
        assertEquals("CH1", fragment(activity).getCurrentChannel().getSid());
    }

    @Test
    public void anImageRowDownloadsItsMediaAndATapOpensItWithItsAnnotations() throws Exception {
        seedImageMessage();
        MainChatActivity activity = open("CH1");

        File downloaded = new File(Constants.getCacheFolder(activity, 1), "seal.jpg");
        waitFor(() -> downloaded.exists() && row(activity, 2).itemView.findViewById(R.id.progressbarimage).getVisibility() == View.GONE);
        // each mark on the spot of the picture where it was placed, and no address shown
        waitFor(() -> onTheirSpots(row(activity, 2), new double[][]{{25, 50}, {75, 20}}));
        assertEquals(View.GONE, row(activity, 2).itemView.findViewById(R.id.textViewMessage).getVisibility());
        row(activity, 2).itemView.findViewById(R.id.messagelayout).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScaleImageLayerActivityChat.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(11, opened.requestCode);
        // The screen is built without the started intent, so the annotations it shows come from
        // state that the tap left behind, not from intent extras.
        ScaleImageLayerActivityChat image = Robolectric.buildActivity(ScaleImageLayerActivityChat.class).setup().get();
        // Three children are expected: the picture plus one view for each of the two annotations.
        waitFor(() -> ((ViewGroup) image.findViewById(R.id.scale_arlay)).getChildCount() == 3);
        // Comments are listed numbered in annotation order, one per line.
        assertEquals("1. crack\n2. rust", ((TextView) image.findViewById(R.id.annotation_comments)).getText().toString());
    }

    @Test
    public void sendsAVideoFromTheGallery() throws Exception {
        ActivityController<MainChatActivity> controller = controller("CH1");
        MainChatActivity activity = controller.get();
        // Eight bytes, the size the sent media has to report.
        File video = file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        attachmentRow(activity, R.id.chatvideogallery_dtxv).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", gallery.intent.getType());
        // Pausing before the result and resuming after it follows the lifecycle of a chat that
        // left for the gallery and came back.
        controller.pause();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        controller.resume();
        waitFor(() -> messages("CH1").size() == 3 && adapter(activity).getItemCount() == 3);

        JsonObject sent = lastMessage("CH1");
        assertEquals("video/mp4", sent.getAsJsonObject("media").get("contentType").getAsString());
        assertEquals("Sent a video", sent.getAsJsonObject("attributes").get("msgBody").getAsString());
        assertEquals(8, sent.getAsJsonObject("media").get("size").getAsInt());
    }

    @Test
    public void sendsAPhotoAndAVideoFromTheCameraScreen() throws Exception {
        ActivityController<MainChatActivity> controller = controller("CH1");
        MainChatActivity activity = controller.get();
        attachmentRow(activity, R.id.pho_vid_dtxv).performClick();
        Intent cameraScreen = shadowOf(activity).getNextStartedActivity();

        controller.pause();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraScreen).setup().get();
        camera.findViewById(R.id.take_photo_btn).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        // A returned photo finishes the camera screen; the chat then shows the preview fragment,
        // which has to be sent by hand.
        waitFor(camera::isFinishing);
        controller.resume();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImagePreviewFragment);
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.preview_send).performClick();
        waitFor(() -> messages("CH1").size() == 3);
        assertEquals("image/jpeg", lastMessage("CH1").getAsJsonObject("media").get("contentType").getAsString());

        controller.pause();
        camera = Robolectric.buildActivity(CameraActivity.class, cameraScreen).setup().get();
        camera.findViewById(R.id.take_video_btn).performClick();
        ShadowActivity.IntentForResult video = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        shadowOf(camera).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("take.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}))));
        // A returned video finishes the camera screen at once and is sent without any preview.
        assertTrue(camera.isFinishing());
        controller.resume();
        waitFor(() -> messages("CH1").size() == 4 && adapter(activity).getItemCount() == 4);
        assertEquals("video/mp4", lastMessage("CH1").getAsJsonObject("media").get("contentType").getAsString());
    }

    @Test
    public void sendsAnUploadedDocumentAsItsLinkAndAManualAsItsLink() throws Exception {
        MainChatActivity activity = open("CH1");
        FilePickerActivity.docPaths.add(file("manual.pdf", "%PDF-1.4 pump".getBytes()).getAbsolutePath());

        // Request code 234 with null data is how the chat receives the picked documents; it reads
        // the paths from docPaths.
        activity.onActivityResult(234, Activity.RESULT_OK, null);
        waitFor(() -> messages("CH1").size() == 3);
        String body = lastMessage("CH1").get("body").getAsString();
        assertTrue(body, body.startsWith("manual.pdf " + NetworkService.GLOBAL_IMAGE_URL));
        assertEquals("%PDF-1.4 pump", read(body.substring("manual.pdf ".length())));

        Constants.fileManualTitle = "Pump manual";
        Constants.fileManualUrlText = "http://docs.example.com/p200.pdf";
        // A manual is sent as its title, a space and its URL, both taken from the Constants that
        // the bus event makes the chat read.
        BusProvider.getInstance().post("MANUAL_CLICKED");
        waitFor(() -> messages("CH1").size() == 4 && adapter(activity).getItemCount() == 4);
        assertEquals("Pump manual http://docs.example.com/p200.pdf", lastMessage("CH1").get("body").getAsString());
    }

    @Test
    public void aLibraryDocumentChosenFromTheChatIsSentAsItsTitleAndLink() {
        MainChatActivity activity = open("CH1");
        attachmentRow(activity, R.id.normaldoc_dtxv).performClick();
        waitFor(() -> activity.findViewById(R.id.recycler_docs) != null && ((RecyclerView) activity.findViewById(R.id.recycler_docs)).getAdapter() != null);
        RecyclerView library = activity.findViewById(R.id.recycler_docs);
        QuestionFlow.shownRow(library, 1).itemView.performClick();
        waitFor(() -> library.getAdapter() instanceof LibFilesAdapter);
        QuestionFlow.shownRow(library, 0).itemView.performClick();

        waitFor(() -> messages("CH1").size() == 3);
        assertEquals("FX-20 manual https://example.com/fx20.pdf", lastMessage("CH1").get("body").getAsString());
        waitFor(() -> activity.findViewById(R.id.recycler_docs) == null);
    }

    @Test
    public void showsWhoTypesWhoJoinsAndWhatOthersSend() {
        MainChatActivity activity = open("CH1");
        Conversation ravi = conversationAs("u2", "CH1");
        Conversation lena = conversationAs("u3", "CH1");
        TextView typing = activity.findViewById(R.id.typingIndicator);

        ravi.typing();
        waitFor(() -> typing.getVisibility() == View.VISIBLE);
        assertEquals("ravi kumar is typing ...", typing.getText().toString());
        // Moves main-looper time on by six seconds with no more typing, after which the indicator
        // is expected to be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, typing.getVisibility());

        ravi.prepareMessage().setBody("Checking the seal now").buildAndSend(null);
        waitFor(() -> adapter(activity).getItemCount() == 3);
        assertEquals("Checking the seal now", text(row(activity, 2), R.id.textViewMessage));
        lena.join(() -> { });
        waitFor(() -> adapter(activity).getItemCount() == 4);
        assertEquals("lena hoff joined", text(row(activity, 3), R.id.chatStatus));
    }

    @Test
    public void deletesOwnMessage() {
        MainChatActivity activity = open("CH1");

        longPress(row(activity, 0).itemView).getContentView().findViewById(R.id.layout_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter(activity).getItemCount() == 1);

        assertEquals(1, messages("CH1").size());
        assertEquals("IM2", messages("CH1").get(0).getAsJsonObject().get("sid").getAsString());
    }

    @Test
    public void relaysASentMessageByTheTickedChannels() {
        JsonObject companies = new JsonObject();
        companies.add("results", backend.data.getAsJsonArray("companies"));
        NetworkService.company = new Gson().fromJson(companies, Company.class);
        MainChatActivity activity = open("CH1");
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.checkbox_sms)).isChecked());

        type(activity, "Please check the seal");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        // Sending with relay channels ticked first shows a confirmation dialog; the relay only
        // happens after the positive button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> question("q1").has("relayed") && question("q1").getAsJsonArray("relayed").size() == 2);

        JsonArray relayed = question("q1").getAsJsonArray("relayed");
        // The two relayed entries can come in either order, so the SMS one is picked by its type.
        assertEquals(JsonParser.parseString("{\"type\": \"sms\", \"message\": \"Please check the seal\"}"),
                relayed.get(relayed.get(0).getAsJsonObject().get("type").getAsString().equals("sms") ? 0 : 1));
        assertTrue(relayed.toString().contains("\"whatsapp\""));
    }

    @Test
    public void invitesOneMoreRecipient() {
        MainChatActivity activity = open("CH1");

        activity.findViewById(R.id.view_add_particiopants).performClick();
        // Lets the dialog be shown before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) invite.findViewById(R.id.recipient_name)).setText("Kim Lee");
        ((EditText) invite.findViewById(R.id.recipient_email)).setText("kim.lee@example.com");
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> question("q1").getAsJsonArray("additionalRecepients").size() == 1);

        JsonObject recipient = question("q1").getAsJsonArray("additionalRecepients").get(0).getAsJsonObject();
        assertEquals("Kim Lee", recipient.get("name").getAsString());
        assertEquals("kim.lee@example.com", recipient.get("email").getAsString());
    }

    @Test
    public void aRepsTemplateRequestIsFilledInAndItsSubmissionAppearsInTheChat() {
        messages("CH1").add(JsonParser.parseString("{\"sid\": \"IM9\", \"author\": \"u2\", \"body\": \"Please fill in the pump safety checklist\","
                + " \"attributes\": {\"action\": \"requestTemplate\", \"templateId\": \"tc3\"}, \"dateCreated\": \"2026-12-01T09:10:00Z\"}"));
        MainChatActivity activity = open("CH1");
        row(activity, 2).itemView.findViewById(R.id.template_request_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("tc3", ((ArrayList<MTemplateCategory.Results>) intent.getSerializableExtra("category_list")).get(0).get_id());
        ActivityController<TemplatesActivity> templates = Robolectric.buildActivity(TemplatesActivity.class, intent).setup();
        opened.add(templates);
        QuestionFlow.answer(QuestionFlow.fillIn(templates.get(), R.id.fragment_container, 0), 1, "Ann Berg");
        templates.get().findViewById(R.id.right_txv).performClick();

        waitFor(() -> messages("CH1").size() == 4 && adapter(activity).getItemCount() == 4);
        assertEquals("Submitted: Pump safety checklist", lastMessage("CH1").get("body").getAsString());
        JsonArray submissions = backend.data.getAsJsonArray("templateSubmissions");
        assertEquals("q1", submissions.get(submissions.size() - 1).getAsJsonObject().get("questionId").getAsString());
    }

    @Test
    public void translatesOthersMessagesIntoTheLanguageTheUserChoseAndIntoAnotherOneChosenLater() {
        // as the account screen's language list saves it
        PrefManager.getInstance(app).saveLanguagePref("de");
        MainChatActivity activity = open("CH1");

        // The translation only shows under the other user's message; the user's own row 0 keeps it
        // hidden.
        waitFor(() -> row(activity, 1).itemView.findViewById(R.id.textViewTranslation).getVisibility() == View.VISIBLE);
        assertEquals("[de] Can you send a photo of the seal?", text(row(activity, 1), R.id.textViewTranslation));
        assertEquals(View.GONE, row(activity, 0).itemView.findViewById(R.id.textViewTranslation).getVisibility());

        PrefManager.getInstance(app).saveLanguagePref("fr");
        // A chat opened after the preference changes uses the newer language for the same message.
        MainChatActivity again = open("CH1");
        waitFor(() -> "[fr] Can you send a photo of the seal?".equals(text(row(again, 1), R.id.textViewTranslation)));
    }

    @Test
    public void theDevicesPushTokenIsRegisteredWithTwilioForTheUser() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gcm_pref_token", "device-token-1").apply();
        open("CH1");

        waitFor(() -> backend.data.has("pushTokens"));
        assertEquals("device-token-1", backend.data.getAsJsonObject("pushTokens").get("u1").getAsString());
    }

    @Test
    public void fetchesTheNameOfAnAuthorWhoIsNoMember() {
        JsonObject message = messages("CH1").get(1).getAsJsonObject().deepCopy();
        message.addProperty("sid", "IM4");
        message.addProperty("author", "u4");
        messages("CH1").add(message);
        MainChatActivity activity = open("CH1");

        waitFor(() -> "omar said".equals(text(row(activity, 2), R.id.textViewAuthor)));
        assertEquals("omar said", Constants.sharetoobjectchatlist.get("u4"));
    }

    @Test
    public void anAcceptedCallPushJoinsItsRoomAndTheAttachMenuHidesTheCameraUntilHangUp() {
        MainChatActivity chat = open("CH1");
        JsonObject room = backend.find("videoRooms", "room-q1");
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(new Gson().fromJson(room.get("push"), Map.class)).build());
        waitFor(() -> question("q1").has("lastMessage"));

        Notification call = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        VideoAudioCallActivity screen = Robolectric.buildActivity(VideoAudioCallActivity.class,
                shadowOf(call.actions[0].actionIntent).getSavedIntent()).setup().get();
        waitFor(() -> VideoAudioCallActivity.isCallActive);
        assertEquals("[\"u2\",\"u1\"]", room.get("participants").toString());
        assertEquals(View.GONE, attachmentRow(chat, R.id.take_pho_vid_dtxv).getVisibility());
        // The latest dialog is the menu that attachmentRow opened on the line above, so both
        // camera rows are checked in the same menu.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pho_vid_dtxv).getVisibility());

        screen.findViewById(R.id.call_hangup).performClick();
        waitFor(() -> !VideoAudioCallActivity.isCallActive);
        assertEquals("[\"u2\"]", room.get("participants").toString());
        assertEquals(View.VISIBLE, attachmentRow(chat, R.id.take_pho_vid_dtxv).getVisibility());
        waitFor(() -> "video call ended".equals(question("q1").getAsJsonObject("lastMessage").get("message").getAsString()));
    }

    @Test
    public void aResolvedQuestionsChatCannotBeWrittenIn() {
        MainChatActivity activity = open("CH2");

        EditText input = activity.findViewById(R.id.editTextMessage);
        assertEquals(1, adapter(activity).getItemCount());
        assertFalse(input.isEnabled());
        assertEquals(activity.getString(R.string.Please_re_open_the_question_to_chat), input.getHint().toString());
        assertFalse(activity.findViewById(R.id.fileattachment).isEnabled());
        assertFalse(activity.findViewById(R.id.checkbox_sms).isEnabled());
    }

    @Test
    public void aRecycledImageRowShowsRepliesToAndOpensOnlyItsOwnMessage() throws Exception {
        seedImageMessage();
        String folder = Constants.getCacheFolder(app, 1);
        file(folder, "rust.jpg", jpeg());
        mediaMessage("IM10", "image/jpeg", "rust.jpg", null, "{\"replyTo\": \"Anna Berg\", \"replyMsg\": \"Here\", \"replyType\": \"text\"}");
        mediaMessage("IM11", "image/jpeg", "dent.jpg", null, "{}");
        // Appends to the array that seedImageMessage just created, so IM11 gets exactly one mark.
        backend.data.getAsJsonArray("chatAnnotations").add(JsonParser.parseString("{\"messageid\": \"IM11\", \"annotations\": [{\"x\": 5, \"y\": 5}]}"));
        MainChatActivity activity = open("CH1");
        File seal = new File(folder, "seal.jpg");
        RecyclerView.ViewHolder recycled = row(activity, 2);
        waitFor(() -> seal.exists() && markers(recycled) == 2);

        // IM9's row is bound to IM10, then to IM9 while that downloads again, then to IM11, whose file is lost
        bind(activity, recycled, 3);
        // IM10 has no annotations, so the row left by IM9's two marks has to drop to 0.
        assertEquals(0, markers(recycled));
        // Deleting the file makes binding back to IM9 start a fresh download, which completes
        // while the holder already shows IM11.
        seal.delete();
        bind(activity, recycled, 2);
        bind(activity, recycled, 4);
        // The download finishing must not bring back IM9's two marks; only IM11's one mark
        // remains.
        waitFor(() -> seal.exists() && markers(recycled) == 1);
        recycled.itemView.findViewById(R.id.messagelayout).performClick();
        longPress(recycled.itemView).getContentView().findViewById(R.id.reply_ll).performClick();
        waitFor(() -> fragment(activity).replymessage_ll.getVisibility() == View.VISIBLE);
        type(activity, "This one");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        waitFor(() -> messages("CH1").size() == 6 && BaseFragment.base_annotationslist != null);

        JsonObject attributes = lastMessage("CH1").getAsJsonObject("attributes");
        assertEquals("IM11", attributes.get("replyMsgId").getAsString());
        assertEquals("image", attributes.get("replyType").getAsString());
        // IM11's file is lost, so tapping its row opens nothing.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        // Child 0 of the picture layout is the image; a null bitmap means IM9's downloaded picture
        // was not drawn into IM11's row.
        assertNull(((BitmapDrawable) ((ImageView) ((ViewGroup) recycled.itemView.findViewById(R.id.qs_image_arlay)).getChildAt(0)).getDrawable()).getBitmap());
        assertEquals(1, markers(recycled));
    }

    @Test
    public void aRecycledVideoRowKeepsEachVideoUnderItsOwnNameAndRepliesAsItsOwnAndAFailedDownloadStops() throws Exception {
        String folder = Constants.getCacheFolder(app, 2);
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // "cached" is 6 bytes long, the length later checked to show this file was never
        // overwritten.
        File flow = file(folder, "flow.mp4", "cached".getBytes());
        mediaMessage("IM10", "video/mp4", "pump.mp4", clip, "{\"replyTo\": \"Anna Berg\", \"replyMsg\": \"Here\", \"replyType\": \"text\"}");
        mediaMessage("IM11", "video/mp4", "flow.mp4", null, "{}");
        mediaMessage("IM12", "video/mp4", "lost.mp4", null, "{}");
        MainChatActivity activity = open("CH1");
        File pump = new File(folder, "pump.mp4");
        waitFor(() -> pump.exists() && row(activity, 4).itemView.findViewById(R.id.progressbarvideo).getVisibility() == View.GONE);
        Field downloads = MainChatActivity.class.getDeclaredField("mediaDownloads");
        downloads.setAccessible(true);
        // The private mediaDownloads set being empty shows that no download, including the failed
        // one, is still tracked.
        assertTrue(((Set<?>) downloads.get(activity)).isEmpty());

        // IM11's row is bound to IM10 while that downloads again, and back to IM11 before the download starts
        pump.delete();
        RecyclerView.ViewHolder recycled = row(activity, 3);
        bind(activity, recycled, 2);
        bind(activity, recycled, 3);
        // Stops as soon as either file changes, so a download written under the wrong name shows
        // up in the next two assertions instead of a timeout.
        waitFor(() -> pump.exists() || flow.length() != 6);
        assertEquals(clip.length, Files.size(pump.toPath()));
        assertEquals(6, flow.length());

        longPress(recycled.itemView).getContentView().findViewById(R.id.reply_ll).performClick();
        waitFor(() -> fragment(activity).replymessage_ll.getVisibility() == View.VISIBLE);
        type(activity, "This one");
        activity.findViewById(R.id.imageviewbuttonSendactive).performClick();
        waitFor(() -> messages("CH1").size() == 6);
        assertEquals("IM11", lastMessage("CH1").getAsJsonObject("attributes").get("replyMsgId").getAsString());
        assertEquals("video", lastMessage("CH1").getAsJsonObject("attributes").get("replyType").getAsString());
    }

    @Test
    public void leavingRightAfterAPhotoIsSentClosesTheChat() throws Exception {
        ActivityController<MainChatActivity> controller = controller("CH1");
        Constants.chat_image_filepath_afterannotate = file("seal.jpg", jpeg()).getAbsolutePath();
        Constants.annotedlistchat = new ArrayList<>();
        BusProvider.getInstance().post("annotationchat");
        waitFor(() -> Constants.chat_image_filepath_afterannotate == null);

        // Removed from opened so that teardown does not destroy it a second time.
        opened.remove(controller);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsWhoTypesInAOneToOneChatReopenedWithoutItsTitle() {
        Constants.onetoonechat_usertypingname = null;
        MainChatActivity activity = controller(new Intent(app, MainChatActivity.class).putExtra("channelid", "CH3").putExtra("isonetooneChat", true)
                .putExtra("member", "{\"_id\": \"u2\", \"fname\": \"ravi\", \"lname\": \"kumar\"}")).get();

        conversationAs("u2", "CH3").typing();
        TextView typing = activity.findViewById(R.id.typingIndicator);
        waitFor(() -> typing.getVisibility() == View.VISIBLE);
        assertEquals("ravi kumar is typing ...", typing.getText().toString());
    }

    // --- helpers ---

    private ActivityController<MainChatActivity> controller(String channelId) {
        // Opens the chat with only the channelid extra.
        return controller(new Intent(app, MainChatActivity.class).putExtra("channelid", channelId));
    }

    private ActivityController<MainChatActivity> controller(Intent intent) {
        // setup() runs create, start, resume and visible before the wait below.
        ActivityController<MainChatActivity> controller = Robolectric.buildActivity(MainChatActivity.class, intent).setup();
        opened.add(controller);
        // Waits for the fragment, a fully synchronized current channel and at least one row. A
        // conversation with no messages would never satisfy this wait.
        waitFor(() -> fragment(controller.get()) != null && fragment(controller.get()).getCurrentChannel() != null
                && fragment(controller.get()).getCurrentChannel().getSynchronizationStatus() == Conversation.SynchronizationStatus.ALL
                && adapter(controller.get()).getItemCount() > 0);
        return controller;
    }

    private MainChatActivity open(String channelId) {
        return controller(channelId).get();
    }

    private static MainChatFragment fragment(MainChatActivity activity) {
        // Null until the fragment is attached to chat_container, which the wait in controller
        // covers.
        return (MainChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_container);
    }

    private static RecyclerView.Adapter<?> adapter(MainChatActivity activity) {
        return fragment(activity).getAdapter();
    }

    /** The row at position, laid out on a tall screen. */
    public static RecyclerView.ViewHolder row(MainChatActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.listViewMessages);
        // findViewHolderForAdapterPosition only finds holders that are laid out, so the list is
        // measured first. The 4000-pixel height keeps every row in these tests on screen.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static void layOut(View view) {
        // Exact 1080x4000 specs give the same sizes on every call, whatever the content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        // A missing row gives null instead of throwing, so a waitFor comparing text keeps polling.
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Whether the row's marks sit each within 3 percent of the spot of the picture where it was placed. */
    private static boolean onTheirSpots(RecyclerView.ViewHolder row, double[][] placed) {
        ViewGroup picture = row.itemView.findViewById(R.id.qs_image_arlay);
        // A different mark count fails at once, before any child is indexed.
        if (markers(row) != placed.length) return false;
        for (int i = 0; i < placed.length; i++) {
            // Child 0 is the picture, so mark i is child i+1.
            ViewGroup.MarginLayoutParams mark = (ViewGroup.MarginLayoutParams) picture.getChildAt(i + 1).getLayoutParams();
            // A margin is turned into a percent of the picture's size. For example, a left margin
            // of 270 on a 1080-wide picture is 25, which matches a placed x of 25.
            if (Math.abs(placed[i][0] - 100.0 * mark.leftMargin / picture.getWidth()) > 3
                    || Math.abs(placed[i][1] - 100.0 * mark.topMargin / picture.getHeight()) > 3) return false;
        }
        return true;
    }

    /** The annotation markers over an image row's picture. */
    public static int markers(RecyclerView.ViewHolder row) {
        // Subtracts the picture itself, so a row showing only the picture gives 0.
        return ((ViewGroup) row.itemView.findViewById(R.id.qs_image_arlay)).getChildCount() - 1;
    }

    private static void type(MainChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText(text);
    }

    private static android.widget.PopupWindow longPress(View view) {
        // The long press opens the message's action popup, which is then fetched as the
        // application's latest popup window.
        view.performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View attachmentRow(MainChatActivity activity, int id) {
        // Each call opens the attachment menu again and takes the row from the newest dialog, so
        // the returned view belongs to a freshly shown menu.
        activity.findViewById(R.id.fileattachment).performClick();
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /**
     * Sends a down and an up at the same time and point, which acts as a single tap. The point is
     * a fraction of the view's size, so 0.25 on a 1080-wide view gives x = 270.
     */
    public static void tap(View view, float xFraction, float yFraction) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * xFraction;
        float y = view.getHeight() * yFraction;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Conversation conversationAs(String userId, String channelId) {
        String token = "test-token-" + userId;
        // Unlike the push test's helper, this one expects twilioTokens to already exist in the
        // backend data.
        backend.data.getAsJsonObject("twilioTokens").addProperty(token, userId);
        AtomicReference<Conversation> conversation = new AtomicReference<>();
        ConversationsClient.create(app, token, ConversationHelper.Companion.getProps(), client -> {
            clients.add(client);
            client.getConversation(channelId, conversation::set);
        });
        // Waits only for the conversation object, not for full synchronization; that is enough for
        // typing, sending and joining.
        waitFor(() -> conversation.get() != null);
        return conversation.get();
    }

    public static Bitmap picture() {
        // A 64x48 picture in one solid colour, used as the camera result and as the source of the
        // JPEG bytes.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(90, 120, 200));
        return picture;
    }

    /** A message of u2 with a picture kept by the Twilio stand-in, and two annotations stored for it. */
    private void seedImageMessage() {
        // Stores real JPEG bytes so that the row's download has content to write.
        mediaMessage("IM9", "image/jpeg", "seal.jpg", jpeg(), "{}");
        JsonArray annotations = new JsonArray();
        annotations.add(JsonParser.parseString("{\"messageid\": \"IM9\", \"annotations\": [{\"x\": 25, \"y\": 50, \"comment\": \"crack\"},"
                + " {\"x\": 75, \"y\": 20, \"comment\": \"rust\"}]}"));
        // Replaces any existing chatAnnotations array; a test that adds more annotations has to
        // call this first, as the recycled-image test does.
        backend.data.add("chatAnnotations", annotations);
    }

    /** A message of u2 whose media the Twilio stand-in keeps, or has lost when file is null. */
    private void mediaMessage(String sid, String type, String name, byte[] file, String attributes) {
        // Stored under sid_name, the same key the media url ends with, so the download finds the
        // file.
        if (file != null) backend.storeFile(sid + "_" + name, file);
        // Every such message reports size 8 and the body "Sent an image" whatever its type, and
        // its media sid is M followed by the message sid.
        messages("CH1").add(JsonParser.parseString("{\"sid\": \"" + sid + "\", \"author\": \"u2\", \"body\": \"Sent an image\", \"attributes\": "
                + attributes + ", \"dateCreated\": \"2026-12-01T09:10:00Z\", \"media\": {\"sid\": \"M" + sid + "\", \"contentType\": \"" + type
                + "\", \"filename\": \"" + name + "\", \"size\": 8, \"url\": \"" + NetworkService.GLOBAL_IMAGE_URL + sid + "_" + name + "\"}}"));
    }

    private static byte[] jpeg() {
        // Quality 90 JPEG of picture(), the bytes for seeded images and cached files.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Binds the row's holder to the message at position, as the list does when it recycles the row. */
    private static void bind(MainChatActivity activity, RecyclerView.ViewHolder row, int position) {
        ((MessageAdapter) adapter(activity)).onBindViewHolder(row, position);
    }

    private JsonObject conversation(String channelId) {
        return backend.find("conversations", channelId);
    }

    private JsonArray messages(String channelId) {
        // Returns the backend's own array, so adding to it before opening a chat seeds messages
        // directly.
        return conversation(channelId).getAsJsonArray("messages");
    }

    private JsonObject lastMessage(String channelId) {
        // Throws if the conversation has no messages, so callers first wait for the expected
        // count.
        JsonArray messages = messages(channelId);
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private JsonObject question(String id) {
        return backend.find("questions", id);
    }

    private JsonArray annotationsOf(JsonObject message) {
        // Null while no annotations are stored for the message, which lets a waitFor keep polling.
        if (!backend.data.has("chatAnnotations")) return null;
        for (com.google.gson.JsonElement stored : backend.data.getAsJsonArray("chatAnnotations")) {
            if (stored.getAsJsonObject().get("messageid").getAsString().equals(message.get("sid").getAsString())) {
                return stored.getAsJsonObject().getAsJsonArray("annotations");
            }
        }
        return null;
    }

    private File file(String name, byte[] bytes) throws IOException {
        // Writes into the app's cache directory.
        return file(app.getCacheDir().getPath(), name, bytes);
    }

    private static File file(String folder, String name, byte[] bytes) throws IOException {
        File file = new File(folder, name);
        // Creates missing folders, and an existing file of the same name is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static String read(String url) throws IOException {
        // Reads the whole response body at the URL and decodes it with the platform default
        // charset.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }
}
