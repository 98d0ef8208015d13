/*
 * Plays mixed PCM through a streaming 44.1 kHz stereo AudioTrack and holds audio focus while the
 * track exists.
 */
package com.motorola.soundmixer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class SoundProcessorPlayer implements SoundProcessorInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "SoundProcessorPlayer";
    private AudioTrack mAudioTrack = null;
    private final Context mContext;

    /**
     * Focus changes are ignored, so losing focus neither pauses nor stops playback.
     */
    AudioManager.OnAudioFocusChangeListener mAFChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    SoundProcessorPlayer(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void start() {
        // The minimum buffer size the platform allows keeps the delay between mixing and hearing
        // small.
        int pcmBufferSize = AudioTrack.getMinBufferSize(
                SoundMixer.OUT_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (mAudioTrack != null) {
            Log.e(TAG, "start(): expect mAudioTrack == null, got " + mAudioTrack);
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SoundMixer.OUT_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, pcmBufferSize,
                AudioTrack.MODE_STREAM);
        // When the track fails to initialize it is released and set to null, and process then
        // silently discards every buffer.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.release();
            mAudioTrack = null;
        } else {
            AudioManager mAudioManager = (AudioManager) mContext.getSystemService(
                    Context.AUDIO_SERVICE);
            int result = mAudioManager.requestAudioFocus(mAFChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // If focus is denied, the track is created but play is never called.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioTrack.play();
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (mAudioTrack != null) {
            try {
                // Pausing and then flushing discards queued audio, so playback ends at once
                // instead of draining. IllegalStateException is ignored so that focus abandonment
                // and release still run.
                mAudioTrack.pause();
            } catch (IllegalStateException e) {
            }
            mAudioTrack.flush();
            try {
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
            }
            AudioManager mAudioManager = (AudioManager) mContext.getSystemService(
                    Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(mAFChangeListener);
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    @Override
    public synchronized void process(short[] audioBuffer, int size) {
        if (mAudioTrack != null) {
            mAudioTrack.write(audioBuffer, 0, size);
        }
    }
}
