/*
 * Video clip taking [extractFromMs, extractToMs) of an existing file and keeping an unused-here
 * fake image timestamp.
 */
package com.motorola.hlrplayer.model;

import java.io.File;

public class ClipVideoItem extends ClipPlayableItem {
    private final long  mFakeImagePts;
    public static final String TAG = ClipVideoItem.class.getSimpleName();

    public ClipVideoItem(String path, long extractFromMs, long extractToMs, long fakeImagePts) {
        super(path, extractFromMs, extractToMs);
        mFakeImagePts = fakeImagePts;

        // Runs after super, so a non-positive range or negative start throws before the path
        // check.
        if (path == null || !(new File(path)).exists()) {
            throw new IllegalArgumentException("Expect path to existing file, got" + path);
        }
    }

    public long getFakeImagePts() {
        return mFakeImagePts;
    }
}
