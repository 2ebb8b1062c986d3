/*
 * Opens a zoomable view of one image URL. openScaleImageActivty packs the URL into the "url"
 * extra, which onCreate reads back and loads with AQuery.
 */
package com.milerex.fluidguy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.TouchImageView;

/** Shows the image at the "url" extra, zoomable. */
public class ScaleImageActivty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView image = new TouchImageView(this, null);
        setContentView(image);
        // Loaded at full size with memory and file caching; ic_picker_imagefail is shown if the
        // download fails.
        new AQuery(image).image(getIntent().getStringExtra("url"), true, true, 0, R.drawable.ic_picker_imagefail, null, 0);
    }

    public static void openScaleImageActivty(Context context, String url) {
        context.startActivity(new Intent(context, ScaleImageActivty.class).putExtra("url", url));
    }
}
