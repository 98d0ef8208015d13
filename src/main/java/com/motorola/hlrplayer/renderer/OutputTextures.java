package com.motorola.hlrplayer.renderer;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the access to the output textures. This passage should be thread safe.
 *
 */
public class OutputTextures {

    // State transfer:
    //   EMPTY              --acquireWriteTex-------------> ACQUIRED_FOR_WRITE
    //   FILLED (oldest)    --acquireWriteTex-------------> ACQUIRED_FOR_WRITE (when no EMPTY tex)
    //   ACQUIRED_FOR_WRITE --releaseWriteTex(true)-------> FILLED
    //   ACQUIRED_FOR_WRITE --releaseWriteTex(false)------> EMPTY
    //   FILLED (newest)    --acquireReadTex--------------> ACQUIRED_FOR_READ, other FILLED -> EMPTY
    //   ACQUIRED_FOR_READ  --next successful acquireReadTex--> EMPTY

    // CHECKSTYLE:OFF
    static public class Tex {
        /**
         * Callers read id and set timestamp; acquireReadTex and acquireWriteTex rank filled
         * textures by that timestamp.
         */
        public int id;
        public long timestamp;

        int idx;


        Tex(int id, int idx) {
            this.id = id;
            this.idx = idx;
            this.state = State.EMPTY;
            timestamp = -1;
        }


        // CHECKSTYLE:ON

        /** Methods for debugging. */
        @Override
        public String toString() {
            return "id = " + id + ", " + "state = " + state + ", " + "timestamp = " + timestamp;
        }


        State state;
    }


    /**
     * Possible states of a tex.
     */
    private enum State {
        EMPTY, ACQUIRED_FOR_READ, ACQUIRED_FOR_WRITE, FILLED
    }

    public static final String TAG = OutputTextures.class.getSimpleName();

    private final int mFrameWidth;
    private final int mFrameHeight;

    /**
     * With three textures a reader and a writer can each hold one while the third keeps a finished
     * frame.
     */
    public final static int TEX_COUNT = 3;

    private final List<Tex> mTexes = new ArrayList<Tex>(TEX_COUNT);

    private volatile boolean mIsReleased;

    public final static int ID_NONE = -1;

    public final static boolean DEBUG = false;


    /**
     * Create all textures with the passed width and height. The textures are
     * added to an object which can be used for synchronizing operations on the
     * textures.
     * 
     * Reports an error if the width and/or the height are not positive, but
     * still creates the textures.
     */
    public OutputTextures(int frameWidth, int frameHeight) {
        // Bad sizes are only logged; the textures are created anyway.
        if ((frameWidth <= 0) || (frameHeight <= 0)) {
            Log.e(TAG, "ctor(): expect positive both positive values, got frameWidth = " + frameWidth
                    + ", frameHeight = " + frameHeight);
        }
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
        for (int i = 0; i < TEX_COUNT; i++) {
            int id = GraphicsUtils.createTexture(frameWidth, frameHeight, null, GLES20.GL_RGB);
            mTexes.add(new Tex(id, i));
        }
    }


    /**
     * Delete all textures created to hold output.
     */
    public void release() {
        synchronized (this) {
            if (mIsReleased) {
                Log.w(TAG, "release(): call to released object");
            } else {
                for (int i = 0; i < TEX_COUNT; i++) {
                    // Negative ids are skipped.
                    if (mTexes.get(i).id >= 0) {
                        GraphicsUtils.deleteTexture(mTexes.get(i).id);
                    }
                }
                // After this every acquire returns null; notifyAll wakes any thread waiting on
                // this object's monitor.
                mTexes.clear();
                mIsReleased = true;
                notifyAll();
            }
        }
    }


    /**
     * Acquire the newest filled tex for read.
     * 
     * @param prevTex
     *            the previously acquired tex which will be released if a
     *            newer filled tex is found.
     * @return the tex found, otherwise prevTex; null if the object is released.
     */
    public Tex acquireReadTex(Tex prevTex) {
        synchronized (this) {
            if (mIsReleased) {
                Log.w(TAG, "acquireReadTex(): call to released object");
                return null;
            }
            Tex rv = null;
            for (Tex tex : mTexes) {
                // Find the tex with the newest timestamp.
                if (tex.state == State.FILLED) {
                    if (rv == null) {
                        rv = tex;
                    } else {
                        // Strict comparison: on equal timestamps the earlier texture in the list
                        // wins.
                        if (tex.timestamp > rv.timestamp) {
                            rv = tex;
                        }
                    }
                }
            }
            // Release all other filled texes.
            if (rv != null) {
                // Older filled frames are dropped, so the reader only ever gets the newest one.
                for (Tex tex : mTexes) {
                    if ((tex.state == State.FILLED) && (tex != rv)) {
                        tex.state = State.EMPTY;
                    }
                }
            }
            if (rv != null) {
                rv.state = State.ACQUIRED_FOR_READ;
                // prevTex goes back to EMPTY only when a newer frame is found; otherwise the
                // reader keeps it and gets it back.
                if (prevTex != null) {
                    prevTex.state = State.EMPTY;
                    notifyAll();
                }
            }
            // The filled tex should be returned. But if nothing can be returned
            // then the previous tex should be returned.
            return (rv != null ? rv : prevTex);
        }
    }


    /**
     * Acquire an empty tex for write. If there is none, the oldest filled tex
     * is taken. Returns null if no tex can be acquired. Never blocks.
     */
    public Tex acquireWriteTex() {
        synchronized (this) {
            if (mIsReleased) {
                Log.w(TAG, "acquireWriteTex(): call to released object");
                return null;
            }
            Tex rv = null;
            for (Tex tex : mTexes) {
                if (tex.state == State.EMPTY) {
                    rv = tex;
                    break;
                }
            }
            // With no EMPTY texture the oldest filled frame is overwritten, so the writer never
            // waits; null comes back only when every texture is acquired.
            if (rv == null) {
                for (Tex tex : mTexes) {
                    if (tex.state == State.FILLED) {
                        if (rv == null) {
                            rv = tex;
                        } else {
                            if (tex.timestamp < rv.timestamp) {
                                rv = tex;
                            }
                        }
                    }
                }

            }
            if (rv != null) {
                rv.state = State.ACQUIRED_FOR_WRITE;
            }
            return rv;
        }
    }


    /**
     * Release the write tex. Passing render as true makes the tex FILLED,
     * otherwise it goes back to EMPTY.
     * 
     * @param acquiredTex
     *            tex which has been acquired for write.
     * @param render
     *            information whether the tex was rendered.
     */
    public void releaseWriteTex(Tex acquiredTex, boolean render) {
        synchronized (this) {
            // Only the state changes here; the writer sets timestamp before passing render as
            // true, since readers rank frames by it.
            acquiredTex.state = (render ? State.FILLED : State.EMPTY);
        }
    }


    /** Return the width of the frame */
    public int getFrameWidth() {
        return mFrameWidth;
    }


    /** Return the height of the frame */
    public int getFrameHeight() {
        return mFrameHeight;
    }
}
