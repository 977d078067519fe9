package com.ixbevo.remoteeye;

/**
 * List of address related to the server
 */

public class ServerUrls {

    /**
     * Plain http to a private LAN address, reachable only from the same local network.
     * WEB_SERVER_IP below selects which address is actually used.
     */
    public static final String LOCALHOST = "http://192.168.1.135";

    /**
     Old production environment.
     */
    public static final String OLD_WEB_SERVER_IP_PRODUCTION = "https://app.service.example";

    /**
     *  Web address for production environment.
     */
    public static final String WEB_SERVER_IP_PRODUCTION = "https://expert.service.example";

    /**
     * Webb address for preproduction environment.
     */
    public static final String WEB_SERVER_IP_PREPROD = "https://preprod.app.service.example";

    /**
     * Testing environment for developers
     */
    public static final String WEB_SERVER_IP_TEST = "https://dev.core.service.example";


    /**
     * Web address for server which will be used
     */
    public static final String WEB_SERVER_IP = WEB_SERVER_IP_PRODUCTION;

}
