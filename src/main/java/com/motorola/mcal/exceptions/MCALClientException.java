/*
 * Defines an unchecked exception type, with static helpers that return an existing instance
 * unchanged or wrap any other exception as its cause, so checked failures can be rethrown without
 * being declared.
 */
package com.motorola.mcal.exceptions;

/**
 * Base class for all unchecked MCAL exceptions.
 */
public class MCALClientException extends RuntimeException {
    private static final long serialVersionUID = 5660886905072426738L;

    public static MCALClientException wrapExceptionIfNeeded(Exception e) {

        // An instance of this type is returned as is, so wrapping twice adds no extra layer.
        return (e instanceof MCALClientException) ?
                (MCALClientException)e : new MCALClientException(e);
    }

    public static MCALClientException wrapExceptionIfNeeded(String detailMessage, Exception e) {
        // The detail message is used only when a new wrapper is built; an existing instance keeps
        // its own message.
        return (e instanceof MCALClientException) ?
                (MCALClientException)e : new MCALClientException(detailMessage, e);
    }

    public MCALClientException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Being protected, cause-taking construction is open only to subclasses and the helpers above.
     */
    protected MCALClientException(Throwable cause) {
        super(cause);
    }

    protected MCALClientException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
