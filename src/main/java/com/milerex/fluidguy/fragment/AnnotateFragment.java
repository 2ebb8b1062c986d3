/*
 * Holds an AnnotateListener, which takes either an annotated bitmap with its list of Annotations
 * or a cancel. newInstance takes no arguments, so the listener must be set through
 * setAnnotateListener.
 */
package com.milerex.fluidguy.fragment;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.milerex.fluidguy.model.Annotations;

import java.util.ArrayList;

public class AnnotateFragment extends Fragment {

    public interface AnnotateListener {
        void onAnnotate(Bitmap bitmap, ArrayList<Annotations> list);

        void onAnnotateCancel();
    }

    private AnnotateListener annotateListener;

    public static AnnotateFragment newInstance() {
        return new AnnotateFragment();
    }

    public void setAnnotateListener(AnnotateListener annotateListener) {
        this.annotateListener = annotateListener;
    }
}
