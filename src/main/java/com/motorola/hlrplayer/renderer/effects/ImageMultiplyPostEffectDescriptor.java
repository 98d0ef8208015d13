/*
 * Describes an image-multiply post effect by either in-memory bitmaps or image file paths. Each
 * constructor fills one and leaves the other null, and setBitmap replaces only the bitmaps.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Bitmap;

public class ImageMultiplyPostEffectDescriptor extends PostEffectDescriptor {
    public static final String NAME = "imageMultiply";

    private Bitmap[] mImages;
    private String[] mPaths;

    public ImageMultiplyPostEffectDescriptor(Bitmap[] bitmaps) {
        super(NAME);
        mImages = bitmaps;
    }

    public ImageMultiplyPostEffectDescriptor(String[] pathsToImageFiles) {
        super(NAME);
        mPaths = pathsToImageFiles;
    }

    public Bitmap[] getImages() {
        return mImages;
    }

    public void setBitmap(Bitmap[] bitmaps) {
        mImages = bitmaps;
    }

    public String[] getPaths() {
        return mPaths;
    }
}
