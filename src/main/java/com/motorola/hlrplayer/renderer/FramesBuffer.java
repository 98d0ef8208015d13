package com.motorola.hlrplayer.renderer;

/**
 * Used to generate unified interface to deal with garbage, frame cache and circular buffer for
 * fault tolerance and small drawbacks of asynchronous image processing.
 */
public interface FramesBuffer {
    /**
     * Invalid frame identifier.
     */
    public static final int ID_NONE = -1;

    /**
     * Maximum number of frames can be caches. Implementation must support for this number of
     * frames. Not having enough internal resources to comply with this number is a terminal error.
     */
    public static final int MAX_FRAMES = 20;

    /**
     * Invoked to start using particular maximum number of frames in the {@link
     * FramesBuffer}.
     *
     * @param framesNum number of frames can be used in a {@link FramesBuffer}. Must be in [1,
     * FramesBuffer#MAX_FRAMES] segment. Expected that platform has enough resources to cache so
     * much frames without swapping.
     */
    void startBuffering(int framesNum);

    /**
     * Invoked when frame is available for use. FramesBuffer is expected to notify
     * poller about it.
     *
     * @param ok if true frame is ready and can be used. If false, image aggregation is aborted,
     * system is in unstable state and there are no guarantees that platform is able to recover from
     * this situation.
     * @param timestamp desired (most likely, real) timestamp of the frame.
     */
    void bufferFrame(boolean ok, long timestamp);
}
