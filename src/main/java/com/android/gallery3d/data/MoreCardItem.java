package com.android.gallery3d.data;

/** The "more" card at the end of a capped timeline: how many pictures and videos lie beyond. */
public class MoreCardItem extends HeaderMediaItem {
    public static final int MEDIA_TYPE_MORE_CARD = 64;

    public MoreCardItem() {
        super(null);
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_MORE_CARD;
    }
}
