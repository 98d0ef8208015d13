package com.motorola.mcal.exceptions;

/**
 * The network is unavailable, or the server could not be reached or talked to.
 */
public class NetworkException extends MCALClientException {

    private static final long serialVersionUID = 1L;

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
