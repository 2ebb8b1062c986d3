package com.milerex.fluidguy.model;

import java.util.List;

/**
 * The user's companies as loaded (NetworkService.company).
 */
public class Company {

    private List<Results> results;

    public List<Results> getResultsList() {
        return results;
    }

    public static class Results {

        private String _id;
        private List<String> extraChatOptions;

        public String get_id() {
            return _id;
        }

        /** The channels a chat may also reach its members on: "sms", "whatsapp". */
        public List<String> getExtraChatOptions() {
            return extraChatOptions;
        }
    }
}
