/*
 * Image clip that starts at time zero of its file and lasts durationMs.
 */
package com.motorola.hlrplayer.model;

import java.io.File;

public class ClipImageItem extends ClipPlayableItem {

    public ClipImageItem(String path, long durationMs) {
        super(path, 0, durationMs);

        // Runs after super, so a bad duration fails first.
        if (path == null || !(new File(path)).exists()) {
            throw new IllegalArgumentException("Expect path to existing file, got" + path);
        }
    }
}
