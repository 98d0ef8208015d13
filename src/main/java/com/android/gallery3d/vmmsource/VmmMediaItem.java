/*
 * Holds one cloud media row and hands its fields to the gallery and to the VMM app. A subclass
 * constructor calls loadFromCursor on a positioned row, which copies every column into the fields
 * by fixed index. The getters then serve those values to the gallery.
 * getDownloadDataObjectFromCursor packs the same fields into a VMMDataDefines whenever the VMM app
 * must act on the item.
 */
package com.android.gallery3d.vmmsource;

import android.database.Cursor;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.motorola.vzw.vmm.util.VMMDataDefines;

/**
 * A picture or movie of a cloud album. Its row comes from the VMM provider in the order of
 * VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION; the file is on the device only once downloaded.
 */
public abstract class VmmMediaItem extends MediaItem {
    public int id;
    public String filePath;
    public String largeImageUri;
    public String smallImageUrl;
    public String mimeType;
    public int rotation;
    public long fileSize;
    public int width;
    public int height;
    public String idPathFile;
    protected String caption;
    protected long dateTakenInMs;
    private String mFileName;
    private String mFileType;
    private String mTranscodedPath;
    private String mContentToken;
    private String mParentPath;

    public VmmMediaItem(Path path, long version) {
        super(path, version);
    }

    /**
     * The cursor must sit on a row queried with VMM_MEDIA_PROJECTION, since each index names a
     * position in that array: INDEX_LOCAL_MEDIA_URI, 12, reads "local_media_uri". The cursor is
     * neither moved nor closed here; the caller keeps it.
     */
    protected void loadFromCursor(Cursor c) {
        id = c.getInt(VmmUtils.MediaHelper.INDEX_ID);
        idPathFile = c.getString(VmmUtils.MediaHelper.INDEX_ID_PATH_FILE);
        mFileName = c.getString(VmmUtils.MediaHelper.INDEX_FILE_NAME);
        mFileType = c.getString(VmmUtils.MediaHelper.INDEX_FILE_TYPE);
        mimeType = c.getString(VmmUtils.MediaHelper.INDEX_MIME_TYPE);
        caption = c.getString(VmmUtils.MediaHelper.INDEX_TITLE);
        dateTakenInMs = c.getLong(VmmUtils.MediaHelper.INDEX_CREATION_DATE);
        fileSize = c.getLong(VmmUtils.MediaHelper.INDEX_SIZE);
        width = c.getInt(VmmUtils.MediaHelper.INDEX_WIDTH);
        height = c.getInt(VmmUtils.MediaHelper.INDEX_HEIGHT);
        rotation = c.getInt(VmmUtils.MediaHelper.INDEX_ORIENTATION);
        smallImageUrl = c.getString(VmmUtils.MediaHelper.INDEX_THUMBNAIL);
        filePath = c.getString(VmmUtils.MediaHelper.INDEX_LOCAL_MEDIA_URI);
        // No separate large-image column is read, so largeImageUri always equals the local media
        // uri.
        largeImageUri = filePath;
        mTranscodedPath = c.getString(VmmUtils.MediaHelper.INDEX_TRANSCODED_PATH);
        mContentToken = c.getString(VmmUtils.MediaHelper.INDEX_CONTENT_TOKEN);
        mParentPath = c.getString(VmmUtils.MediaHelper.INDEX_PARENT_PATH);
    }

    /** What the VMM app needs to fetch, share or delete this item. */
    public VMMDataDefines getDownloadDataObjectFromCursor() {
        // Built anew on each call from the fields loadFromCursor last set, so it follows the most
        // recently loaded row.
        VMMDataDefines data = new VMMDataDefines();
        data.setDownloadMediaContents(idPathFile, mTranscodedPath, mContentToken, mFileType,
                mParentPath, mFileName, smallImageUrl, (int) fileSize, mimeType);
        return data;
    }

    @Override
    public String getName() {
        // The name shown is the display title column, not the file name held in mFileName.
        return caption;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }
}
