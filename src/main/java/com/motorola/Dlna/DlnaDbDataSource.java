package com.motorola.Dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.mediaserver.DlnaMsLogicalFolderMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The content source for DLNA clients (DlnaCdsManager sends the others to DlnaXboxDataSource), and
 * for uploads. Under the root "0" stands one folder per shared media type, each holding all the
 * MediaStore items of that type. Folder ids are "/0/DbHandler/<n>", with n the folder numbers of
 * DlnaDataSourceCommonUtility, and item ids are "<folder id>/<MediaStore _id>". An item's URL is
 * the server address followed by its id, so it lies in the server's virtual directory "0" and holds
 * "/DbHandler/", by which DlnaCdsManager hands its file requests back here.
 */
public class DlnaDbDataSource implements IDataSourceBaseUtility {
    private static final String TAG = "DlnaDbDataSource";

    static final String FOLDER_PREFIX = "/0/DbHandler/";

    private static final long[] FOLDERS = {
        DlnaDataSourceCommonUtility.IMAGE_ALL_FOLDER,
        DlnaDataSourceCommonUtility.AUDIO_ALL_FOLDER,
        DlnaDataSourceCommonUtility.VIDEO_ALL_FOLDER,
    };
    private static final String[] SHARE_NAMES = {"image", "audio", "video"};
    private static final String[] CLASSES = {"imageItem", "audioItem", "videoItem"};
    private static final Uri[] TABLES = {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    };
    /** With the columns that DLNA clients are told (size, profile). */
    private static final String[][] PROJECTIONS = {
        DlnaDataSourceCommonUtility.IMAGE_ALL_PROJECTION_PROFILENAME,
        DlnaDataSourceCommonUtility.AUDIO_ALL_PROJECTION_PROFILENAME,
        DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION_PROFILENAME,
    };

    private final Context mContext;
    private final ContentResolver mContentResolver;
    private final String[] mTitles;
    /** Indexes (0 image, 1 audio, 2 video) of the shared types, in that order. */
    private final List<Integer> mShared = new ArrayList<Integer>();

    public DlnaDbDataSource(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mTitles = new String[] {context.getString(R.string.picture), context.getString(R.string.music),
                context.getString(R.string.video)};
    }

    /** sharedFolderList names the shared types, as in "Audio:Image:Video". */
    @Override
    public synchronized void init(String sharedFolderList) {
        mShared.clear();
        String list = sharedFolderList == null ? "" : sharedFolderList.toLowerCase();
        for (int i = 0; i < SHARE_NAMES.length; i++) {
            if (list.contains(SHARE_NAMES[i])) {
                mShared.add(i);
            }
        }
    }

    @Override
    public void updateLogicalFolderTree(String sharedFolderList) {
        init(sharedFolderList);
    }

    @Override
    public boolean isDataSourceReady() {
        return DlnaDataSourceCommonUtility.isDataSourceReady(mContentResolver);
    }

    /** The shared type a folder or item id belongs to, or -1. */
    private synchronized int typeOf(String objectID) {
        for (int i : mShared) {
            String folder = FOLDER_PREFIX + FOLDERS[i];
            if (objectID.equals(folder) || objectID.startsWith(folder + "/")) {
                return i;
            }
        }
        return -1;
    }

    private DlnaMsObjectMetaData folder(String id, String parent, String title, int children) {
        DlnaMsLogicalFolderMetaData f = new DlnaMsLogicalFolderMetaData();
        f.objectType = 0;
        f.objectID = id;
        f.parentID = parent;
        f.title = title;
        f.childCount = children;
        return f;
    }

