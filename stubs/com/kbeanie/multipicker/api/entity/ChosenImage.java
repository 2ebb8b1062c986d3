/*
 * Stand-in for kbeanie MultiPicker's ChosenImage (see CameraImagePicker): the picked file.
 */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private final String originalPath;
    private final String queryUri;

    public ChosenImage(String originalPath, String queryUri) {
        this.originalPath = originalPath;
        this.queryUri = queryUri;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getQueryUri() {
        return queryUri;
    }
}
