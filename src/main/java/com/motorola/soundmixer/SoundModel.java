/*
 * Holds the ordered list of track decoders that a SoundMixer mixes; each decoder wraps a
 * SoundTrack together with that mixer's SoundInitializer. The mixer calls setSoundMixerInterface
 * during initPlayer or initExporter, init(msec) in start and release in stop. Length queries take
 * the shortest non-looping track.
 */
package com.motorola.soundmixer;

import java.util.ArrayList;
import java.util.List;

public class SoundModel {
    private List<SoundTrackDecoder> mSoundTracks = new ArrayList<SoundTrackDecoder>();

    public void addSoundTrack(SoundTrack soundTrack, SoundMixer mixer) {
        SoundTrackDecoder std = new SoundTrackDecoder(soundTrack,
                mixer.getSoundInitializer());
        mSoundTracks.add(std);
    }

    /**
     * Looping tracks are skipped by getLengthInMS, so they never limit the mix length.
     */
    public void addLoopingSoundTrack(SoundTrack soundTrack, SoundMixer mixer) {
        SoundTrackDecoder std = new SoundTrackDecoder(soundTrack,
                mixer.getSoundInitializer());
        std.setLooping(true);
        mSoundTracks.add(std);
    }

    /**
     * Decoders are released before being dropped from the list.
     */
    public void clear() {
        release();
        mSoundTracks.clear();
    }

    void setSoundMixerInterface(SoundMixer.SoundMixerInterface soundMixerInterface) {
        for (SoundTrackDecoder decoder : mSoundTracks) {
            decoder.setSoundMixerInterface(soundMixerInterface);
        }
    }

    List<SoundTrackDecoder> getSoundTracks() {
        return mSoundTracks;
    }

    public int size() {
        return mSoundTracks.size();
    }

    /**
     * @return length in milliseconds or Integer.MAX_VALUE if there are only looping tracks
     */
    public int getLengthInMS() {
        // An empty model reports 0, not Integer.MAX_VALUE.
        if (mSoundTracks.size() == 0) {
            return 0;
        }
        int len = Integer.MAX_VALUE;

        for (SoundTrackDecoder track : mSoundTracks) {
            boolean looping = track.getLooping();
            if (!looping) {
                int trackLen = track.getLengthMS();
                if (trackLen < len)  {
                    len = trackLen;
                }
            }
        }
        return len;
    }

    /**
     * @return length in samples or Long.MAX_VALUE if there are only looping tracks
     */
    public long getLengthInSamples() {
        // Example: 2500 ms gives 44100 * 2 * 2500 / 1000 = 220500 interleaved samples. The long
        // cast keeps the product from overflowing an int, which would happen beyond about 24347
        // ms.
        int lenInMs = getLengthInMS();
        if (lenInMs == Integer.MAX_VALUE)
            return Long.MAX_VALUE;
        else
            return (long) SoundMixer.OUT_SAMPLE_RATE * SoundMixer.OUT_CHANNEL_COUNT
                    * lenInMs / 1000;
    }

    void release() {
        for (SoundTrackDecoder track : mSoundTracks) {
            track.release();
        }
    }

    void init(int msec) {
        for (SoundTrackDecoder track : mSoundTracks) {
            track.init(msec);
        }
    }
}
