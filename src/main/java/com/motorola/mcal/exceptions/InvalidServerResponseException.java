package com.motorola.mcal.exceptions;

/**
 * If we receive a response from the server API that we don't understand, we throw this exception.
 * This might happen if there is some kind of error on the server side that we are not expecting or
 * we are out of sync with a server upgrade.
 */
public class InvalidServerResponseException extends MCALClientException {

    private static final long serialVersionUID = -2386762515455782594L;

    public InvalidServerResponseException(String message) {
        super(message);
    }

    public InvalidServerResponseException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * This exception is unchecked, so parsers can throw it without declaring it in their
     * signatures.
     */
    public InvalidServerResponseException(Throwable t) {
        super(t);
    }
}
