package com.motorola.mcal.exceptions;

/**
 * If a filter isn't supported (by the server, or someone else) we throw this exception.
 */
public class UnsupportedFilterException extends MCALClientException {

    private static final long serialVersionUID = 1864760243707496786L;

    /**
     * This is unchecked; list throws it when the filter has no MIME type.
     */
    public UnsupportedFilterException(String message) {
        super(message);
    }
}
