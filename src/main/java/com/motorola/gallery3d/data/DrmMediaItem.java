/*
 * Base for DRM image and video items: it fixes the parent paths under which row ids are appended,
 * makes each subclass fill itself from a query row, and reports every item as DRM.
 */
package com.motorola.gallery3d.data;

import android.database.Cursor;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;

public abstract class DrmMediaItem extends MediaItem {
    public static final Path BASE_IMAGE_PATH = Path.fromString("/drm/image/item");
    public static final Path BASE_VIDEO_PATH = Path.fromString("/drm/video/item");

    public DrmMediaItem(Path path, long versionNumber) {
        super(path, versionNumber);
    }

    public abstract void loadFromCursor(Cursor c);

    @Override
    public boolean isDrm() {
        return true;
    }
}
