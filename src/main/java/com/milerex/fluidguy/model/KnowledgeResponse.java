/*
 * Gson response wrapper holding one NotificationPreference under the JSON key
 * "notificationPreference"; @Expose keeps it when Gson skips fields without that annotation.
 */
package com.milerex.fluidguy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KnowledgeResponse {

    @SerializedName("notificationPreference")
    @Expose
    private NotificationPreference notificationPreference;

    /**
     * @return The notificationPreference
     */
    public NotificationPreference getNotificationPreference() {
        return notificationPreference;
    }

    /**
     * @param notificationPreference The notificationPreference
     */
    public void setNotificationPreference(NotificationPreference notificationPreference) {
        this.notificationPreference = notificationPreference;
    }

}
