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
        /** The conversation of the question's chat. */
        private String twilioChannelId;

        public String getTitle() {
            return title;
        }

        public String getTwilioChannelId() {
            return twilioChannelId;
        }
    }
}