    private int count(int type) {
        Cursor c = mContentResolver.query(TABLES[type], new String[] {MediaStore.MediaColumns._ID}, null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static void single(BrowseResultData data, DlnaMsObjectMetaData object) {
        data.mTotalMatches = 1;
        data.mNumberReturned = 1;
        data.mResultList = new DlnaMsObjectMetaData[] {object};
    }

    /**
     * browseFlag 0 returns the object's own metadata, 1 its children from startIndex, at most
     * requestedCount of them (0: all). An unknown id gives mErrorCode -501.
     */
    @Override
    public BrowseResultData browseRequest(int requestID, String objectID, int browseFlag, int startIndex,
            int requestedCount, String sortCriteria) {
        BrowseResultData data = new BrowseResultData();
        data.mUpdateId = "0";
        int type = objectID == null ? -1 : typeOf(objectID);
        if (DlnaDataSourceCommonUtility.ROOT_OBJECT_ID.equals(objectID)) {
            List<Integer> shared;
            synchronized (this) {
                shared = new ArrayList<Integer>(mShared);
            }
            if (browseFlag == 0) {
                single(data, folder(objectID, "-1", mContext.getString(R.string.my_phone), shared.size()));
                return data;
            }
            List<DlnaMsObjectMetaData> folders = new ArrayList<DlnaMsObjectMetaData>();
            for (int i = startIndex; i < shared.size() && (requestedCount == 0 || folders.size() < requestedCount); i++) {
                int t = shared.get(i);
                folders.add(folder(FOLDER_PREFIX + FOLDERS[t], objectID, mTitles[t], count(t)));
            }
            data.mTotalMatches = shared.size();
            data.mNumberReturned = folders.size();
            data.mResultList = folders.toArray(new DlnaMsObjectMetaData[0]);
        } else if (type < 0) {
            data.mErrorCode = -501;
        } else if (objectID.equals(FOLDER_PREFIX + FOLDERS[type])) {
            if (browseFlag == 0) {
                single(data, folder(objectID, DlnaDataSourceCommonUtility.ROOT_OBJECT_ID, mTitles[type], count(type)));
            } else {
                items(data, type, null, null, startIndex, requestedCount);
            }
        } else {
            String id = objectID.substring(objectID.lastIndexOf('/') + 1);
            items(data, type, MediaStore.MediaColumns._ID + " = ?", new String[] {id}, 0, 1);
            if (data.mNumberReturned == 0) {
                data.mErrorCode = -501;
            }
        }
        return data;
    }

    /** Fills data with the items of one type that match the selection. */
    private void items(BrowseResultData data, int type, String selection, String[] args, int startIndex,
            int requestedCount) {
        Cursor cursor = mContentResolver.query(TABLES[type], PROJECTIONS[type], selection, args,
                MediaStore.MediaColumns._ID);
        if (cursor == null) {
            data.mErrorCode = -1;
            return;
        }
        try {
            data.mTotalMatches = cursor.getCount();
            if (startIndex < cursor.getCount()) {
                DlnaDataSourceCommonUtility.buildTargetMediaData((int) FOLDERS[type], FOLDER_PREFIX + FOLDERS[type],
                        data, cursor, mContentResolver, startIndex, requestedCount);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Searches the container's items of the class that the criteria name (imageItem, audioItem
     * or videoItem, as in upnp:class derivedfrom "object.item.imageItem"); criteria naming no
     * such class search every shared type. Searching in the root spans all shared folders.
     */
    @Override
    public BrowseResultData searchRequest(int requestID, String containerID, String searchCriteria,
            int startIndex, int requestedCount, String sortCriteria, String cpType) {
        int type = containerID == null ? -1 : typeOf(containerID);
        if (!DlnaDataSourceCommonUtility.ROOT_OBJECT_ID.equals(containerID) && type < 0) {
            BrowseResultData data = new BrowseResultData();
            data.mErrorCode = -501;
            return data;
        }
        int container = type;
        List<Integer> named = new ArrayList<Integer>();
        for (int i = 0; i < CLASSES.length; i++) {
            if (searchCriteria != null && searchCriteria.contains(CLASSES[i])) {
                if (container >= 0 && container != i) {
                    BrowseResultData data = new BrowseResultData();
                    data.mUpdateId = "0";
                    return data;
                }
                named.add(i);
            }
        }
        if (named.size() == 1) {
            type = named.get(0);
        }
        if (type >= 0) {
            synchronized (this) {
                if (!mShared.contains(type)) {
                    type = -1;
                }
            }
            BrowseResultData data = type < 0 ? new BrowseResultData()
                    : browseRequest(requestID, FOLDER_PREFIX + FOLDERS[type], 1, startIndex, requestedCount, sortCriteria);
            data.mUpdateId = "0";
            return data;
        }
        // every shared type (or each one the criteria name), one after the other
        List<DlnaMsObjectMetaData> found = new ArrayList<DlnaMsObjectMetaData>();
        int total = 0;
        List<Integer> shared;
        synchronized (this) {
            shared = new ArrayList<Integer>(mShared);
        }
        for (int t : shared) {
            if (!named.isEmpty() && !named.contains(t)) {
                continue;
            }
            BrowseResultData part = browseRequest(requestID, FOLDER_PREFIX + FOLDERS[t], 1, 0, 0, sortCriteria);
            total += part.mTotalMatches;
            for (int i = 0; part.mResultList != null && i < part.mNumberReturned; i++) {
                found.add(part.mResultList[i]);
            }
        }
        BrowseResultData data = new BrowseResultData();
        data.mUpdateId = "0";
        data.mTotalMatches = total;
        int end = requestedCount == 0 ? found.size() : Math.min(found.size(), startIndex + requestedCount);
        List<DlnaMsObjectMetaData> page = startIndex < end ? found.subList(startIndex, end)
                : new ArrayList<DlnaMsObjectMetaData>();
        data.mNumberReturned = page.size();
        data.mResultList = page.toArray(new DlnaMsObjectMetaData[0]);
        return data;
    }

    /**
     * An upload: the file will be written to physicalPathFileName, which the server has chosen in
     * its upload folder. The new object's id is its path.
     */
    @Override
    public CreateObjectResultData createObjectRequest(int requestID, int profileName, String mimeType,
            String title, String physicalPathFileName, int fileSize) {
        CreateObjectResultData data = new CreateObjectResultData();
        if (physicalPathFileName == null) {
            data.mErrorCode = -1;
            return data;
        }
        File parent = new File(physicalPathFileName).getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            data.mErrorCode = -1;
            return data;
        }
        data.mPhyPath = physicalPathFileName;
        data.mObjectID = physicalPathFileName;
        return data;
    }

    /**
     * The end of an upload: a complete file (reason 0) is handed to the media scanner so that it
     * is shared with the rest; a failed one is deleted.
     */
    public int handleUploadResult(String objectID, String physicalPath, int reason) {
        Log.d(TAG, "upload of " + physicalPath + " ended, reason " + reason);
        if (physicalPath == null) {
            return -1;
        }
        if (reason != 0) {
            new File(physicalPath).delete();
            return -1;
        }
        MediaScannerConnection.scanFile(mContext, new String[] {physicalPath}, null, null);
        return 0;
    }

    /**
     * Resolves an item's URL path ("/0/DbHandler/<n>/<_id>") to its file: mPhysicalPathFileName,
     * mMimeType, mFileSize and mChangedTime. mErrorCode is -1 for an unknown path.
     */
    @Override
    public GetFileInfoResultData getFileInfo(int requestID, int infoType, String virDirPath) {
        GetFileInfoResultData data = new GetFileInfoResultData();
        int start = virDirPath == null ? -1 : virDirPath.indexOf(FOLDER_PREFIX);
        int type = start < 0 ? -1 : typeOf(virDirPath.substring(start));
        if (type < 0) {
            data.mErrorCode = -1;
            return data;
        }
        String id = virDirPath.substring(virDirPath.lastIndexOf('/') + 1);
        Cursor c = mContentResolver.query(TABLES[type], new String[] {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED},
                MediaStore.MediaColumns._ID + " = ?", new String[] {id}, null);
        if (c == null || !c.moveToFirst()) {
            data.mErrorCode = -1;
        } else {
            data.mObjectID = virDirPath.substring(start);
            data.mPhysicalPathFileName = c.getString(0);
            data.mMimeType = c.getString(1);
            data.mFileSize = String.valueOf(new File(c.getString(0)).length());
            data.mChangedTime = c.getString(3);
        }
        if (c != null) {
            c.close();
        }
        return data;
    }
}
