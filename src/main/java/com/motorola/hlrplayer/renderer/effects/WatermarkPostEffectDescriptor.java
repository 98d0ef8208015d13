/*
 * Holds the bitmap for a post effect registered under the name "watermark", either given directly
 * or decoded from a file path. BitmapFactory.decodeFile returns null when the file cannot be
 * decoded, so getWatermark may return null.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WatermarkPostEffectDescriptor extends PostEffectDescriptor {

    protected Bitmap mWatermark = null;

    public WatermarkPostEffectDescriptor(final Bitmap watermark) {
        super("watermark");
        this.mWatermark = watermark;
    }

    public WatermarkPostEffectDescriptor(final String pathName) {
        super("watermark");
        this.mWatermark = BitmapFactory.decodeFile(pathName);
    }

    public Bitmap getWatermark() {
        return mWatermark;
    }

    public void setWatermark(final Bitmap watermark) {
        this.mWatermark = watermark;
    }
}
