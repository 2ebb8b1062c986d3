/*
 * Starts the picker screen for a result, passing the options as the "options" extra; the reply
 * returns to the caller's onActivityResult under requestCode.
 */
package com.milerex.fluidguy.pickerutils.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.pickerutils.MediaOptions;

public class MediaPickerActivity extends AppCompatActivity {

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class).putExtra("options", options), requestCode);
    }
}
