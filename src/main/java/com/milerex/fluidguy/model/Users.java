package com.milerex.fluidguy.model;

import java.util.ArrayList;
import java.util.Arrays;

/** A page of users: {"results": [...], "total_count": n}. */
public class Users {

    private Results[] results;
    private long total_count;

    /** A copy of the page's users; empty when the page has none. */
    public ArrayList<Results> getResultsList() {
        return results != null ? new ArrayList<>(Arrays.asList(results)) : new ArrayList<>();
    }

    public Results[] getResults() {
        return results;
    }

    /** Appends another page's users. */
    public void addResults(Results[] more) {
        ArrayList<Results> all = getResultsList();
        if (more != null) all.addAll(Arrays.asList(more));
        results = all.toArray(new Results[0]);
    }

    public long getTotal_count() {
        return total_count;
    }

    public static class Results {
        private String _id;
        private String fname;
        private String lname;
        /** A file name under GLOBAL_IMAGE_URL. */
        private String image;
        private boolean selected;

        public String get_id() {
            return _id;
        }

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }

        public String getImage() {
            return image;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
