package com.motorola.Dlna;

/**
 *
 * DlnaSecurityLevel.java enumerates the acceptable security levels.
 *
 */

public final class DlnaSecurityLevel {

    /**
     * Accepts all connection requests.
     */
    public final static int ACCEPT_ALL = 0;

    /**
     * Accepts only trusted device connections.
     */
    public final static int TRUSTED_DEVICE = 1;

    /**
     * Prompts the user to accept or reject the connection request.
     */
    public final static int NOTIFIY_ME_EACH_TIME = 2;

}
