package com.android.gallery3d.data;

/** Told when the content of a media set or a provider may have changed. */
public interface ContentListener {
    void onContentDirty();
}
