/*
 * Process-wide enum singleton that maps string ids to texture frames, with every access locked on
 * INSTANCE. putFrame clears the map first and deletes the textures of earlier entries, so at most
 * one frame is held at a time.
 */
package com.motorola.hlrplayer.renderer.utils;

import android.util.Log;

import java.util.TreeMap;

public enum FramePool {
    INSTANCE;

    private static final boolean DEBUG = false;

    private static final String TAG = FramePool.class.getSimpleName();

    public static final int ID_NONE = -1;

    public static class Entry {

        private Entry(int texId, int w, int h, int orient) {
            this.texId = texId;
            width = w;
            height = h;
            orientation = orient;
        }

        public int texId;
        public int width;
        public int height;
        public int orientation;
    }

    /**
     * Set to null by release.
     */
    private TreeMap<String, Entry> mMap = new TreeMap<String, Entry>();

    public Entry getEntry(String id) {
        synchronized(INSTANCE) {
            return mMap.get(id);
        }
    }

    public void putFrame(String id, int texId, int w, int h, int orient) {
        synchronized(INSTANCE) {
            clear();
            mMap.put(id, new Entry(texId, w, h, orient));
        }
    }

    /** deletes all frames and clears map */
    public void clear() {
        synchronized(INSTANCE) {
            if (!mMap.isEmpty()) {
                // Each entry's texture is deleted before the map is emptied.
                for (Entry e: mMap.values()) {
                    GraphicsUtils.deleteTexture(e.texId);
                }
                mMap.clear();
            }
        }
    }

    /** dispose of all frames and make instance unusable */
    public void release() {
        synchronized(INSTANCE) {
            // Remaining entries are logged and dropped without deleting their textures; only clear
            // deletes them.
            if (null != mMap) {
                if (!mMap.isEmpty()) {
                    Log.e(TAG, "release(): expect mMap to be empty, got mMap.size() = " + mMap.size());
                }
                mMap.clear();
                mMap = null;
            }
        }
    }
}
