/*
 * Starts a media download when an instance is built. The constructor hands the message's first
 * attached media to downloadMedia, which asks for a temporary content URL and, in the callback,
 * queues a hidden DownloadManager request into the external cache. The path is recorded at queue
 * time, so getLocalFilePath is null until then and may name a file still being written.
 */
package com.milerex.fluidguy.model;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.milerex.fluidguy.Utils.Utility;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Media;
import com.twilio.conversations.MediaUploadListener;
import com.twilio.conversations.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Wraps a conversation message and downloads its first attached media into the app's external
 * cache directory. Natural order puts newer messages first.
 */
public class TwilioMediaWrapper implements Comparable<TwilioMediaWrapper> {
    private static final String TAG = TwilioMediaWrapper.class.getSimpleName();
    private final Context context;
    private final DownloadManager manager;
    private long downloadId;
    private Message message;
    private Bitmap thumbnail;
    private MediaUploadListener progressListener;
    private String localFilePath;

    /**
     * Only element 0 of the attached media is read. A null message skips the download and leaves
     * localFilePath null.
     */
    public TwilioMediaWrapper(Context context, Message message, MediaUploadListener progressListener, DownloadManager manager) {
        this.context = context;
        this.message = message;
        this.progressListener = progressListener;
        this.manager = manager;

        if (thumbnail == null || localFilePath == null) {

            if (message != null) {
                downloadMedia(message.getAttachedMedia().get(0));
            }
        }
    }

    private void downloadMedia(final Media media) {
        new ByteArrayOutputStream();
        // Only onSuccess is handled here; nothing in this class sets the path or id on failure.
        media.getTemporaryContentUrl(new CallbackListener<String>() {
            @Override
            public void onSuccess(String s) {
                Uri uri = Uri.parse(s);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                String fileExtension = null;
                // The file name is the media sid plus an extension chosen by content type: ".jpg"
                // for images, ".mp4" for videos.
                if (Utility.isMimeTypeImage(media.getContentType())) {
                    fileExtension = ".jpg";
                } else if (Utility.isMimeTypeVideo(media.getContentType())) {
                    fileExtension = ".mp4";
                }

                // The download manager writes only outside the app's private folders, to a file URI.
                String destinationUrl = context.getExternalCacheDir() + "/" + media.getSid() + fileExtension;
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDestinationUri(Uri.fromFile(new File(destinationUrl)));
                localFilePath = destinationUrl;
                // enqueue returns at once with the id, and the system service writes the file in
                // the background.
                downloadId = manager.enqueue(request);
            }
        });
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public MediaUploadListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(MediaUploadListener progressListener) {
        this.progressListener = progressListener;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Override
    public int compareTo(TwilioMediaWrapper other) {
        return other.getMessage().getDateCreatedAsDate().compareTo(this.getMessage().getDateCreatedAsDate());
    }
}
