/*
 * Holds the parsed preferences. Only the two type lists have setters, so an edit replaces a whole
 * list while the id, modes and company stay as read.
 */
package com.milerex.fluidguy.model;

import java.util.List;

/** The user's notification preferences: modes, and the email and push types. */
public class NotificationPreference {

    private String _id;
    private List<String> mode;
    private List<NotificationType> emailTypes;
    private List<NotificationType> pushNotificationTypes;
    private String companyid;

    /**
     * getId reads the _id field; the getter name drops the underscore.
     */
    public String getId() {
        return _id;
    }

    public List<String> getMode() {
        return mode;
    }

    public List<NotificationType> getEmailTypes() {
        return emailTypes;
    }

    /**
     * Replaces the list reference; it does not merge with the previous list.
     */
    public void setEmailTypes(List<NotificationType> emailTypes) {
        this.emailTypes = emailTypes;
    }

    public List<NotificationType> getPushNotificationTypes() {
        return pushNotificationTypes;
    }

    public void setPushNotificationTypes(List<NotificationType> pushNotificationTypes) {
        this.pushNotificationTypes = pushNotificationTypes;
    }

    public String getCompanyid() {
        return companyid;
    }
}
