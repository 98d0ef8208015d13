/*
 * Carries the separate parts of one protocol description: a compliance flag, the transfer
 * protocol, network, content format, additional info, several org-prefixed strings and a set of
 * boolean flags. It has no setters, so only the long constructor can produce a populated instance.
 * Every getter returns what was stored; nothing here parses or checks the values.
 */
package com.motorola.android.dlna.avcontrolpoint;

public class DlnaAvcpProtocolInfo
{

    private boolean mIsDlnaCompliant;

    private String mTransferProtocol;

    private String mNetwork;

    private String mContentFormat;

    private String mAdditionalInfo;

    private String mOrgPN;

    private String mOrgOP;

    private String mOrgPS;

    private String mMaxSP;

    /**
     * This string is stored apart from the individual boolean flags below; the constructor sets
     * each one independently, and nothing here keeps the string and the flags in agreement.
     */
    private String mOrgFlags;

    private boolean mCiFlag;

    private boolean mHttpStalling;

    private boolean mLopBytes;

    private boolean mLopnpt;

    private boolean mPlayContainer;

    private boolean mS0Flag;

    private boolean mSnFlag;

    private boolean mSpFlag;

    private boolean mTmBackground;

    private boolean mTmInteractive;

    private boolean mTmStreaming;

    /**
     * Yields an instance whose strings are all null and whose flags are all false; with no
     * setters, that state never changes.
     */
    public DlnaAvcpProtocolInfo() {
    }

    /**
     * Eleven booleans sit side by side after orgFlags, from ciFlag to tmStreaming, so a call that
     * shifts or swaps any of them still compiles and stores the wrong flags; follow the declared
     * order exactly.
     */
    public DlnaAvcpProtocolInfo(boolean isDlnaCompliant, String transferProtocol, String network,
            String contentFormat, String additionalInfo, String orgPN, String orgOP, String orgPS,
            String maxSP, String orgFlags, boolean ciFlag, boolean httpStalling, boolean lopBytes, boolean lopnpt,
            boolean playContainer, boolean s0Flag, boolean snFlag, boolean spFlag, boolean tmBackground,
            boolean tmInteractive, boolean tmStreaming) {
        this.mIsDlnaCompliant = isDlnaCompliant;
        this.mTransferProtocol = transferProtocol;
        this.mNetwork = network;
        this.mContentFormat = contentFormat;
        this.mAdditionalInfo = additionalInfo;
        this.mOrgPN = orgPN;
        this.mOrgOP = orgOP;
        this.mOrgPS = orgPS;
        this.mMaxSP = maxSP;
        this.mOrgFlags = orgFlags;
        this.mCiFlag = ciFlag;
        this.mHttpStalling = httpStalling;
        this.mLopBytes = lopBytes;
        this.mLopnpt = lopnpt;
        this.mPlayContainer = playContainer;
        this.mS0Flag = s0Flag;
        this.mSnFlag = snFlag;
        this.mSpFlag = spFlag;
        this.mTmBackground = tmBackground;
        this.mTmInteractive = tmInteractive;
        this.mTmStreaming = tmStreaming;
    }

    public String additionalInfo() {
        return mAdditionalInfo;
    }

    public boolean ciFlag() {
        return mCiFlag;
    }

    public String contentFormat() {
        return mContentFormat;
    }

    public boolean httpStalling() {
        return mHttpStalling;
    }

    public boolean isDlnaCompliant() {
        return mIsDlnaCompliant;
    }

    public boolean lopBytes() {
        return mLopBytes;
    }

    public boolean lopnpt() {
        return mLopnpt;
    }

    public String maxSP() {
        return mMaxSP;
    }

    public String network() {
        return mNetwork;
    }

    public String orgFlags() {
        return mOrgFlags;
    }

    public String orgOP() {
        return mOrgOP;
    }

    public String orgPN() {
        return mOrgPN;
    }

    public String orgPS() {
        return mOrgPS;
    }

    public boolean playContainer() {
        return mPlayContainer;
    }

    public boolean s0Flag() {
        return mS0Flag;
    }

    public boolean snFlag() {
        return mSnFlag;
    }

    public boolean spFlag() {
        return mSpFlag;
    }

    public boolean tmBackground() {
        return mTmBackground;
    }

    public boolean tmInteractive() {
        return mTmInteractive;
    }

    public boolean tmStreaming() {
        return mTmStreaming;
    }

    public String transferProtocol() {
        return mTransferProtocol;
    }
}
