/*
 * Shows one Twilio conversation's messages in a RecyclerView and sends text, images, videos and
 * document links into it. The conversation arrives through setCurrentChannel, which joins it if
 * needed, waits for full synchronization, loads up to 500 recent messages into the adapter and
 * registers this fragment as the listener for new messages, joins, leaves and typing. Media to
 * send is handed over through static fields on Constants that other screens fill; onResume, Otto
 * bus events, the preview callback and onActivityResult pick those fields up and call the matching
 * send method. After a media send succeeds, follow-up REST calls report the send, upload a
 * thumbnail and post annotations, and the user may be asked to relay the message by SMS or
 * WhatsApp. Reply state (isReplyChatflag, messageid, imagethumbnail, replytype) is filled by a
 * JSON bus event and is used and cleared by whichever send runs next.
 */
package com.milerex.fluidguy.twiliochatnew.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.milerex.fluidguy.Objects.AdditionalRecipient;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.SnackUtils;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.activity.CameraActivity;
import com.milerex.fluidguy.activity.FilePickerActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.activity.TemplatesActivity;
import com.milerex.fluidguy.dialog.InviteRecipients;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.AdapterUpdate;
import com.milerex.fluidguy.event.GetUser;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.event.OpenEvent;
import com.milerex.fluidguy.event.TranslateEvent;
import com.milerex.fluidguy.fragment.AnnotateFragment;
import com.milerex.fluidguy.fragment.ImagePreviewFragment;
import com.milerex.fluidguy.fragment.LibCateFragment;
import com.milerex.fluidguy.interfaces.DoneListener;
import com.milerex.fluidguy.model.Annotations;
import com.milerex.fluidguy.model.GenericResponse;
import com.milerex.fluidguy.model.LayerAnnotationInput;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.model.Translate;
import com.milerex.fluidguy.model.User;
import com.milerex.fluidguy.pickerutils.MediaOptions;
import com.milerex.fluidguy.pickerutils.activities.MediaPickerActivity;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twilio.ConversationHelper;
import com.milerex.fluidguy.twilio.VideoAudioCallActivity;
import com.milerex.fluidguy.twiliochatnew.messages.JoinedStatusMessage;
import com.milerex.fluidguy.twiliochatnew.messages.LeftStatusMessage;
import com.milerex.fluidguy.twiliochatnew.view.adapter.MessageAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.otto.Subscribe;
import com.twilio.conversations.Attributes;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;
import com.twilio.conversations.Participant;
import com.twilio.conversations.StatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConversationListener so that, once setCurrentChannel has added it as a listener,
 * Twilio calls it for message, participant and typing events. Implements ImagePickerCallback so
 * the camera picker can return photos through onImagesChosen and report failures through onError.
 */
public class MainChatFragment extends BaseFragment implements ConversationListener, ImagePickerCallback {
    private static final String TAG = MainChatFragment.class.getSimpleName();
    /**
     * Upper bound handed to conversationHelper.getMessages in loadMessages. Older history beyond
     * this count is not fetched, so the adapter holds at most this many server messages right
     * after a load.
     */
    private static final int LOAD_RECENT_MESSAGES_COUNT = 500;
    /**
     * Request code passed to MediaPickerActivity.open in startCameraIntent.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 666;
    public final static int REQUEST_VIDEO_CAPTURE = 8;
    /**
     * The only one of these three request codes that onActivityResult branches on. A RESULT_OK
     * result sends the annotated image if Constants.annotedlistchat is set.
     */
    public final static int REQUEST_CODE_RE_ANNOTATE = 11;

    Button sendButton;
    public DeviceFitImageView sendiconimageview, imageviewbuttonSendactive;
    RecyclerView messagesRecyclerView;
    MessageAdapter messageAdapter;
    EditText messageTextEdit;
    TextView typingIndicator;
    DeviceFitImageView mAttachButton, mfileattachment;
    /**
     * Path returned by cameraPicker.pickImage. It is saved in onSaveInstanceState and given back
     * to reinitialize in onCreate and onActivityResult, so a picker rebuilt after the fragment is
     * recreated can still find the captured photo.
     */
    private String pickerPath;
    private CameraImagePicker cameraPicker;
    DeviceFitTextView take_pho_vid_dtxv, last_pho_vid_dtxv, pho_vid_dtxv, normaldoc_dtxv, chatimagegallery_dtxv, chatvideogallery_dtxv;
    LinearLayout replymessage_ll;
    /**
     * True from the moment onEvent(JSONObject) fills the reply banner until the next send. Every
     * send path that sees it copies the reply fields into the message attributes, hides the banner
     * and resets the flag and imagethumbnail. The close button resets it without sending.
     */
    boolean isReplyChatflag = false;
    ImageView reply_to_chat_close, reply_to_chat_image, reply_to_chat_video;
    TextView reply_to_chat_name, reply_to_chat_message;
    RelativeLayout reply_to_chat_video_ll;
    /**
     * messageid, replytype, imagethumbnail and replythumbnail are copied from the reply event and
     * read when building attributes. uploadedFileUrl is the server URL of the last uploaded
     * document.
     */
    String uploadedFileUrl, messageid, replytype, imagethumbnail, imagepathdownloaded, replythumbnail;
    private ArrayList<AdditionalRecipient> additionalRecipients;

    /**
     * Sid of the first attached media of the last media message sent. It is updated in the send
     * callbacks and read later by the delayed sendSMS call.
     */
    private String mediaId;
    private String questionId;
    /**
     * Built once by selectAlert during onCreateView and reused by each call to showAlert.
     */
    AlertDialog alert_dialog = null;
    private CheckBox checkbox_sms, checkbox_whatsapp;
    private View view_add_particiopants;
    /**
     * Id of the user whose details getUser is fetching now. A second GetUser for the same id is
     * skipped until the response clears this field. Only one id is tracked, so a request for
     * another id replaces it.
     */
    private String fetchUserInProgress;
    private View view_invite;
    /**
     * Read from the "isResolved" argument in onCreate. When true, onCreateView disables text
     * input, attachments, inviting and the relay checkboxes.
     */
    private boolean isResolved = false;
    private String languagePreference;
    /**
     * Category id requested by a "requestTemplate" OpenEvent. onTemplateCategoryResponse compares
     * each returned category with this id.
     */
    private String toLoadTemplateCategoryId = null;
    /**
     * The conversation in use. conversationHelper wraps it and is rebuilt whenever
     * setCurrentChannel switches to a different conversation. All sends go through the helper, so
     * they need a channel to have been set first.
     */
    Conversation currentChannel;
    private ConversationHelper conversationHelper;

    /**
     * Returns the same adapter as getMessageAdapter, typed as a plain RecyclerView adapter.
     */
    public RecyclerView.Adapter getAdapter() {
        return messageAdapter;

    }

