/*
 * Holds one song's metadata and download state as mutable fields with plain getters and setters;
 * only the id is fixed at construction. The constructor sets the path, title, album id and artist.
 * Media id, size, hash, URL and the flags start at zero, null or false until their setters are
 * called.
 */
package com.motorola.highlightreel.media;

import java.io.File;
import java.io.Serializable;

/**
 * One song of the reel's music list: a file of the app, a song of the media provider or a cloud
 * song not yet downloaded (remote). Serializable: the cloud song list is cached on disk.
 */
public class SongInfo implements Serializable {
    /**
     * An explicit version id: reading a cached list checks it, and because it is not derived from
     * the class's fields, changing those fields does not change it by itself.
     */
    private static final long serialVersionUID = 1L;

    private final long mId;
    private String mFilepath;
    private String mTitle;
    private long mAlbumId;
    private String mArtist;
    private long mMediaId;
    private long mFilesize;
    private String mMD5Hash;
    private String mDownloadUrl;
    private boolean mIsRemoteFile;
    private boolean mCanBeDeleted;
    /**
     * Transient, so these are not written with the cached list, and a song read back from disk is
     * never downloading and has progress 0; volatile, so a download thread's writes are seen by
     * other threads without locking.
     */
    private transient volatile boolean mIsDownloading;
    private transient volatile int mDownloadProgress;

    public SongInfo(long id, String filepath, String title, long albumId, String artist) {
        mId = id;
        mFilepath = filepath;
        mTitle = title;
        mAlbumId = albumId;
        mArtist = artist;
    }

    public long getId() { return mId; }
    public String getFilepath() { return mFilepath; }
    public void setFilepath(String filepath) { mFilepath = filepath; }
    /**
     * Only the last path segment, e.g. "song.mp3" for "/a/b/song.mp3"; null when no path is set.
     */
    public String getFileName() { return mFilepath == null ? null : new File(mFilepath).getName(); }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getArtist() { return mArtist; }
    public void setArtist(String artist) { mArtist = artist; }
    public long getAlbumId() { return mAlbumId; }
    public void setAlbumId(long albumId) { mAlbumId = albumId; }
    public long getMediaId() { return mMediaId; }
    public void setMediaId(long mediaId) { mMediaId = mediaId; }
    public long getFilesize() { return mFilesize; }
    public void setFilesize(long filesize) { mFilesize = filesize; }
    public String getMD5Hash() { return mMD5Hash; }
    public void setMD5Hash(String md5) { mMD5Hash = md5; }
    public String getDownloadUrl() { return mDownloadUrl; }
    public void setDownloadUrl(String url) { mDownloadUrl = url; }
    public boolean isRemoteFile() { return mIsRemoteFile; }
    public void setIsRemoteFile(boolean remote) { mIsRemoteFile = remote; }
    public boolean canBeDeleted() { return mCanBeDeleted; }
    public void setCanBeDeleted(boolean value) { mCanBeDeleted = value; }
    public boolean isDownloading() { return mIsDownloading; }
    public void setIsDownloading(boolean value) { mIsDownloading = value; }
    public int getDownloadProgress() { return mDownloadProgress; }
    /**
     * The value is stored as given; nothing here limits it to the range 0 to 100.
     */
    public void setDownloadProgress(int percent) { mDownloadProgress = percent; }
}
