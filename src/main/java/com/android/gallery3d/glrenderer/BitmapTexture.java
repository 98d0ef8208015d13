package com.android.gallery3d.glrenderer;

import android.graphics.Bitmap;

/** A texture of a bitmap that its caller owns: recycling the texture leaves the bitmap alone. */
public class BitmapTexture extends UploadedTexture {
    protected Bitmap mContentBitmap;

    public BitmapTexture(Bitmap bitmap) {
        mContentBitmap = bitmap;
    }

    @Override
    protected Bitmap onGetBitmap() {
        return mContentBitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
    }

    @Override
    public Bitmap getBitmap() {
        return mContentBitmap;
    }
}