    public MessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    /**
     * The bundle should carry the keys read in onCreate: "isResolved", "recipients" and
     * "questionId". onCreate reads it without a null check after its first test, so the bundle
     * must not be null.
     */
    public static MainChatFragment newInstance(Bundle bundle) {
        MainChatFragment fragment = new MainChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handles media that other screens left in Constants while this fragment was paused. The
     * re-annotate flag, the video path and the camera photo path are each checked, so several can
     * be handled in one resume.
     */
    @Override
    public void onResume() {
        Log.w("Annotate122", "image to chat reannoatae 545");

        // When the re-annotate flag is set and an annotation list exists, the annotated image is
        // sent. The flag is not reset in this method, so the check runs again on each later resume
        // while the flag stays set.
        if (Constants.isfromreannotateqsdetails) {
            if (Constants.annotedlistchat != null) {
                Log.w("Annotate122", "ssednimage541 annotedlistchat =" + Constants.annotedlistchat);
                sendimagemessageChat();
            } else {
                Log.w("Annotate122", "ssednimage541 annotedlistchat null");
            }
            ((MainChatActivity) getActivity()).showTabBar();

        }
        // An exception from super.onResume or any send step below is logged and swallowed, so a
        // failed send leaves the rest of the resume untouched.
        try {
            super.onResume();
            ((MainChatActivity) getActivity()).showTabBar();

            // sendvideomessage reads Constants.chat_video_filepath itself, so it must run before
            // the field is cleared. Clearing it stops the same video from being sent again on the
            // next resume.
            if (Constants.chat_video_filepath != null) {
                sendvideomessage();
                Constants.chat_video_filepath = null;
            }
            // A photo that the camera screen (CameraActivity) took is previewed, then sent.
            if (Constants.chat_image_filepath != null) {
                LogUtils.LOGD("mainchat124", "AnnotateFragment");
                previewAndSend(Uri.fromFile(new File(Constants.chat_image_filepath)));
                // previewAndSend only opens the preview. The actual send happens later from the
                // preview's done callback and reads chat_image_filepath_afterannotate, so clearing
                // this field now does not affect that send.
                Constants.chat_image_filepath = null;
            }
        } catch (Exception ex) {
            LogUtils.LOGD("latest", "MessageLsitragment onResume " + ex.getMessage());
        }
    }

    /**
     * Posts the annotation layers drawn on an image to the server, keyed by the Twilio message
     * sid. The request is made only when both the sid and Constants.annotedlistchat are valid;
     * otherwise the progress indicator is just hidden. The callback clears annotedlistchat on
     * every response, so a list is attached to one message only.
     */
    public void twiliomessagesentImageAnnotateweb(String attachedmsgid) {
        try {
            setLoading();
            showProgress();
            if (isValid(attachedmsgid)) {
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        hideProgress();
                        // Clearing happens before the null check, so a failed request also drops
                        // the annotations; they are not retried.
                        Constants.annotedlistchat = null;
                        if (json == null) {
                            ToastHandler.newInstance(getActivity()).showToast("Please Try again ");
                            // A 401 status means the access token was rejected. The Google
                            // sign-out runs without waiting for its result, the Google sign-in
                            // flag is cleared, and MainActivity starts with NEW_TASK and
                            // CLEAR_TASK so the whole back stack, including this chat, is removed.
                            // The same handling appears in the other REST callbacks in this class.
                            if (status.getCode() == 401) {
                                ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");
                                if (Constants.googleSignInClienttemp != null) {
                                    Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                        }
                                    });
                                }
                                Constants.isgooglesignin = false;
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra(Constants.ISDASHBOARD, false);
                                startActivity(intent);
                            }
                        }
                    }
                };
                AQuery aq;
                aq = new AQuery(getActivity());
                cb.header("support-app-id", "appid");
                cb.header("support-app-key", "appkey");
                cb.header("Content-Type", "application/json");

                // The AccessToken header is added only when a token is stored. Without it the
                // server answers with whatever status it uses for missing credentials, and only
                // 401 triggers the sign-out path above.
                String token = PrefManager.getInstance(getContext()).getAccessToken();
                if (isValid(token)) {
                    cb.header("AccessToken", token);
                }
                if (isValid(Constants.annotedlistchat)) {

                    LayerAnnotationInput layerAnnotationInput = new LayerAnnotationInput();
                    layerAnnotationInput.setAnnotations(Constants.annotedlistchat);
                    layerAnnotationInput.setMessageid(attachedmsgid);
                    layerAnnotationInput.setDeviceType("android");
                    // Gson builds the body from the model, and the result is parsed again into an
                    // org.json JSONObject because AQuery's post overload used here takes that
                    // type.
                    JsonObject gsonObject = new Gson().toJsonTree(layerAnnotationInput).getAsJsonObject();

                    JSONObject object = new JSONObject(gsonObject.toString());

                    aq.post(NetworkService.GLOBALURL + "classes/chat", object, JSONObject.class, cb);
                } else {
                    hideProgress();
                }
            } else {
                hideProgress();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            hideProgress();
        }
    }

    /**
     * Tells the backend that a message was sent on the given channel, with the current profile id
     * and message text, by a PUT to question/message.sent/twilio/ followed by the channel id. The
     * media send paths call it after Twilio confirms the send.
     */
    public void twiliomessagesentweb(String channelId, String message) {
        try {
            String userid = PrefManager.getInstance(getActivity()).getProfileID();
            JSONObject object = new JSONObject();
            object.put("userid", userid);
            object.put("message", message);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json == null) {

                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");
                            if (Constants.googleSignInClienttemp != null) {
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                    }
                                });
                            }
                            Constants.isgooglesignin = false;
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent);
                        }

                    } else {
                        LogUtils.LOGD("BaseFragment", "generateTokenTwilioWeb resut json : " + json);
                        if (json != null) {
                            try {
                                String status1 = json.getString("status");
                                if (isValid(status1)) {
                                    // The adapter is refreshed whenever the response carries a
                                    // non-empty status, whether or not the status is "success".
                                    messageAdapter.notifyDataSetChanged();
                                    if (status1.equalsIgnoreCase("success")) {

                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                LogUtils.LOGD("quinn", "changePwdWeb  callback exception : " + e.getMessage());
                            }
                        }
                    }
                }
            };
            AQuery aq;
            aq = new AQuery(getActivity());
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");

            String token = PrefManager.getInstance(getContext()).getAccessToken();
            if (isValid(token)) {
                cb.header("AccessToken", token);
            }
            aq.put(NetworkService.GLOBALURL + "question/message.sent/twilio/" + channelId, object, JSONObject.class, cb);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("quinn", "changePwdWeb  exception : " + e.getMessage());
        }
    }

    /**
     * Uploads a JPEG thumbnail for a sent media message as a multipart request, together with a
     * "data" field holding the message sid and channel id as JSON text. The image is whatever
     * Constants.chat_image_bitmap holds at call time; this class sets that field only in
     * sendvideomessage. If the field is null, compress throws, and the exception is recorded and
     * nothing is uploaded.
     */
    public void sendthumnailmessageweb(String attachedmsgid, String channelId) {
        try {
            JSONObject object = new JSONObject();
            object.put("messageId", attachedmsgid);
            object.put("twilioChannelId", channelId);
            Map<String, Object> params = new HashMap<>();
            params.put("data", object.toString());
            Bitmap bitmap = Constants.chat_image_bitmap;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality, so the upload size depends on the bitmap's
            // pixel dimensions.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bb = baos.toByteArray();

            params.put("file", bb);
            params.put("format", "jpeg");
            AjaxCallback<JSONObject> imageUploadCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    LogUtils.LOGD("marlo5", "json : " + json);

                    if (json == null) {
                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");
                            if (Constants.googleSignInClienttemp != null) {
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                    }
                                });
                            }
                            Constants.isgooglesignin = false;
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent);
                        }

                    } else {
                        LogUtils.LOGD("marlo11", "sendthumnailmessageweb json : " + json);
                        if (json != null) {
                            try {
                                String status1 = json.getString("status");
                                if (isValid(status1)) {
                                    if (status1.equalsIgnoreCase("success")) {
                                        LogUtils.LOGD("marlo11", "sendthumnailmessageweb json-success ");
                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                LogUtils.LOGD("marlo5", "changePwdWeb  callback exception : " + e.getMessage());
                            }
                        }
                    }
                }
            };

            AQuery aqery = new AQuery(getActivity());
            // Shared headers for multipart requests come from setheaderwithmultipart, so this
            // callback does not set them itself.
            setheaderwithmultipart(imageUploadCallback);
            aqery.ajax(NetworkService.GLOBALURL + "upload/twilio/thumbnail", params, JSONObject.class, imageUploadCallback);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("marlo5", "changePwdWeb  exception : " + e.getMessage());
        }
    }

    /**
     * Uploads a local document to upload/file, then posts a text message "<local file name>
     * <server URL>" through sendMessage(String). For example "/storage/docs/report.pdf" gives the
     * local name "report.pdf"; if the server returns the filename "f1.pdf", the message becomes
     * "report.pdf " followed by GLOBAL_IMAGE_URL and "f1.pdf". A filesize of "0" is treated as a
     * failed upload and nothing is sent.
     */
    private void onlyfileUploadforfilesending(String filePath) {
        try {
            setLoading(getResources().getString(R.string.your_file_uploading));
            showProgress();
            // When the path has no slash, lastIndexOf returns -1, the index becomes 0 and the
            // whole path is used as the name.
            int cntindex = filePath.lastIndexOf("/") + 1;
            String filenamenew = filePath.substring(cntindex);
            Map<String, Object> params = new HashMap<>();

            params.put("file", new File(filePath));
            AjaxCallback<JSONObject> imageUploadCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    hideProgress();
                    if (json != null) {
                        try {

                            // getString throws JSONException when the key is missing. The catch
                            // below reports any parse failure, including a missing filesize, as an
                            // interrupted upload.
                            String filename = json.getString("filename");
                            if (isValid(filename)) {
                                ToastHandler.newInstance(getActivity()).mustShowToast("filename=" + filename);
                            }

                            String filesize = json.getString("filesize");
                            // The size is compared as text, so only the exact string "0" counts as
                            // empty; "0.0" or a missing value are handled differently.
                            if (!"0".equals(filesize)) {

                                uploadedFileUrl = NetworkService.GLOBAL_IMAGE_URL + filename;
                                ToastHandler.newInstance(getActivity()).mustShowToast("newpathafterdownladfileurl=" + uploadedFileUrl);
                                String messageformanual = filenamenew + " " + uploadedFileUrl;
                                sendMessage(messageformanual);
                                // The extension is taken from the combined message text, so it
                                // comes from the trailing server URL. The derived MIME type is
                                // only displayed and does not change what is sent.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(messageformanual);

                                if (extension != null) {
                                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    Toast.makeText(getActivity(), "type =" + type, Toast.LENGTH_SHORT).show();
                                }
                                hideProgress();

                                setStatus(MainChatFragment.this.getString(R.string.File_sent), R.color.md_green_400);
                                showStatus();
                                // The status bar shows the success text for 500 ms and then hides
                                // again.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideStatus();

                                    }
                                }, 500);
                            } else {
                                ToastHandler.newInstance(getActivity()).mustShowToast("filesize=" + filesize + " file uploading failed...");
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            ToastHandler.newInstance(getActivity()).mustShowToast("Network interuppted, uploading failed");
                            LogUtils.LOGD("exception", " profile up web json  " + e.getMessage());
                        }
                    } else {
                        Toast.makeText(getActivity(), "Network interuppted, uploading failed  ", Toast.LENGTH_SHORT).show();
                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");
                            if (Constants.googleSignInClienttemp != null) {
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                    }
                                });
                            }
                            Constants.isgooglesignin = false;
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent);
                        }
                        LogUtils.LOGD("exception", " imageUploadMultipart web json null ");
                    }
                }
            };

            AQuery aqery = new AQuery(getActivity());
            imageUploadCallback.header("support-app-id", "appid");
            imageUploadCallback.header("support-app-key", "appkey");
            imageUploadCallback.header("enctype", "multipart/form-data");
            String token = PrefManager.getInstance(getContext()).getAccessToken();
            if (isValid(token)) {
                imageUploadCallback.header("AccessToken", token);
            }
            aqery.ajax(NetworkService.GLOBALURL + "upload/file", params, JSONObject.class, imageUploadCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the sending message and hands the path to onlyfileUploadforfilesending, which replaces
     * the loading text with its own upload text and does the upload and message send.
     */
    private void sendfilemessagetwilioonlytext(String filePath) {
        setLoading(getString(R.string.sending_file));
        showProgress();
        int indexmanual =
                filePath.lastIndexOf("/") + 1;
        String filenamemanuallist = filePath.substring(indexmanual);

        String extensionmanual = filePath.substring(filePath.lastIndexOf(".")
                + 1);
        onlyfileUploadforfilesending(filePath);

    }

    /**
     * Sends the video whose path is in Constants.chat_video_filepath as a Twilio media message of
     * type video/mp4, with chat attributes for notifications and replies. On success it reports
     * the send to the backend, uploads a frame of the video as thumbnail, and after 500 ms may
     * prompt to relay by SMS or WhatsApp. The field must be non-null when this runs; a null path
     * throws before the try block can catch it.
     */
    private void sendvideomessage() {
        try {
            setLoading(getString(R.string.sending_video));
            showProgress();
            String videofilepathcoming = Constants.chat_video_filepath;
            int cntindex = videofilepathcoming.lastIndexOf("/") + 1;
            String filename = videofilepathcoming.substring(cntindex);
            // MINI_KIND asks for a small frame. createVideoThumbnail returns null when no frame
            // can be read; then chat_image_bitmap keeps its previous value and the later thumbnail
            // upload sends that older image.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videofilepathcoming, MediaStore.Video.Thumbnails.MINI_KIND);
            if (thumb != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The PNG round trip stores a decoded copy of the frame in the shared field for
                // sendthumnailmessageweb to read.
                thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Constants.chat_image_bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }

            JSONObject input = new JSONObject();
            try {
                input.put("chattype", "questionchat");
                input.put("msgBody", "Sent a video");
                input.put("members", new JSONArray(Arrays.asList(Constants.sharedlistinchatWebNotif)));
                input.put("userId", Constants.questionsuseridtitle);
                input.put("userType", PrefManager.getInstance(getActivity()).getUserType());
                // Builds a display name from the profile's first and last names with the first
                // letters upper-cased, for the replyBy attribute.
                String fname = defString(getUpperCaseFirstLetter(getProfileFName()) + " " + getUpperCaseFirstLetter(getProfileLName()));

                // When a reply is pending, the reply fields go into the attributes with replyType
                // "video", and the banner and reply state are reset at once, before the send
                // result is known.
                if (isReplyChatflag) {
                    input.put("replyType", "video");
                    input.put("replyBy", fname);
                    input.put("replyTo", reply_to_chat_name.getText().toString());
                    input.put("replyMsg", reply_to_chat_message.getText().toString());
                    input.put("replyMsgId", messageid);
                    if (imagethumbnail != null) {
                        input.put("replyThumbnail", imagethumbnail);
                    }
                    reply_to_chat_image.setVisibility(View.GONE);
                    reply_to_chat_message.setVisibility(View.VISIBLE);
                    replymessage_ll.setVisibility(View.GONE);
                    isReplyChatflag = false;
                    imagethumbnail = null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Attributes attributes = new Attributes(input);
            // The file stream is opened here; if the path no longer exists, FileNotFoundException
            // skips the whole send and is only printed.
            conversationHelper.sendMediaMessage(new FileInputStream(videofilepathcoming), "video/mp4", filename, attributes, new CallbackListener<Message>() {
                @Override
                public void onSuccess(Message message) {
                    Constants.chat_video_filepath = null;
                    LogUtils.LOGD("mainchatf", "Successfully sent MEDIA message");
                    hideProgress();

                    setStatus(MainChatFragment.this.getString(R.string.Video_sent), R.color.md_green_400);
                    showStatus();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideStatus();

                            // mediaId is read when this runnable runs, 500 ms later, and by then
                            // the assignment at the end of onSuccess has run, so the relay request
                            // carries this message's media sid.
                            sendSMS("Sent a video", mediaId);
                        }
                    }, 500);
                    // Both follow-up calls use currentChannel, which must still be set when the
                    // callback arrives.
                    twiliomessagesentweb(currentChannel.getSid(), "Sent a video");
                    sendthumnailmessageweb(message.getSid(), currentChannel.getSid());


                    // Only the first attached media is recorded; Twilio media messages sent here
                    // carry one file.
                    if (message.getAttachedMedia() != null && message.getAttachedMedia().size() > 0) {
                        mediaId = message.getAttachedMedia().get(0).getSid();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the image at Constants.chat_image_filepath_afterannotate as image/jpeg with chat
     * attributes. With a current channel it sends directly; otherwise
     * getCurrentChannelAndMessageObject fetches the channel first. The path must be set before
     * this is called; a null path throws while taking the file name.
     */
    public void sendimagemessageChat() {
        setLoading(getString(R.string.sending_image));
        showProgress();
        String imagepathcoming = Constants.chat_image_filepath_afterannotate;

        LogUtils.LOGD("mainchatfr11", "path =" + imagepathcoming);

        int cntindex = imagepathcoming.lastIndexOf("/") + 1;
        String filename = imagepathcoming.substring(cntindex);
        Log.w("Annotate122", "filename =" + filename);
        // Only the name given to Twilio changes; the file itself keeps its name. For example
        // "temp_image42.tmp" becomes "temp_image42.jpg", and "a.b.tmp" becomes "a.b.jpg" because
        // only the last extension is replaced.
        if (filename != null && filename.contains(".tmp")) {
            int lastIndex = filename.lastIndexOf(".");
            filename = filename.substring(0, lastIndex) + ".jpg";
        }

        if (isValid(currentChannel)) {
            JSONObject input = new JSONObject();
            try {
                input.put("chattype", "questionchat");
                input.put("msgBody", "Sent an image");
                // The notification members come from sharedlistinchatWebNotif when it exists, and
                // otherwise from sharetoobjectchatlist.
                if (Constants.sharedlistinchatWebNotif != null) {
                    input.put("members", new JSONArray(Arrays.asList(Constants.sharedlistinchatWebNotif)));
                } else {
                    input.put("members", new JSONArray(Arrays.asList(Constants.sharetoobjectchatlist)));
                }
                input.put("userId", Constants.questionsuseridtitle);
                input.put("userType", PrefManager.getInstance(getActivity()).getUserType());
                String fname = defString(getUpperCaseFirstLetter(getProfileFName()) + " " + getUpperCaseFirstLetter(getProfileLName()));
                // A pending reply is sent with replyType "image" and cleared as in the video path.
                if (isReplyChatflag) {
                    input.put("replyType", "image");
                    input.put("replyBy", fname);
                    input.put("replyTo", reply_to_chat_name.getText().toString());
                    input.put("replyMsg", reply_to_chat_message.getText().toString());
                    input.put("replyMsgId", messageid);
                    if (imagethumbnail != null) {
                        input.put("replyThumbnail", imagethumbnail);
                    }
                    reply_to_chat_image.setVisibility(View.GONE);
                    reply_to_chat_message.setVisibility(View.VISIBLE);
                    replymessage_ll.setVisibility(View.GONE);
                    isReplyChatflag = false;
                    imagethumbnail = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Attributes attributes = new Attributes(input);

                conversationHelper.sendMediaMessage(new FileInputStream(imagepathcoming), "image/jpeg", filename, attributes, new CallbackListener<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The callback can arrive after the fragment has left its activity; then
                        // all UI work and follow-up calls are skipped, including clearing the
                        // image path.
                        if (getActivity() == null) {
                            return;
                        }

                        hideProgress();


                        setStatus(MainChatFragment.this.getString(R.string.Image_sent), R.color.md_green_400);
                        showStatus();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Sets a shared flag that other code reads to reload one-to-one
                                // chat user names; this class only sets it.
                                Constants.ischatusernameonetoonereload = true;
                                hideStatus();
                                sendSMS("Sent an image", mediaId);
                            }
                        }, 500);

                        // Three follow-ups use the new message sid and channel: the annotations,
                        // the thumbnail upload and the message-sent report. The image path is
                        // cleared afterwards so the same file is not sent again.
                        twiliomessagesentImageAnnotateweb(message.getSid());
                        sendthumnailmessageweb(message.getSid(), currentChannel.getSid());
                        twiliomessagesentweb(currentChannel.getSid(), "Sent an image");
                        Constants.chat_image_filepath_afterannotate = null;
                        if (message.getAttachedMedia() != null && message.getAttachedMedia().size() > 0) {
                            mediaId = message.getAttachedMedia().get(0).getSid();
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                Log.w("QQQQ-error", String.valueOf(e));
            }
        } else {
            getCurrentChannelAndMessageObject(filename, imagepathcoming);
        }
    }

    /**
     * Asks whether to relay a sent message by SMS and/or WhatsApp, but only when at least one of
     * the two checkboxes is checked. On confirm, one request per checked channel goes through
     * NetworkService.sendChatSMS with the question id, body and media sid, WhatsApp first. The
     * callbacks only pass through to super, so results are not shown. mediaSid is null for text
     * and document messages.
     */
    private void sendSMS(String body, String mediaSid) {
        // A delayed caller may run after the user has left the chat, when there is no one to ask.
        if (getActivity() == null) {
            return;
        }
        // Callers include Handler runnables and Twilio callbacks, so the dialog is built on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkbox_sms.isChecked() || checkbox_whatsapp.isChecked()) {
                    String data = getString(R.string.send) + " " + getString(R.string.sms) + "/" + getString(R.string.whatsapp) + " " + getString(R.string.rep_message) + "?";
                    setAlertOkCancel(getString(R.string.confirm), data, getString(R.string.send), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideStatus();
                            if (checkbox_whatsapp.isChecked()) {
                                NetworkService service = new NetworkService();
                                service.sendChatSMS(getActivity(), questionId, "whatsapp", body, mediaSid, new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject json, AjaxStatus status) {
                                        super.callback(url, json, status);
                                    }
                                });
                            }
                            if (checkbox_sms.isChecked()) {
                                NetworkService service = new NetworkService();
                                service.sendChatSMS(getActivity(), questionId, "sms", body, mediaSid, new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject json, AjaxStatus status) {
                                        super.callback(url, json, status);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fallback send used when no channel is set yet. It fetches the conversation from
     * Constants.newclient by Constants.twilioChannelIdTemp, makes it current through
     * setCurrentChannel, and sends the image only after the messages have loaded. This path sends
     * with null attributes, so reply and notification data are left out and reply state is not
     * cleared; it adds the message to the adapter itself and skips the thumbnail upload and relay
     * prompt.
     */
    private void getCurrentChannelAndMessageObject(String filename, String filepathafterannotate) {
        Constants.newclient.getConversation(Constants.twilioChannelIdTemp, new CallbackListener<Conversation>() {
            @Override
            public void onSuccess(Conversation channel) {
                Log.w("client12355", "Constants.newclient =" + Constants.newclient);
                Log.w("client12355", "onSuccess  channel =" + channel);
                // setCurrentChannel calls this listener's onSuccess only after loadMessages
                // succeeds, so conversationHelper already wraps the fetched conversation when the
                // send starts. A join failure never reaches onSuccess, and the image is then not
                // sent.
                setCurrentChannel(channel, new StatusListener() {
                    @Override
                    public void onSuccess() {
                        if (conversationHelper != null) {
                            try {

                                conversationHelper.sendMediaMessage(new FileInputStream(filepathafterannotate), "image/jpeg", filename, null, new CallbackListener<Message>() {
                                    @Override
                                    public void onSuccess(Message message) {
                                        if (getActivity() == null) {
                                            return;
                                        }

                                        if (messageAdapter != null) {
                                            messageAdapter.addMessage(message);
                                        }
                                        hideProgress();

                                        setStatus(MainChatFragment.this.getString(R.string.Image_sent), R.color.md_green_400);
                                        showStatus();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Constants.ischatusernameonetoonereload = true;
                                                    hideStatus();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }
                                        }, 500);

                                        twiliomessagesentImageAnnotateweb(message.getSid());
                                        twiliomessagesentweb(currentChannel.getSid(), "Sent an image");
                                        Constants.chat_image_filepath_afterannotate = null;
                                    }
                                });
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }
                });
            }
        });
    }


    /**
     * Reads the launch arguments and prepares the camera picker. When the fragment is recreated,
     * the saved pickerPath is passed to reinitialize so a photo captured before recreation can
     * still be processed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("isResolved")) {
            isResolved = getArguments().getBoolean("isResolved");
        }
        // Unlike the first check, these lines assume getArguments() is not null.
        if (getArguments().containsKey("recipients")) {
            additionalRecipients = (ArrayList<AdditionalRecipient>) getArguments().getSerializable("recipients");
        }
        if (getArguments().containsKey("questionId")) {
            questionId = getArguments().getString("questionId", null);
        }
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        cameraPicker = new CameraImagePicker(getActivity());
        cameraPicker.setImagePickerCallback(this);
        if (pickerPath != null) {
            cameraPicker.reinitialize(pickerPath);
        }

    }

    /**
     * Stores pickerPath so onCreate can rebuild the picker with it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        Log.w("marlo4", "onNotifyEvent called in mainchatfragmnet");

    }

    /**
     * Otto hands each posted event to subscribers of its class and its supertypes, so this Object
     * handler also sees the other events this fragment subscribes to. Only three exact strings
     * act: "annotationchat" sends the annotated image, "videogallerysendinchat" sends the gallery
     * video, and "MANUAL_CLICKED" sends a document link.
     */
    @Subscribe
    public void onEvent(Object object) {
        if (object != null && object.equals("annotationchat")) {
            Log.w("Annotate122", "image to chat reannoatae");

            if (Constants.annotedlistchat != null) {
                Log.w("Annotate122", "image to chat reannoatae111");

                sendimagemessageChat();

            }
            ((MainChatActivity) getActivity()).showTabBar();
        }
        if (object != null) {
            // The path is cleared after sending so a later resume does not send the same video
            // again.
            if (object.equals("videogallerysendinchat") && Constants.chat_video_filepath != null) {
                sendvideomessage();
                Constants.chat_video_filepath = null;
            }
        }
        if (object != null && object.equals("MANUAL_CLICKED")) {
            String manualtitle = Constants.fileManualTitle;
            String manualurl = Constants.fileManualUrlText;
            // The link message has the form "<title> <url>". The shared fields are cleared after
            // sending so the same selection is not sent twice.
            String manualpaths = manualtitle + " " + manualurl;
            Log.w("qwertyuiop", Constants.fileManualUrlText);
            sendMessage(manualpaths);
            Constants.fileManualUrlText = null;
            Constants.fileManualTitle = null;
        }

    }

    /**
     * Any adapter update that carries extras pushes the current recipient list to the server. The
     * action code is read but does not change what happens.
     */
    @Subscribe
    public void onAdapterUpdate(AdapterUpdate adapterUpdate) {
        if (adapterUpdate != null) {
            Bundle extras = adapterUpdate.getExtras();
            if (extras != null) {
                extras.getInt(AdapterUpdate.KEY_ACTION, -1);
                updateQuestionObject();
            }
        }
    }

    private void updateQuestionObject() {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(additionalRecipients.toArray(), AdditionalRecipient[].class);
            JSONArray jsonArray = new JSONArray(json);
            JSONObject obj = new JSONObject();
            // On a fresh object, accumulate behaves like put, so the key holds the array itself.
            obj.accumulate("additionalRecepients", jsonArray);
            setLoading();
            showProgress();
            NetworkService service = new NetworkService();
            service.updateQuestion(getActivity(), questionId, obj, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    super.callback(url, json, status);
                    hideProgress();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the reply banner when a "replymessageinchat" event arrives. An image reply shows its
     * thumbnail, a video reply shows its thumbnail with the text "video", and any other type shows
     * the original message text. The reply flag is set at the end, so the next send carries the
     * reply fields. If a lookup throws first, the flag stays as it was even though the banner may
     * already be visible.
     */
    @Subscribe
    public void onEvent(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("status")) {
                try {
                    if (jsonObject.getString("status").equals("replymessageinchat")) {
                        LogUtils.LOGD("marlo4", " replymessageinchatjson=" + jsonObject.get("name"));
                        reply_to_chat_name.setText(jsonObject.get("name").toString());
                        // Every field is copied only if present, so a key missing from this event
                        // keeps the value from an earlier reply.
                        if (jsonObject.has("replytype")) {
                            replytype = jsonObject.get("replytype").toString();
                        }
                        if (jsonObject.has("replythumbnail")) {
                            replythumbnail = jsonObject.get("replythumbnail").toString();
                        }
                        if (jsonObject.has("messageid")) {
                            messageid = jsonObject.get("messageid").toString();
                        }
                        replymessage_ll.setVisibility(View.VISIBLE);

                        if (jsonObject.has("imagethumbnail")) {
                            imagethumbnail = jsonObject.get("imagethumbnail").toString();
                        }
                        if (jsonObject.has("messagetype")) {
                            if (jsonObject.get("messagetype").toString().equalsIgnoreCase("image")) {
                                if (imagethumbnail != null) {
                                    reply_to_chat_image.setVisibility(View.VISIBLE);
                                    reply_to_chat_message.setVisibility(View.GONE);
                                    reply_to_chat_video_ll.setVisibility(View.GONE);
                                    // The literal "undefined" marks a missing thumbnail; the image
                                    // view is then shown without loading anything.
                                    if (imagethumbnail.equalsIgnoreCase("undefined")) {

                                    } else {
                                        Glide.with(getContext()).load(imagethumbnail).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(reply_to_chat_image);
                                    }

                                }
                            } else if (jsonObject.get("messagetype").toString().equalsIgnoreCase("video")) {
                                if (imagethumbnail != null) {
                                    if (imagethumbnail.equalsIgnoreCase("undefined")) {

                                    } else {
                                        // The video thumbnail loads as a centre-cropped bitmap
                                        // into the video preview view.
                                        Glide.with(getContext()).load(imagethumbnail).asBitmap().centerCrop().into(reply_to_chat_video);
                                    }

                                }
                                reply_to_chat_image.setVisibility(View.GONE);
                                reply_to_chat_message.setVisibility(View.VISIBLE);
                                reply_to_chat_video_ll.setVisibility(View.VISIBLE);
                                reply_to_chat_message.setText("video");
                            } else {
                                reply_to_chat_image.setVisibility(View.GONE);
                                reply_to_chat_message.setVisibility(View.VISIBLE);
                                reply_to_chat_video_ll.setVisibility(View.GONE);
                                reply_to_chat_message.setText(jsonObject.get("message").toString());
                            }
                        }
                        // Set even when messagetype is missing, in which case the banner shows the
                        // name only.
                        isReplyChatflag = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.LOGD("marlo4", "replymessageinchat called");
            }


        }
    }

    /**
     * Opens the media picker for a photo, to be saved as a randomly named JPEG in the app's
     * external Pictures directory. Nothing opens when the camera permission check fails.
     */
    private void startCameraIntent() {
        if (Utility.checkPermission(getActivity(), "camera")) {
            MediaOptions opts = new MediaOptions.Builder()

                    .setTakePhoto(true).setisAnnotate(false).setIsCustomCropped(false).setCroppedFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), new Random().nextLong() + ".jpg")).build();
            LogUtils.LOGD("quinn", " CameraCustomSender");
            MediaPickerActivity.open(getActivity(), REQUEST_IMAGE_CAPTURE, opts);
        }
    }

    /**
     * Builds the attachment menu once and stores its option views in fields, so showAlert can hide
     * the camera options during a call. The dialog cannot be closed by tapping outside it, so each
     * option and Cancel dismiss it themselves. Take photo uses the camera picker; the photo/video
     * option opens CameraActivity, whose results come back through the Constants fields read in
     * onResume.
     */
    void selectAlert() {
        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dlgview = inflater.inflate(R.layout.alert_atlas_menu, null);
        alertdialogBuilder.setView(dlgview);
        alertdialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertdialogBuilder.create();
        take_pho_vid_dtxv = dlgview.findViewById(R.id.take_pho_vid_dtxv);

        last_pho_vid_dtxv = dlgview.findViewById(R.id.last_pho_vid_dtxv);
        pho_vid_dtxv = dlgview.findViewById(R.id.pho_vid_dtxv);
        chatimagegallery_dtxv = dlgview.findViewById(R.id.chatimagegallery_dtxv);
        chatvideogallery_dtxv = dlgview.findViewById(R.id.chatvideogallery_dtxv);
        normaldoc_dtxv = dlgview.findViewById(R.id.normaldoc_dtxv);
        final DeviceFitTextView cancel_dtxv = dlgview.findViewById(R.id.cancel_dtxv);
        cancel_dtxv.setText(R.string.cancel);
        // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout is
        // visible around the menu.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert_dialog = alertDialog;
        alert_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });


        cancel_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        take_pho_vid_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageCamera();
                alertDialog.dismiss();
            }
        });
        last_pho_vid_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        pho_vid_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("quinn", " AttachmentSender ");

                Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra("fromChat", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });
        chatimagegallery_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("quinn", " doc_dtxv");
                alertDialog.dismiss();
                startGallerychatimageIntent();
            }
        });
        chatvideogallery_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("quinn", " doc_dtxv");
                alertDialog.dismiss();
                startGalleryChatVideoIntent();
            }
        });
        normaldoc_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("quinn", " doc_dtxv");
                alertDialog.dismiss();
                showfileattachment();
            }
        });
    }

    /**
     * Opens the attachment menu. While VideoAudioCallActivity reports an active call, both camera
     * options are hidden, since the camera is presumably in use. The menu is shown whether or not
     * the option views are valid.
     */
    private void showAlert() {
        if (isValid(alert_dialog)) {
            // This if has no braces, so it governs the whole call-state if/else below; show() is
            // outside it.
            if (isValid(take_pho_vid_dtxv) && isValid(pho_vid_dtxv))
                if (VideoAudioCallActivity.isCallActive) {
                    take_pho_vid_dtxv.setVisibility(View.GONE);
                    pho_vid_dtxv.setVisibility(View.GONE);
                } else {
                    take_pho_vid_dtxv.setVisibility(View.VISIBLE);
                    pho_vid_dtxv.setVisibility(View.VISIBLE);

                }
            alert_dialog.show();

        }
    }

    /**
     * Starts the camera picker with metadata and thumbnails turned on. The returned path is kept
     * so the picker can be reinitialized later, and the result arrives through onActivityResult
     * and onImagesChosen.
     */
    private void pickImageCamera() {
        cameraPicker.setDebugglable(true);
        cameraPicker.setCacheLocation(200);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        pickerPath = cameraPicker.pickImage();
    }

    /**
     * Binds the chat views, builds the attachment menu, and sets up the invite and relay options
     * and the resolved-question lock. The message adapter and listeners are created at the end, so
     * they exist before a channel can deliver events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_chat_twiliochat1, container, false);
        sendButton = rootView.findViewById(R.id.buttonSend);
        ((MainChatActivity) getActivity()).showTabBar();

        sendiconimageview = rootView.findViewById(R.id.imageviewbuttonSend);

        imageviewbuttonSendactive = rootView.findViewById(R.id.imageviewbuttonSendactive);
        messagesRecyclerView = rootView.findViewById(R.id.listViewMessages);
        messageTextEdit = rootView.findViewById(R.id.editTextMessage);
        typingIndicator = rootView.findViewById(R.id.typingIndicator);
        selectAlert();
        mAttachButton = rootView.findViewById(R.id.attachment);
        mfileattachment = rootView.findViewById(R.id.fileattachment);
        replymessage_ll = rootView.findViewById(R.id.replymessage_ll);
        reply_to_chat_close = rootView.findViewById(R.id.reply_to_chat_close);
        reply_to_chat_name = rootView.findViewById(R.id.reply_to_chat_name);
        reply_to_chat_message = rootView.findViewById(R.id.reply_to_chat_message);
        reply_to_chat_image = rootView.findViewById(R.id.reply_to_chat_image);
        reply_to_chat_video = rootView.findViewById(R.id.reply_to_chat_video);
        reply_to_chat_video_ll = rootView.findViewById(R.id.reply_to_chat_video_ll);

        view_add_particiopants = rootView.findViewById(R.id.view_add_particiopants);
        checkbox_whatsapp = rootView.findViewById(R.id.checkbox_whatsapp);
        checkbox_sms = rootView.findViewById(R.id.checkbox_sms);
        view_invite = rootView.findViewById(R.id.view_invite);
        view_invite.setVisibility(View.GONE);
        // The invite area appears whenever the company has extra chat options. Each "whatsapp" or
        // "sms" entry, in any letter case, shows its checkbox already checked, so relay prompts
        // are on by default for enabled channels.
        if (isValid(getCompanyResult()) && isValid(getCompanyResult().getExtraChatOptions())) {
            List<String> enabledModules = getCompanyResult().getExtraChatOptions();
            view_invite.setVisibility(View.VISIBLE);
            for (int i = 0; i < enabledModules.size(); i++) {
                if (enabledModules.get(i).equalsIgnoreCase("whatsapp")) {
                    checkbox_whatsapp.setVisibility(View.VISIBLE);
                    checkbox_whatsapp.setChecked(true);
                }
                if (enabledModules.get(i).equalsIgnoreCase("sms")) {
                    checkbox_sms.setVisibility(View.VISIBLE);
                    checkbox_sms.setChecked(true);
                }
            }
        }
        // A resolved question keeps its history readable but cannot receive new input. Removing
        // the key listener stops typing even if focus returns, and the hint tells the user to
        // reopen the question.
        if (isResolved) {
            mfileattachment.setClickable(false);
            mfileattachment.setEnabled(false);
            view_add_particiopants.setEnabled(false);
            view_add_particiopants.setClickable(false);
            checkbox_sms.setEnabled(false);
            checkbox_sms.setClickable(false);
            checkbox_whatsapp.setEnabled(false);
            checkbox_whatsapp.setClickable(false);
            messageTextEdit.setFocusable(false);
            messageTextEdit.setEnabled(false);
            messageTextEdit.setCursorVisible(false);
            messageTextEdit.setKeyListener(null);
            messageTextEdit.setHint(R.string.Please_re_open_the_question_to_chat);

        }
        mAttachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        reply_to_chat_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the banner drops the pending reply, so the next send has no reply
                // fields. The stored thumbnail is kept until a later reply event or send replaces
                // it.
                replymessage_ll.setVisibility(View.GONE);
                isReplyChatflag = false;
            }
        });
        mfileattachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
            }
        });


        setUpRecyclerView();
        setUpListeners();
        setMessageInputEnabled(false);
        return rootView;
    }

    /**
     * Replaces the whole content area with the library category screen in share-to-chat mode. The
     * MANUAL_CLICKED branch of onEvent then reads Constants.fileManualTitle and fileManualUrlText
     * to send the chosen item as a link.
     */
    private void showfileattachment() {
        LibCateFragment libCateFragment = new LibCateFragment();
        libCateFragment.setShareToChat(true);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, libCateFragment)
                .commit();
    }

    /**
     * Creates the adapter and a vertical linear layout. setHasFixedSize assumes the list's own
     * size does not change with its contents, and up to 50 off-screen item views are kept ready
     * for fast scrolling.
     */
    private void setUpRecyclerView() {
        // SetUp Adapter
        messagesRecyclerView.setHasFixedSize(true);
        messagesRecyclerView.setItemViewCacheSize(50);
        messagesRecyclerView.setDrawingCacheEnabled(true);
        messagesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        messageAdapter = new MessageAdapter(getActivity());
        messagesRecyclerView.setAdapter(messageAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        messagesRecyclerView.setLayoutManager(layoutManager);

        messagesRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom than before means the list was shortened, for example when the
                // keyboard opens.
                if (bottom < oldBottom) {
                    messagesRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                }
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainChatActivity) getActivity()).showTabBar();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public Conversation getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Makes the given conversation current and calls handler.onSuccess once its messages are
     * loaded. Null clears the channel; passing the current channel again does nothing, and the
     * handler is not called. A new channel first disables input, rebuilds the helper and registers
     * this fragment as listener. Then one of three paths runs: joined and fully synced loads at
     * once, joined but still syncing waits for sync, and not joined joins first.
     */
    public void setCurrentChannel(Conversation channel, StatusListener handler) {
        Log.d(TAG, "setCurrentChannel");
        if (channel == null) {
            this.currentChannel = null;
            Log.d(TAG, "Channel = null returning");

            return;
        }

        Log.d(TAG, "Channel Status-> " + channel.getStatus());

        if (!channel.equals(this.currentChannel)) {
            setMessageInputEnabled(false);
            this.currentChannel = channel;
            conversationHelper = new ConversationHelper(currentChannel);
            this.currentChannel.addListener(this);
            // Loading messages before synchronization reaches ALL could return partial history, so
            // that case waits for the sync callback.
            if (this.currentChannel.getStatus() == Conversation.ConversationStatus.JOINED) {
                Log.d(TAG, "Channel already joined loading messages...");
                if (this.currentChannel.getSynchronizationStatus() == Conversation.SynchronizationStatus.ALL) {
                    loadMessages(handler);
                } else {
                    // This extra listener only watches synchronization; the fragment itself, added
                    // above, already receives the message and participant events.
                    this.currentChannel.addListener(new ConversationListener() {
                        @Override
                        public void onMessageAdded(Message message) {

                        }

                        @Override
                        public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {

                        }

                        @Override
                        public void onMessageDeleted(Message message) {

                        }

                        @Override
                        public void onParticipantAdded(Participant participant) {

                        }

                        @Override
                        public void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason) {

                        }

                        @Override
                        public void onParticipantDeleted(Participant participant) {

                        }

                        @Override
                        public void onTypingStarted(Conversation conversation, Participant participant) {

                        }

                        @Override
                        public void onTypingEnded(Conversation conversation, Participant participant) {

                        }

                        @Override
                        public void onSynchronizationChanged(Conversation conversation) {
                            Log.d(TAG, "Conversation sync status change " + conversation.getSynchronizationStatus().name());
                            // Loading happens on the synchronization change that reaches ALL;
                            // earlier changes are only logged.
                            if (conversation.getSynchronizationStatus() == Conversation.SynchronizationStatus.ALL) {
                                loadMessages(handler);
                            }
                        }
                    });
                }

            } else {
                Log.d(TAG, "Channel not yet joined joining...");
                // A failed join is only logged: messages are not loaded and the handler is never
                // called.
                this.currentChannel.join(new StatusListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "Join Channel Success");
                        loadMessages(handler);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Log.d(TAG, "Join Channel Failed " + (errorInfo != null ? errorInfo.getMessage() : "null"));
                    }
                });
            }
        } else {
            Log.d(TAG, "Current channel = this channel");
        }
    }


    /* Private methods */
    private void loadMessages(StatusListener handler) {
        Log.d(TAG, "LoadMessages");
        if (conversationHelper != null) {
            Log.d(TAG, "getLastMessages ->" + LOAD_RECENT_MESSAGES_COUNT);
            conversationHelper.getMessages(LOAD_RECENT_MESSAGES_COUNT, new CallbackListener<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    Log.d(TAG, "getLastMessages -> Success");
                    messageAdapter.setMessages(messages);
                    scrollToLastMessage();
                    setMessageInputEnabled(true);
                    messageTextEdit.requestFocus();
                    handler.onSuccess();
                }
            });
        }
    }

    /**
     * A "requestTemplate" open event stores the wanted category id and asks for the template
     * categories with arguments 0, 100 and null. The answer arrives in onTemplateCategoryResponse.
     * A missing templateId clears the stored id, so a later response opens nothing.
     */
    @Subscribe
    public void openEvent(OpenEvent openEvent) {
        if (openEvent.isOpen()) {
            Bundle extras = openEvent.getExtras();
            if (isValid(extras) && extras.containsKey("action") && extras.getString("action").equalsIgnoreCase("requestTemplate")) {
                String templateId = extras.getString("templateId");
                if (templateId != null) {
                    toLoadTemplateCategoryId = templateId;
                    webGetTemplateCategories(0, 100, null);
                } else {
                    toLoadTemplateCategoryId = null;
                }
            }
        }
    }

    /**
     * Looks for the category whose id matches toLoadTemplateCategoryId, ignoring case. When
     * several match, the last one wins. The match is wrapped in a one-item list, stored in
     * Constants.template_categorylist and given to TemplatesActivity with the question id. With no
     * stored id, equalsIgnoreCase(null) is false, so nothing opens.
     */
    @Subscribe
    public void onTemplateCategoryResponse(GenericResponse response) {
        if (response.getData() != null && response.getData() instanceof MTemplateCategory) {
            MTemplateCategory mTemplateCategory = (MTemplateCategory) response.getData();
            MTemplateCategory.Results foundCategory = null;
            if (isValid(mTemplateCategory.getResultsList())) {
                for (int i = 0; i < mTemplateCategory.getResultsList().size(); i++) {
                    // Each category must have a non-null id, or this comparison throws.
                    if (mTemplateCategory.getResultsList().get(i).get_id().equalsIgnoreCase(toLoadTemplateCategoryId)) {
                        foundCategory = mTemplateCategory.getResultsList().get(i);
                    }
                }
                if (isValid(foundCategory)) {
                    Constants.template_categorylist = new ArrayList<>();
                    Constants.template_categorylist.add(foundCategory);
                    Intent intent = new Intent(getActivity(), TemplatesActivity.class);
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("category_list", Constants.template_categorylist);
                    intent.putExtra("from", "chat");
                    intent.putExtra("questionTemplate", false);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Translates a message in two requests: first a translation token, then the text into the
     * saved chat language. The first result's translatedText is stripped of HTML, cached under the
     * original text, and the adapter is refreshed so rows can show the cached translation. Without
     * a language preference nothing is requested.
     */
    @Subscribe
    public void onTranslate(TranslateEvent translateEvent) {
        languagePreference = prefManager.getChatLanguagePreference();
        if (languagePreference != null && !languagePreference.isEmpty()) {
            getTranslationToken(translateEvent.getInput(), new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    super.callback(url, object, status);
                    if (object != null) {
                        Translate t = GsonUtils.getInstance().gsonToTranslateResponse(object);
                        if (t != null && t.getToken() != null) {
                            Log.d(TAG, "Translation token - " + t.getToken());
                            translateText(translateEvent.getInput(), languagePreference, t.getToken(), new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                    super.callback(url, object, status);
                                    if (isValid(object)) {
                                        try {
                                            JSONObject data = object.getJSONObject("data");
                                            if (isValid(data)) {
                                                JSONArray array = data.getJSONArray("translations");
                                                if (isValid(array)) {
                                                    // Only the first translation in the array is used;
                                                    // an empty array makes getJSONObject throw, which
                                                    // the catch below handles.
                                                    JSONObject hash = array.getJSONObject(0);
                                                    if (isValid(hash)) {
                                                        String translation = hash.getString("translatedText");
                                                        if (isValid(translation)) {
                                                            translation = Utility.stripHtml(translation);
                                                            Log.d(TAG, "Translation - " + translateEvent.getInput() + ":" + translation);
                                                            Utility.putTranslationToCache(translation, translateEvent.getInput());
                                                            if (messageAdapter != null) {
                                                                messageAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Language preference == null");
        }
    }

    /**
     * Scrolls to the newest message 500 ms later, giving the adapter time to lay out new rows.
     * Nothing happens once the fragment has left its activity. The last index must be greater than
     * 0, so with one item no scroll is needed: 10 items scroll to index 9, and a single item stays
     * where it is.
     */
    private void scrollToLastMessage() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messageAdapter != null && messagesRecyclerView != null) {
                                int item = messageAdapter.getItemCount() - 1;
                                if (item > 0) {
                                    messagesRecyclerView.scrollToPosition(item);
                                }
                            }
                        }
                    });
                }

            }
        }, 500);
    }

    /**
     * Wires the send button, the typing indicator updates and the invite dialog. The send button
     * builds the attributes for a text message, including any pending reply, and then calls
     * sendMessage(JSONObject), which reads the typed text itself.
     */
    private void setUpListeners() {
        //Sending Messages
        imageviewbuttonSendactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject input = new JSONObject();
                try {
                    input.put("chattype", "questionchat");
                    input.put("msgBody", MainChatFragment.this.getTextInput());
                    // Text messages list members only when sharedlistinchatWebNotif exists; unlike
                    // the image path there is no fallback list, and no userType is added.
                    if (Constants.sharedlistinchatWebNotif != null) {
                        input.put("members", new JSONArray(Arrays.asList(Constants.sharedlistinchatWebNotif)));
                    }
                    input.put("userId", Constants.questionsuseridtitle);
                    String fname = defString(getUpperCaseFirstLetter(getProfileFName()) + " " + getUpperCaseFirstLetter(getProfileLName()));

                    // The reply banner and state are cleared here, before sendMessage checks the
                    // text. Pressing send with empty input still dismisses a pending reply.
                    if (isReplyChatflag) {

                        input.put("replyBy", fname);
                        input.put("replyTo", reply_to_chat_name.getText().toString());
                        input.put("replyMsg", reply_to_chat_message.getText().toString());
                        input.put("replyMsgId", messageid);
                        if (imagethumbnail != null) {
                            input.put("replyThumbnail", imagethumbnail);
                        }
                        if (replytype != null) {
                            input.put("replyType", replytype);
                        }
                        if (isReplyChatflag) {
                            reply_to_chat_image.setVisibility(View.GONE);
                            reply_to_chat_message.setVisibility(View.VISIBLE);
                            replymessage_ll.setVisibility(View.GONE);
                            isReplyChatflag = false;
                            imagethumbnail = null;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendMessage(input);
            }
        });

        messageTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // Each callback switches between the idle and active send icons, so the active one shows
        // only while the box holds text.
        messageTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!messageTextEdit.getText().toString().equals("")) {
                    sendiconimageview.setVisibility(View.GONE);
                    imageviewbuttonSendactive.setVisibility(View.VISIBLE);
                } else {
                    sendiconimageview.setVisibility(View.VISIBLE);
                    imageviewbuttonSendactive.setVisibility(View.GONE);
                }

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (messageTextEdit.getText().toString() != "") {
                    sendiconimageview.setVisibility(View.GONE);
                    imageviewbuttonSendactive.setVisibility(View.VISIBLE);
                } else {
                    sendiconimageview.setVisibility(View.VISIBLE);
                    imageviewbuttonSendactive.setVisibility(View.GONE);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (!messageTextEdit.getText().toString().equals("")) {
                    sendiconimageview.setVisibility(View.GONE);
                    imageviewbuttonSendactive.setVisibility(View.VISIBLE);
                } else {
                    sendiconimageview.setVisibility(View.VISIBLE);
                    imageviewbuttonSendactive.setVisibility(View.GONE);
                }
                // Each text change reports typing to the conversation, which other participants
                // see through onTypingStarted and onTypingEnded.
                if (isValid(currentChannel)) {
                    currentChannel.typing();
                }
            }
        });

        // Opens the invite dialog with the current recipients and question id; it is shown as a
        // child fragment of this one.
        view_add_particiopants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("recipients", additionalRecipients);
                bundle.putString("questionId", questionId);
                InviteRecipients inviteRecipients = new InviteRecipients();
                inviteRecipients.setArguments(bundle);
                inviteRecipients.show(getChildFragmentManager(), InviteRecipients.class.getSimpleName());
            }
        });

    }

    /**
     * Sends the text, with the document's attributes, through the current conversation's helper,
     * so a channel must already be set. Empty text is ignored. The SMS prompt is raised before the send result is known.
     */
    public void sendMessage(String messageText) {
        if (messageText.length() == 0) {
            return;
        }
        JSONObject input = new JSONObject();
        try {
            input.put("chattype", "questionchat");
            // The body is fixed to "Sent a document" because this overload carries document and
            // library links, while the link text itself is the message.
            input.put("msgBody", "Sent a document");
            input.put("members", new JSONArray(Arrays.asList(Constants.sharedlistinchatWebNotif)));
            input.put("userId", Constants.questionsuseridtitle);
            sendSMS("Sent a document " + messageText, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageTextEdit.setEnabled(false);
        // conversationHelper must already exist. On success the input box is cleared, which also
        // removes any text the user was typing when the link was sent.
        conversationHelper.sendMessage(messageText, new Attributes(input), new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message message) {
                messageTextEdit.setEnabled(true);
                clearTextInput();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                messageTextEdit.setEnabled(true);
                SnackUtils.show(getActivity().findViewById(android.R.id.content), getString(R.string.generic_error));
            }
        });
    }

    /**
     * Sends the trimmed text from the input box with the given attributes. Whitespace-only input
     * counts as empty and sends nothing. The box is disabled while the send is pending and enabled
     * again on both success and error.
     */
    private void sendMessage(JSONObject jsonObject) {

        LogUtils.LOGD("marlo77", "input=" + jsonObject.toString());
        String messageText = getTextInput();
        if (messageText.length() == 0) {
            return;
        }

        Attributes attributes = new Attributes(jsonObject);
        messageTextEdit.setEnabled(false);
        conversationHelper.sendMessage(messageText, attributes, new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message message) {
                messageTextEdit.setEnabled(true);
                // Here the relay prompt appears only after Twilio confirms the send; the document
                // overload asks before the result is known.
                sendSMS(messageText, null);
                clearTextInput();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                messageTextEdit.setEnabled(true);
                SnackUtils.show(getActivity().findViewById(android.R.id.content), getString(R.string.generic_error));
            }
        });
    }

    private String getTextInput() {
        return messageTextEdit.getText().toString().trim();
    }

    private void clearTextInput() {
        messageTextEdit.setText("");

    }

    private void setMessageInputEnabled(boolean isEnabled) {
    }


    /* ConversationListener callbacks */
    @Override
    public void onMessageAdded(final Message message) {
        messageAdapter.addMessage(message);
        scrollToLastMessage();
        if (getActivity() != null) {
            if (getActivity() instanceof MainChatActivity) {
                if (getCurrentChannel() != null) {
                    ((MainChatActivity) getActivity()).twiliomessagereadWeb(getCurrentChannel().getSid());
                }
            }
        }
    }

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
    }

    @Override
    public void onMessageDeleted(Message message) {

    }

    /**
     * Join and leave notices appear as status rows keyed by the participant's identity.
     */
    @Override
    public void onParticipantAdded(Participant participant) {
        JoinedStatusMessage joinMessage = new JoinedStatusMessage(participant.getIdentity());
        messageAdapter.addStatusMessage(joinMessage);
    }

    @Override
    public void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason) {
    }

    @Override
    public void onParticipantDeleted(Participant participant) {

        LeftStatusMessage leftMessage = new LeftStatusMessage(participant.getIdentity());
        messageAdapter.addStatusMessage(leftMessage);
        scrollToLastMessage();
    }

    /**
     * Picks the name shown in the typing line. Later steps override earlier ones: the one-to-one
     * typing name, then the push notification title in one-to-one chats when no name was found,
     * then a lookup by identity in sharetoobjectchatlist. When the map exists, its lookup result
     * replaces the earlier name even when it is null, and a null name becomes "Admin". For
     * example, a one-to-one name plus an identity missing from the map shows "Admin is typing
     * ...".
     */
    @Override
    public void onTypingStarted(Conversation channel, Participant participant) {
        if (participant != null) {
            Map<String, String> lists = Constants.sharetoobjectchatlist;
            String name = null;
            if (Constants.onetoonechat_usertypingname != null) {
                name = Constants.onetoonechat_usertypingname;
            }
            if (Constants.isonetooneChat) {
                if (name == null || name.equals("")) {
                    if (isValid(Constants.pushnotification_channel_title)) {
                        name = "" + Constants.pushnotification_channel_title;
                    }
                }
            }
            if (lists != null) {
                if (participant.getIdentity() != null) {
                    name = lists.get(participant.getIdentity());
                }
            }
            if (name == null) {
                name = "Admin";
            }
            String typingMessage = name + " is typing ...";
            typingIndicator.setText(typingMessage);
            typingIndicator.setVisibility(View.VISIBLE);
            scrollToLastMessage();
        }
    }

    /**
     * Typing end hides the line; participant is checked only for null, so any participant's end
     * clears it.
     */
    @Override
    public void onTypingEnded(Conversation channel, Participant participant) {
        if (participant != null) {
            typingIndicator.setText("");
            typingIndicator.setVisibility(View.GONE);
            scrollToLastMessage();
        }
    }

    @Override
    public void onSynchronizationChanged(Conversation channel) {
    }

    /**
     * Routes returned results. 234 takes the first document path from FilePickerActivity.docPaths
     * and uploads it. 4222 hands the camera picker's result to the picker, rebuilding it from
     * pickerPath when needed. REQUEST_CODE_RE_ANNOTATE sends the annotated image. Exceptions are
     * recorded and swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 234) {

                if (resultCode == Activity.RESULT_OK && isValid(FilePickerActivity.docPaths)) {
                    String docPath = FilePickerActivity.docPaths.get(0);
                    if (!isValid(docPath, "File not found")) {
                        return;
                    }
                    // The file name is taken only for the null check;
                    // sendfilemessagetwilioonlytext derives its own name from the full path.
                    int cntindex = docPath.lastIndexOf("/") + 1;
                    String filename = docPath.substring(cntindex);
                    if (filename != null) {
                        sendfilemessagetwilioonlytext(docPath);
                    }
                }

            } else if (requestCode == 4222) {
                // result of the camera image picker
                if (cameraPicker == null) {
                    // The picker is rebuilt here when the fragment was recreated before the result
                    // arrived; reinitialize needs the saved pickerPath to find the captured image.
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
                setLoading();
                showProgress();
            } else if (requestCode == REQUEST_CODE_RE_ANNOTATE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (Constants.annotedlistchat != null) {
                        sendimagemessageChat();
                    }
                    ((MainChatActivity) getActivity()).showTabBar();
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("quinn", " CQTF onActivityResult exce " + e.getMessage());
        }
    }

    /**
     * Only the first chosen image is used. On API 26 and above its content query URI is passed to
     * the preview; older versions use a file URI of the original path.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        hideProgress();
        if (isValid(list)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                previewAndSend(Uri.parse(list.get(0).getQueryUri()));
            } else {
                previewAndSend(Uri.fromFile(new File(list.get(0).getOriginalPath())));
            }
        }
    }

    /** The photo's preview, where the user marks it; Send sends it to the chat. */
    private void previewAndSend(Uri photo) {
        // done() relies on chat_image_filepath_afterannotate being set by the time it fires,
        // because sendimagemessageChat reads that field. Errors from the preview are ignored.
        ImagePreviewFragment.show(getActivity(), photo, new DoneListener() {
            @Override
            public void done() {
                sendimagemessageChat();
            }

            @Override
            public void error(String message) {

            }
        });
    }

    /**
     * Hands the bitmap to AnnotateFragment through Constants.question_template_image and adds that
     * fragment over the content area. When annotation finishes, the layers go to
     * Constants.annotedlistchat and the annotated bitmap is written to a file in the background,
     * then sent.
     */
    private void doAnnotate(Bitmap bitmap) {
        Constants.question_template_image = bitmap;
        Bundle bundle = new Bundle();
        bundle.putString("from", "templates");
        AnnotateFragment annotateFragment = AnnotateFragment.newInstance();
        annotateFragment.setArguments(bundle);
        annotateFragment.setAnnotateListener(new AnnotateFragment.AnnotateListener() {
            @Override
            public void onAnnotate(Bitmap bitmap, ArrayList<Annotations> list) {
                Constants.annotedlistchat = list;
                new SaveBitmapTofile(getActivity(), bitmap).execute();
            }

            @Override
            public void onAnnotateCancel() {
            }
        });
        getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, annotateFragment, null).commit();
    }

    @Override
    public void onError(String s) {
        Toast.makeText(getActivity(), "Cannot load this picture. Error : " + s, Toast.LENGTH_LONG).show();
    }

    /**
     * Removes a message from the list by its sid; nothing happens before the adapter exists.
     */
    public void deleteMessage(String sid) {
        if (messageAdapter != null) {
            messageAdapter.removeMessage(sid);
        }
    }

    /**
     * Writes an annotated bitmap to a temporary file off the main thread. doInBackground stores
     * the file path in Constants.chat_image_filepath_afterannotate and returns true only when the
     * bytes, the file and the write all succeed. onPostExecute then sends the image through
     * sendimagemessageChat, or shows a toast when any step failed.
     */
    class SaveBitmapTofile extends AsyncTask {

        private final Bitmap bitmap;
        private final Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(getResources().getString(R.string.loading_picture) + "...");
            showProgress();
        }

        public SaveBitmapTofile(Context context, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            hideProgress();
            byte[] bytes = Utility.bitmapToByteArray(bitmap);
            if (bytes != null) {
                File file = Utility.getTempFile(getActivity(), "temp_image");
                if (file != null) {
                    if (Utility.writeBytesToFile(bytes, file)) {
                        Constants.chat_image_filepath_afterannotate = file.getAbsolutePath();
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Boolean) {
                if ((Boolean) o) {
                    sendimagemessageChat();
                } else {
                    Toast.makeText(context, "Sorry, cannot send this picture", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Looks up a user id missing from sharetoobjectchatlist so typing lines and rows can show a
     * name. A request already running for the same id is skipped. On a 200 response the first user
     * in "results" is added as "first last" and the adapter is refreshed. sharetoobjectchatlist
     * must be non-null for the first check.
     */
    @Subscribe
    public void getUser(GetUser getUser) {
        if (getUser.getId() != null && !Constants.sharetoobjectchatlist.containsKey(getUser.getId())) {
            if (fetchUserInProgress != null && fetchUserInProgress.equals(getUser.getId())) {
                Log.d(TAG, "user fetch in progress.. skipping");
                return;
            }
            fetchUserInProgress = getUser.getId();
            NetworkService service = new NetworkService();
            service.getUser(getActivity(), getUser.getId(), new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    super.callback(url, object, status);
                    fetchUserInProgress = null;
                    if (status.getCode() == 200 && object != null) {
                        Log.d(TAG, "user : " + object.toString());
                        // Starts as an empty array so a parse failure leaves nothing to add.
                        User[] u = new User[0];
                        try {
                            u = new Gson().fromJson(object.getJSONArray("results").toString(), User[].class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (u != null && u.length > 0) {
                            // The map is checked again because the same user may have been added
                            // while the request was running.
                            if (Constants.sharetoobjectchatlist != null && !Constants.sharetoobjectchatlist.containsKey(u[0].get_id())) {
                                Constants.sharetoobjectchatlist.put(u[0].get_id(), u[0].getFname() + " " + u[0].getLname());
                                if (messageAdapter != null) {
                                    messageAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
