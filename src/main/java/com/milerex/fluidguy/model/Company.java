package com.milerex.fluidguy.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's company configuration (GET company): its create menu, bottom menu, labels
 * and flags. The reply holds that one company.
 */
public class Company {

    private ArrayList<Results> results;

    public ArrayList<Results> getResultsList() {
        return results;
    }

    /** The signed-in user's company, or null when the reply held none. */
    public Results getFirstResult() {
        return results != null && !results.isEmpty() ? results.get(0) : null;
    }

    public static class Results {
        private String _id;
        private String name;
        /** The create menu's entries: "text", "template", "scan", "instruction". */
        private List<String> questionMenu;
        /** The bottom menu's entries: "dashboard", "question", "feed", "library", ... */
        private List<String> bottomMenu;
        /** The company's own words for things: "question", "template", "videoSession", "rep", ... */
        private Map<String, String> labels;
        private Boolean enableVideoSession;
        private Boolean enableOutOfOfficeSetting;
        /** The channels a chat may also reach its members on: "sms", "whatsapp". */
        private List<String> extraChatOptions;
        /** Whether a scanned product's data can be displayed. */
        private Boolean enableProductData;
        /** The kinds of question ("question", "template", ...) that ask for more information before they are posted. */
        private List<String> additionalInfo;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public List<String> getQuestionMenu() {
            return questionMenu;
        }

        public List<String> getBottomMenu() {
            return bottomMenu;
        }

        public Boolean getEnableVideoSession() {
            return enableVideoSession;
        }

        public Boolean isEnableOutOfOfficeSetting() {
            return enableOutOfOfficeSetting;
        }

        public List<String> getExtraChatOptions() {
            return extraChatOptions;
        }

        public Boolean isEnableProductData() {
            return enableProductData;
        }

        public List<String> getAdditionalInfo() {
            return additionalInfo;
        }

        /** The company's label for key, else the key itself. */
        public String getLabel(String key) {
            String label = labels != null ? labels.get(key) : null;
            return label != null && !label.trim().isEmpty() ? label : key;
        }
    }

    /** A category offered to a question, and whether it is checked. */
    public static class CategorySelection {
        private final String category;
        private boolean selected;

        public CategorySelection(String category, boolean selected) {
            this.category = category;
            this.selected = selected;
        }

        public String getCategory() {
            return category;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
