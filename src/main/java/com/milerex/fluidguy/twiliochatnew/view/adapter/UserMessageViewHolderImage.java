/*
 * Binds one image message of a Twilio conversation into a RecyclerView row, then fetches the
 * numbered annotation markers stored for it on the backend and draws them on the picture. bind
 * resets the per-row fields and fills the reply preview, author and date. It then shows the
 * picture from the cache folder in fullPath or, on a miss, downloads it from the media's temporary
 * URL first. The row's messageid, bmp and imagepathdownloaded are shared with the asynchronous
 * download, Glide and AQuery callbacks, which compare messageid before touching the views because
 * the holder may have been rebound in the meantime. A tap on a media row refetches the annotations
 * and, once the picture is loaded, opens ScaleImageLayerActivityChat with bmp; a long click posts
 * an ActionEvent, and the popup and menu helpers lead to reply, copy and delete.
 */
package com.milerex.fluidguy.twiliochatnew.view.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.AnnotateRelativeLayout;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.activity.ScaleImageLayerActivityChat;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.ActionEvent;
import com.milerex.fluidguy.event.GetUser;
import com.milerex.fluidguy.model.Annotations;
import com.milerex.fluidguy.model.LayerAnnotationInput;
import com.milerex.fluidguy.model.LayerAnnotationResponse;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twiliochatnew.messages.ChatMessage;
import com.milerex.fluidguy.twiliochatnew.messages.UserMessage;
import com.milerex.fluidguy.twiliochatnew.utils.DateFormatter;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatFragment;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Media;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one row's views and the state of the message currently bound. RecyclerView rebinds the
 * same instance to other messages as the list scrolls, so any field a callback reads may belong to
 * a later message by the time that callback runs.
 */
class UserMessageViewHolderImage extends RecyclerView.ViewHolder implements ViewBinder {
    private final int TYPE_MESSAGE_INCOMING = 0;
    /**
     * Passed to Constants.getCacheFolder in the constructor to choose the folder held in fullPath.
     */
    private final int TYPE_MESSAGE_OUTING = 1;
    private final TextView textViewMessage;
    private final TextView textViewAuthor;
    private final TextView textViewDate;
    DeviceFitImageView qs_dimv;
    ProgressBar progressbarimage;
    AnnotateRelativeLayout qs_image_arlay;

    Activity context;
    View itemView;
    CardView messagelayoutrecivered;
    String imagethumbnail;
    /**
     * Folder where downloaded images are stored and looked up by file name; isInsideCacheFolder
     * checks each name against it.
     */
    private final String fullPath;
    /**
     * Id of the last download this holder started, -1 before any. The completion and error
     * callbacks read this field when they run, not a value captured when their download began.
     */
    private int downloadId = -1;
    public KProgressHUD hud_progress = null;
    /**
     * Confirmation dialog built by showDeleteMessagePopUp; showStatus and hideStatus open and
     * close it.
     */
    public KProgressHUD hud_status = null;
    /**
     * Written by the one-argument drawAnnotation from Constants.question_image; the four-argument
     * overload uses local variables of the same names instead.
     */
    public int image_width = 0;
    public int imageheight = 0;

    TextView reply_to_chat_name;
    TextView reply_to_chat_message;
    LinearLayout replymessage_ll;

    ImageView reply_to_chat_image;
    RelativeLayout reply_to_chat_video_ll;
    public Annotations annotations = new Annotations();
    /**
     * Full-size decoded picture of the bound message, null until it is read from the cache or
     * delivered by Glide. The tap path hands it to ScaleImageLayerActivityChat and opens that
     * screen only while it is non-null.
     */
    Bitmap bmp = null;
    MessageAdapter.DeleteListener deleteListener;
    /**
     * Author display name from Constants.sharetoobjectchatlist, or "Support team" when the author
     * is not in that map. bind does not reset it, so when the map is null it keeps the value from
     * the previous message.
     */
    String typingname = null;
    /**
     * Sid of the message currently bound. Download, Glide and annotation callbacks compare their
     * own message's sid with it and drop their result when the row now shows another message.
     */
    String messageid = null;
    int messagetype;
    private final DownloadManager manager;
    String filename = null;
    /**
     * Reply type and reply thumbnail read from the bound message's attributes and copied into the
     * reply draft by replyMessageInChat; bind sets both back to null first.
     */
    String replytype;
    String replythumbnail;
    /**
     * Local path of the bound picture once it is known to be on disk. The long-click event sends
     * it as docSrc, where it is null while the image is not yet downloaded.
     */
    String imagepathdownloaded;
    Bundle b;
    /**
     * messagetype is the adapter's view type. Values 3 and 5 switch the popup actions, and 5
     * also marks the long-click event as editable.
     */
    public UserMessageViewHolderImage(Activity context, View itemView, int messagetype, MessageAdapter.DeleteListener deleteListener, DownloadManager manager) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.messagetype = messagetype;
        this.deleteListener = deleteListener;
        // fullPath is fixed for the holder's life, so every message bound to this row caches into
        // the same folder.
        fullPath = Constants.getCacheFolder(context, TYPE_MESSAGE_OUTING);
        textViewMessage = itemView.findViewById(R.id.textViewMessage);
        textViewAuthor = itemView.findViewById(R.id.textViewAuthor);
        textViewDate = itemView.findViewById(R.id.textViewDate);
        qs_dimv = itemView.findViewById(R.id.qs_dimv);
        progressbarimage = itemView.findViewById(R.id.progressbarimage);
        qs_image_arlay = itemView.findViewById(R.id.qs_image_arlay);
        // The picture is 60 percent of the screen wide, where drawAnnotation places the marks.
        qs_image_arlay.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels * 60 / 100;
        messagelayoutrecivered = itemView.findViewById(R.id.messagelayout);

