/*
 * Renders one chat message that carries a video attachment in a row, and handles the row's reply,
 * delete and playback actions. bind fills in the author, date and an optional reply preview from
 * the message's JSON attributes, then shows a frame of the video from a cached file or downloads
 * the file first through a temporary content URL. Tapping the row opens a fullscreen player, and a
 * long press posts an ActionEvent for the chat screen. The popup from popupDisplay either posts a
 * reply request as a JSON event or opens a confirmation dialog that calls the delete endpoint. The
 * fields messageid, replytype and replythumbnail are set by the latest bind and read by these
 * later actions, so bind must run before any of them.
 */
package com.milerex.fluidguy.twiliochatnew.view.adapter;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.activity.VideoFullScreenActivity;
import com.milerex.fluidguy.event.ActionEvent;
import com.milerex.fluidguy.event.GetUser;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twiliochatnew.messages.ChatMessage;
import com.milerex.fluidguy.twiliochatnew.messages.UserMessage;
import com.milerex.fluidguy.twiliochatnew.utils.DateFormatter;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound by the message adapter through ViewBinder; messagetype, the delete listener and the
 * DownloadManager are fixed per holder when it is created, while the message fields change on
 * every bind.
 */
class UserMessageViewHolderVideo extends RecyclerView.ViewHolder implements ViewBinder {

    private final TextView textViewMessage;
    private final TextView textViewAuthor;
    private final TextView textViewDate;
    /**
     * Taken from the item view. It is used for Glide, inflating and system services, and it is
     * cast to MainChatActivity when downloads are registered, so the row must live inside that
     * activity.
     */
    Context context;
    View itemView;
    private final int TYPE_MESSAGE_INCOMING = 0;
    private final int TYPE_MESSAGE_OUTING = 1;
    /**
     * Chooses which popup options appear (4 or 6), and the long press passes edit=true only when
     * it equals 6.
     */
    int messagetype;
    MessageAdapter.DeleteListener deleteListener;
    private final DownloadManager manager;
    DeviceFitImageView qs_dimv;
    ProgressBar progressbarvideo;
    DeviceFitImageView play_dimv;
    CardView messagelayoutrecivered;
    /**
     * Set from the media on each bind; the cache check and the download both use it as the file
     * name inside the cache folder.
     */
    String filename;
    /**
     * Holds the local file path once the video is cached, and holds the temporary URL while a
     * download runs; here it is only read for logging on click.
     */
    String videopathdownloaded;
    /**
     * hud_status holds the delete confirmation dialog; ShowDeleteMessagePopUp replaces it each
     * time it runs.
     */
    public KProgressHUD hud_progress = null, hud_status = null;
    /**
     * Display name of the author. It is only reassigned when the shared name map exists, so
     * otherwise the value from an earlier bind stays and still drives the "Support team" check.
     */
    String typingname = null;
    /**
     * Sid of the message currently bound. The reply builders, the delete call, the long-press
     * bundle and the download completion check all read it, so it always refers to the latest
     * bind.
     */
    String messageid = null;
    TextView reply_to_chat_name, reply_to_chat_message;
    LinearLayout replymessage_ll;
    ImageView reply_to_chat_image;
    RelativeLayout reply_to_chat_video_ll;
    /**
     * Cleared on every bind and set only when the message replies to another one; the reply
     * builders forward these two values.
     */
    String replytype = null;
    String replythumbnail = null;
    /**
     * Filled from the visible message text just before a reply request is built, not during bind.
     */
    String imagethumbnail = null;
    /**
     * -1 until a download starts; then it holds the id PRDownloader returns, which
     * MainChatActivity registers and later removes.
     */
    private int downloadId = -1;


    /**
     * Looks up every child view once; the layout for either row kind must contain all these ids,
     * otherwise the later calls on them fail with a NullPointerException.
     */
    public UserMessageViewHolderVideo(View itemView, int messagetype, MessageAdapter.DeleteListener deleteListener,
                                      DownloadManager manager) {
        super(itemView);
        context = itemView.getContext();
        this.itemView = itemView;
        this.messagetype = messagetype;
        this.deleteListener = deleteListener;
        this.manager = manager;
        textViewMessage = itemView.findViewById(R.id.textViewMessage);
        textViewAuthor = itemView.findViewById(R.id.textViewAuthor);
        textViewDate = itemView.findViewById(R.id.textViewDate);
        qs_dimv = itemView.findViewById(R.id.qs_dimv);
        progressbarvideo = itemView.findViewById(R.id.progressbarvideo);
        play_dimv = itemView.findViewById(R.id.play_dimv);
        messagelayoutrecivered = itemView.findViewById(R.id.messagelayout);
        reply_to_chat_name = itemView.findViewById(R.id.reply_to_chat_name);
        reply_to_chat_message = itemView.findViewById(R.id.reply_to_chat_message);
        replymessage_ll = itemView.findViewById(R.id.replymessage_ll);
        reply_to_chat_image = itemView.findViewById(R.id.reply_to_chat_image);
        reply_to_chat_video_ll = itemView.findViewById(R.id.reply_to_chat_video_ll);
    }

