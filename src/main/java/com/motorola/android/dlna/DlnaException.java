package com.motorola.android.dlna;

/**
 * Carries an optional numeric error code from native calls; constructors without a code leave it
 * at zero.
 */
public class DlnaException extends Exception {
    private static final long SERIAL_VERSION_UID = 1;
    private static final long serialVersionUID = SERIAL_VERSION_UID;

    private int mErrorCode;

    /**
     * Constructor with empty error string.
     */
    public DlnaException() {
    }

    /**
     * Constructor with error string.
     *
     * @param err The error string
     */
    public DlnaException(String err) {
        super(err);
    }

    /**
     * Constructor with error string and error code.
     *
     * @param err The error string
     * @param errCode The error code
     */
    public DlnaException(String err, int errCode) {
        super(err);
        mErrorCode = errCode;
    }

    /**
     * Gets the error code of this exception.
     *
     * @return The integer value for this error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
