/*
 * Lists the albums of a media set; each album gets a Row that owns its own hero loader and
 * renderer. onResume registers the page for content changes and calls onContentDirty, which
 * reloads the set on the thread pool, snapshots its sub-sets and posts them to the handler, where
 * setSets pauses and discards the old rows and builds, resumes and lists new ones. onPause pauses
 * every row and empties the list. The mIsActive flag drops a reload that finishes after the pause.
 * Subclasses customise the page through the protected getters and hooks.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;

import com.android.gallery3d.data.ContentListener;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.GLListAdapter;
import com.android.gallery3d.ui.GLListView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.HeroRenderer;
import com.android.gallery3d.ui.HeroView;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SynchronizedHandler;
import com.android.gallery3d.util.ThreadPool;

import java.util.ArrayList;

/**
 * The albums of a media set (KEY_MEDIA_PATH): a list with one row per album, its name over a strip
 * of its newest items. A tap opens the album's timeline (AlbumPage), or in selection mode picks it;
 * "get-content" is handed on.
 */
public class AlbumSetPage extends ActivityState implements SelectionManager.SelectionListener,
        GLListAdapter, ContentListener {
    public static final String KEY_MEDIA_PATH = "media-path";

    /**
     * One selection state, shared by every row's renderer and read by each row's tap handling.
     */
    protected SelectionManager mSelectionManager;
    private MediaSet mMediaSet;
    private Config.AlbumSetPage mConfig;
    private GLListView mListView;
    /**
     * Carries the reload result from the worker thread back to the GL side; it is built on the GL
     * root in onCreate.
     */
    private Handler mHandler;
    /**
     * The rows now listed, in the media set's sub-set order; a row's index here is its list
     * position, and each row stays resumed while it is in this list.
     */
    private final ArrayList<Row> mRows = new ArrayList<Row>();
    /**
     * True between onResume and onPause; a reload posted after the pause sees false and leaves the
     * rows empty.
     */
    private boolean mIsActive;

    private final GLView mRootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Below the action bar, which lies over the page.
            mListView.layout(0, mActivity.getGalleryActionBar().getHeight(), right - left,
                    bottom - top);
        }
    };

    /** One album: its hero strip, which takes the taps on the row. */
    private class Row extends GLView {
        /**
         * The album this row stands for; onClick and the selection toggle use its path.
         */
        final MediaSet set;
        final HeroView hero = new HeroView();
        final HeroPageDataLoader loader;
        final HeroRenderer renderer;

        Row(MediaSet set) {
            this.set = set;
            loader = new HeroPageDataLoader(mActivity, set);
            renderer = new HeroRenderer(mActivity, hero, loader, mConfig.placeholderColor,
                    mConfig.labelSpec);
            // The loader reports loaded content to the renderer, which draws it into the hero
            // strip.
            loader.setDataListener(renderer);
            renderer.setSelectionManager(mSelectionManager);
            hero.setRenderer(renderer);
            addComponent(hero);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            hero.layout(0, 0, r - l, b - t);
        }

        @Override
        protected boolean onTouch(MotionEvent event) {
            // Only the finger lifting acts; every other action still returns true, so the gesture
            // is kept by this row.
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            // In selection mode a tap picks or drops the album instead of opening it.
            if (mSelectionManager.inSelectionMode()) mSelectionManager.toggle(set.getPath());
            else onClick(mRows.indexOf(this));
            return true;
        }

        /**
         * Resumes the loader before the renderer that reads from it, and pauses them in the
         * reverse order.
         */
        void setActive(boolean active) {
            if (active) {
                loader.resume();
                renderer.resume();
            } else {
                renderer.pause();
                loader.pause();
            }
        }
    }

    /**
     * Overridable so that a subclass can supply another config, such as Config.FaceCloudsPage.
     */
    protected Config.AlbumSetPage getConfig(Context context) {
        return Config.AlbumSetPage.get(context);
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        mConfig = getConfig(mActivity);
        mHandler = new SynchronizedHandler(mActivity.getGLRoot());
        mMediaSet = mActivity.getDataManager().getMediaSet(data.getString(KEY_MEDIA_PATH));
        mSelectionManager = new SelectionManager();
        mSelectionManager.setSelectionListener(this);
        mListView = new GLListView(mActivity, mConfig.listSpec);
        mListView.setAdapter(this);
        mRootPane.addComponent(mListView);
    }

    @Override
    public void onResume() {
        mIsActive = true;
        mActivity.getGLRoot().setContentPane(mRootPane);
        mMediaSet.addContentListener(this);
        // Reloads on every resume, so albums changed while the page was away show up again.
        onContentDirty();
    }

    @Override
    public void onPause() {
        mIsActive = false;
        mMediaSet.removeContentListener(this);
        for (Row row : mRows) row.setActive(false);
        mRows.clear();
        // Telling the list it has 0 rows drops the views of the rows just cleared.
        mListView.onSizeChanged(0);
    }

    /** Reloads the album set off the UI thread, then rebuilds the rows on it. */
    @Override
    public void onContentDirty() {
        mActivity.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // Reloading and reading the sub-sets both happen on the worker thread; the UI side
                // only receives this finished list.
                mMediaSet.reload();
                final ArrayList<MediaSet> sets = new ArrayList<MediaSet>();
                for (int i = 0; i < mMediaSet.getSubMediaSetCount(); i++) {
                    sets.add(mMediaSet.getSubMediaSet(i));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsActive) setSets(sets);
                    }
                });
                return null;
            }
        });
    }

    private void setSets(ArrayList<MediaSet> sets) {
        // Old rows are paused before they are dropped, so their loaders stop working for views
        // that are gone.
        for (Row row : mRows) row.setActive(false);
        mRows.clear();
        // The list drops the old rows' views, even when the new rows are as many.
        mListView.onSizeChanged(0);
        for (MediaSet set : sets) {
            Row row = new Row(set);
            row.setActive(true);
            mRows.add(row);
        }
        // With 3 albums the list goes from 0 to 3 rows, and getView then hands out these new Row
        // objects.
        mListView.onSizeChanged(mRows.size());
        // Exactly one of the empty and non-empty hooks runs per reload, and onDataLoadingFinished
        // always follows it.
        if (mRows.isEmpty()) onDataSetEmpty();
        else removeEmptyPlaceholder();
        onDataLoadingFinished();
    }

    protected MediaSet getMediaSet() {
        return mMediaSet;
    }

    protected MediaSet getMediaSet(int index) {
        // Any out-of-range index, such as -1, returns null rather than throwing.
        return index >= 0 && index < mRows.size() ? mRows.get(index).set : null;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void onDataLoadingFinished() {
    }

    protected void onDataSetEmpty() {
    }

    protected void showEmptyPlaceholder() {
    }

    protected void removeEmptyPlaceholder() {
    }

    protected void onClick(int slotIndex) {
        MediaSet set = getMediaSet(slotIndex);
        if (set == null) return;
        // Copies the page's own data, so keys such as get-content pass on to the album page.
        Bundle data = new Bundle(getData());
        // An album path P opens as "/cluster/{P}/unified", the album grouped into dated events.
        data.putString(AlbumPage.KEY_MEDIA_PATH, FilterUtils.switchClusterPath(
                set.getPath().toString(), FilterUtils.CLUSTER_BY_UNIFIED));
        data.putString(AlbumPage.KEY_PARENT_MEDIA_PATH, mMediaSet.getPath().toString());
        mActivity.getStateManager().startState(AlbumPage.class, data);
    }

    @Override
    public void onSelectionModeChange(int mode) {
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        return true;
    }

    // GLListAdapter: the rows of the list.
    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public long getItemId(int index) {
        // The id is only the position and rows are rebuilt on every reload, so hasStableIds()
        // answers false.
        return index;
    }

    @Override
    public GLView getView(int index) {
        // Returns the Row itself as the list item; an index outside 0..getCount()-1 throws.
        return mRows.get(index);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onVisibleRangeChanged(int start, int end) {
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
    }

    @Override
    public boolean inSelectionMode() {
        return mSelectionManager.inSelectionMode();
    }
}