    /**
     * Does nothing when no dialog has been created yet or it is already showing; any exception
     * from the window (for example a detached activity) is only printed.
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
     * Counterpart of showStatus: dismisses only a created, visible dialog and swallows failures
     * the same way.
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

    /**
     * Resolves the name against the folder with getCanonicalPath, which removes ".." parts and
     * follows links. For folder /cache/v, "clip.mp4" gives /cache/v/clip.mp4 and returns true,
     * while "../x.mp4" gives /cache/x.mp4 and returns false; a null name or an IOException also
     * gives false.
     */
    private static boolean isInsideFolder(File folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = folder.getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            // The separator is appended so that a sibling folder sharing the prefix does not pass:
            // /cache/vx/a starts with "/cache/v" but not with "/cache/v/". A name that resolves to
            // the folder itself fails as well.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // read a video file into a byte array
    public byte[] convertVideotoByte(String videopath) {
        // Stays null, so any failure (missing file, read error, out of memory) returns null
        // instead of throwing; callers must check for it.
        byte[] bp = null;
        try (FileInputStream fis = new FileInputStream(videopath)) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads at most 1024 bytes per pass until read returns -1. A 2500-byte file takes
            // three passes of 1024, 1024 and 452 bytes, and the whole file ends up in memory.
            for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                bos.write(buf, 0, readNum);
            }

            return bos.toByteArray();

        } catch (Exception ex) {
            LogUtils.LOGD("jithish", "video  exception " + ex.getMessage());
            return bp;
        }
    }

    @Override
    public void bind(ChatMessage message, int position) {
        UserMessage userMessage = (UserMessage) message;
        final boolean clientTheAuthor = userMessage.isClientTheAuthor();
        textViewMessage.setText(message.getMessageBody());
        // Holders are recycled, so the reply preview is hidden first and shown again only when
        // this message has a "replyTo" attribute, and the reply fields of the message bound
        // before are dropped.
        replymessage_ll.setVisibility(View.GONE);
        replytype = null;
        replythumbnail = null;
        new HashMap<>();

        // When a "thumbnail" attribute exists, its string replaces the message body as the row
        // text; the reply builders later forward that text as imagethumbnail.
        if (message.getAttributes().has("thumbnail")) {
            try {
                if (message.getAttributes().get("thumbnail") != null)
                    textViewMessage.setText(message.getAttributes().get("thumbnail").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The reply preview uses the attributes replyTo (shown as the name), replyType, replyMsg
        // and replyThumbnail. A missing required key raises a JSONException that is caught below
        // and leaves the preview only partly filled.
        if (message.getAttributes() != null) {
            LogUtils.LOGD("jaigish11", "message.getAttributes() video1=" + message.getAttributes().toString());
            try {
                if (message.getAttributes().has("replyTo")) {
                    if (message.getAttributes().has("replyType")) {
                        // Compared ignoring case, so "Video" or "VIDEO" also takes this branch.
                        // Only the video marker row is made visible here, and the container keeps
                        // the visibility set at the start of bind.
                        if (message.getAttributes().get("replyType").toString().equalsIgnoreCase("video")) {
                            reply_to_chat_video_ll.setVisibility(View.VISIBLE);
                        } else {
                            reply_to_chat_video_ll.setVisibility(View.GONE);
                            replymessage_ll.setVisibility(View.VISIBLE);
                            reply_to_chat_name.setText(message.getAttributes().get("replyTo").toString());
                            if (message.getAttributes().get("replyMsg") != null)
                                reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());
                            if (message.getAttributes().has("thumbnail") && message.getAttributes().get("thumbnail") != null) {
                                textViewMessage.setText(message.getAttributes().get("thumbnail").toString());
                            }

                            if (message.getAttributes().has("replyType")) {
                                replytype = message.getAttributes().get("replyType").toString();
                                // For an image reply, the thumbnail URL is kept in replythumbnail
                                // so a reply to this message can pass it on, and Glide loads it as
                                // a bitmap in place of the reply text.
                                if (message.getAttributes().get("replyType").toString().equalsIgnoreCase("image")) {
                                    replythumbnail = message.getAttributes().get("replyThumbnail").toString();
                                    reply_to_chat_image.setVisibility(View.VISIBLE);
                                    reply_to_chat_message.setVisibility(View.GONE);
                                    Glide.with(context).load(message.getAttributes().get("replyThumbnail").toString())
                                            .asBitmap()
                                            .into(reply_to_chat_image);
                                } else {
                                    // Any other reply type shows replyMsg as text; if replyMsg is
                                    // absent, get throws and the catch below stops the rest of the
                                    // preview setup.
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
                        // A replyTo without replyType is shown like a non-video reply: name,
                        // replyMsg text, and an image preview only if the type says "image".
                        reply_to_chat_video_ll.setVisibility(View.GONE);
                        replymessage_ll.setVisibility(View.VISIBLE);
                        reply_to_chat_name.setText(message.getAttributes().get("replyTo").toString());
                        if (message.getAttributes().get("replyMsg") != null)
                            reply_to_chat_message.setText(message.getAttributes().get("replyMsg").toString());
                        if (message.getAttributes().has("thumbnail") && message.getAttributes().get("thumbnail") != null) {
                            textViewMessage.setText(message.getAttributes().get("thumbnail").toString());
                        }

                        if (message.getAttributes().has("replyType")) {
                            replytype = message.getAttributes().get("replyType").toString();
                            if (message.getAttributes().get("replyType").toString().equalsIgnoreCase("image")) {
                                replythumbnail = message.getAttributes().get("replyThumbnail").toString();
                                reply_to_chat_image.setVisibility(View.VISIBLE);
                                reply_to_chat_message.setVisibility(View.GONE);
                                Glide.with(context).load(message.getAttributes().get("replyThumbnail").toString())
                                        .asBitmap()
                                        .into(reply_to_chat_image);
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


        // Shared map from author identity to display name, read directly each time a row is bound.
        final Map<String, String> users = Constants.sharetoobjectchatlist;
        messageid = message.getSid();


        if (users != null) {
            typingname = users.get(message.getAuthor());

            // An author missing from the map is shown as "Support team" for now, and a GetUser
            // event is posted so the name can be fetched; later binds read it from the map once it
            // is there.
            if (typingname == null) {
                typingname = "Support team";
                NetworkService.postEventOnMainThread(new GetUser(message.getAuthor()));
            }

            // The client's own messages always show "Me", whatever the map holds.
            textViewAuthor.setText(clientTheAuthor ? "Me" : typingname);
        }
        textViewDate.setText(DateFormatter.getFormattedDateFromISOString(itemView.getContext(), message.getTimeStamp()));

        // Rows shown under the placeholder name, including authors not yet in the map, never show
        // a reply preview, even if the branch above made it visible.
        if (typingname != null && typingname.equalsIgnoreCase("Support team")) {
            replymessage_ll.setVisibility(View.GONE);
        }

        // Messages without media get no frame and keep the click listeners set by the last bind
        // that had media.
        if (userMessage.getMedia() != null) {
            final Media media = userMessage.getMedia();
            final String sid = media.getSid();
            final String contentType = media.getContentType();
            filename = media.getFilename();

            final long size = media.getSize();
            LogUtils.LOGD("messageadapter", "This is a media message with SID " + sid +
                    ", type " + contentType +
                    ", name " + filename +
                    ", and size " + size);

            // The frame and download steps run only when this permission check passes; the click
            // and long-click listeners below are set either way.
            if (Utility.checkPermission(itemView.getContext(), "camera")) {
                // Exact, case-sensitive string matches, so a type such as "video/MP4" or
                // "video/3gpp" skips the frame and download and leaves the progress bar as the
                // layout set it.
                if (contentType.contentEquals("video/mov") ||
                        contentType.contentEquals("video/quicktime") ||
                        contentType.contentEquals("video/mp4") ||
                        contentType.contentEquals("video/webm") ||
                        contentType.contentEquals("video/ogg") ||
                        contentType.contentEquals("mov/mp4")) {
                    // The cache folder is created on first use so the existence check and
                    // PRDownloader have a target directory.
                    final String fullPath = new File(Constants.getCacheFolder(context, 2)).getAbsolutePath();
                    final File saveDir = new File(fullPath);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    // Checked once for both branches: a null name, or one that resolves outside
                    // the cache folder, skips both the cached frame and the download.
                    final boolean nameInFolder = isInsideFolder(saveDir, filename);

                    // Cached case: the file from an earlier download is used directly, without a
                    // network request.
                    if (nameInFolder && new File(fullPath, filename).exists()) {

                        videopathdownloaded = fullPath + "/" + filename;

                        // Returns null when the file cannot be decoded as video; in that case the
                        // image view keeps whatever it showed before, but the play icon still
                        // appears below.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videopathdownloaded, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap != null) {

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // Re-encodes the frame as PNG and decodes it again; PNG is lossless,
                            // so the quality value of 100 has no effect on the result.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                            byte[] b1 = bytes.toByteArray();

                            Bitmap imageBitmap = BitmapFactory.decodeByteArray(b1, 0, b1.length);

                            // Scales the frame to a width of 512 while keeping the aspect ratio: a
                            // 1024x768 frame gives scale 0.5 and h 384, and a 320x240 frame gives
                            // scale 1.6 and also h 384.
                            double scale = 512.0 / imageBitmap.getWidth();
                            int h = (int) (imageBitmap.getHeight() * scale);
                            qs_dimv.setImageBitmap(Bitmap.createScaledBitmap(imageBitmap, 512, h, false));


                            progressbarvideo.setVisibility(View.GONE);
                            play_dimv.setVisibility(View.VISIBLE);
                        }
                        // The play icon is shown whether or not a frame was produced, so a tap
                        // still opens the player.
                        progressbarvideo.setVisibility(View.GONE);
                        play_dimv.setVisibility(View.VISIBLE);

                    } else if (nameInFolder) {

                        final ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // The temporary URL comes back asynchronously. By the time it arrives,
                        // this holder may already be bound to another message, so the file is
                        // named after this bind's media, and its frame is shown only while the row
                        // still shows this message.
                        media.getTemporaryContentUrl(new CallbackListener<String>() {
                            @Override
                            public void onSuccess(final String url) {
                                // Until the download finishes, this field holds the temporary URL
                                // rather than a local path.
                                videopathdownloaded = url;
                                // PRDownloader writes the file into fullPath under the media's
                                // name, the same location the cache check above looks for on later
                                // binds.
                                downloadId = PRDownloader.download(url, fullPath, media.getFilename())
                                        .build()
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                ((MainChatActivity) context).removeMediaDownload(downloadId);
                                                // The frame is shown only if the file really landed
                                                // on disk and the message sid captured by this
                                                // callback still matches the messageid field, which
                                                // the latest bind set.
                                                if (new File(fullPath, media.getFilename()).exists() && message.getSid().equals(messageid)) {

                                                    videopathdownloaded = fullPath + "/" + media.getFilename();

                                                    // Glide decodes a still frame from the local video
                                                    // path into the preview image view.
                                                    Glide.with(context).load(videopathdownloaded)
                                                            .asBitmap()
                                                            .listener(new RequestListener<String, Bitmap>() {
                                                                @Override
                                                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                                                    // Returning false lets Glide handle the failure
                                                                    // itself; the progress bar stays visible in that
                                                                    // case.
                                                                    return false;
                                                                }

                                                                @Override
                                                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                                    // The progress bar is swapped for the play icon only
                                                                    // once a frame is ready; returning false then lets
                                                                    // Glide also put the bitmap into the target.
                                                                    progressbarvideo.setVisibility(View.GONE);
                                                                    play_dimv.setVisibility(View.VISIBLE);
                                                                    qs_dimv.setImageBitmap(resource);
                                                                    return false;
                                                                }
                                                            })
                                                            .into(qs_dimv);

                                                }

                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                ((MainChatActivity) context).removeMediaDownload(downloadId);
                                                // On failure only the spinner is hidden; the play
                                                // icon is not shown and no retry is made.
                                                progressbarvideo.setVisibility(View.GONE);
                                            }
                                        });
                                ((MainChatActivity) context).newMediaDownload(downloadId);

                            }
                        });


                    }

                }

            }
            // A long press asks for a fresh temporary URL and posts it with the message id and
            // type "video" as an ActionEvent. Returning true consumes the gesture, so the normal
            // click does not also fire.
            messagelayoutrecivered.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("jaigish44", "on long click worked1");
                    media.getTemporaryContentUrl(new CallbackListener<String>() {
                        @Override
                        public void onSuccess(String url) {
                            final Bundle args = new Bundle();
                            args.putString("docSrc", url);
                            args.putString("msgId", messageid);
                            args.putString("type", "video");
                            // edit is true only for messagetype 6; every other value sends false.
                            args.putBoolean("edit", messagetype == 6);
                            NetworkService.postEventOnMainThread(new ActionEvent(args));
                        }
                    });
                    return true;
                }
            });
            // Each tap asks for a new temporary URL, even when the file is cached, and passes it
            // as VIDEO_FILE to the fullscreen player.
            messagelayoutrecivered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("jaigish44", "on  click worked1");
                    LogUtils.LOGD("VIDEO_FILE", "videopathdownloaded =" + videopathdownloaded);
                    media.getTemporaryContentUrl(new CallbackListener<String>() {
                        @Override
                        public void onSuccess(String url) {
                            final Intent intent_action_video_view = new Intent(v.getContext(), VideoFullScreenActivity.class);
                            intent_action_video_view.putExtra("VIDEO_FILE", url);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                            // fullscreen player instance before it is brought forward.
                            intent_action_video_view.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent_action_video_view);
                        }
                    });

                }
            });
        }
    }

    /**
     * Builds the reply/delete popup but does not show it; the caller must display the returned
     * window. position is kept for the delete listener.
     */
    public PopupWindow popupDisplay(final int position) {

        final PopupWindow popupWindow = new PopupWindow();

        // inflate your layout or dynamically add view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_reply_chat, null);

        LinearLayout reply_ll = view.findViewById(R.id.reply_ll);
        LinearLayout copy_ll = view.findViewById(R.id.copy_ll);
        LinearLayout layout_delete = view.findViewById(R.id.layout_delete);

        // Type 4 offers reply only and type 6 offers delete only; any other value leaves both
        // options as the layout inflated them.
        if (messagetype == 4) {
            layout_delete.setVisibility(View.GONE);
            reply_ll.setVisibility(View.VISIBLE);
        } else if (messagetype == 6) {
            layout_delete.setVisibility(View.VISIBLE);
            reply_ll.setVisibility(View.GONE);
        }


        reply_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("jaigish4", "reply_ll layout342 click1");
                popupWindow.dismiss();
                replyMessageInChat();

            }
        });
        // Copy is hidden for video rows whatever the message type.
        copy_ll.setVisibility(View.GONE);

        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD("jaigish4", "copy_ll layout342 click1");
                popupWindow.dismiss();
                ShowDeleteMessagePopUp(position);
            }
        });

        // A focusable popup receives touch and key focus while it is shown.
        popupWindow.setFocusable(true);
        // size the popup window to its content
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the height of the popup window
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the background drawable
        popupWindow.setBackgroundDrawable(null);

        // setElevation is available only from API level 21.
        popupWindow.setElevation(4F);

        // set the inflated view to the popup window
        popupWindow.setContentView(view);

        return popupWindow;
    }


    /**
     * Below Honeycomb only the older android.text.ClipboardManager exists, so it is used there;
     * newer versions store a plain-text ClipData under the label "text label".
     */
    private void copyToClipBoard(String post) {

        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(post);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label",
                    post);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Collects the row's visible author and text with the reply fields from the last bind into a
     * JSON object and posts it with status "replymessageinchat". The chat screen is expected to
     * open a reply to messageid.
     */
    private void replyMessageInChat() {
        String author = textViewAuthor.getText().toString();
        String message = textViewMessage.getText().toString();

        JSONObject senddata = new JSONObject();
        try {
            senddata.put("name", author);
            senddata.put("message", message);
            senddata.put("messageid", messageid);
            // When the bound message is not itself a reply, replytype defaults to "video" so the
            // receiver still knows the target type.
            if (replytype != null)
                senddata.put("replytype", replytype);
            else
                senddata.put("replytype", "video");
            if (replythumbnail != null)
                senddata.put("replythumbnail", replythumbnail);

            // getText().toString() never returns null, so imagethumbnail is always added; it holds
            // the thumbnail attribute when bind set one, otherwise the message body.
            imagethumbnail = textViewMessage.getText().toString();
            if (imagethumbnail != null)
                senddata.put("imagethumbnail", imagethumbnail);

            senddata.put("messagetype", "video");
            senddata.put("status", "replymessageinchat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even if a put above failed, in which case the object holds only the keys added
        // before the exception.
        NetworkService.postEventOnMainThread(senddata);
    }

    /**
     * Type 1 inflates the reply/copy menu and type 0 the delete/copy menu; any other type shows an
     * empty menu. Item clicks go to MyMenuItemClickListener with the given position.
     */
    private void ShowOverFlowMenuPopup(final View view, int type, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        if (type == 1)
            inflater.inflate(R.menu.chat_message_reply_copy_menu, popup.getMenu());
        else if (type == 0)
            inflater.inflate(R.menu.chat_message_delete_copy_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }

    /**
     * Shows a yes/no dialog inside a KProgressHUD. Confirming calls the delete endpoint for
     * messageid in the current channel, and cancelling just closes the dialog.
     */
    private void ShowDeleteMessagePopUp(final int position) {
        View dialog_custom_view = LayoutInflater.from(context).inflate(R.layout.alert_yes_no, null, false);
        DeviceFitTextView title_dtxv;
        title_dtxv = dialog_custom_view.findViewById(R.id.title_dtxv);
        title_dtxv.setText(R.string.Delete_message);

        DeviceFitTextView dismis_dtxv;
        dismis_dtxv = dialog_custom_view.findViewById(R.id.dismis_dtxv);
        dismis_dtxv.setText(R.string.cancel);

        DeviceFitTextView ok_dtxv;
        ok_dtxv = dialog_custom_view.findViewById(R.id.ok_dtxv);
        ok_dtxv.setText(R.string.Delete);

        // Not cancellable, so back presses and outside touches do not close it; only the two
        // buttons call hideStatus.
        hud_status = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(dialog_custom_view)
                .setWindowColor(context.getResources().getColor(R.color.transparent)).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f);
        showStatus();
        ok_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A null JSON result means the request failed. Only a 401 is handled: the Google
                // client is signed out, the sign-in flag cleared and MainActivity started as a new
                // task that replaces the back stack. Other failures show nothing.
                AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        LogUtils.LOGD("chatmessage1", "message deleted " + json);
                        if (json == null) {

                            if (status.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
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
                                Intent i = new Intent(context, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra(Constants.ISDASHBOARD, false);
                                context.startActivity(i);
                            }


                        } else if (json != null) {

                            try {
                                ToastHandler.newInstance(context).mustShowToast("Message deleted");
                                if (deleteListener != null) {
                                    // The listener receives the adapter position captured when the
                                    // popup was built, so the adapter can drop that row.
                                    deleteListener.onDelete(position);
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }

                };
                // The dialog is closed as soon as the request is handed off, before the callback
                // reports the result.
                new NetworkService().handleActionDeleteMessageChat(context, messageid, Constants.twilioChannelIdTemp, callback);
                hideStatus();
            }
        });
        dismis_dtxv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideStatus();
            }
        });

    }


    /**
     * Handles item clicks from the overflow menu; position is captured when the menu is built and
     * used only for delete.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        int position = 0;

        public MyMenuItemClickListener(int position) {
            this.position = position;
        }

        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_copy_message) {
                LogUtils.LOGD("jaigish4", "action_copy_message click1");
                // toString never returns null, so this check always passes and the visible text is
                // copied, empty or not.
                if (textViewMessage.getText().toString() != null)
                    copyToClipBoard(textViewMessage.getText().toString());
                return true;
            } else if (itemId == R.id.action_reply_meesage) {
                RepyMessageinChat();
                return true;
            } else if (itemId == R.id.action_delete_message) {
                LogUtils.LOGD("jaigish4", "action_delete_message click1");
                ShowDeleteMessagePopUp(position);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Builds the same reply event as replyMessageInChat, except that replytype is added only
         * when the bound message was itself a reply; there is no "video" default.
         */
        private void RepyMessageinChat() {
            String author = textViewAuthor.getText().toString();
            String message = textViewMessage.getText().toString();

            JSONObject senddata = new JSONObject();
            try {
                senddata.put("name", author);
                senddata.put("message", message);
                senddata.put("messageid", messageid);

                if (replytype != null)
                    senddata.put("replytype", replytype);
                if (replythumbnail != null)
                    senddata.put("replythumbnail", replythumbnail);
                imagethumbnail = textViewMessage.getText().toString();
                if (imagethumbnail != null)
                    senddata.put("imagethumbnail", imagethumbnail);

                senddata.put("messagetype", "video");
                senddata.put("status", "replymessageinchat");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted even if building the object failed partway, exactly like the outer version.
            NetworkService.postEventOnMainThread(senddata);
        }

    }
}
