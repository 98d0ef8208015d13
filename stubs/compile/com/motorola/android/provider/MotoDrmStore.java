/*
 * Compile-time stand-in for the platform's DRM store contract (com.motorola.android.provider.MotoDrmStore),
 * which only the phone's framework has: the members the gallery calls. The store is the platform's
 * DRM provider (authority "drm"); stubs/host/.../MotoDrmProvider stands in for it under Robolectric.
 */
package com.motorola.android.provider;

import android.net.Uri;

public final class MotoDrmStore {
    public static final String AUTHORITY = "drm";

    /** DRM-protected pictures: _id, title, _data, _size, mime_type. */
    public static final class Images {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");
    }
}
