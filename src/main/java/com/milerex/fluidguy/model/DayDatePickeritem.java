package com.milerex.fluidguy.model;

/** A page of the working-hours day picker: a weekday name (or "continue") and its dd/MM/yyyy date. */
public class DayDatePickeritem {

    private final String dayofweek;
    private final String date;

    public DayDatePickeritem(String dayofweek, String date) {
        this.dayofweek = dayofweek;
        this.date = date;
    }

    public String getDayofweek() {
        return dayofweek;
    }

    public String getDate() {
        return date;
    }
}
