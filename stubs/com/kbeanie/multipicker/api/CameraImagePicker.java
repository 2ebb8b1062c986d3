/*
 * Stand-in for the camera picker of kbeanie's MultiPicker (com.kbeanie:multipicker), which the
 * registry serves only for the pre-AndroidX support library: it asks the camera app for a photo,
 * keeps the photo that comes back as a file and hands that file back.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

public class CameraImagePicker {

    private static final int PICK_IMAGE_CAMERA = 4222;

    private final Activity activity;
    private final Fragment fragment;
    private ImagePickerCallback callback;
    private String path;

    public CameraImagePicker(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public CameraImagePicker(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** The path that an earlier pickImage returned, after the screen was recreated. */
    public void reinitialize(String path) {
        this.path = path;
    }

    /** The stand-in logs nothing. */
    public void setDebugglable(boolean debuggable) {
    }

    /** The photo is always kept in the app's own pictures folder. */
    public void setCacheLocation(int cacheLocation) {
    }

    /** The stand-in hands back the file alone, without metadata. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    /** The stand-in hands back the file alone, without thumbnails. */
    public void shouldGenerateThumbnails(boolean generate) {
    }

    /** Starts the camera app for result 4222; returns the path the photo will be kept at. */
    public String pickImage() {
        Context context = activity != null ? activity : fragment.requireContext();
        path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (activity != null) activity.startActivityForResult(camera, PICK_IMAGE_CAMERA);
        else fragment.startActivityForResult(camera, PICK_IMAGE_CAMERA);
        return path;
    }

    /** Takes the camera's result: the photo in its "data" extra is saved at the path and handed back on the main thread. */
    public void submit(Intent data) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bitmap photo = data.getParcelableExtra("data");
                new File(path).getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(path)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ChosenImage image = new ChosenImage(path, Uri.fromFile(new File(path)).toString());
                main.post(() -> callback.onImagesChosen(Collections.singletonList(image)));
            } catch (Exception e) {
                main.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
