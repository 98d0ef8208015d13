package com.motorola.blur.service.blur.ws;

import com.motorola.blur.service.blur.ErrorTranslator.ErrorCodes;

import java.net.HttpURLConnection;

/**
 * The server's reply to an MMApiWSRequest. The HTTP status gives the transport error; subclasses
 * read the body.
 */
public abstract class MMApiWSResponse {
    /** Status given when no reply came in time. */
    public static final int STATUS_TIMEOUT = 0;

    private final int mStatusCode;

    public MMApiWSResponse(int statusCode, byte[] data) {
        mStatusCode = statusCode;
    }

    public ErrorCodes getError() {
        if (mStatusCode == HttpURLConnection.HTTP_OK) {
            return ErrorCodes.None;
        } else if (mStatusCode == STATUS_TIMEOUT) {
            return ErrorCodes.OperationTimeoutError;
        } else if (mStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return ErrorCodes.InvalidTokenError;
        } else if (mStatusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            return ErrorCodes.InvalidParamsError;
        } else if (mStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            return ErrorCodes.AccountNotFound;
        }
        return ErrorCodes.ProtocolError;
    }

    public abstract String getAction();
}
