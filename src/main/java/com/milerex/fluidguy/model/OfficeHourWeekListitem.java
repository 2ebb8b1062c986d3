package com.milerex.fluidguy.model;

import java.util.List;

/** GET workingHours: a week of a rep's working hours, one Result a day. */
public class OfficeHourWeekListitem {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /** A day: its dd/MM/yyyy date, its weekday, and the hours ("HH:mm"), none on a day off. */
    public static class Result {
        private String date;
        private String dayofweek;
        private String from;
        private String to;

        public String getDate() {
            return date;
        }

        public String getDayofweek() {
            return dayofweek;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
