package com.milerex.fluidguy.adapter;

import android.content.Context;

import com.milerex.fluidguy.model.template.Template;

/**
 * The media of an instruction (type 13), one image each. The answering screens show it editable;
 * a submitted template shows it read-only (editable false), which is all this adapter does.
 */
public class InstructionsMediaAdapter extends TempAnswerImageAdapter {

    public InstructionsMediaAdapter(Context context, Template template, boolean editable) {
        super(context, template.files);
    }
}
