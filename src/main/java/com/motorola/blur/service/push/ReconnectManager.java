package com.motorola.blur.service.push;

/**
 * Manages the orchestrated reconnection attempts that are needed when the device is away from the network or
 * connectivity to the server is closed.
 *
 */
public interface ReconnectManager {

    void registerReconnectListener(ReconnectListener l);

    boolean pendingReconnect();

    /**
     * Implementations report a failed attempt by throwing rather than by returning a status.
     */
    public interface ReconnectListener {
        /**
         * Attempt to reconnect the push connection
         */
        void onReconnect() throws FailedToConnectException;
    }

    /**
     * This is a checked exception, so every onReconnect implementation must declare or handle
     * connection failure. All four Exception constructors are mirrored.
     */
    public class FailedToConnectException extends Exception {

        /**
         * A fixed serialVersionUID keeps serialized instances compatible across changes to this
         * class.
         */
        private static final long serialVersionUID = 8219126628209078554L;

        /**
         * Constructor
         */
        public FailedToConnectException() {
            super();
        }

        /**
         * @param detailMessage
         * @param throwable
         */
        public FailedToConnectException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        /**
         * @param detailMessage
         */
        public FailedToConnectException(String detailMessage) {
            super(detailMessage);
        }

        /**
         * @param throwable
         */
        public FailedToConnectException(Throwable throwable) {
            super(throwable);
        }
    }
}
