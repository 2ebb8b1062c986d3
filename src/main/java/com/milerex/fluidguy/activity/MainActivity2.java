/*
 * Builds a scrolling page in code from the starting intent's extras. The title goes to the action
 * bar and the text into a padded TextView. An ImageView below it is filled asynchronously only
 * when an image URL is given.
 */
package com.milerex.fluidguy.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.milerex.fluidguy.R;

/** A text document: its title ("faqtitle") in the bar, its text ("faqtext") and its image ("faqimage", a URL) if it has one. */
public class MainActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("faqtitle"));
        TextView text = new TextView(this);
        // setPadding takes pixels, so the margin is 48 px on every screen density.
        text.setPadding(48, 48, 48, 48);
        text.setText(getIntent().getStringExtra("faqtext"));
        ImageView image = new ImageView(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(text);
        page.addView(image);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
        String imageUrl = getIntent().getStringExtra("faqimage");
        // AQuery caches the image in memory and on file and keeps its full size (target width 0).
        // It shows ic_picker_imagefail if loading fails. Without the extra the ImageView stays
        // empty.
        if (imageUrl != null) new AQuery(image).image(imageUrl, true, true, 0, R.drawable.ic_picker_imagefail, null, 0);
    }
}
