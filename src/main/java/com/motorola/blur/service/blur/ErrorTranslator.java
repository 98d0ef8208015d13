package com.motorola.blur.service.blur;

/**
 * Error codes of the account web services, shared by the service that runs the requests and the
 * screens that show their outcome.
 */
public class ErrorTranslator {
    private ErrorTranslator() {
    }

    public enum ErrorCodes {
        None,
        InternalError,
        AccountNotFound,
        AlreadyExists,
        InvalidTokenError,
        InvalidCredsError,
        InvalidParamsError,
        ProviderAuthError,
        OperationTimeoutError,
        ProtocolError,
        AccountUnverifiedError,
        InvalidNameFormatError,
        NotAllowedError,
        NullPointerError
    }
}
