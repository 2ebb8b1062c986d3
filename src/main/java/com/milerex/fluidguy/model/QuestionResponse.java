package com.milerex.fluidguy.model;

import java.util.ArrayList;

/** GET question: one page of the company's questions. */
public class QuestionResponse {

    private ArrayList<Results> results;

    public ArrayList<Results> getResultsList() {
        return results;
    }

    public static class Results {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
