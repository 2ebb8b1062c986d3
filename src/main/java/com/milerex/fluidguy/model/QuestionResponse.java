package com.milerex.fluidguy.model;

import java.util.ArrayList;

/** GET question: one page of the company's questions. */
public class QuestionResponse {

    private ArrayList<Results> results;

    public ArrayList<Results> getResultsList() {
        return results;
    }

    public static class Results {
        private String _id;
        private String title;
        /** The ids of those it was shared with, for inviting more people. */
        private ArrayList<String> shareto;
        /** The conversation of the question's chat. */
        private String twilioChannelId;

        public String get_id() {
            return _id;
        }

        public ArrayList<String> getShareto() {
            return shareto;
        }

        public String getTitle() {
            return title;
        }

        public String getTwilioChannelId() {
            return twilioChannelId;
        }
    }
}
