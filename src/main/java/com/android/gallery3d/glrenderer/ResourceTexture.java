/*
 * Supplies UploadedTexture with a bitmap decoded from a resource. UploadedTexture caches that
 * bitmap until recycle, which recycles it here, so the next use decodes it again.
 */
package com.android.gallery3d.glrenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A texture of a bitmap resource, decoded on first use. */
public class ResourceTexture extends UploadedTexture {
    protected final Context mContext;
    protected final int mResId;

    public ResourceTexture(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    @Override
    protected Bitmap onGetBitmap() {
        return BitmapFactory.decodeResource(mContext.getResources(), mResId);
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }
}
