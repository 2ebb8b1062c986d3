/*
 * Holds the matches as a list of Results, each holding one stored annotation list.
 */
package com.milerex.fluidguy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored annotations found for a message (GET classes/chat?where=...).
 */
public class LayerAnnotationResponse {

    private List<Results> results;

    /**
     * The raw List return drops the Results element type, so callers see plain Objects.
     */
    public List getResultList() {
        return results;
    }

    public static class Results {

        private ArrayList<Annotations> annotations;

        public ArrayList<Annotations> getAnnotationList() {
            return annotations;
        }
    }
}