        reply_to_chat_name = itemView.findViewById(R.id.reply_to_chat_name);
        reply_to_chat_message = itemView.findViewById(R.id.reply_to_chat_message);
        replymessage_ll = itemView.findViewById(R.id.replymessage_ll);
        reply_to_chat_image = itemView.findViewById(R.id.reply_to_chat_image);
        reply_to_chat_video_ll = itemView.findViewById(R.id.reply_to_chat_video_ll);


        this.manager = manager;
    }
    /**
     * Shows hud_status only if it has been built and is not already showing. Any exception thrown
     * by the dialog is printed and swallowed.
     */
    public void showStatus() {
        try {
            if (hud_status != null && !hud_status.isShowing()) {
                hud_status.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses hud_status only while it is showing, so repeated calls do nothing; exceptions are
     * printed and swallowed.
     */
    public void hideStatus() {
        try {
            if (hud_status != null && hud_status.isShowing()) {
                hud_status.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void bind(final ChatMessage message, int position) {
        // The cast assumes only UserMessage instances reach this holder; any other ChatMessage
        // throws ClassCastException here.
        boolean messageAuthoredByClient = ((UserMessage) message).isClientTheAuthor();
        // The body is set first. A thumbnail attribute, when present, replaces it below, and the
        // later reply and copy actions read whatever text ends up in this view.
        textViewMessage.setText(message.getMessageBody());
        replymessage_ll.setVisibility(View.GONE);
        // Holders are recycled: the picture and reply of the message bound before don't stay.
        bmp = null;
        imagepathdownloaded = null;
        replytype = null;
        replythumbnail = null;
        // The attributes are a JSON object whose get throws JSONException for a missing key, so
        // each lookup below is either guarded with has or sits inside a catch.
        if (message.getAttributes() != null) {
            if (message.getAttributes().has("thumbnail")) {
                try {
                    if (message.getAttributes().get("thumbnail") != null) {
                        textViewMessage.setText(message.getAttributes().get("thumbnail").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        if (message.getAttributes() != null) {
            LogUtils.LOGD("jaigish11", "message.getAttributes() image1=" + message.getAttributes().toString());
            try {
                // Reply preview. For replyType "video" only the video layout is made visible;
                // replymessage_ll stays hidden from the reset above, so no name or text appears.
                // Any other replyType, or none, shows the name from replyTo and then either the
                // reply thumbnail or the reply text.
                if (message.getAttributes().has("replyTo")) {
                    if (message.getAttributes().has("replyType")) {
                        if (message.getAttributes().get("replyType").toString().equalsIgnoreCase("video")) {
                            reply_to_chat_video_ll.setVisibility(View.VISIBLE);
                        } else {
                            reply_to_chat_video_ll.setVisibility(View.GONE);
                            replymessage_ll.setVisibility(View.VISIBLE);
                            reply_to_chat_name.setText(message.getAttributes().get("replyTo").toString());
                            if (message.getAttributes().get("replyMsg") != null) {
                                reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());
                            }
                            if (message.getAttributes().has("thumbnail")) {
                                if (message.getAttributes().get("thumbnail") != null) {
                                    textViewMessage.setText(message.getAttributes().get("thumbnail").toString());
                                }

                            }
                            if (message.getAttributes().has("replyType")) {
                                replytype = message.getAttributes().get("replyType").toString();
                                if (message.getAttributes().get("replyType").toString().equalsIgnoreCase("image")) {
                                    // replyThumbnail must exist whenever replyType is image. A
                                    // missing key throws JSONException, which jumps to the catch
                                    // below and leaves the preview half filled. A missing replyMsg
                                    // in the text branches throws the same way.
                                    replythumbnail = message.getAttributes().get("replyThumbnail").toString();

                                    reply_to_chat_image.setVisibility(View.VISIBLE);
                                    reply_to_chat_message.setVisibility(View.GONE);

                                    Glide.with(context).load(message.getAttributes().get("replyThumbnail").toString()).asBitmap().into(reply_to_chat_image);
                                } else {
                                    reply_to_chat_image.setVisibility(View.GONE);
                                    reply_to_chat_message.setVisibility(View.VISIBLE);

                                    reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());

                                }
                            } else {
                                reply_to_chat_image.setVisibility(View.GONE);
                                reply_to_chat_message.setVisibility(View.VISIBLE);

                                reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());

                            }

                        }
                    } else {
                        // No replyType: the same preview as the non-video branch above, with the
                        // video layout hidden.
                        reply_to_chat_video_ll.setVisibility(View.GONE);

                        replymessage_ll.setVisibility(View.VISIBLE);
                        reply_to_chat_name.setText(message.getAttributes().get("replyTo").toString());

                        if (message.getAttributes().get("replyMsg") != null) {
                            reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());
                        }
                        if (message.getAttributes().has("thumbnail")) {
                            if (message.getAttributes().get("thumbnail") != null) {
                                textViewMessage.setText(message.getAttributes().get("thumbnail").toString());
                            }

                        }
                        if (message.getAttributes().has("replyType")) {
                            replytype = message.getAttributes().get("replyType").toString();
                            if (message.getAttributes().get("replyType").toString().equalsIgnoreCase("image")) {
                                replythumbnail = message.getAttributes().get("replyThumbnail").toString();

                                reply_to_chat_image.setVisibility(View.VISIBLE);
                                reply_to_chat_message.setVisibility(View.GONE);

                                Glide.with(context).load(message.getAttributes().get("replyThumbnail").toString()).asBitmap().into(reply_to_chat_image);
                            } else {
                                reply_to_chat_image.setVisibility(View.GONE);
                                reply_to_chat_message.setVisibility(View.VISIBLE);

                                reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());

                            }
                        } else {
                            reply_to_chat_image.setVisibility(View.GONE);
                            reply_to_chat_message.setVisibility(View.VISIBLE);

                            reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());

                        }

                    }

                } else {
                    replymessage_ll.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            replymessage_ll.setVisibility(View.GONE);

        }


        // Author name: the client's own messages show "Me". An author missing from the shared map
        // shows "Support team" and posts a GetUser event for that author. When the map itself is
        // null, the author text keeps whatever the previous bind set.
        Map<String, String> sharetoobjectchatlist = Constants.sharetoobjectchatlist;
        messageid = message.getSid();
        if (sharetoobjectchatlist != null) {
            typingname = sharetoobjectchatlist.get(message.getAuthor());
            if (typingname == null) {
                typingname = "Support team";
                NetworkService.postEventOnMainThread(new GetUser(message.getAuthor()));
            }
            textViewAuthor.setText(messageAuthoredByClient ? "Me" : typingname);
        }
        textViewDate.setText(DateFormatter.getFormattedDateFromISOString(itemView.getContext(), message.getTimeStamp()));
        // Rows whose author resolves to "Support team" never show a reply preview, even if the
        // attributes describe one.
        if (typingname != null) {
            if (typingname.equalsIgnoreCase("Support team")) {
                replymessage_ll.setVisibility(View.GONE);

            }
        }

        // The picture loading and both click listeners below are set up only for messages that
        // carry media.
        if (((UserMessage) message).getMedia() != null) {
            Media media = ((UserMessage) message).getMedia();
            String sid = media.getSid();
            String type = media.getContentType();
            String name = media.getFilename();
            long size = media.getSize();
            filename = name;
            LogUtils.LOGD("messageadapter", "This is a media message with SID " + sid + ", type " + type + ", name " + name + ", and size " + size);
            // The picture is loaded only when Utility.checkPermission reports the "camera"
            // permission for this context.
            if (Utility.checkPermission(itemView.getContext(), "camera")) {
                // Only the listed image MIME types are shown. The file name must also resolve to a
                // path inside fullPath: a name such as ../a.jpg points at the parent folder, so
                // that message is skipped.
                if ((type.contentEquals("image/jpeg") || type.contentEquals("image/png") || type.contentEquals("image/gif") || type.contentEquals("image/webp") || type.contentEquals("image/bmp") || type.contentEquals("image/gif") || type.contentEquals("image/jpg")) && isInsideCacheFolder(filename)) {
                    // Creates the cache folder on first use, so the exists check and a later
                    // download have a folder to work in.
                    File f = new File(fullPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    File myfile = new File(fullPath, filename);
                    // Clears the picture of the previous message before either the cache path or
                    // the download path fills the view.
                    qs_image_arlay.setImageBitmap(null);
                    if (myfile.exists()) {
                        imagepathdownloaded = fullPath + "/" + filename;
                        // decodeFile returns null for an unreadable or non-image file; then
                        // nothing is shown and the progress bar keeps its current state.
                        bmp = BitmapFactory.decodeFile(imagepathdownloaded);


                        if (bmp != null) {

                            // scale to a fixed width of 512 px, keeping the aspect ratio
                            int pixelWidth = 512;
                            double scale = (double) pixelWidth / bmp.getWidth();

                            // For a 1024 x 768 picture: scale = 512 / 1024 = 0.5 and height = 0.5
                            // * 768 = 384, so a 512 x 384 copy is displayed while bmp keeps the
                            // full-size original.
                            double result = scale * bmp.getHeight();
                            int result_int = (int) result;


                            qs_image_arlay.setVisibility(View.VISIBLE);

                            qs_image_arlay.setImageBitmap(Bitmap.createScaledBitmap(bmp, 512, result_int, false));
                            progressbarimage.setVisibility(View.GONE);
                        }

                        // Only the cache-hit path clears filename. The download path's callbacks
                        // read the name of this bind, so a later bind of the row can't change it.
                        filename = null;

                    } else {
                        qs_image_arlay.setImageBitmap(null);
                        // show image from server
                        // The temporary content URL arrives asynchronously. The file is then
                        // downloaded into fullPath under filename, and the download id is
                        // registered with MainChatActivity and removed on completion or error. The
                        // picture is shown only while the row still shows this message. The
                        // context must be a MainChatActivity, or these casts throw.
                        media.getTemporaryContentUrl(new CallbackListener<String>() {
                            @Override
                            public void onSuccess(String url) {
                                // Every download this holder starts overwrites downloadId. The
                                // returned id is registered with MainChatActivity once start
                                // returns, and both callbacks remove it again.
                                downloadId = PRDownloader.download(url, fullPath, name)
                                        .build()
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {

                                                ((MainChatActivity) context).removeMediaDownload(downloadId);
                                                File myfile = new File(fullPath, name);
                                                // Two checks come before any view is touched: the
                                                // file really exists, and the row is still bound to
                                                // this message.
                                                if (myfile.exists() && message.getSid().equals(messageid)) {
                                                    imagepathdownloaded = fullPath + "/" + name;
                                                    Glide.with(context).load(imagepathdownloaded).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                            // Glide delivers asynchronously, so the row may have
                                                            // been rebound between the download and the decode;
                                                            // the sid is compared again.
                                                            if (!message.getSid().equals(messageid)) {
                                                                return;
                                                            }
                                                            int pixelWidth = 512;
                                                            // The same 512-pixel-wide scaling as the cache-hit
                                                            // path.
                                                            double scale = (double) pixelWidth / resource.getWidth();
                                                            double result = scale * resource.getHeight();
                                                            int result_int = (int) result;
                                                            bmp = resource;
                                                            qs_image_arlay.setVisibility(View.VISIBLE);
                                                            if (bmp != null) {
                                                                qs_image_arlay.setImageBitmap(Bitmap.createScaledBitmap(bmp, 512, result_int, false));
                                                                progressbarimage.setVisibility(View.GONE);
                                                                // The marks again, on the picture as it is laid out now.
                                                                twiliomessagegetImageAnnotateweb(message.getSid());
                                                            }

                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                ((MainChatActivity) context).removeMediaDownload(downloadId);
                                                // On a failed download the progress bar is hidden
                                                // and no picture is set.
                                                progressbarimage.setVisibility(View.GONE);
                                            }
                                        });
                                ((MainChatActivity) context).newMediaDownload(downloadId);
                            }
                        });
                    }
                }
            }
            // A long click posts an ActionEvent carrying the local path (null while not
            // downloaded), the sid, type "image" and the edit flag. Returning true consumes the
            // gesture, so the click listener does not also fire.
            messagelayoutrecivered.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("jaigish44", "on long click worked");
                    Bundle bundle = new Bundle();
                    bundle.putString("docSrc", imagepathdownloaded);
                    bundle.putString("msgId", messageid);
                    bundle.putString("type", "image");
                    bundle.putBoolean("edit", messagetype==5);
                    ActionEvent event = new ActionEvent(bundle);
                    NetworkService.postEventOnMainThread(event);

                    return true;
                }
            });
            // The shared list is cleared before the fetch, so a reply that yields nothing usable
            // leaves it null instead of holding marks from an earlier message.
            messagelayoutrecivered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("jaigish44", "on  click worked1");
                    BaseFragment.base_annotationslist = null;
                    twiliomessagegetImageAnnotateweb2(v.getContext(), message.getSid());
                }
            });
        }
        // Runs on every bind, whether or not the message carries media. Markers are drawn into
        // qs_image_arlay in place of those drawn before, which go at once.
        qs_image_arlay.removeMarkers();
        // Each bind starts one annotation request. If the row is rebound before the reply arrives,
        // the callback drops that reply.
        twiliomessagegetImageAnnotateweb(message.getSid());
    }
    /**
     * Builds a focusable, wrap-content popup with reply, copy and delete rows and returns it
     * without showing it. Copy is always hidden. messagetype 3 leaves only reply and 5 leaves only
     * delete; any other value keeps the layout's own visibility.
     */
    public PopupWindow popupDisplay(final int position){

        final PopupWindow popupWindow = new PopupWindow();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.alert_reply_chat, null);
        LinearLayout reply_ll = view.findViewById(R.id.reply_ll);
        LinearLayout copy_ll = view.findViewById(R.id.copy_ll);
        LinearLayout layout_delete = view.findViewById(R.id.layout_delete);

        if (messagetype ==3) {
            layout_delete.setVisibility(View.GONE);
            reply_ll.setVisibility(View.VISIBLE);
        }else if (messagetype ==5){
            layout_delete.setVisibility(View.VISIBLE);
            reply_ll.setVisibility(View.GONE);
        }


        reply_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                replyMessageInChat();

            }
        });

        copy_ll.setVisibility(View.GONE);
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("jaigish4", "copy_ll layout342 click1");
                popupWindow.dismiss();
                // The position captured when the popup was built is passed to the delete
                // confirmation.
                showDeleteMessagePopUp(position);

            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(view);
        popupWindow.setElevation(4f);


        return popupWindow;
    }
    /**
     * Inflates the reply/copy menu for actionmessagetype 1 and the delete/copy menu for 0; any
     * other value shows an empty menu. The row position goes to the click listener for use by
     * delete.
     */
    private void ShowOverFlowMenuPopup(View anchor, int actionmessagetype, int position) {
        PopupMenu popup = new PopupMenu(context, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        if (actionmessagetype == 1) {
            inflater.inflate(R.menu.chat_message_reply_copy_menu, popup.getMenu());
        } else if (actionmessagetype == 0) {
            inflater.inflate(R.menu.chat_message_delete_copy_menu, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new UserMessageViewHolderImage.MyMenuItemClickListener(position));
        popup.show();
    }
    /**
     * Maps menu item ids to delete, copy and reply for the row position it was created with. It
     * returns false for any other id, leaving that item to the menu's default handling.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        int position;

        public MyMenuItemClickListener(int position) {
            this.position = position;

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_delete_message) {
                LogUtils.LOGD("jaigish4", "action_delete_message click1");
                showDeleteMessagePopUp(position);
                return true;
            } else if (itemId == R.id.action_copy_message) {
                LogUtils.LOGD("jaigish4", "action_copy_message click1");
                // Copies the displayed text, which is the thumbnail attribute rather than the body
                // whenever bind found one.
                if (textViewMessage.getText().toString() != null) {
                    copyMessageToClipBoard(textViewMessage.getText().toString());
                }

                return true;
            } else if (itemId == R.id.action_reply_meesage) {
                replyMessageInChat();
                return true;
            }
            return false;
        }


    }
    /**
     * Posts the reply draft as a plain JSONObject event. replytype falls back to "image" when the
     * bound message has no reply type, and replythumbnail is omitted while null. If a put throws, the
     * partly filled object is still posted.
     */
    private void replyMessageInChat() {
        // Name and text are read from the views, so the author is "Me" for the client's own
        // messages and the text is the thumbnail when bind set one.
        String author = textViewAuthor.getText().toString();
        String message = textViewMessage.getText().toString();
        JSONObject messageinfo = new JSONObject();
        try {
            messageinfo.put("name", author);
            messageinfo.put("message", message);
            messageinfo.put("messageid", messageid);
            if (replytype != null) {
                messageinfo.put("replytype", replytype);

            } else {
                messageinfo.put("replytype", "image");

            }
            if (replythumbnail != null) {
                messageinfo.put("replythumbnail", replythumbnail);

            }
            // imagethumbnail is a field, so the value from the last reply draft stays on the
            // holder after this call.
            imagethumbnail = textViewMessage.getText().toString();
            if (imagethumbnail != null) {
                messageinfo.put("imagethumbnail", imagethumbnail);

            }

            messageinfo.put("messagetype", "image");

            messageinfo.put("status", "replymessageinchat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.postEventOnMainThread(messageinfo);
    }

    /**
     * Shows a Delete/Cancel confirmation inside a KProgressHUD that cannot be cancelled, so only
     * the two buttons close it. Each call builds a new dialog and stores it in hud_status.
     */
    private void showDeleteMessagePopUp(final int position) {

        View customView = LayoutInflater.from(context).inflate(R.layout.alert_yes_no, null, false);
        ((DeviceFitTextView) customView.findViewById(R.id.title_dtxv)).setText(R.string.Delete_message);
        DeviceFitTextView dismis__dtxv = customView.findViewById(R.id.dismis_dtxv);
        dismis__dtxv.setText(R.string.cancel);
        DeviceFitTextView ok_dtxv = customView.findViewById(R.id.ok_dtxv);
        ok_dtxv.setText(R.string.Delete);
        hud_status = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(customView)
                .setWindowColor(context.getResources().getColor(R.color.transparent))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        showStatus();

        ok_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A null body with status 401 signs the Google client out when one is stored,
                // clears Constants.isgooglesignin and restarts MainActivity as a new task with
                // ISDASHBOARD false. A null body with any other status does nothing. A non-null
                // body shows a toast and calls deleteListener with the position captured when the
                // dialog opened; exceptions there are recorded with Crashlytics.
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        LogUtils.LOGD("chatmessage1", "message deleted " + object);
                        if (object == null) {
                            if (status.getCode() == 401) {
                                ToastHandler.newInstance(context).mustShowToast(" Please login again..");
                                if (Constants.googleSignInClienttemp != null) {
                                    Constants.googleSignInClienttemp.signOut()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    LogUtils.LOGD("jaigish1", "mGoogleSignInClient.signOut() done");
                                                }
                                            });
                                }
                                Constants.isgooglesignin = false;
                                Intent intent1 = new Intent(context, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent1.putExtra(Constants.ISDASHBOARD, false);
                                context.startActivity(intent1);
                            }
                        } else if (object != null) {
                            try {
                                ToastHandler.newInstance(context).mustShowToast("Message deleted");
                                if (deleteListener != null) {
                                    deleteListener.onDelete(position);
                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                };
                NetworkService nservice = new NetworkService();
                // Deletes by the holder's current messageid, in the channel held in
                // Constants.twilioChannelIdTemp.
                nservice.handleActionDeleteMessageChat(context, messageid, Constants.twilioChannelIdTemp, cb);
                // The dialog closes as soon as the request is sent, without waiting for the
                // response.
                hideStatus();

            }
        });
        dismis__dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStatus();

            }
        });
    }

    /**
     * Below Honeycomb (API 11) the older text-only clipboard service is used. From Honeycomb on,
     * the text is stored as a plain-text ClipData labelled "text label".
     */
    private void copyMessageToClipBoard(String message) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            cm.setText(message);

        } else {

            android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", message);
            cm.setPrimaryClip(clip);

        }
    }

    /**
     * True only for a non-null string that contains something other than whitespace: null, "" and
     * "  " give false, while " a " gives true.
     */
    public Boolean isValid(String val) {
        Boolean valid = false;
        if (val != null) {
            if (!val.trim().equalsIgnoreCase("")) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Places one numbered marker on qs_image_arlay. The box is percentage percent of the screen
     * wide, matching the 60 percent set in the constructor, and its height follows from the
     * measured aspect ratio. x and y are percentages of that box, truncated to whole numbers. With
     * a 1080 px screen and percentage 60 the width is 648; a laid-out 648 x 486 view gives ratio
     * 1.333 and height 486; x 50.9 and y 25 give margins 50 * 648 / 100 = 324 and 25 * 486 / 100 =
     * 121.
     */
    private void drawAnnotation(Annotations annotation, int aspectwidth, int aspectheight, int percentage) {
        try {
            LogUtils.LOGD("imageutils", "SILA drawAnnotation");

            int device_width, device_height;
            device_width = Resources.getSystem().getDisplayMetrics().widthPixels;
            device_height = Resources.getSystem().getDisplayMetrics().heightPixels;
            // This fallback lasts only if the try block below stops before its last assignment;
            // otherwise device_height is recomputed from the ratio.
            device_height = aspectheight == 0 ? device_height : aspectheight;

            try {
                int image_width = aspectwidth;
                int imageheight = aspectheight;

                LogUtils.LOGD("imageutils", "SILA draw annotation  info.width " + image_width);
                LogUtils.LOGD("imageutils", "SILA draw annotation  info.height " + imageheight);

                // Division in double does not throw. For an unmeasured view (0 x 0) the ratio is
                // NaN, which casts to 0 for the height, so every marker lands on the top edge.
                double aspectRatio = (double) image_width / imageheight;
                LogUtils.LOGD("imageutils", "SILA draw annotation  aspectRatio " + aspectRatio);
                device_width = device_width * percentage / 100;
                device_height = (int) (device_width / aspectRatio);

                LogUtils.LOGD("imageutils", "SILA draw annotation  device_height inside" + device_height);
            } catch (Exception ec) {
                LogUtils.LOGD("imageutils", "SILA draw annotation  excee top " + ec.getMessage());
            }

            double x = annotation.getX();
            double y = annotation.getY();
            // Multiplying by 100 and then dividing by 100 leaves the value unchanged; the int cast
            // drops the fraction, so 12.7 becomes 12.
            int xpostion = (int) (x * 100 / 100);
            int ypostion = (int) (y * 100 / 100);

            int xdevice = xpostion * device_width / 100;
            int ydevice = ypostion * device_height / 100;
            LogUtils.LOGD("imageutils", "SILA draw annotation  id " + id);
            LogUtils.LOGD("imageutils", "SILA draw annotation  x " + x);
            LogUtils.LOGD("imageutils", "SILA draw annotation  y " + y);
            LogUtils.LOGD("imageutils", "SILA draw annotation  device_width " + device_width);
            LogUtils.LOGD("imageutils", "SILA draw annotation 22  device_height " + device_height);
            LogUtils.LOGD("imageutils", "SILA draw annotation  xdevice " + xdevice);
            LogUtils.LOGD("imageutils", "SILA draw annotation  ydevice " + ydevice);
            LogUtils.LOGD("imageutils", "SILA draw annotation  comment " + annotation.getComment());

            // The label shows id before it is incremented, and the incremented value becomes the
            // view id: with id at 1 the marker reads " 1" and gets view id 2.
            TextView textview = new TextView(context);

            textview.setText(" " + id);
            textview.setId(++id);
            textview.setBackground(context.getResources().getDrawable(R.drawable.annotation_circle));
            textview.setTextColor(Color.WHITE);
            // The empty listener only makes the marker clickable; a tap on it does nothing.
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            layoutParams.setMargins(xdevice, ydevice, 0, 0);
            textview.setLayoutParams(layoutParams);
            if (textview.getParent() != null) {
                ((ViewGroup) textview.getParent()).removeView(textview);
            }
            // The new marker has not been laid out, so its bounds are all zero. Against any child
            // whose left edge is at zero or beyond, intersect returns false, and the marker is
            // added at the first child checked. If every child overlaps it, the marker is not
            // added.
            if (qs_image_arlay.getChildCount() > 0) {
                // add the marker next to the first child it does not overlap
                for (int i = 0; i < qs_image_arlay.getChildCount(); i++) {

                    if (!checkCollision(textview, qs_image_arlay.getChildAt(i))) {
                        if (textview != qs_image_arlay.getChildAt(i)) {
                            if (textview.getParent() != null) {
                                ((ViewGroup) textview.getParent()).removeView(textview);
                            }
                            qs_image_arlay.addView(textview);
                            break;
                        }
                    }
                }
            } else {
                if (textview.getParent() != null) {
                    ((ViewGroup) textview.getParent()).removeView(textview);
                }
                qs_image_arlay.addView(textview);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Places a marker the same way as the overload above, but across the full screen width. The
     * height comes from the size of Constants.question_image, which is also stored in image_width
     * and imageheight. Example: an 800 x 600 question image on a 1080 px screen gives a height of
     * 1080 / 1.333 = 810.
     */
    private void drawAnnotation(Annotations annotation) {
        try {

            LogUtils.LOGD("jithish", "draw annotation");
            int device_width, device_height;
            device_width = Resources.getSystem().getDisplayMetrics().widthPixels;
            // falls back to the device width when the question image size is unavailable
            device_height = device_width;

            try {
                image_width = Constants.question_image.getWidth();
                imageheight = Constants.question_image.getHeight();

                LogUtils.LOGD("layerutils", "Qsdeati draw annotation image_width" + image_width);
                LogUtils.LOGD("layerutils", "Qsdeati draw annotation  imageheight" + imageheight);

                double aspectRatio = (double) image_width / imageheight;
                LogUtils.LOGD("layerutils", "Qsdeati draw annotation  aspectRatio " + aspectRatio);
                device_height = (int) (device_width / aspectRatio);

                LogUtils.LOGD("layerutils", "Qsdeati draw annotation  device_height inside" + device_height);
            } catch (Exception ec) {
                LogUtils.LOGD("layerutils", "Qsdeati draw annotation  excee top " + ec.getMessage());
            }

            double x = annotation.getX();
            double y = annotation.getY();
            int xpostion = (int) (x * 100 / 100);
            int ypostion = (int) (y * 100 / 100);

            int xdevice = xpostion * device_width / 100;
            int ydevice = ypostion * device_height / 100;
            LogUtils.LOGD("layerutils", "test  draw annotation  id " + id);
            LogUtils.LOGD("layerutils", "test draw annotation  x " + x);
            LogUtils.LOGD("layerutils", "test draw annotation  y " + y);
            LogUtils.LOGD("layerutils", "test draw annotation  device_width " + device_width);
            LogUtils.LOGD("layerutils", "test draw annotation  device_height " + device_height);
            LogUtils.LOGD("layerutils", "test draw annotation  xdevice " + xdevice);
            LogUtils.LOGD("layerutils", "test draw annotation  ydevice " + ydevice);

            TextView textview = new TextView(itemView.getContext());

            textview.setText(" " + id);
            textview.setId(++id);
            textview.setBackground(itemView.getResources().getDrawable(R.drawable.annotation_circle));
            textview.setTextColor(Color.WHITE);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            layoutParams.setMargins(xdevice, ydevice, 0, 0);
            textview.setLayoutParams(layoutParams);
            if (textview.getParent() != null) {
                ((ViewGroup) textview.getParent()).removeView(textview);
            }
            if (qs_image_arlay.getChildCount() > 0) {
                for (int i = 0; i < qs_image_arlay.getChildCount(); i++) {

                    if (!checkCollision(textview, qs_image_arlay.getChildAt(i))) {
                        if (textview != qs_image_arlay.getChildAt(i)) {
                            if (textview.getParent() != null) {
                                ((ViewGroup) textview.getParent()).removeView(textview);
                            }
                            qs_image_arlay.addView(textview);
                            break;
                        }
                    }
                }
            } else {
                if (textview.getParent() != null) {
                    ((ViewGroup) textview.getParent()).removeView(textview);
                }
                qs_image_arlay.addView(textview);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Resolves both paths canonically, which folds .. segments, then requires the target to start
     * with the folder plus a separator. For base /c, "a.jpg" gives /c/a.jpg and passes, while
     * "../a.jpg" gives /a.jpg and fails. A null name or an IOException also gives false.
     */
    private boolean isInsideCacheFolder(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(fullPath).getCanonicalPath();
            String target = new File(fullPath, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * True only for null; an empty list gives false.
     */
    public Boolean isNullList(List list) {
        Boolean result = false;
        if (list == null) {
            result = true;
        }
        return result;
    }
    /**
     * Marker counter shared by both drawAnnotation overloads: each marker shows the current value
     * and then increments it. The annotation callbacks reset it to 1 before each drawing pass, so
     * labels restart at 1.
     */
    int id = 1;

    /**
     * Compares layout bounds in parent coordinates. Rect.intersect is strict, so rectangles that
     * only share an edge do not count as overlapping, and it changes only r1, a local copy.
     */
    private boolean checkCollision(View v1, View v2) {
        Rect r1 = new Rect(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
        Rect r2 = new Rect(v2.getLeft(), v2.getTop(), v2.getRight(), v2.getBottom());
        return r1.intersect(r2);

    }
    /**
     * Prepares a request to classes/chat with the message id and device type. Its callback clears
     * Constants.annotedlistchat whatever the response, and any exception is recorded with
     * Crashlytics.
     */
    public void twiliomessagegetImageAnnotateweb1(String messageid) {
        try {
            if (isValid(messageid)) {
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject obj, AjaxStatus status) {

                        Constants.annotedlistchat = null;
                    }
                };
                AQuery aq = new AQuery(itemView.getContext());
                cb.header("support-app-id", "appid");
                cb.header("support-app-key", "appkey");
                cb.header("Content-Type", "application/json");
                String accesstoken = PrefManager.getInstance(itemView.getContext()).getAccessToken();
                if (isValid(accesstoken)) {
                    cb.header("AccessToken", accesstoken);
                }
                String callUrl = NetworkService.GLOBALURL + "classes/chat";
                if (isValid(messageid)) {
                    JSONObject obj = new JSONObject();
                    obj.putOpt("messageid", messageid);
                    obj.putOpt("deviceType", "android");
                    JsonObject jsonObject = new Gson().toJsonTree(obj).getAsJsonObject();
                    JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                    aq.ajax(callUrl, (Map) jsonObject1, JSONObject.class, cb);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
    /**
     * Fetches the annotation record for this message as a GET with a URL-encoded where filter. For
     * a messageid of IM1, the query becomes where=%7B%22messageid%22%3A%22IM1%22%7D. Only the
     * first result is used; an empty result list throws and is recorded by the catch below.
     * Markers are drawn at 60 percent of the screen width, and only while the row still shows
     * this message.
     */
    public void twiliomessagegetImageAnnotateweb(String messageid) {
        try {
            if (isValid(messageid)) {
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject obj, AjaxStatus status) {

                        // The parameter messageid shadows the field, so the field is reached
                        // through UserMessageViewHolderImage.this. A null response, or a reply for
                        // a message this row no longer shows, is ignored.
                        if (obj != null && messageid.equals(UserMessageViewHolderImage.this.messageid)) {
                            // Existing markers are removed first, so the fetch started in bind and
                            // the one started after a download do not stack two sets on the
                            // picture.
                            qs_image_arlay.removeMarkers();
                            if (obj != null) {
                                try {
                                    LayerAnnotationResponse resp = GsonUtils.getInstance().gsonToLayerAnnotationResponse(obj);
                                    if (resp != null) {
                                        if (resp.getResultList() != null) {
                                            ArrayList<Annotations> anotationlist = ((LayerAnnotationResponse.Results) resp.getResultList().get(0)).getAnnotationList();
                                            if (anotationlist != null) {
                                                // The list is also published in the static
                                                // BaseFragment.base_annotationslist, replacing
                                                // whatever any other row stored there.
                                                BaseFragment.base_annotationslist = anotationlist;
                                                id = 1;
                                                // Sizes are read when the reply arrives, not when
                                                // the request was made.
                                                int aspectheight = qs_image_arlay.getHeight();
                                                int aspectwidth = qs_image_arlay.getWidth();
                                                if (anotationlist.size() > 0) {
                                                    for (Annotations annotation : anotationlist) {
                                                        drawAnnotation(annotation, aspectwidth, aspectheight, 60);


                                                    }
                                                }
                                            } else {
                                                isNullList(anotationlist);
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                // Headers are the app id, the app key, the JSON content type and, only when
                // PrefManager holds a non-blank one, the access token.
                AQuery aq = new AQuery(itemView.getContext());
                cb.header("support-app-id", "appid");
                cb.header("support-app-key", "appkey");
                cb.header("Content-Type", "application/json");
                String accesstoken = PrefManager.getInstance(itemView.getContext()).getAccessToken();
                if (isValid(accesstoken)) {
                    cb.header("AccessToken", accesstoken);
                }
                String callUrl = NetworkService.GLOBALURL + "classes/chat";
                if (isValid(messageid)) {
                final String whereCondition = new JSONObject().put("messageid", messageid).toString();
                final String encodedCondition= URLEncoder.encode(whereCondition,"UTF-8");
                LayerAnnotationInput questionactioninput = new LayerAnnotationInput();
                questionactioninput.setMessageid(messageid);
                questionactioninput.setDeviceType("android");

                JSONObject obj = new JSONObject();
                obj.putOpt("messageid", messageid);
                JsonObject jsonObject = new Gson().toJsonTree(obj).getAsJsonObject();
                JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                // The filter travels in the query string of a GET request with no body.
                callUrl = callUrl + "?where=" + encodedCondition;
                aq.ajax(callUrl, JSONObject.class, cb);
            }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
    /**
     * Runs on a tap. It fetches the same annotation record as twiliomessagegetImageAnnotateweb,
     * then opens the annotation screen for the full picture instead of drawing markers on the row.
     * mainActivity must be an Activity, because the screen is started with startActivityForResult.
     */
    public void twiliomessagegetImageAnnotateweb2(Context mainActivity, String messageid) {
        try {
            if (isValid(messageid)) {
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject obj, AjaxStatus status) {

                        // A null response with status 401 ends the session the same way as the
                        // delete callback; any other null response does nothing.
                        if (obj == null) {
                            if (status.getCode() == 401) {
                                ToastHandler.newInstance(mainActivity).mustShowToast(" Please login again..");
                                if (Constants.googleSignInClienttemp != null) {
                                    Constants.googleSignInClienttemp.signOut()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    LogUtils.LOGD("jaigish1", "mGoogleSignInClient.signOut() done");
                                                }
                                            });
                                }
                                Constants.isgooglesignin = false;
                                Intent intent1 = new Intent(mainActivity, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent1.putExtra(Constants.ISDASHBOARD, false);
                                mainActivity.startActivity(intent1);
                            }
                        } else if (obj != null) {
                            try {
                                LayerAnnotationResponse resp = GsonUtils.getInstance().gsonToLayerAnnotationResponse(obj);
                                if (resp != null) {
                                    if (resp.getResultList() != null) {
                                        // An empty results list throws here, and the catch below
                                        // still opens the screen with the shared list cleared. A
                                        // null result list opens nothing.
                                        ArrayList<Annotations> anotationlist = ((LayerAnnotationResponse.Results) resp.getResultList().get(0)).getAnnotationList();
                                        // This may store null when the record has no annotation
                                        // list; unlike the bind path, the value is not checked.
                                        BaseFragment.base_annotationslist = anotationlist;
                                        id = 1;
                                        int aspectheight = qs_image_arlay.getHeight();
                                        int aspectwidth = qs_image_arlay.getWidth();

                                        if (bmp != null) {


                                            int result_int = qs_image_arlay.getHeight();
                                            LogUtils.LOGD("layerutils", "annotation 1122 " + qs_image_arlay.getWidth() + " " + result_int);
                                            // The bitmap is handed over through a static field,
                                            // not the intent, and the result returns to
                                            // mainActivity under
                                            // MainChatFragment.REQUEST_CODE_RE_ANNOTATE.
                                            ScaleImageLayerActivityChat.bimage = bmp;
                                            Intent inttake = new Intent(mainActivity, ScaleImageLayerActivityChat.class);

                                            ((Activity) mainActivity).startActivityForResult(inttake, MainChatFragment.REQUEST_CODE_RE_ANNOTATE);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                // If the record cannot be read, the screen still opens whenever
                                // bmp is set, with no shared annotation list.
                                BaseFragment.base_annotationslist = null;
                                id = 1;
                                int aspectheight = qs_image_arlay.getHeight();
                                int aspectwidth = qs_image_arlay.getWidth();

                                if (bmp != null) {


                                    int result_int = qs_image_arlay.getHeight();
                                    LogUtils.LOGD("layerutils", "annotation 1122 " + qs_image_arlay.getWidth() + " " + result_int);
                                    ScaleImageLayerActivityChat.bimage = bmp;
                                    Intent inttake = new Intent(mainActivity, ScaleImageLayerActivityChat.class);

                                    ((Activity) mainActivity).startActivityForResult(inttake, MainChatFragment.REQUEST_CODE_RE_ANNOTATE);
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Same headers and where filter as twiliomessagegetImageAnnotateweb.
                AQuery aq = new AQuery(itemView.getContext());
                cb.header("support-app-id", "appid");
                cb.header("support-app-key", "appkey");
                cb.header("Content-Type", "application/json");
                String accesstoken = PrefManager.getInstance(itemView.getContext()).getAccessToken();
                if (isValid(accesstoken)) {
                    cb.header("AccessToken", accesstoken);
                }
                String callUrl = NetworkService.GLOBALURL + "classes/chat";
                if (isValid(messageid)) {
                    final String whereCondition = new JSONObject().put("messageid", messageid).toString();
                    final String encodedCondition= URLEncoder.encode(whereCondition,"UTF-8");
                    LayerAnnotationInput questionactioninput = new LayerAnnotationInput();
                    questionactioninput.setMessageid(messageid);
                    questionactioninput.setDeviceType("android");

                    JSONObject obj = new JSONObject();
                    obj.putOpt("messageid", messageid);
                    JsonObject jsonObject = new Gson().toJsonTree(obj).getAsJsonObject();
                    JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                    callUrl = callUrl + "?where=" + encodedCondition;
                    aq.ajax(callUrl, JSONObject.class, cb);
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
}
