package com.motorola.android.dlna.avcontrolpoint.cms;

/**
 * The session's infomation.
 */
public class DlnaAvcpSessionInfo {

    /**
     * This class has no no-arg constructor, so all four fields always come from the constructor.
     */
    private int mConnectionId;

    private int mSessionId;

    private int mTransferStyle;

    private String mUdn;

    /**
     * Construct Class for SessionInfo.
     *
     * @param sessionId Session id.
     * @param transferStyle contains the int value showing transferStyle.
     * @param udn contains the string showing Device's udn.
     * @param connectionId contains the int value showing ConnectionID.
     */

    public DlnaAvcpSessionInfo(int sessionId, int transferStyle, String udn, int connectionId) {
        // The parameter order (session, style, UDN, connection) differs from the field order. The
        // three ints can be swapped without a compile error.
        mSessionId = sessionId;
        mTransferStyle = transferStyle;
        mUdn = udn;
        mConnectionId = connectionId;
    }

    /**
     * Device's UDN.
     */
    public String Udn() {
        return mUdn;
    }

    /**
     * The connection ID.
     */
    public int connectionId() {
        return mConnectionId;
    }

    /**
     * The session ID.
     */
    public int sessionId() {
        return mSessionId;
    }

    /**
     * The transfer style.
     */
    public int transferStyle() {
        return mTransferStyle;
    }

}
