package com.android.gallery3d.data;

import android.graphics.Bitmap;

import com.android.gallery3d.ui.MoreCardMaker;
import com.android.gallery3d.util.ThreadPool.Job;

/** The "more" card at the end of a capped timeline: how many pictures and videos lie beyond. */
public class MoreCardItem extends HeaderMediaItem {
    public static final int MEDIA_TYPE_MORE_CARD = 64;

    private MoreCardMaker mMaker;

    public MoreCardItem() {
        super(null);
    }

    public void setMaker(MoreCardMaker maker) {
        mMaker = maker;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_MORE_CARD;
    }

    /** The card's picture: the counts of the items left out, drawn by its maker. */
    @Override
    public Job<Bitmap> requestImage(int type) {
        return mMaker.requestMoreCard(getImageCount(), getVideoCount());
    }
}
