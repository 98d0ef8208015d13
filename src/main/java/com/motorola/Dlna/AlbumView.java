package com.motorola.Dlna;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The player's picture: the item's thumbnail, scaled to fit, or a generic artwork shown at its
 * own size when there is no thumbnail.
 */
public class AlbumView extends ImageView {

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageBitmap(bm);
    }

    public void setArtwork(Bitmap art) {
        setScaleType(ScaleType.CENTER);
        super.setImageBitmap(art);
    }
}
