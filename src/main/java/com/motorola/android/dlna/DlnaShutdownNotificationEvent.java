package com.motorola.android.dlna;

/**
 * Indicates the DlNA shutdown notification event from Dlna SDK.
 */
public class DlnaShutdownNotificationEvent extends DlnaEvent {

    private String mReason;

    /**
     * Default constructor.
     */
    public DlnaShutdownNotificationEvent() {
    }

    /**
     * Constructor with the serviceID and reason. The actual reason why
     * to shutdown the background DlNA id presented by <code>reason</code>.
     *
     * @param serviceID The specified service that owns the event
     * @param reason The reason
     */
    public DlnaShutdownNotificationEvent(int serviceID, String reason) {
        // 10 is the shutdown notification event type
        super(serviceID, 10);
        // Type 10 is the value DlnaEventLoop checks to close the channel, stop the loop and enter
        // shutdown state; the reason is only stored for the receiver.
        mReason = reason;
    }

    /**
     * Get the reason for the event
     *
     * @return Reason
     */
    public String reason() {
        return mReason;
    }
}
