/*
 * The photo button hands capture to CameraImagePicker, which reports back through onImagesChosen
 * or onError. The video button starts the system capture intent directly, and the returned clip is
 * copied into the cache. Only the first chosen image's path is kept, and each success finishes the
 * activity.
 */
package com.milerex.fluidguy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.service.NetworkService;

import java.util.List;

/**
 * The chat's "Photo or video camera" ("fromChat"): a photo or a video from the phone's camera app,
 * handed to the chat as it takes them. The chat previews and sends the photo
 * (Constants.chat_image_filepath) when it is back, and sends the video (Constants.chat_video_filepath,
 * "videogallerysendinchat").
 */
public class CameraActivity extends AppCompatActivity implements ImagePickerCallback {

    private static final int REQUEST_PHOTO = 4222;
    private static final int REQUEST_VIDEO = 4223;

    private CameraImagePicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setTitle(R.string.photo_video);
        picker = new CameraImagePicker(this);
        picker.setImagePickerCallback(this);
        findViewById(R.id.take_photo_btn).setOnClickListener(v -> picker.pickImage());
        findViewById(R.id.take_video_btn).setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that returns no data intent, just returns, leaving the
        // screen open and the Constants fields unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            picker.submit(data);
        } else if (requestCode == REQUEST_VIDEO && data.getData() != null) {
            // The current millisecond time gives each clip its own file name; copyToCache returns
            // null on a read or write error, leaving chat_video_filepath null.
            Constants.chat_video_filepath = Utility.copyToCache(this, data.getData(), "chat_video_" + System.currentTimeMillis() + ".mp4");
            // Posted after the path is set, so the chat's handler reads the new path.
            NetworkService.postEventOnMainThread("videogallerysendinchat");
            finish();
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first image is used, taken by the picker's original path.
        Constants.chat_image_filepath = images.get(0).getOriginalPath();
        finish();
    }

    @Override
    public void onError(String message) {
        // The activity stays open after an error, so the user can try again.
        ToastHandler.newInstance(this).mustShowToast(getString(R.string.cannot_send_picture));
    }
}
