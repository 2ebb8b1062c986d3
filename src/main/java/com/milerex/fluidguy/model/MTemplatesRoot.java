package com.milerex.fluidguy.model;

import com.milerex.fluidguy.model.template.Template;

import java.util.ArrayList;

/** A company's templates; a template's saved draft and its submitted answer are kept on its questions (Tree). */
public class MTemplatesRoot {

    private ArrayList<Results> results;

    public ArrayList<Results> getResultsList() {
        return results;
    }

    public static class Results {

        public String _id;
        public String title;
        /** Its questions in order, each section's header (type 80) before the section's questions. */
        public ArrayList<Template> questions;

        public static class Draft {
        }

        public static class SubmittedAnswer {
        }
    }
}
