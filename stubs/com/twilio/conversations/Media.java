/*
 * Stand-in for Twilio Conversations' Media (see ConversationsClient): a message's attached file,
 * kept by the service and given back by URL.
 */
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Media {

    private final JSONObject json;

    Media(JSONObject json) {
        this.json = json;
    }

    public String getSid() {
        return json.optString("sid");
    }

    public String getContentType() {
        return json.optString("contentType");
    }

    public String getFilename() {
        return json.optString("filename");
    }

    public long getSize() {
        return json.optLong("size");
    }

    /** The address the file is served at, handed over on the main thread as the SDK does. */
    public void getTemporaryContentUrl(CallbackListener<String> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(json.optString("url")));
    }
}
