package com.sydatra.frserviceinterface;

/**
 * Constants describing the service
 */
public interface FRServiceInterface {
    /**
     * Priorities run from 0 to 2. Status codes start at 1, so 0 is not a valid status.
     */
    public static final int PROCESSING_PRIORITY_FOREGROUND = 0;
    public static final int PROCESSING_PRIORITY_BACKGROUND = 1;
    public static final int PROCESSING_PRIORITY_LOWEST = 2;

    /**
     * This constants describes service status
     */
    public static final int STATUS_STOPPED = 1; // service is not ready or stopped
    public static final int STATUS_STARTING = 2; // service is in process of starting
    public static final int STATUS_READY = 3; // service is ready to use
    public static final int STATUS_PROCESSING_RUNNING = 4; // service is ready to use and run any processing operations
    public static final int STATUS_PROCESSING_STOPPING = 5; // service is in process of processing stopping
}
