/*
 * Relative endpoint paths for the application's API, kept as string constants with no behaviour of
 * their own.
 */
package com.ixbevo.remoteeye.integrations;

/**
 *  Relative paths of the API endpoints used by the application.
 */

public class APIUrls {

    /**
     * These three paths are grouped under the names carrying the Inverted suffix; the third
     * constant's name differs from its path's last segment.
     */
    public static final String GetEmailAddressInverted = "/ExternalApps/GetEmailAddressInverted";
    public static final String InviteInverted = "/PartnerAccount/InviteInverted";
    public static final String GuestCodeInverted = "/PartnerAccount/ConnectWithGuestCode";

    /**
     * Each of the remaining paths sits under the ExternalApps segment.
     */
    public static final String UpdateFirebaseToken = "/ExternalApps/UpdateFireBaseToken";
    public static final String SendSmsNotification = "/ExternalApps/SendSmsToExpert";
    public static final String SendEmailNotification = "/ExternalApps/SendEmailToExpert";
    public static final String SendFileToServer= "/ExternalApps/SendFileToServer";
    public static final String SendVideoFileToServer= "/ExternalApps/SendVideoFileToServer";
    public static final String RemoteRecordingActivation = "/ExternalApps/RemoteRecordingActivation";
    public static final String GetLinkedExperts = "/ExternalApps/GetLinkedExperts";

}
