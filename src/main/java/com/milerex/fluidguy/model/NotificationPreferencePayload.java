/*
 * Gson request body for saving notification preferences. It carries the delivery modes, the email
 * and push notification type lists, and a company id. @SerializedName ties each field to its JSON
 * key, and @Expose keeps it when Gson is set to skip fields without that annotation.
 */
package com.milerex.fluidguy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationPreferencePayload {

    /**
     * The lists start as null, and Gson by default omits null fields when serializing, so an unset
     * list is left out of the JSON instead of being sent as null.
     */
    @SerializedName("mode")
    @Expose
    private List<String> mode = null;
    @SerializedName("emailTypes")
    @Expose
    private List<NotificationType> emailTypes = null;
    @SerializedName("companyid")
    @Expose
    private String companyid;

    @SerializedName("pushNotificationTypes")
    @Expose
    private List<NotificationType> pushNotificationTypes = null;

    /**
     *
     * @return
     * The mode
     */
    public List<String> getMode() {
        return mode;
    }

    /**
     *
     * @param mode
     * The mode
     */
    public void setMode(List<String> mode) {
        this.mode = mode;
    }

    /**
     *
     * @return
     * The emailTypes
     */
    public List<NotificationType> getEmailTypes() {
        return emailTypes;
    }

    /**
     *
     * @param emailTypes
     * The emailTypes
     */
    public void setEmailTypes(List<NotificationType> emailTypes) {
        this.emailTypes = emailTypes;
    }

    /**
     *
     * @return
     * The companyid
     */
    public String getCompanyid() {
        return companyid;
    }

    /**
     *
     * @param companyid
     * The companyid
     */
    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change the payload that is
     * later serialized.
     */
    public List<NotificationType> getPushNotificationTypes() {
        return pushNotificationTypes;
    }

    public void setPushNotificationTypes(List<NotificationType> pushNotificationTypes) {
        this.pushNotificationTypes = pushNotificationTypes;
    }
}
