/*
 * Turns a UTC ISO 8601 timestamp into the phone's medium date format followed by its time format,
 * for display.
 */
package com.milerex.fluidguy.twiliochatnew.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /** "2026-12-01T09:00:00Z" in the phone's date and time formats; "" for anything else. */
    public static String getFormattedDateFromISOString(Context context, String iso) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The trailing Z is matched as a literal, so the parser's zone must be set to UTC;
        // otherwise the time would be read in the phone's zone.
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = parser.parse(iso);
            return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
