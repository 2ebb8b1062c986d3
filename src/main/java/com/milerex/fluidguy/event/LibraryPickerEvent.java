package com.milerex.fluidguy.event;

import android.os.Bundle;

import com.milerex.fluidguy.model.HelpFeedDocuments;

/** A document chosen from a list, with the arguments of the screen that shows it. */
public class LibraryPickerEvent {

    public final HelpFeedDocuments.Results results;
    public final Bundle extras;

    public LibraryPickerEvent(HelpFeedDocuments.Results results, Bundle extras) {
        this.results = results;
        this.extras = extras;
    }
}
