/*
 * show() builds the fragment with the image's Uri as its argument and puts it over
 * android.R.id.content. onCreateView decodes that Uri, and each finished tap adds an Annotations
 * entry and a numbered marker. Send writes the bitmap to a temp file, puts the path, markers and
 * bitmap in Constants, removes the preview and then calls done(). Cancel only removes the preview,
 * so the DoneListener hears nothing.
 */
package com.milerex.fluidguy.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.AnnotateRelativeLayout;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.interfaces.DoneListener;
import com.milerex.fluidguy.model.Annotations;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows a picked image before it is sent to the chat. Each tap on it places a numbered marker with
 * the comment typed so far. Send keeps the image as a file and hands the chat its path, markers
 * and bitmap (Constants.chat_image_filepath_afterannotate, annotedlistchat, chat_image_bitmap).
 */
public class ImagePreviewFragment extends Fragment {

    /**
     * Markers in tap order; a marker's number is its 1-based position, so the third tap shows 3.
     */
    private final ArrayList<Annotations> annotations = new ArrayList<>();
    private DoneListener doneListener;

    public static ImagePreviewFragment getInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ImagePreviewFragment getInstance(String path) {
        return getInstance(Uri.fromFile(new File(path)));
    }

    /** Shows the image over the whole of the activity; Send or an unreadable image then tells doneListener. */
    public static void show(FragmentActivity activity, Uri uri, DoneListener doneListener) {
        ImagePreviewFragment preview = getInstance(uri);
        preview.setDoneListener(doneListener);
        // Replacing android.R.id.content puts the preview over the activity's whole content view;
        // the commit runs asynchronously.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, preview).commit();
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        AnnotateRelativeLayout image = view.findViewById(R.id.preview_arlay);
        EditText comment = view.findViewById(R.id.annotation_comment);
        Bitmap bitmap = null;
        // Any failure while opening or decoding leaves bitmap null: the view then shows no image,
        // and Send reports cannot_send_picture.
        try (InputStream in = requireContext().getContentResolver().openInputStream(requireArguments().getParcelable("uri"))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An effectively final copy, so the listeners below can capture it.
        Bitmap picture = bitmap;
        image.setImageBitmap(picture);
        image.setOnTouchListener((v, event) -> {
            // Only the finger lifting adds a marker, so a drag gives one marker where it ends.
            // Returning true for every event keeps the ACTION_UP coming.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Annotations annotation = new Annotations();
                // Positions are kept as percentages of the view's size. A tap at x=270 in a view
                // 540 wide gives 50, whatever the screen's size.
                annotation.setX(event.getX() * 100 / v.getWidth());
                annotation.setY(event.getY() * 100 / v.getHeight());
                annotation.setComment(comment.getText().toString().trim());
                annotations.add(annotation);
                image.addMarker(annotations.size(), annotation.getX(), annotation.getY());
                // Clearing the box makes each marker take only the text typed since the last tap.
                comment.setText("");
            }
            return true;
        });
        view.findViewById(R.id.preview_cancel).setOnClickListener(v -> close());
        view.findViewById(R.id.preview_send).setOnClickListener(v -> {
            File file = Utility.getTempFile(requireContext(), "temp_image");
            // Failing here leaves the preview open, so the user can try Send again or cancel.
            if (picture == null || file == null || !Utility.writeBytesToFile(Utility.bitmapToByteArray(picture), file)) {
                doneListener.error(getString(R.string.cannot_send_picture));
                return;
            }
            Constants.chat_image_filepath_afterannotate = file.getAbsolutePath();
            Constants.annotedlistchat = annotations;
            Constants.chat_image_bitmap = picture;
            // The preview is removed before done() runs, so the listener's next screen is not
            // placed under it.
            close();
            doneListener.done();
        });
        return view;
    }

    private void close() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
