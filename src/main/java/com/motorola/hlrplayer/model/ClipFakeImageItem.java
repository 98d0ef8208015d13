package com.motorola.hlrplayer.model;

/**
 * Output item to be displayed as the fake image.
 */

public class ClipFakeImageItem extends ClipPlayableItem {

    /**
     * Unlike the image and video items, this constructor does not check that the path exists.
     */
    public ClipFakeImageItem(String path, long extractFrom, long extractTo) {
        super(path, extractFrom, extractTo);
    }
}
