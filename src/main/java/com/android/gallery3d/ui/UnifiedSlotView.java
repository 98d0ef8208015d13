/*
 * Draws a scrolling grid of album slots with sticky section headers beneath a gallery action bar
 * that slides away as content scrolls, and turns touches into slot and header callbacks.
 * UnifiedLayoutManager supplies slot rectangles and the visible range, the slot renderer draws
 * each slot, and ScrollerHelper drives the scroll position that render() reads on every frame.
 * mScrollDiff holds how much of the action bar is still shown, from 0 to mActionBarHeight. It
 * shrinks as the position grows, sets the bar's hide offset and the clip top, and snaps to fully
 * shown or fully hidden once scrolling stops. The scroll range is the layout limit plus
 * mActionBarHeight. setListener must be called before any user scroll, because non-forced position
 * changes call the listener without a null check.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.glrenderer.GLCanvas;

import java.util.ArrayList;

public class UnifiedSlotView extends BaseAlbumSlotView implements UnifiedLayoutManager.LayoutListener {

    private static final String TAG = "UnifiedSlotView";

    /**
     * Selects the edge-glow overscroll effect; glow sizing, overscroll and edge hits run only
     * while mOverscrollEffect equals it.
     */
    public static final int OVERSCROLL_3D = 0; // default overscroll effect
    /**
     * Bit flags in a renderer's return value: RENDER_MORE_PASS asks for the slot to be drawn again
     * in a later pass of the same frame, and RENDER_MORE_FRAME asks for another frame.
     */
    public static final int RENDER_MORE_PASS = 1;
    public static final int RENDER_MORE_FRAME = 2;

    public static final int INDEX_NONE = -1;
    /**
     * Action codes passed as the item argument of the tap callbacks: NONE for a tap on an image
     * slot, HLR for a tap on a header.
     */
    public static final int HEADER_ACTION_NONE = -1;
    public static final int HEADER_ACTION_HLR = -2;  // Highlight icon

    /**
     * Set on ACTION_DOWN when the scroller was still moving; such a touch only stops the scroll
     * and is not treated as a tap or long press.
     */
    private boolean mDownInScrolling;
    /**
     * Raw touch-down coordinates, used for hit testing by the tap and long-press handlers.
     */
    private int mLastDownX;
    private int mLastDownY;
    /**
     * True between ACTION_DOWN and ACTION_UP, which holds off the action-bar snap while a finger
     * is down.
     */
    private boolean mTouchedNow = false;
    private UnifiedAlbumSlotRenderer mRenderer;
    private int mWidth = 0, mHeight = 0;
    private SlotAnimation mAnimation = null;
    private final UnifiedLayoutManager mLayout = new UnifiedLayoutManager(this);
    private Listener mListener;
    private final GestureDetector mGestureDetector;
    private final ScrollerHelper mScroller;
    private int mStartIndex = INDEX_NONE;
    private EdgeGlowAnimation mGlowAnimator;
    private int mOverscrollEffect = OVERSCROLL_3D;
    /**
     * Scratch list of slot indices that need another render pass; it starts with 16 entries.
     */
    private int[] mRequestRenderSlots = new int[16];
    private ScrollBarView mScrollBarView;
    private EdgeView mEdgeView;
    private AbstractGalleryActivity mActivity;
    /**
     * Reusable rect for layout queries, overwritten by the next query that uses it.
     */
    private final Rect mTempRect = new Rect();
    /**
     * When false, the scroll bar receives timestamp 0 instead of the centre image's time.
     */
    private boolean mDisplayTimeBubble = true;
    /**
     * Read once while still zero; both the scroll range and the content offset add it.
     */
    private int mActionBarHeight = 0;
    /**
     * Part of the action bar still on screen, kept within 0..mActionBarHeight; 0 means the bar is
     * fully hidden.
     */
    private int mScrollDiff = 0;

    /**
     * Layout measurements passed to UnifiedLayoutManager; -1 marks a value that has not been set.
     */
    public static class Spec {
        public int colsLand = -1;
        public int colsPort = -1;

        public int slotGap = -1;
        public int verticalPadding = -1;
        public int horizontalPadding = -1;
        public int headerHeight = -1;

        public int hlrIconLeftPad = -1; // for highlight icon
        public int hlrIconWidth = -1;   // for highlight icon
        public int hlrIconHeight = -1;  // for highlight icon
    }

    /**
     * Base class for per-slot entrance animations: calculate() stores the interpolated progress,
     * and apply() transforms each slot's canvas before the slot is drawn.
     */
    public static abstract class SlotAnimation extends Animation {
        protected float mProgress = 0;

        public SlotAnimation() {
            // Strong deceleration over 1.5 s, so most of the motion happens early.
            setInterpolator(new DecelerateInterpolator(4));
            setDuration(1500);
        }

        @Override
        protected void onCalculate(float progress) {
            mProgress = progress;
        }

        abstract public void apply(GLCanvas canvas, int slotIndex, Rect target);
    }

    public static class RisingAnimation extends SlotAnimation {

        private static final int RISING_DISTANCE = 128;

        public RisingAnimation() {
        }

        @Override
        public void apply(GLCanvas canvas, int slotIndex, Rect target) {
            // Moves the slot along z from 128 at progress 0 to 0 at progress 1; for example,
            // progress 0.5 gives an offset of 64.
            canvas.translate(0, 0, RISING_DISTANCE * (1 - mProgress));
        }
    }

    /**
     * Callbacks for touch results; onScrollPositionChanged fires only for scrolls that were not
     * forced by code.
     */
    public interface Listener {
        public void onHeaderSingleTapUp(int slotIndex, int item);
        public void onHeaderLongTap(int slotIndex);
        public void onSingleTapUp(int slotIndex, int item);
        public void onLongTap(int slotIndex);
        public void onDown(int index);
        public void onUp(boolean followedByLongPress);
        public void onScrollPositionChanged(int newPosition, int oldPosition);
    }

    /**
     * The action bar height is read and the spec applied before the edge view and scroll-bar view
     * are added as children.
     */
    public UnifiedSlotView(AbstractGalleryActivity activity, Spec spec) {
        mActivity = activity;
        mGestureDetector = new GestureDetector(activity, new MyGestureListener());
        mScroller = new ScrollerHelper(activity);
        updateActionBarHeight();
        setSlotSpec(spec);
        mEdgeView = new EdgeView(activity.getAndroidContext().getApplicationContext());
        mGlowAnimator = new EdgeGlowAnimation(mEdgeView, false);
        addComponent(mEdgeView);
        mScrollBarView = new ScrollBarView(activity.getAndroidContext()
                .getApplicationContext(), activity, this, true);
        addComponent(mScrollBarView);
    }

    /**
     * Asks the action bar for its height only while the stored height is zero, so a bar that
     * reported zero at construction is read again on the next size change. Every call also resets
     * mScrollDiff, so the bar counts as fully shown.
     */
    private void updateActionBarHeight() {
        if (mActionBarHeight == 0) {
            mActionBarHeight = mActivity.getGalleryActionBar().getHeight();
            mLayout.setActionBarHeight(mActionBarHeight);
        }
        mScrollDiff = mActionBarHeight;
    }

    /**
     * Reports the current visible range to the new renderer right away.
     */
    public void setSlotRenderer(UnifiedAlbumSlotRenderer slotDrawer) {
        mRenderer = slotDrawer;
        if (mRenderer != null) {
            mRenderer.onVisibleRangeChanged(getVisibleStart(), getVisibleEnd());
        }
    }

    /**
     * Scrolls so the slot's centre sits at the view's centre; out-of-range indexes are ignored.
     * For example, a slot spanning 1000..1200 in a view 800 high gives (1000+1200-800)/2 = 700,
     * which is then clamped.
     */
    public void setCenterIndex(int index) {
        int slotCount = mLayout.mSlotCount;
        if (index < 0 || index >= slotCount) {
            return;
        }
        Rect rect = mLayout.getSlotRect(index, mTempRect);
        int position = (rect.top + rect.bottom - getHeight()) / 2;
        setScrollPosition(position);
    }

    /**
     * Clamps the position to 0..limit plus action bar height, then moves the scroller there. The
     * forced update reaches the layout even when the position is unchanged, and it skips the
     * listener callback.
     */
    public void setScrollPosition(int position) {
        position = Utils.clamp(position, 0, mLayout.getScrollLimit() + mActionBarHeight);
        mScroller.setPosition(position);
        updateScrollPosition(position, true);
    }

    public void setSlotSpec(Spec spec) {
        mLayout.setSlotSpec(spec);
    }

    /**
     * Picks the smallest scroll that shows the slot. A slot taller than the view keeps the
     * position, a slot above the view aligns to its top, a slot below aligns to its bottom, and a
     * visible slot keeps the position. For example, with the view at 0 and 800 high, a slot
     * spanning 900..1100 gives 1100-800 = 300.
     */
    public void makeSlotVisible(int index) {
        Rect rect = mLayout.getSlotRect(index, mTempRect);
        int visibleBegin = mScrollY;
        int visibleLength = getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int slotBegin = rect.top;
        int slotEnd = rect.bottom;

        int position =
                visibleLength < slotEnd - slotBegin ? visibleBegin
                : slotBegin < visibleBegin ? slotBegin
                : slotEnd > visibleEnd ? slotEnd - visibleLength
                : visibleBegin;

        setScrollPosition(position);
    }

    /**
     * Keeps the slot in the middle of the visible range on screen after a resize; a middle index
     * of 0 is not re-centred.
     */
    private void updateLayouts(int width, int height) {
        int visibleIndex = (mLayout.getVisibleStart() + mLayout.getVisibleEnd()) / 2;
        if (visibleIndex > 0) {
            makeSlotVisible(visibleIndex);
        }

        if (mOverscrollEffect == OVERSCROLL_3D) {
            mGlowAnimator.setSize(width, height);
        }

        mEdgeView.layout(0, 0, width, height);
        mScrollBarView.layout(0, 0, width, height);
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        // Only a size change triggers relayout. It rereads the action bar height, which resets
        // mScrollDiff, passes the new size to the layout, and then resizes the glow, edge and
        // scroll-bar views.
        if (changeSize) {
            updateActionBarHeight();

            mWidth = right - left;
            mHeight = bottom - top;
            onContentUpdated();
            updateLayouts(mWidth, mHeight);
        }
    }

    /**
     * Restarts the rising animation; the view is invalidated only when there are slots to draw.
     */
    public void startRisingAnimation() {
        mAnimation = new RisingAnimation();
        mAnimation.start();
        if (mLayout.mSlotCount != 0) {
            invalidate();
        }
    }

    private void updateScrollPosition(int position, boolean force) {
        // Unless forced, an unchanged position does nothing.
        if (!force && position == mScrollY) {
            return;
        }

        int oldPosition = mScrollY;
        mScrollY = position;
        // The layout receives both the position and the height of the action bar still shown.
        mLayout.setScrollPosition(position, mScrollDiff);
        onScrollPositionChanged(position, oldPosition, force);
    }

    /**
     * True when the scroller has stopped or reached its target and no finger is down.
     */
    private boolean isScrollYFinished() {
        return (mScroller.isFinished() || (mScroller.getPosition() == mScroller.getFinalY()))
                && !mTouchedNow;
    }
    /**
     * Snaps a partly shown action bar once scrolling settles. If less than half is shown, it
     * scrolls forward by mScrollDiff to hide the bar; otherwise it scrolls back by
     * mActionBarHeight - mScrollDiff to show it fully. The strict bounds also keep
     * mActionBarHeight above zero for the division. With a 100 px bar and mScrollDiff 30, diff is
     * 30 and the duration is 600*30/100 = 180 ms; with mScrollDiff 70, diff is -30, also 180 ms.
     */
    private void extShiftActionBar() {
        if (isScrollYFinished() && mScrollDiff > 0 && mScrollDiff < mActionBarHeight) {
            int diff = 0;
            if (mScrollDiff < mActionBarHeight / 2) {
                diff = mScrollDiff;
            } else {
                diff = mScrollDiff - mActionBarHeight;
            }
            mScroller.startScroll(diff, 0, mLayout.getScrollLimit() + mActionBarHeight,
                    600 * Math.abs(diff) / mActionBarHeight);
        }
    }

    /**
     * Scrolling forward by d pixels hides d more pixels of the action bar, and scrolling back
     * shows them, clamped to 0..mActionBarHeight. For example, with a 100 px bar, mScrollDiff 100
     * and a move from 0 to 40, mScrollDiff drops to 60.
     */
    protected void onScrollPositionChanged(int newPosition, int oldPosition, boolean force) {
        int diff = newPosition - oldPosition;
        mScrollDiff -= diff;
        if (mScrollDiff < 0) {
            mScrollDiff = 0;
        } else if (mScrollDiff > mActionBarHeight) {
            mScrollDiff = mActionBarHeight;
        }
        extShiftActionBar();
        int limit = mLayout.getScrollLimit() + mActionBarHeight;
        if (!force) {
            mListener.onScrollPositionChanged(newPosition, oldPosition);
        }
        // The scroll bar shows the middle visible slot's timestamp. It is updated only while the
        // visible range holds at least one slot and does not end at 0.
        int index = (mLayout.getVisibleStart() + mLayout.getVisibleEnd()) / 2;
        if (index >= mLayout.getVisibleStart() && index < mLayout.getVisibleEnd()
                && mLayout.getVisibleEnd() != 0) {
            UnifiedLayoutManager.ImageSlot imageSlot = mLayout.searchImageByIndex(index);
            if (imageSlot != null && mDisplayTimeBubble) {
                mScrollBarView.setContentPosition(newPosition, limit, imageSlot.timestamp);
            } else {
                mScrollBarView.setContentPosition(newPosition, limit, 0L);
            }
        }
    }

    /**
     * Returns a new rect rather than the shared scratch rect.
     */
    public Rect getSlotRect(int slotIndex) {
        return mLayout.getSlotRect(slotIndex, new Rect());
    }

    /**
     * Turns gestures into listener calls; isDown records whether onDown was reported, so each
     * reported press gets one onUp.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {
        private boolean isDown;

        @Override
        public void onShowPress(MotionEvent e) {
            // Holds the render-thread lock while hit-testing and reporting the press. The y
            // coordinate is shifted by the action bar height because content is drawn that far
            // down.
            GLRoot root = getGLRoot();
            root.lockRenderThread();
            try {
                if (isDown) {
                    return;
                }
                int index = mLayout.getSlotIndexByPosition(
                        e.getX(), e.getY() - mActionBarHeight);
                if (index != INDEX_NONE) {
                    isDown = true;
                    mListener.onDown(index);
                }
            } finally {
                root.unlockRenderThread();
            }
        }

        /**
         * Reports onUp only if a press was reported, then clears the flag, so later calls do
         * nothing.
         */
        private void cancelDown(boolean byLongPress) {
            if (!isDown) {
                return;
            }
            isDown = false;
            mListener.onUp(byLongPress);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            cancelDown(false);
            int scrollLimit = mLayout.getScrollLimit() + mActionBarHeight;
            if (scrollLimit == 0) return false;
            // A finger moving up gives a negative velocityY, which must raise the scroll position,
            // hence the negation. When there is nothing to scroll, the fling is refused.
            mScroller.fling((int) -velocityY, 0, scrollLimit);
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
            cancelDown(false);
            // startScroll returns how far the move ran past either end, and that amount drives the
            // glow.
            int overDistance = mScroller.startScroll(Math.round(distanceY), 0,
                    mLayout.getScrollLimit() + mActionBarHeight);
            if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
                mGlowAnimator.overScroll(overDistance);
            }
            invalidate();
            return true;
        }

        /**
         * Hit-tests the touch-down point rather than the up event. The sticky top header is tested
         * first, with y shifted by mScrollDiff where it is drawn. Anything else is tested with y
         * shifted by the full action bar height. Header slots report HEADER_ACTION_HLR, and image
         * slots report HEADER_ACTION_NONE.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            cancelDown(false);
            if (!mDownInScrolling) {
                if (mLayout.insideTopHeaderRect(mLastDownX, mLastDownY - mScrollDiff)) {
                    int headerIndex = mLayout.getTopHeaderIndex();
                    if (headerIndex != INDEX_NONE) {
                        mListener.onHeaderSingleTapUp(headerIndex, HEADER_ACTION_HLR);
                    }
                } else {
                    UnifiedLayoutManager.ImageSlot slot = mLayout.getImageSlotByPosition(mLastDownX,
                            mLastDownY - mActionBarHeight);
                    if (slot != null) {
                        int index = slot.getImageIndex();
                        if (index != INDEX_NONE) {
                            if (slot.isHeader()) {
                                mListener.onHeaderSingleTapUp(index, HEADER_ACTION_HLR);
                            } else {
                                mListener.onSingleTapUp(index, HEADER_ACTION_NONE);
                            }
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Uses the same hit testing as a single tap, but under the rendering lock, and ends the
         * press with byLongPress set to true.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown(true);
            if (!mDownInScrolling) {
                lockRendering();
                try {
                    if (mLayout.insideTopHeaderRect(mLastDownX, mLastDownY - mScrollDiff)) {
                        int headerIndex = mLayout.getTopHeaderIndex();
                        if (headerIndex != INDEX_NONE) {
                            mListener.onHeaderLongTap(headerIndex);
                        }
                    } else {
                        UnifiedLayoutManager.ImageSlot slot = mLayout.getImageSlotByPosition(
                                mLastDownX, mLastDownY - mActionBarHeight);
                        if (slot == null) {
                            return;
                        }
                        int index = slot.getImageIndex();
                        if (index != INDEX_NONE) {
                            if (slot.isHeader()) {
                                mListener.onHeaderLongTap(index);
                            } else {
                                mListener.onLongTap(index);
                            }
                        }
                    }
                } finally {
                    unlockRendering();
                }
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Doubles the length until it reaches capacity; for example, 16 with capacity 40 becomes 64. A
     * grown array is new and empty, and the caller refills it on every frame.
     */
    private static int[] expandIntArray(int[] array, int capacity) {
        while (array.length < capacity) {
            array = new int[array.length * 2];
        }
        return array;
    }

    @Override
    protected void renderChild(GLCanvas canvas, GLView view) {
        // Do not "render child" for Slot view.
    }

    /**
     * Draws the sticky header of the section at the top. When the next header's top lies within
     * one header height below the sticky header, the sticky one is shifted up so the next header
     * pushes it out. For example, header height 40 and topDiff 25 shift it up by 15. Returns true
     * if the renderer asks for another frame.
     */
    private boolean renderTopHeader(GLCanvas canvas) {
        boolean more = false;
        boolean hide = false;
        int render;
        int headerIndex = mLayout.getTopHeaderIndex();
        if (headerIndex != INDEX_NONE) {
            int topDiff = 0;
            int nextHeaderIndex = mLayout.getNextHeaderIndex();
            if (nextHeaderIndex != INDEX_NONE) {
                mLayout.getSlotRect(nextHeaderIndex, mTempRect);
                // Screen distance from the sticky header, drawn at mScrollDiff, to the next
                // header, drawn at its rect top minus mScrollY plus the action bar height.
                topDiff = mActionBarHeight - mScrollDiff + mTempRect.top - mScrollY;
                // No push happens while the scroll is within one header height of the top.
                if (topDiff > 0 && topDiff < mLayout.getHeaderHeight()
                        && mScrollY > mLayout.getHeaderHeight()) {
                    hide = true;
                }
            }
            if (hide) {
                int shiftGap = mLayout.getHeaderHeight() - topDiff;
                canvas.translate(0, -shiftGap);
                render = mRenderer.renderHeaderSlot(canvas, headerIndex, mWidth,
                        mLayout.getHeaderHeight());
                canvas.translate(0, shiftGap);
            } else {
                render = mRenderer.renderHeaderSlot(canvas, headerIndex, mWidth,
                        mLayout.getHeaderHeight());
            }
            more |= (render & RENDER_MORE_FRAME) != 0;
        }
        return more;
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        if (mRenderer == null) {
            return;
        }
        mRenderer.prepareDrawing();
        long animTime = AnimationTime.get();
        boolean more = false;

        // Draw content.
        more = mScroller.advanceAnimation(animTime);

        int oldX = mScrollY;
        updateScrollPosition(mScroller.getPosition(), false);
        // The action bar is pushed up by the part that is not shown.
        mActivity.getGalleryActionBar().setHideOffset(mActionBarHeight - mScrollDiff);
        if (mOverscrollEffect == OVERSCROLL_3D) {
            int newX = mScrollY;
            int limit = mLayout.getScrollLimit() + mActionBarHeight;
            // The glow is fed only on the frame the position first lands on an end. The velocity
            // is negated at the bottom end, and NaN velocities are skipped.
            if ((oldX > 0 && newX == 0) || (oldX < limit && newX == limit)) {
                float v = mScroller.getCurrVelocity();
                if (newX == limit) v = -v;
                if (!Float.isNaN(v)) {
                    mGlowAnimator.edgeReached(v);
                }
            }
        }

        if (mAnimation != null) {
            more |= mAnimation.calculate(animTime);
        }

        // Nothing is drawn under the showing part of the action bar.
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        canvas.clipRect(0, mScrollDiff, mWidth, mHeight);
        // At scroll 0, content starts one full action bar height down.
        canvas.translate(-mScrollX, -mScrollY + mActionBarHeight);

        // Slots that ask for another pass are collected and redrawn with pass 1, 2 and so on,
        // compacting the list in place until no slot asks again.
        int requestCount = 0;
        int requestedSlot[] = expandIntArray(
                mRequestRenderSlots, mLayout.getVisibleEnd() - mLayout.getVisibleStart());
        // The loop starts from the index that skipHeaderIndex returns for the visible start.
        int start = mLayout.skipHeaderIndex(mLayout.getVisibleStart());
        for (int i = (start); i < mLayout.getVisibleEnd(); i++) {
            int r = renderItem(canvas, i, 0);
            if ((r & RENDER_MORE_FRAME) != 0) more = true;
            if ((r & RENDER_MORE_PASS) != 0) requestedSlot[requestCount++] = i;
        }

        int pass = 1;
        while (requestCount != 0) {
            int newCount = 0;
            for (int i = 0; i < requestCount; i++) {
                int r = renderItem(canvas, requestedSlot[i], pass);
                if ((r & RENDER_MORE_FRAME) != 0) more = true;
                if ((r & RENDER_MORE_PASS) != 0) requestedSlot[newCount++] = requestedSlot[i];
            }
            requestCount = newCount;
            pass++;
        }

        // Undoes the content translation but keeps mScrollDiff, so the header, edge glow and
        // scroll bar are drawn from the shown edge of the action bar.
        canvas.translate(mScrollX, mScrollY - mActionBarHeight + mScrollDiff);
        // Render top header if exist.
        more |= renderTopHeader(canvas);

        mEdgeView.render(canvas);
        mScrollBarView.render(canvas);
        canvas.restore();

        // Any request for another frame, from scrolling, the animation or the renderers, schedules
        // one.
        if (more) {
            invalidate();
        }
    }

    /**
     * Draws one slot in its own saved matrix and alpha state. It translates to the slot's corner,
     * applies the running slot animation, and then lets the renderer draw at the slot's width and
     * height. Returns the renderer's flags, or 0 when there is no rect.
     */
    private int renderItem(GLCanvas canvas, int index, int pass) {
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
        int render = 0;
        Rect rect = mLayout.getSlotRect(index, mTempRect);
        if (rect == null) {
            render |= 0;
        } else {
            canvas.translate(rect.left, rect.top, 0);
            if (mAnimation != null && mAnimation.isActive()) {
                mAnimation.apply(canvas, index, rect);
            }
            render = mRenderer.renderSlot(
                    canvas, index, pass, rect.right - rect.left, rect.bottom - rect.top);
            canvas.restore();
        }
        return render;
    }

    public void disableTimeBubble() {
        mDisplayTimeBubble = false;
    }

    @Override
    public int getHeaderWidth() {
        return mLayout.getHeaderWidth();
    }

    @Override
    public int getHeaderHeight() {
        return mLayout.getHeaderHeight();
    }

    @Override
    protected boolean onScroll(float distance) {
        int overDistance = mScroller.startScroll(Math.round(distance), 0,
                mLayout.getScrollLimit() + mActionBarHeight);
        if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
            mGlowAnimator.overScroll(overDistance);
        }
        invalidate();
        return true;
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // The gesture detector sees each event before the down and up bookkeeping below.
        mGestureDetector.onTouchEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchedNow = true;
                // This must be read before forceFinished, which would otherwise always make it
                // false.
                mDownInScrolling = !mScroller.isFinished();
                mScroller.forceFinished();
                mLastDownX = (int) event.getX();
                mLastDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mTouchedNow = false;
                mGlowAnimator.onRelease();
                invalidate();
                // Lifting the finger lets a partly shown action bar snap.
                extShiftActionBar();
                break;
        }
        return true;
    }

    @Override
    public boolean setSlotCount(int slotCount) {
        boolean changed = mLayout.setSlotCount(slotCount);
        if (mStartIndex != INDEX_NONE) {
            setCenterIndex(mStartIndex);
            mStartIndex = INDEX_NONE;
        }
        mLayout.setScrollPosition(mScrollY, mScrollDiff);
        return changed;
    }

    @Override
    public void onContentUpdated() {
        // Ignored until onLayout has given the view a size.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        mLayout.onContentUpdated(mWidth, mHeight);
        invalidate();
    }

    public int getVisibleStart() {
        return mLayout.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mLayout.getVisibleEnd();
    }

    public int getScrollX() {
        return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    /**
     * Converts a slot rect to rootPane coordinates: this view's offset within rootPane, minus the
     * scroll position.
     */
    public Rect getSlotRect(int slotIndex, GLView rootPane) {
        Rect offset = new Rect();
        rootPane.getBoundsOf(this, offset);
        Rect r = getSlotRect(slotIndex);
        r.offset(offset.left - getScrollX(), offset.top - getScrollY());
        return r;
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        if (mRenderer != null) {
            mRenderer.onVisibleRangeChanged(visibleStart, visibleEnd);
        }
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
        if (mRenderer != null) {
            mRenderer.onSlotSizeChanged(width, height);
        }
    }

    @Override
    public ArrayList<BasicMediaInfo> getAllMediaBasicInfo() {
        if (mRenderer != null) {
            return mRenderer.getAllMediaBasicInfo();
        }
        return null;
    }
}
