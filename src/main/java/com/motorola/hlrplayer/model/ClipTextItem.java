/*
 * Playable text item that carries its string and lasts durationMs.
 */
package com.motorola.hlrplayer.model;

/**
 * Text item.
 */
public class ClipTextItem extends ClipPlayableItem {
    /**
     * ClipPlayableItem's duration check reads its own field, not this one.
     */
    public static long MIN_ITEM_DURATION_MS = 500;

    private final String mText;

    public ClipTextItem(String text, long durationMs) {
        super("", 0, durationMs);
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
