package com.milerex.fluidguy.model;

import java.util.List;

/** GET workingHours: a week of a rep's working hours, one Result a day. */
public class OfficeHourWeekListitem {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
    }
}
