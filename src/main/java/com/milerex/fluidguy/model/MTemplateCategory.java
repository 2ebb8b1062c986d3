package com.milerex.fluidguy.model;

import java.io.Serializable;
import java.util.List;

public class MTemplateCategory {

    private List<Results> results;

    public List<Results> getResultsList() {
        return results;
    }

    public static class Results implements Serializable {

        private String _id;

        public String get_id() {
            return _id;
        }
    }
}
