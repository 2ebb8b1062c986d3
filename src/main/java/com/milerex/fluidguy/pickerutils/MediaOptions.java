/*
 * Holds the picker's choices: take a photo, annotate, crop in a custom way, and the file to crop
 * into. The nested Builder fills them, and the result is Serializable so it can travel as an
 * intent extra.
 */
package com.milerex.fluidguy.pickerutils;

import java.io.File;
import java.io.Serializable;

/**
 * What MediaPickerActivity is asked for.
 */
public class MediaOptions implements Serializable {

    private boolean takePhoto;
    private boolean annotate;
    private boolean customCropped;
    private File croppedFile;

    public static class Builder {

        /**
         * Each setter writes into this single instance and build returns that same instance, so a
         * setter called after build still changes options already handed out.
         */
        private final MediaOptions options = new MediaOptions();

        public Builder setTakePhoto(boolean takePhoto) {
            options.takePhoto = takePhoto;
            return this;
        }

        public Builder setisAnnotate(boolean annotate) {
            options.annotate = annotate;
            return this;
        }

        public Builder setIsCustomCropped(boolean customCropped) {
            options.customCropped = customCropped;
            return this;
        }

        public Builder setCroppedFile(File croppedFile) {
            options.croppedFile = croppedFile;
            return this;
        }

        public MediaOptions build() {
            return options;
        }
    }
}
