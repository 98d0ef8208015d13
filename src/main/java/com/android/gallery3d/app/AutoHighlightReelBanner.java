/*
 * Shows an automatically generated highlight reel as a looping, muted preview banner inside a
 * parent layout, and opens the reel app when the banner is tapped. show() runs on a single-thread
 * executor: it compares the album's items with the cached list and reuses the cached index, or
 * connects to the FR service gateway. On connect, generateHighlightReelIndex() requests a reel,
 * and the generation callback stores the index, disconnects and calls onHighlightReelIndexReady().
 * That method posts to the handler, which either dismisses the banner or builds the VideoEngine
 * playlist and starts playback. pause(), dismiss() and release() each include the steps of the one
 * before, and after release() every executor-based method does nothing.
 */
package com.android.gallery3d.app;

import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryUtils;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.highlightreel.utils.Utils;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.videoengine.VideoEngine;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelIndexItem;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoHighlightReelBanner {

  private static String TAG = "AutoHLR";

  /**
   * Albums with fewer items than this are never turned into a reel (see isSourceValid).
   */
  private static int AHLR_MIN_MEDIA_COUNT = 5;

  private int mBannerWidth;
  private int mBannerHeight;
  /**
   * Inner preview size, which is the banner size minus padding and margins on both sides; for
   * example, width 1080 with padding 16+16 and margin 8+8 gives 1032.
   */
  private int mViewWidth;
  private int mViewHeight;

  private Rect mPadding;
  private Rect mMargin;

  private Listener mListener;

  private final List<MediaItem> mItems = new ArrayList<MediaItem>();
  private String mAlbumName;

  private final AbstractGalleryActivity mContext;
  private VideoEngine mVideoEngine;
  private ReelView mReelView;
  private ViewGroup mParentLayout;
  /**
   * Both flags are read and written only through the synchronized accessors below, because the
   * executor, the handler and service callbacks all touch them.
   */
  private boolean mGenerationInProgress = false;
  private boolean mIsCancelled = false;

  private final Handler mHandler;

  private FRHighlightReelIndex mIndex = null;

  private FRServiceGateway mServiceGateway = null;
  /**
   * Stays -1 until createHighlightReel returns; callbacks whose session id does not match are
   * ignored.
   */
  private int mHighlightReelSessionId = -1;

  /**
   * A single worker thread runs the show, generate, connect and disconnect tasks one at a time, in
   * the order they were submitted.
   */
  private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  private FRServiceGateway.ServiceStatusListener mServiceStatusListener =
      new FRServiceGateway.ServiceStatusListener() {

        @Override
        public void onServiceDisconnected() {}

        @Override
        public void onServiceConnected() {
          // Generation only starts once the gateway reports that it is connected.
          generateHighlightReelIndex();
        }
      };

  private FRServiceGateway.HighlightReelListener hlrListener =
      new FRServiceGateway.HighlightReelListener() {

        @Override
        public void onGenerationStarted(int sessionId) {}

        @Override
        public void onGenerationFinished(
            int sessionId,
            FRHighlightReelParameters parameters,
            FRHighlightReelIndex index) {
          // Results from any other session are dropped, so a cancelled or earlier request cannot
          // replace the current index.
          if (sessionId == mHighlightReelSessionId) {
            mIndex = index;
            // The flag is cleared before the disconnect is queued, so the disconnect task does not
            // cancel a session that has already finished.
            setGenerationInProgress(false);
            disconnectFromFRService();
            onHighlightReelIndexReady();
          }
        }
      };

  public interface Listener {
    void onShow();
  }

  /**
   * If parentLayout is null, or the computed inner size is not positive, mParentLayout stays null
   * and show() and showPreview() do nothing. When parentLayout is given, padding and margin must
   * not be null.
   */
  public AutoHighlightReelBanner(AbstractGalleryActivity context, ViewGroup parentLayout,
                                 int width,
                                 int height, Rect padding, Rect margin) {
    android.util.Log.d(TAG, "AutoHighlightReelBanner()");

    mContext = context;
    mHandler = new Handler();

    if (parentLayout != null) {
      mViewWidth = width - padding.left - padding.right - margin.left - margin.right;
      mViewHeight = height - padding.top - padding.bottom - margin.top - margin.bottom;

      if (mViewWidth > 0 && mViewHeight > 0) {
        mPadding = padding;
        mMargin = margin;
        mParentLayout = parentLayout;
        mBannerWidth = width;
        mBannerHeight = height;
      }
    }
  }

  public void setListener(Listener value) {
    mListener = value;
}

  public void show(final MediaSet mediaSet) {
    android.util.Log.d(TAG, "show()");

    if (mParentLayout != null) {
      // Clears any cancellation left by an earlier pause(), so this request can reach the preview.
      setIsCancelled(false);

      if (!mExecutor.isShutdown()) {
        mExecutor.submit(new Runnable() {
          @Override
          public void run() {
            List<MediaItem> items = mediaSet.getMediaItem(0, mediaSet.getMediaItemCount());
            // The cached index is dropped when the album is too small or in the HLR folder, or
            // when its item list differs element by element from the last list used for
            // generation.
            if (!isSourceValid(items)
                || !mItems.equals(items)) {
              mIndex = null;
            }

            // When the index is still valid it is shown again without contacting the service. When
            // the source is invalid the index is null, so the ready callback dismisses the banner.
            if (!isIndexValid() && isSourceValid(items)) {
              mItems.clear();
              mItems.addAll(items);
              mAlbumName = mediaSet.getName();

              connectToFRService();
            } else {
              onHighlightReelIndexReady();
            }
          }
        });
      }
    }
  }

  /**
   * True only for a non-null list of at least AHLR_MIN_MEDIA_COUNT items where no non-null item
   * has a path that Utils.isInHLRFolder accepts; null items are skipped.
   */
  private boolean isSourceValid(List<MediaItem> items) {
    boolean result = false;

    if (items != null && !items.isEmpty() && items.size() >= AHLR_MIN_MEDIA_COUNT) {
      result = true;

      for (MediaItem item : items) {
        if (item != null && Utils.isInHLRFolder(mContext, item.getFilePath())) {
          result = false;
          break;
        }
      }
    }

    return result;
  }

  private void generateHighlightReelIndex() {
    if (!mExecutor.isShutdown()) {
      mExecutor.submit(new Runnable() {
        @Override
        public void run() {
          mIndex = null;
          // Works on a copy of the item list, so that show() clearing and refilling mItems does
          // not change the list during iteration.
          List<MediaItem> items = new ArrayList<MediaItem>(mItems);

          List<FRHighlightReelMediaList> mediaList = getMediaListForHighlightReel(items);

          // With nothing to submit, mIndex is null here, so the ready callback dismisses the
          // banner, and the connection is released.
          if (isCancelled() || mediaList.isEmpty() || mServiceGateway == null) {
            onHighlightReelIndexReady();
            disconnectFromFRService();
          } else {
            // The flag is set before the request, so a disconnect queued during generation cancels
            // the session.
            setGenerationInProgress(true);

            mServiceGateway.addHighlightReelListener(hlrListener);

            mHighlightReelSessionId =
                mServiceGateway.createHighlightReel(mediaList, 0L);
          }
        }
      });
    }
  }

  /**
   * Posted to the handler because the outcome changes views. An invalid index dismisses the
   * banner, and a cancelled request shows nothing.
   */
  private void onHighlightReelIndexReady() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!isIndexValid()) {
          dismiss();
        } else if (!isCancelled()) {
          showHighlightReelPreview();
        }
      }
    });
  }

  /**
   * The cancel flag stops queued generation and the preview loop. The disconnect is queued on the
   * executor, and the reel view is detached while the parent layout keeps its visibility.
   */
  public void pause() {
    android.util.Log.d(TAG, "pause");

    setIsCancelled(true);
    disconnectFromFRService();

    releasePreview();
  }

  public void dismiss() {
    android.util.Log.d(TAG, "dismiss");

    // dismiss() also hides the parent layout.
    pause();

    removePreview();
  }

  public void release() {
    android.util.Log.d(TAG, "release");

    dismiss();

    // Tasks queued earlier, such as the disconnect, still run after shutdown, but later
    // submissions are skipped.
    mExecutor.shutdown();
    mParentLayout = null;
  }

  /**
   * Builds the reel view and engine only once; releasePreview() resets mVideoEngine to null so
   * they can be rebuilt.
   */
  private void initPreview() {
    if (mVideoEngine == null) {
      mReelView = new ReelView(mContext);
      mReelView.setMode(ReelView.ReelViewMode.REEL_VIEW_MODE_STRETCH);
      mReelView.setVisibility(View.VISIBLE);

      mReelView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          launchHighlightReelApplication();
        }
      });

      mVideoEngine = new VideoEngine(mContext);

      mVideoEngine.setMuteMode(VideoEngine.MuteMode.MUTE_ALL);
      mVideoEngine.initPreview(mReelView);
      mVideoEngine.setTransitionsEnabled(true);

      // The engine renders at the inner size, which matches the area left by the padding that
      // showPreview() applies.
      mVideoEngine.setOutputFrameSize(mViewWidth, mViewHeight);

      mVideoEngine.setPreviewProgressListener(new VideoEngine.PreviewProgressListener() {

        @Override
        public void onPreviewStop() {}

        @Override
        public void onPreviewStarting() {}

        @Override
        public void onPreviewStart(long duration) {}

        @Override
        public void onPreviewProgress(long currentTime) {}

        @Override
        public void onPreviewPaused() {}

        @Override
        public void onPreviewResumed() {}

        @Override
        public void onPreviewBusy(boolean isBusy) {}

        @Override
        public void onPreviewFinish() {
          // Restarts playback when it ends, so the preview loops until the banner is paused.
          if (!isCancelled()) {
            mVideoEngine.startPreview();
          }
        }

        @Override
        public void onPreviewError(com.motorola.hlrplayer.core.Error error) {
          // Dismissal goes through the handler, like the other view changes in this class.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              dismiss();
            }
          });
        }
      });
    }
  }

  private void showPreview() {
    if (mParentLayout != null) {
      mParentLayout.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBannerWidth, mBannerHeight);
      mParentLayout.setLayoutParams(params);
      // The padding is padding plus margin, so the reel view fills exactly mViewWidth by
      // mViewHeight inside a parent of mBannerWidth by mBannerHeight.
      mParentLayout.setPadding(mPadding.left + mMargin.left,
          mPadding.top + mMargin.top,
          mPadding.right + mMargin.right,
          mPadding.bottom + mMargin.bottom);

      // Index 0 places the reel view behind any other children of the parent.
      mParentLayout.addView(mReelView, 0);
      if (mListener != null) mListener.onShow();
    }
  }

  private void removePreview() {
    if (mParentLayout != null) {
      mParentLayout.setVisibility(View.GONE);
    }
  }

  /**
   * The engine is stopped and released before the view is paused and detached; the view reference
   * is cleared in every case.
   */
  private void releasePreview() {
    if (mVideoEngine != null) {
      mVideoEngine.stopPreview();
      mVideoEngine.release();
      mVideoEngine = null;
    }

    if (mReelView != null) {
      mReelView.onPause();

      if (mParentLayout != null) {
        mParentLayout.removeView(mReelView);
      }
    }

    mReelView = null;
  }

  private void showHighlightReelPreview() {
    if (!isCancelled() && mIndex != null && !mIndex.isEmpty()) {
      // The engine and playlist are built only on the first call. Later calls, with an engine
      // already present, just restart playback.
      if (mVideoEngine == null) {
        initPreview();

        mVideoEngine.removeAllMediaItems();

        // The whole index is appended ten times; for example, 6 index items give a playlist of 60
        // entries.
        for (int i = 0; i < 10; i++) {
          for (FRHighlightReelIndexItem item : mIndex.getItems()) {
            if (!item.isVideo()) {
              // A photo's display duration is its end time minus its start time.
              mVideoEngine.addPhotoItem(item.getMediaPath(),
                  (item.getEndTime() - item.getStartTime()), item.getFocusType(),
                  item.getFocusRect(), item.getTransitionTime());
            } else {
              mVideoEngine.addVideoItem(item.getMediaPath(), item.getStartTime(),
                  item.getEndTime(), -1, item.getTransitionTime());
            }
          }
        }

        showPreview();
      }

      mVideoEngine.startPreview();
    }
  }

  /**
   * Returns an empty list unless the gateway reports that at least one item has been processed. In
   * that case it returns one media list holding every non-empty path in reverse order.
   * Cancellation is checked between items.
   */
  private List<FRHighlightReelMediaList> getMediaListForHighlightReel(List<MediaItem> items) {
    List<FRHighlightReelMediaList> ret = new ArrayList<FRHighlightReelMediaList>();

    if (!isCancelled()) {
      boolean hasProcessedFiles = false;

      for (MediaItem item : items) {
        if (isCancelled()) {
          return ret;
        }

        if (mServiceGateway != null
            && mServiceGateway.isFileProcessed(item.getFilePath())) {
          hasProcessedFiles = true;
          break;
        }
      }

      if (!isCancelled() && hasProcessedFiles) {
        FRHighlightReelMediaList listItem = new FRHighlightReelMediaList();
        listItem.setMediaType(1);

        for (MediaItem item : items) {
          String filepath = item.getFilePath();

          if (filepath != null && !filepath.isEmpty()) {
            listItem.addMedia(filepath);
          }
        }

        listItem.reverse();
        ret.add(listItem);
      }
    }

    return ret;
  }

  /**
   * Runs on the executor and only creates a gateway when none exists, so repeated calls do not
   * open a second connection.
   */
  private void connectToFRService() {
    if (!mExecutor.isShutdown()) {
      mExecutor.submit(new Runnable() {
        @Override
        public void run() {
          if (mServiceGateway == null) {
            mServiceGateway = FRServiceGateway.GetMe(mContext.getApplicationContext());
            mServiceGateway.connect(mServiceStatusListener);
          }
        }
      });
    }
  }

  /**
   * When generation is still running, the active session is cancelled; then the listener is
   * removed, the gateway is disconnected and the reference is cleared, so the next show()
   * reconnects.
   */
  private void disconnectFromFRService() {
    if (!mExecutor.isShutdown()) {
      mExecutor.submit(new Runnable() {
        @Override
        public void run() {
          synchronized (AutoHighlightReelBanner.class) {
            if (mServiceGateway != null) {
              if (isGenerationInProgress()) {
                mServiceGateway.cancelHighlightReel(mHighlightReelSessionId);
              }

              setGenerationInProgress(false);

              mServiceGateway.removeHighlightReelListener(hlrListener);

              mServiceGateway.disconnect(mServiceStatusListener);
              mServiceGateway = null;
            }
          }
        }
      });
    }
  }

  private void setGenerationInProgress(boolean value) {
    synchronized (this) {
      mGenerationInProgress = value;
    }
  }

  private boolean isGenerationInProgress() {
    synchronized (this) {
      return mGenerationInProgress;
    }
  }

  private void setIsCancelled(boolean value) {
    synchronized (this) {
      android.util.Log.d(TAG, "setIsCancelled = " + value);
      mIsCancelled = value;
    }
  }

  private boolean isCancelled() {
    synchronized (this) {
      return mIsCancelled;
    }
  }

  /**
   * Builds one selection list from the non-empty paths of the last generated album, counts the
   * launch, opens the reel activity with the album name, and then pauses the banner.
   */
  private void launchHighlightReelApplication() {
    List<List<String>> mMediaSelectionList = new ArrayList<List<String>>();
    List<String> mediaList = new ArrayList<String>();

    for (MediaItem item : mItems) {

      if (!TextUtils.isEmpty(item.getFilePath())) {
        mediaList.add(item.getFilePath());
      }
    }

    mMediaSelectionList.add(mediaList);
    GalleryCheckInSharedPreference.updateCheckinCount(mContext,
        "prefHlrLaunchBannerKey", 1);
    GalleryUtils.launchHlrActivity(mContext, mMediaSelectionList, mAlbumName);
    pause();
  }

  /**
   * A null or empty index both count as no reel.
   */
  private boolean isIndexValid() {
    return (mIndex != null && !mIndex.isEmpty());
  }
}
