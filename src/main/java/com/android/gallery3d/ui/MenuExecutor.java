package com.android.gallery3d.ui;

import com.android.gallery3d.data.MediaObject;

/** Runs the gallery's menu actions on media; here the MIME type a share of a media type uses. */
public class MenuExecutor {
    public static String getMimeType(int type) {
        switch (type) {
            case MediaObject.MEDIA_TYPE_IMAGE:
                return "image/*";
            case MediaObject.MEDIA_TYPE_VIDEO:
                return "video/*";
            default:
                return "*/*";
        }
    }
}
