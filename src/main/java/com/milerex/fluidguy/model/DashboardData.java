/*
 * A read-only holder with no setters, so its values are whatever the parsed reply put in, and a
 * count that is missing stays 0.
 */
package com.milerex.fluidguy.model;

/** GET dashboard: the new-item counts, the highlight and the header background of the company. */
public class DashboardData {

    /**
     * The counts are doubles, so a caller that shows them as whole numbers must convert them.
     */
    private double newQuestionCount;
    private double newFeedCount;
    private double newLibraryCount;
    private Highlight highlight;
    private String background;

    public double getNewQuestionCount() {
        return newQuestionCount;
    }

    public double getNewFeedCount() {
        return newFeedCount;
    }

    public double getNewLibraryCount() {
        return newLibraryCount;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public String getBackground() {
        return background;
    }

    /**
     * Highlight is null when the reply has none, and its fields likewise stay null when they are
     * absent.
     */
    public static class Highlight {
        private String title;
        private String docurl;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getDocurl() {
            return docurl;
        }

        public String getImage() {
            return image;
        }
    }
}
