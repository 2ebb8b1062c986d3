/*
 * Stand-in for Twilio Conversations' Message (see ConversationsClient): one message as the
 * service stored it.
 */
package com.twilio.conversations;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads each field from the JSON the service stored, with empty values for missing keys, and
 * builds at most one attached Media, from a single "media" object.
 */
public class Message {

    public enum UpdateReason { BODY, ATTRIBUTES }

    private final JSONObject json;

    Message(JSONObject json) {
        this.json = json;
    }

    public String getSid() {
        return json.optString("sid");
    }

    public String getAuthor() {
        return json.optString("author");
    }

    public String getBody() {
        return json.optString("body");
    }

    public Attributes getAttributes() {
        JSONObject attributes = json.optJSONObject("attributes");
        return new Attributes(attributes != null ? attributes : new JSONObject());
    }

    public List<Media> getAttachedMedia() {
        List<Media> media = new ArrayList<>();
        if (json.optJSONObject("media") != null) media.add(new Media(json.optJSONObject("media")));
        return media;
    }

    /** ISO 8601 in UTC, as the service wrote it. */
    public String getDateCreated() {
        return json.optString("dateCreated");
    }

    public Date getDateCreatedAsDate() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return iso.parse(getDateCreated());
        } catch (ParseException e) {
            return null;
        }
    }
}
