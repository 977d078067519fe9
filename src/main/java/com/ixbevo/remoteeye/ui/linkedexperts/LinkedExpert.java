/*
 * Holds one linked expert's display name, optional description, connection state, numeric id and
 * separate SMS and email notification opt-in flags, all fixed at construction and read by the list
 * adapter to style and route each row.
 */
package com.ixbevo.remoteeye.ui.linkedexperts;

public class LinkedExpert {
    private final String userName;
    private final String description;
    private final boolean connected;
    private final int expertId;
    private final boolean allowSendNotificationEmail;
    private final boolean allowSendNotificationSms;

    /**
     * The cloudId argument is stored as expertId, so getExpertId returns exactly the value passed
     * in here.
     */
    public LinkedExpert(String userName, String description, boolean connected, int cloudId, boolean allowSendNotificationEmail, boolean allowSendNotificationSms){
        this.userName = userName;
        this.description = description;
        this.connected = connected;
        this.expertId = cloudId;
        this.allowSendNotificationEmail = allowSendNotificationEmail;
        this.allowSendNotificationSms = allowSendNotificationSms;
    }

    public String getUserName() {
        return userName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Treats both null and an empty string as having no description, and the adapter then hides
     * the description view.
     */
    public boolean hasDescription() {
        return description != null && !description.isEmpty();
    }

    public boolean isConnected() {
        return connected;
    }

    public int getExpertId() {
        return expertId;
    }

    public boolean allowEmail() {return allowSendNotificationEmail;}

    public boolean allowSms() {return allowSendNotificationSms;}
}
