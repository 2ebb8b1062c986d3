package com.milerex.fluidguy.model;

import java.util.ArrayList;

/**
 * The annotations of a sent chat image, stored under its message id (POST classes/chat).
 */
public class LayerAnnotationInput {

    private ArrayList<Annotations> annotations;
    private String messageid;
    private String deviceType;

    public void setAnnotations(ArrayList<Annotations> annotations) {
        this.annotations = annotations;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
