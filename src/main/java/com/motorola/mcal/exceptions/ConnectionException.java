package com.motorola.mcal.exceptions;

/**
 * If there is a socket connection failure, this exception wraps an original connection exception &
 * also holds an HTTP status code for the failure
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private int mStatusCode;


    public ConnectionException(String reason, int statusCode) {
        super(reason);
        this.mStatusCode = statusCode;
    }

    /**
     * This constructor leaves the status code at 0, which getStatusCode reports as unknown.
     */
    public ConnectionException(String string, Throwable cause) {
        super(string, cause);
    }

    /**
     * Get Http status code
     *
     * @return Http status code, or 0 if code is unknown
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
