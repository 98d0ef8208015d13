package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.MoreCardItem;
import com.android.gallery3d.data.Path;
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
import com.motorola.MotGallery2.R;

/**
 * The events timeline of a media set (KEY_MEDIA_PATH, a unified cluster path): its items under
 * dated event headers. A tap opens the photo page, or with "get-content" returns the item's Uri.
 * The activity's sort button switches it to the set's newest items by time, capped with a "more"
 * card (TimeLineTitleDataLoader; a tap on it shows the whole set, by event), and back. By event,
 * the reel banner plays above the newest event when that event is big enough for a reel
 * (AutoHighlightReelBanner).
 */
public class AlbumPage extends ActivityState implements UnifiedSlotView.Listener,
        LoadingListener, AutoHighlightReelBanner.Listener {
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";

    protected MediaSet mMediaSet;
    protected UnifiedSlotView mSlotView;
    protected UnifiedAlbumSlotRenderer mRenderer;
    protected UnifiedAlbumDataLoader mLoader;
    protected TimeLineTitleDataLoader mTimeLoader;
    protected SelectionManager mSelectionManager;
    protected AutoHighlightReelBanner mBanner;
    private boolean mGetContent;
    private int mBannerOffset;

    private final GLView mRootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mSlotView.layout(0, mBannerOffset, right - left, bottom - top);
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
        mLoader.setLoadingListener(this);
        mRenderer.setModel(mLoader);
    }

    /** The activity's sort button, which the timeline shows. */
    private FloatingActionButtonController fab() {
        return mActivity instanceof Gallery ? ((Gallery) mActivity).mFabController : null;
    }

    private BaseAlbumDataLoader model() {
        return mTimeLoader != null ? mTimeLoader : mLoader;
    }

    @Override
    protected void onResume() {
        mActivity.getGLRoot().setContentPane(mRootPane);
        model().resume();
        mRenderer.resume();
        if (fab() != null) fab().show(false);
    }

    @Override
    protected void onPause() {
        model().pause();
        mRenderer.pause();
        if (fab() != null) fab().hide(false);
        if (mBanner != null) mBanner.dismiss();
        setBannerOffset(0);
        mActivity.getGalleryActionBar().setHideOffset(0);
    }

    @Override
    protected void onDestroy() {
        mRenderer.setModel(null);
        if (mBanner != null) mBanner.release();
    }

    /**
     * The sort button's choice: the set's items by time (capped, with a "more" card) or by event.
     */
    void setGroupByTime(boolean byTime) {
        if (byTime == (mTimeLoader != null)) return;
        mRenderer.pause();
        model().pause();
        if (byTime) {
            String base = Path.splitSequence(mMediaSet.getPath().split()[1])[0];
            mTimeLoader = new TimeLineTitleDataLoader(mActivity,
                    mActivity.getDataManager().getMediaSet(base),
                    Config.AlbumPage.get(mActivity).moreCardSpec);
            if (mBanner != null) mBanner.dismiss();
            setBannerOffset(0);
        } else {
            mTimeLoader = null;
        }
        mRenderer.setModel(model());
        // The grid lays out again with no items yet, so the new loader hears the visible range
        // once its items come.
        mSlotView.onContentUpdated();
        model().resume();
        mRenderer.resume();
    }

    @Override
    public void onLoadingStarted() {
    }

    /**
     * The events are loaded: the banner is offered the newest one (its own items, without the
     * header), and shows itself when the event is big enough.
     */
    @Override
    public void onLoadingFinished(boolean loadingFailed) {
        if (mGetContent || mTimeLoader != null || mMediaSet.getSubMediaSetCount() == 0) return;
        MediaSet event = mMediaSet.getSubMediaSet(0);
        if (!(event instanceof UnifiedClusterAlbum)) return;
        if (mBanner == null) {
            Config.AlbumPage config = Config.AlbumPage.get(mActivity);
            int m = config.bannerMargin;
            int top = mActivity.getGalleryActionBar().getHeight();
            mBanner = new AutoHighlightReelBanner(mActivity,
                    (ViewGroup) mActivity.findViewById(R.id.timeline_banner),
                    mActivity.getResources().getDisplayMetrics().widthPixels,
                    top + config.bannerHeight, new Rect(0, top, 0, 0), new Rect(m, m, m, m));
            mBanner.setListener(this);
        }
        mBanner.show(((UnifiedClusterAlbum) event).getClusterAlbum());
    }

    /** The banner shows: the timeline moves below it. */
    @Override
    public void onShow() {
        setBannerOffset(Config.AlbumPage.get(mActivity).bannerHeight);
    }

    private void setBannerOffset(int offset) {
        if (mBannerOffset == offset) return;
        mBannerOffset = offset;
        mRootPane.requestLayout();
    }

    @Override
    public void onSingleTapUp(int slotIndex, int item) {
        MediaItem mediaItem = model().get(slotIndex);
        if (mediaItem == null) return;
        if (mediaItem instanceof MoreCardItem) {
            // The "more" card shows the whole set past the cap, as the sort button's event choice.
            if (fab() != null) fab().onFabEventSelected();
            setGroupByTime(false);
            return;
        }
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
        if (fab() != null) fab().onScroll(newPosition, oldPosition);
    }

    @Override
    protected void onBackPressed() {
        if (fab() == null || !fab().onBackPressed()) super.onBackPressed();
    }
}
