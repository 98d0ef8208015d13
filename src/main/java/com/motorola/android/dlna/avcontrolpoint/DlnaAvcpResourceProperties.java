/*
 * Describes one resource of a content object: its size, a protocol info string, an address,
 * duration, protection, audio and image attributes, and an import address. Values are set only
 * through the full constructor and read back through getters, so an instance does not change once
 * built. The no-argument form stays at its defaults.
 */
package com.motorola.android.dlna.avcontrolpoint;

public class DlnaAvcpResourceProperties
{

    private long mSize;

    /**
     * Kept as one raw string; this class does not split it into parts.
     */
    private String mProtocolInfo;

    private String mURL;

    private String mDuration;

    private String mProtection;

    private int mBitRate;

    private int mBitsPerSample;

    private int mSampleFrequency;

    private int mNRAudioChannels;

    private String mResolution;

    private int mColorDepth;

    private String mImportURI;

    public DlnaAvcpResourceProperties() {
    }

    /**
     * Six String and five int parameters come after the long size, and neighbouring ints such as
     * bitRate, bitsPerSample and sampleFrequency can be swapped without a compile error.
     */
    public DlnaAvcpResourceProperties(long size, String protocolInfo, String URL, String duration,
            String protection, int bitRate, int bitsPerSample, int sampleFrequency, int NRAudioChannels,
            String resolution, int colorDepth, String importURI) {

        this.mSize = size;
        this.mProtocolInfo = protocolInfo;
        this.mURL = URL;
        this.mDuration = duration;
        this.mProtection = protection;
        this.mBitRate = bitRate;
        this.mBitsPerSample = bitsPerSample;
        this.mSampleFrequency = sampleFrequency;
        this.mNRAudioChannels = NRAudioChannels;
        this.mResolution = resolution;
        this.mColorDepth = colorDepth;
        this.mImportURI = importURI;
    }

    public int NRAudioChannels() {
        return mNRAudioChannels;
    }

    public String URL() {
        return mURL;
    }

    public int bitRate() {
        return mBitRate;
    }

    public int bitsPerSample() {
        return mBitsPerSample;
    }

    public int colorDepth() {
        return mColorDepth;
    }

    public String duration() {
        return mDuration;
    }

    public String importURI() {
        return mImportURI;
    }

    public String protection() {
        return mProtection;
    }

    public String protocolInfo() {
        return mProtocolInfo;
    }

    public String resolution() {
        return mResolution;
    }

    public int sampleFrequency() {
        return mSampleFrequency;
    }

    public long size() {
        return mSize;
    }
}
