package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.UnifiedClusterAlbum;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.UnifiedAlbumSlotRenderer;
import com.android.gallery3d.ui.UnifiedSlotView;
import com.android.gallery3d.util.GalleryUtils;
import com.motorola.highlightreel.HLRUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The events timeline of a media set (KEY_MEDIA_PATH, a unified cluster path): its items under
 * dated event headers. A tap opens the photo page, or with "get-content" returns the item's Uri.
 */
public class AlbumPage extends ActivityState implements UnifiedSlotView.Listener {
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";

    protected MediaSet mMediaSet;
    protected UnifiedSlotView mSlotView;
    protected UnifiedAlbumSlotRenderer mRenderer;
    protected UnifiedAlbumDataLoader mLoader;
    protected SelectionManager mSelectionManager;
    private boolean mGetContent;

    private final GLView mRootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mSlotView.layout(0, 0, right - left, bottom - top);
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        mGetContent = data.getBoolean(Gallery.KEY_GET_CONTENT, false);
        mMediaSet = mActivity.getDataManager().getMediaSet(data.getString(KEY_MEDIA_PATH));
        Config.AlbumPage config = Config.AlbumPage.get(mActivity);
        mSelectionManager = new SelectionManager();
        mSlotView = new UnifiedSlotView(mActivity, config.slotViewSpec);
        mRenderer = new UnifiedAlbumSlotRenderer(mActivity, mSlotView, mSelectionManager,
                config.labelSpec, config.placeholderColor);
        mSlotView.setSlotRenderer(mRenderer);
        mSlotView.setListener(this);
        mRootPane.addComponent(mSlotView);
        mLoader = new UnifiedAlbumDataLoader(mActivity, mMediaSet);
        mRenderer.setModel(mLoader);
    }

    @Override
    protected void onResume() {
        mActivity.getGLRoot().setContentPane(mRootPane);
        mLoader.resume();
        mRenderer.resume();
    }

    @Override
    protected void onPause() {
        mLoader.pause();
        mRenderer.pause();
    }

    @Override
    protected void onDestroy() {
        mRenderer.setModel(null);
    }

    @Override
    public void onSingleTapUp(int slotIndex, int item) {
        MediaItem mediaItem = mLoader.get(slotIndex);
        if (mediaItem == null) return;
        if (mGetContent) {
            Activity activity = mActivity;
            activity.setResult(Activity.RESULT_OK,
                    new Intent(null, mediaItem.getContentUri()).addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION));
            activity.finish();
            return;
        }
        Bundle data = new Bundle();
        data.putString(PhotoPage.KEY_MEDIA_ITEM_PATH, mediaItem.getPath().toString());
        data.putString(PhotoPage.KEY_MEDIA_SET_PATH, mMediaSet.getPath().toString());
        mActivity.getStateManager().startState(PhotoPage.class, data);
    }

    /** An event header's reel icon opens the reel screen on the event's media. */
    @Override
    public void onHeaderSingleTapUp(int slotIndex, int item) {
        if (mGetContent || item != UnifiedSlotView.HEADER_ACTION_HLR
                || !HLRUtils.isHLRSupported(mActivity)) return;
        int event = mLoader.getHeaderMappedIndex(slotIndex);
        if (event < 0) return;
        MediaSet album = ((UnifiedClusterAlbum) mMediaSet.getSubMediaSet(event)).getClusterAlbum();
        List<String> paths = new ArrayList<String>();
        for (MediaItem mediaItem : album.getMediaItem(0, album.getMediaItemCount())) {
            paths.add(mediaItem.getFilePath());
        }
        GalleryUtils.launchHlrActivity(mActivity, Collections.singletonList(paths), album.getName());
    }

    @Override
    public void onHeaderLongTap(int slotIndex) {
    }

    @Override
    public void onLongTap(int slotIndex) {
    }

    @Override
    public void onDown(int index) {
        mRenderer.setPressedIndex(index);
    }

    @Override
    public void onUp(boolean followedByLongPress) {
        if (followedByLongPress) mRenderer.setPressedIndex(-1);
        else mRenderer.setPressedUp();
    }

    @Override
    public void onScrollPositionChanged(int newPosition, int oldPosition) {
    }
}
