package com.milerex.fluidguy.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A list of templates: the company's recent template submissions on the dashboard. */
public class MTemplateCategory {

    private ArrayList<Results> results;

    public ArrayList<Results> getResultsList() {
        return results;
    }

    public static class Results implements Serializable {
        private String _id;
        private String title;
        /** The question categories its templates belong to. */
        private String[] categories;

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String[] getCategories() {
            return categories;
        }
    }
}
