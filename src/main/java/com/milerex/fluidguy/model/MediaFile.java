package com.milerex.fluidguy.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A file of an answer (image, signature, video, document): its name on the server (under
 * GLOBAL_IMAGE_URL), a video's thumbnail there and a caption. While the answer is being made it
 * also has a local id, the picked file and the drawn annotations, which are not sent.
 */
public class MediaFile {

    private transient UUID id = UUID.randomUUID();
    public String filename;
    /** Read through getThumbNail and written through setThumbnail: one field. */
    private String thumbnail;
    private String caption;
    private transient boolean uploaded;
    private transient ArrayList<?> annotations;
    private transient File cacheFile;
    private transient Uri localUri;
    private transient Bitmap bitmap;

    public UUID getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getThumbNail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public ArrayList<?> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(ArrayList<?> annotations) {
        this.annotations = annotations;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
