package com.motorola.Dlna.service;

import android.database.Cursor;
import android.content.Intent;
import android.provider.MediaStore.Audio;
import android.util.Log;

import com.motorola.Dlna.DlnaDataSourceCommonUtility;
import com.motorola.Dlna.Dmc.DlnaDrmCheck;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.Dlna.Dmc.ObjectNode;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpAudioObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;

import java.io.File;

/**
 * The player's list of local songs: each MediaStore.Audio row becomes an audio object (type 2)
 * whose resource is served from the virtual directory, like BgLocalVideoListContainer does for
 * videos.
 */
public class BgLocalAudioListContainer extends BgLocalListContainer {
    private static final String TAG = "BgLocalAudioListContainer";

    public BgLocalAudioListContainer(DlnaBgDmcPlayer mActivity) {
        super(mActivity);
        if (DlnaDrmCheck.isDrmExtensionLoaded()) {
            mDrmCheckAvail = true;
            mDrm = new DlnaDrmCheck();
        }
    }

    @Override
    protected void fetchContent() {
        gObjListToRender.clear();
    }

    @Override
    protected void createMediaObjectNodeForUrl(String srcUri, String desUri) {
    }

    @Override
    protected void launchMediaUpload(Intent mediaItem, boolean multiple) {
    }

    /**
     * Adds one audio object per cursor row (DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION);
     * object ids are containerID followed by the row's _id. WMA files under DRM are left out.
     */
    @Override
    protected void createMediaObjectNode(String containerID, Cursor cursor, int type) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        do {
            int id = cursor.getInt(cursor.getColumnIndex(Audio.Media._ID));
            String path = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
            String mime = cursor.getString(cursor.getColumnIndex(Audio.Media.MIME_TYPE));
            String title = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
            if (title == null) {
                title = DlnaDataSourceCommonUtility.getObjTitleFromFilePath(path);
            }
            long size = cursor.getLong(cursor.getColumnIndex(Audio.Media.SIZE));
            if (size == 0 && path != null) {
                size = new File(path).length();
            }
            String ext = "";
            if (path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
                ext = path.substring(path.lastIndexOf('.'));
            }
            if (ext.equalsIgnoreCase(".wma") && mDrm != null && mDrm.isDrmProtected(path)) {
                Log.d(TAG, "DRM protected, not shown: " + path);
                continue;
            }
            String uri = buildIpPortURL();
            if (uri != null) {
                uri = uri + "/MediaStore.Audio.Media.EXTERNAL_CONTENT_URI/" + id + ext;
            }
            DlnaAvcpResourceProperties[] res = new DlnaAvcpResourceProperties[1];
            res[0] = new DlnaAvcpResourceProperties(size,
                    DlnaProtocolInfo.buildProtocolInfo(mime, -1, 0), uri,
                    convertDuration(cursor.getInt(cursor.getColumnIndex(Audio.Media.DURATION))),
                    "", 0, 0, 0, 0, "", 0, "");
            String artist = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM));
            DlnaAvcpAudioObjectProperties prop = new DlnaAvcpAudioObjectProperties(2, 0, false,
                    containerID + id, containerID, title, "dmc_user", "", title, title, "dmc_user",
                    "", "", "", artist != null ? artist : UNKNOWN, album != null ? album : UNKNOWN,
                    null, res);

            ObjectNode node = new ObjectNode(prop, mime, path);
            node.setParent(containerObjNode);
            ObjectFromBrowser item = new ObjectFromBrowser(prop, gObjectsList.size(), mime, path);
            item.setId(id);
            gObjListToRender.put(Integer.valueOf(id), item);
            gObjectsList.add(node);
            view_music_flag = true;
            view_video_flag = false;
        } while (cursor.moveToNext());
    }
}
