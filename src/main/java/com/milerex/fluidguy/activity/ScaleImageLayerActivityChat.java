/*
 * Reads its image and annotations from static fields, so callers must set bimage and
 * BaseFragment.base_annotationslist before starting it. The comment list and the markers are
 * numbered from the same index, so comment n belongs to marker n.
 */
package com.milerex.fluidguy.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.AnnotateRelativeLayout;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.model.Annotations;

import java.util.ArrayList;

/**
 * Shows a chat image (bimage) with its numbered annotation markers (BaseFragment.base_annotationslist)
 * and their comments.
 */
public class ScaleImageLayerActivityChat extends AppCompatActivity {

    public static Bitmap bimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_image_layer_chat);
        AnnotateRelativeLayout image = findViewById(R.id.scale_arlay);
        image.setImageBitmap(bimage);
        ArrayList<Annotations> annotations = BaseFragment.base_annotationslist;
        // With no annotation list only the image is shown, with no comment text and no markers.
        if (annotations == null) return;
        StringBuilder comments = new StringBuilder();
        for (int i = 0; i < annotations.size(); i++) {
            // Three annotations with comments a, b and c give "1. a", "2. b" and "3. c" on
            // separate lines; trim then drops the final newline.
            comments.append(i + 1).append(". ").append(annotations.get(i).getComment()).append('\n');
        }
        ((TextView) findViewById(R.id.annotation_comments)).setText(comments.toString().trim());
        // the markers are placed in percent of the image's laid-out size
        image.post(() -> {
            // Marker i + 1 matches line i + 1 of the comment text built above.
            for (int i = 0; i < annotations.size(); i++) image.addMarker(i + 1, annotations.get(i).getX(), annotations.get(i).getY());
        });
    }
}
