/*
 * Shows a vertically scrolling list of GL views, one slot per adapter index, fed by a
 * GLListAdapter. The inner Layout turns the view size, the Spec height fractions and the scroll
 * position into a slot size, a content length and a visible index range. When that range changes,
 * it asks the adapter for views, rebuilds the children and lays them out. Gestures drive
 * ScrollerHelper. render reads the scroller's position back, pushes it through
 * updateScrollPosition into Layout, and draws the visible children shifted by the scroll. Touches
 * go to one target child, chosen on ACTION_DOWN; a scroll or fling cancels it.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.glrenderer.GLCanvas;

import java.util.ArrayList;

public class GLListView extends GLView implements GLListAdapter.DataListener {
    private static final String TAG = "GLListView";
    private static final boolean WIDE = false;

    /**
     * OVERSCROLL_3D makes scroll overshoot feed the edge glow; OVERSCROLL_SYSTEM instead turns on
     * overfling in the scroller (see setOverscrollEffect).
     */
    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_NONE = 2;

    /**
     * Returned by getSlotIndexByPosition for a miss, and used by mStartIndex to mean that no
     * centering is pending.
     */
    private static final int INDEX_NONE = -1;

    public static final int RENDER_MORE_PASS = 1;
    public static final int RENDER_MORE_FRAME = 2;

    private final GestureDetector mGestureDetector;
    private final ScrollerHelper mScroller;
    private final Handler mHandler;
    /**
     * Holds the non-slot children (edge glow and scroll bar). updateViewList re-adds them after
     * the slot views, so they sit at the end of the child list and never shift slot positions.
     */
    private final ArrayList<GLView> mExclusionList;
    private GLListAdapter mAdapter;
    private EdgeView mEdgeView;
    private EdgeGlowAnimation mGlowAnimator;
    private ScrollBarView mScrollBarView;
    /**
     * Outer bounds from the last changed onLayout; render uses them to size the side bars on each
     * margin.
     */
    private int mLeft, mTop, mRight, mBottom;
    /**
     * Slot index to center once, on the next setSlotCount call; INDEX_NONE when nothing is
     * pending.
     */
    private int mStartIndex = INDEX_NONE;
    private int mOverscrollEffect = OVERSCROLL_3D;
    private int mSideBarColor;
    private int mScrollbarDisplacement;

    // Child view currently receiving the touch sequence.
    GLView mTargetView = null;

    /**
     * Scratch rect reused by getSlotRect calls, so a rect returned with it is only valid until the
     * next such call.
     */
    private final Rect mSlotRect = new Rect();


    private final Layout mLayout = new Layout();

    /**
     * All positions here are content coordinates: y = 0 is the top of the first row, and x
     * excludes the left margin and scroll.
     */
    public class Layout {

        private int mSlotCount;
        private int mSlotWidth;
        private int mSlotHeight;
        private Spec mSpec;
        public int mLeftMargin = 0;
        public int mRightMargin = 0;

        /**
         * Vertical scroll in content pixels, kept equal to the outer mScrollY by
         * updateScrollPosition.
         */
        private int mScrollPosition;
        /**
         * Slots per row, forced to at least 1.
         */
        private int mUnitCount;
        /**
         * Total height of all rows, including gaps between rows but none after the last.
         */
        private int mContentLength;

        // The width and height of this GLListView.
        private int mWidth;
        private int mHeight;

        private int mSlotGap;
        /**
         * Bounds reused when the visible range or a single slot view changes outside onLayout.
         */
        private int mLeft, mTop, mRight, mBottom;

        /**
         * Half-open range [mVisibleStart, mVisibleEnd) of slot indices that currently have child
         * views; both are 0 when the range is empty.
         */
        private int mVisibleStart;
        private int mVisibleEnd;

        public void setSlotSpec(Spec spec) {
            mSpec = spec;
            mLeftMargin = mSpec.leftMargin;
            mRightMargin = mSpec.rightMargin;
        }

        /**
         * Returns true only when the count differs. A count of 0 first removes every child, and
         * any change recomputes geometry and the visible range.
         */
        public boolean setSlotCount(int slotCount) {
            boolean changed = false;
            if (slotCount != mSlotCount) {
                changed = true;
                if (slotCount == 0) removeAllComponents();
                mSlotCount = slotCount;
                initLayoutParameters();
            }
            return changed;
        }

        /**
         * Row-major placement. For index 7 with mUnitCount 3, a 100x50 slot and gap 4: row 2, col
         * 1, x = 104, y = 108, giving rect (104, 108, 204, 158). mUnitCount must already be set by
         * initLayoutParameters.
         */
        public Rect getSlotRect(int index, Rect rect) {
            // Get the row and column of the index
            int row = index / mUnitCount;
            int col = index - row * mUnitCount;

            // Calculate the X and Y positions
            int x = col * (mSlotWidth + mSlotGap);
            int y = row * (mSlotHeight + mSlotGap);

            // Set the rectangle coordinates
            rect.set(x, y, x + mSlotWidth, y + mSlotHeight);
            return rect;
        }

        public int getSlotWidth() {
            return mSlotWidth;
        }

        public int getSlotHeight() {
            return mSlotHeight;
        }


        /**
         * Called with the vertical axis as major and the horizontal as minor. Example: minor 300,
         * unit 300, gap 4 gives mUnitCount = 304/304 = 1. Then 5 slots of height 100 give 5 rows,
         * and content 5*100 + 4*4 = 516. With zero slots the content length becomes -mSlotGap,
         * which getScrollLimit turns into no scroll.
         */
        private void initLayoutParameters(int majorLength,
                int minorLength, int majorUnitSize, int minorUnitSize,
                int[] paddings) {

            // Number of items in the minor axis direction
            mUnitCount = (minorLength + mSlotGap) / (minorUnitSize + mSlotGap);
            // Keeps later divisions and row math valid when the width is smaller than one slot.
            if (mUnitCount == 0) mUnitCount = 1;

            // Compute content length in major axis direction
            mContentLength = mSlotCount / mUnitCount;
            // Ceiling division, so a partly filled last row still counts as a row.
            if (mSlotCount % mUnitCount != 0) mContentLength++;
            mContentLength = mContentLength * majorUnitSize
                    + (mContentLength - 1) * mSlotGap;

            // Compute margins so that views are centered
            paddings[0] = (minorLength - minorUnitSize
                    * Math.min(mUnitCount, mSlotCount)
                    - mSlotGap * (Math.min(mUnitCount, mSlotCount) - 1)) / 2;
            // Vertical padding centers content only when it is shorter than the view.
            paddings[1] = mContentLength > majorLength
                    ? 0 : (majorLength - mContentLength) / 2;
        }

        /**
         * Slot width is always the full width. Slot height is numerator/denominator of the height
         * left after the gaps between the implied rows. Example, portrait: height 1000, fraction
         * 1/3, gap 10 gives rows ceil(3/1) = 3, and height 1*(1000 - 2*10)/3 = 326. mSpec must be
         * set, and the denominator non-zero, or the integer division throws.
         */
        private void initLayoutParameters() {
            mSlotGap = mSpec.slotGap;
            // A square view takes the landscape branch.
            if (mWidth < mHeight) { // portrait
                int rowsPort = (int) Math
                        .ceil((double) mSpec.heightPortDenominator
                                / (double) mSpec.heightPortNumerator);
                mSlotWidth = mWidth;
                int slotHeight = mSpec.heightPortNumerator
                        * ((mHeight - (rowsPort - 1) * mSpec.slotGap))
                        / mSpec.heightPortDenominator;
                // At least 1, so the stride mSlotHeight + mSlotGap used in later divisions stays
                // positive.
                mSlotHeight = Math.max(1, slotHeight);
            } else { // landscape
                int denominator = mSpec.heightLandDenominator;
                int nominator = mSpec.heightLandNumerator;
                int rowsLand = (int) Math
                        .ceil((double) mSpec.heightLandDenominator
                                / (double) mSpec.heightLandNumerator);
                mSlotWidth = mWidth;
                int slotHeight = nominator
                        * (mHeight - (rowsLand - 1) * mSlotGap) / denominator;
                mSlotHeight = Math.max(1, slotHeight);
            }

            // The adapter hears the new slot size before the visible range is recomputed below, so
            // views it builds next match that size.
            if (mAdapter != null)
                mAdapter.onSlotSizeChanged(mSlotWidth, mSlotHeight);
            int[] paddings = new int[2];
            initLayoutParameters(mHeight, mWidth, mSlotHeight, mSlotWidth,
                    paddings);
            updateVisibleSlotRange();
        }

        /**
         * onLayout passes a width that already excludes both margins.
         */
        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;

            initLayoutParameters();
        }

        /**
         * The start row is scroll / stride. The end rounds (scroll + height) / stride up, so a
         * partly shown bottom row is included. Example: scroll 250, height 600, slot 200, gap 0, 1
         * per row: start 1, end min(count, 1049/200 = 5), so slots 1..4.
         */
        private void updateVisibleSlotRange() {
            int position = mScrollPosition;
            int start = Math.max(0, mUnitCount
                    * (position / (mSlotHeight + mSlotGap)));
            int end = Math.min(mSlotCount, mUnitCount
                    * ((position + mHeight + mSlotHeight + mSlotGap - 1)
                    / (mSlotHeight + mSlotGap)));
            setVisibleRange(start, end);
        }

        public void setScrollPosition(int position) {
            // Skipping an unchanged position avoids recomputing the range every frame.
            if (mScrollPosition == position)
                return;
            mScrollPosition = position;
            updateVisibleSlotRange();
        }

        public void setBound(int left, int top, int right, int bottom) {
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
        }

        /**
         * Assumes child i shows slot mVisibleStart + i. The counter also advances past excluded
         * views, which keep their own layout from onLayout.
         */
        public void layout(boolean changed, int left, int top, int right, int bottom) {
            int length = mLayout.mVisibleStart;
            for (int i = 0; i < getComponentCount(); ++i) {
                GLView c = getComponent(i);
                if (!mExclusionList.contains(c)) {
                    Rect rect = mLayout.getSlotRect(length, mSlotRect);
                    c.layout(rect.left, rect.top, rect.right, rect.bottom);
                }
                ++length;
            }
        }

        /**
         * An empty or inverted range collapses to 0..0. Children are rebuilt only when the range
         * really changes and an adapter is set; otherwise the old children remain.
         */
        private void setVisibleRange(int start, int end) {
            if (start == mVisibleStart && end == mVisibleEnd)
                return;
            if (start < end) {
                mVisibleStart = start;
                mVisibleEnd = end;
            } else {
                mVisibleStart = mVisibleEnd = 0;
            }
            if (mAdapter != null) {
                mAdapter.onVisibleRangeChanged(mVisibleStart, mVisibleEnd);
                // Rebuild the child views for mVisibleStart .. mVisibleEnd.
                updateViewList(mVisibleStart, mVisibleEnd);
                layout(true, mLeft, mTop, mRight, mBottom);
                setChildrenVisibility(GLView.VISIBLE);
                invalidate();
            }
        }

        /**
         * The second argument is the exclusive end index. Every child is removed, then adapter
         * views are added in slot order, skipping nulls, and the excluded views are added last so
         * they draw above the slots.
         */
        private void updateViewList(int fromIndex, int length) {
            if (fromIndex <= length) {
                if (getComponentCount() > 0) {
                    removeAllComponents();
                }
                for (int i = fromIndex; i < length; i++) {
                    GLView view = mAdapter.getView(i);
                    if (view != null)
                        addComponent(view);
                }
                for (GLView view : mExclusionList) {
                    addComponent(view);
                }
            }
        }

        // Replaces the child view shown for the given slot with a fresh one
        // from the adapter.
        public boolean replaceView(int index) {
            boolean changed = false;
            // Slots outside the visible range have no child, so there is nothing to replace.
            if (index < mVisibleStart || index >= mVisibleEnd) return changed;
            GLView view = mAdapter.getView(index);
            if (view == null) {
                Log.w(TAG, "replaceView(): null View from adapter: index :" + index);
            } else {
                // Converts the slot index into a child position, since child 0 holds
                // mVisibleStart.
                index = Math.max(0, index - mVisibleStart);
                if ((getComponentCount() - 1) < index) {
                    // Requested Component is currently not added in ComponentList
                    addComponent(view);
                    changed = true;
                } else {
                    GLView origView = getComponent(index);
                    // This will replace the original view at index
                    replaceComponentAt(view, index);
                    // If the child replaced was an excluded view, it is added back at the end so
                    // the edge glow or scroll bar is not dropped.
                    if (mExclusionList.contains(origView)) {
                        // Add to last means adding to top-most in zOrder
                        addComponent(origView);
                    }
                    changed = true;
                }
            }
            return changed;
        }

        /**
         * Also applies to the excluded views, since they are children too.
         */
        public void setChildrenVisibility(int visibility) {
            for (int i = 0; i < getComponentCount(); i++) {
                GLView child = getComponent(i);
                child.setVisibility(visibility);
            }
        }

        public int getVisibleStart() {
            return mVisibleStart;
        }

        public int getVisibleEnd() {
            return mVisibleEnd;
        }

        // Input is relative to this GLListView.
        public int getSlotIndexByPosition(float x, float y) {
            int index = INDEX_NONE;
            int rx = Math.round(x) - mLeftMargin;
            int ry = Math.round(y) + mScrollPosition;

            if (rx < 0 || ry < 0) {
                return INDEX_NONE;
            }

            int columnIdx = rx / (mSlotWidth + mSlotGap);
            int rowIdx = ry / (mSlotHeight + mSlotGap);

            if ((columnIdx < mUnitCount)
                    && ((rx % (mSlotWidth + mSlotGap)) < mSlotWidth)
                    && ((ry % (mSlotHeight + mSlotGap)) < mSlotHeight)) {
                index = rowIdx * mUnitCount + columnIdx;
                if (index >= mSlotCount) {
                    index = INDEX_NONE;
                }
            }
            return index;
        }

        /**
         * 0 whenever all content fits in the view, which also disables flinging.
         */
        public int getScrollLimit() {
            int limit = mContentLength - mHeight;
            if (limit <= 0) return 0;
            return limit;
        }

    }

    /**
     * Layout reads the gap, the margins and the two height fractions; the constructor reads the
     * side bar color and scroll bar displacement.
     */
    public static class Spec {
        public int slotWidth = -1;
        public int slotHeight = -1;
        public int slotHeightAdditional = 0;
        public int rowsLand = -1;
        public int rowsPort = -1;
        public int slotGap = -1;
        public int leftMargin = 0;
        public int rightMargin = 0;
        public int heightPortNumerator = 0;
        public int heightPortDenominator = 0;
        public int heightLandNumerator = 0;
        public int heightLandDenominator = 0;
        public int sideBarColor = 0;
        public int scrollbarDisplacement = 0;
    }

    public static interface Listener {
        public void onDown(int index);

        public void onUp(boolean followedByLongPress);

        public void onSingleTapUp(int index);

        public void onLongTap(int index);

        public void onScrollPositionChanged(int position, int total);
    }

    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleListener implements Listener {
        public void onDown(int index) {
        }

        public void onUp(boolean followedByLongPress) {
        }

        public void onSingleTapUp(int index) {
        }

        public void onLongTap(int index) {
        }

        public void onScrollPositionChanged(int position, int total) {
        }
    }

    /**
     * The spec must be set before the first layout, since initLayoutParameters reads it. Overfling
     * starts off and only setOverscrollEffect(OVERSCROLL_SYSTEM) turns it on.
     */
    public GLListView(AbstractGalleryActivity activity, Spec spec) {
        mGestureDetector = new GestureDetector(activity, new MyGestureListener());

        mScroller = new ScrollerHelper(activity);
        mScroller.setOverfling(false);

        mHandler = new SynchronizedHandler(activity.getGLRoot());
        setSlotSpec(spec);

        mExclusionList = new ArrayList<GLView>();
        mEdgeView = new EdgeView(activity.getAndroidContext().getApplicationContext());
        mGlowAnimator = new EdgeGlowAnimation(mEdgeView, false);
        addComponent(mEdgeView);
        mScrollBarView = new ScrollBarView(activity.getAndroidContext().getApplicationContext(),
                activity, this, false);
        addComponent(mScrollBarView);
        // Listing both views here lets every child rebuild keep them.
        mExclusionList.add(mEdgeView);
        mExclusionList.add(mScrollBarView);

        mSideBarColor = spec.sideBarColor;
        mScrollbarDisplacement = spec.scrollbarDisplacement;
    }

    /**
     * Layout notifies the adapter only on change, so the current slot size and range are pushed
     * here at once.
     */
    public void setAdapter(GLListAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        if (mAdapter != null) {
            mAdapter.onSlotSizeChanged(mLayout.mSlotWidth, mLayout.mSlotHeight);
            mAdapter.onVisibleRangeChanged(getVisibleStart(), getVisibleEnd());
        }
    }

    /**
     * Centers the slot vertically. Example: slot top 208, bottom 308, view height 600 gives (516 -
     * 600)/2 = -42, which setScrollPosition clamps to 0. Out-of-range indices are ignored.
     */
    public void setCenterIndex(int index) {
        int slotCount = mLayout.mSlotCount;
        if (index < 0 || index >= slotCount) return;
        Rect rect = mLayout.getSlotRect(index, mSlotRect);
        int position = (rect.top + rect.bottom - getHeight()) / 2;
        setScrollPosition(position);
    }

    /**
     * Scrolls as little as possible. A slot taller than the view leaves the scroll as is; a slot
     * above the view is aligned to the top; a slot below is aligned to the bottom. Example: view
     * 0..600, slot 550..650 gives position 50.
     */
    public void makeSlotVisible(int index) {
        Rect rect = mLayout.getSlotRect(index, mSlotRect);
        int visibleBegin = mScrollY;
        int visibleLength = getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int slotBegin = rect.top;
        int slotEnd = rect.bottom;

        int position;
        if (visibleLength < slotEnd - slotBegin) {
            position = visibleBegin;
        } else if (slotBegin < visibleBegin) {
            position = slotBegin;
        } else if (slotEnd > visibleEnd) {
            position = slotEnd - visibleLength;
        } else {
            position = visibleBegin;
        }

        setScrollPosition(position);
    }

    /**
     * The position is clamped to the scroll limit and written into the scroller as well, or render
     * would read the old scroller position and move back.
     */
    public void setScrollPosition(int position) {
        position = Utils.clamp(position, 0, mLayout.getScrollLimit());
        mScroller.setPosition(position);
        updateScrollPosition(position, false);
    }

    public void setSlotSpec(Spec spec) {
        mLayout.setSlotSpec(spec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Nothing is recomputed when the bounds are unchanged.
        if (!changed) return;
        // The middle visible slot is taken before the resize so makeSlotVisible can keep it on
        // screen afterwards.
        int visibleIndex = (mLayout.getVisibleStart() + mLayout.getVisibleEnd()) / 2;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        // Slots use the width between the two margins.
        mLayout.setSize(right - left - mLayout.mLeftMargin - mLayout.mRightMargin, bottom - top);
        mLayout.setBound(mLeft + mLayout.mLeftMargin, mTop, mRight - mLayout.mRightMargin, mBottom);
        makeSlotVisible(visibleIndex);
        mLayout.layout(changed, left + mLayout.mLeftMargin, top, right - mLayout.mRightMargin, bottom);

        if (mOverscrollEffect == OVERSCROLL_3D) {
            mGlowAnimator.setSize(right - left - mLayout.mLeftMargin - mLayout.mRightMargin, bottom - top);
        }
        // The edge view spans the slot area; the scroll bar below spans the full view.
        mEdgeView.layout(mLayout.mLeftMargin, 0, right - left - mLayout.mRightMargin, bottom - top);
        mScrollBarView.layout(0, 0, right - left, bottom - top);
    }

    private void updateScrollPosition(int position, boolean force) {
        // Negative positions are ignored. Without force, an unchanged position does nothing, which
        // makes the per-frame call from render cheap.
        if (position < 0 || !force && position == mScrollY) return;
        mScrollY = position;
        mLayout.setScrollPosition(position); // update mVisibleRange
        onScrollPositionChanged(position);
    }

    protected void onScrollPositionChanged(int newPosition) {
        int limit = mLayout.getScrollLimit();
        // Updates the scroll bar with the new position and the current limit.
        mScrollBarView.setContentPosition(newPosition, limit, 0L);
    }

    public Rect getSlotRect(int slotIndex) {
        return mLayout.getSlotRect(slotIndex, new Rect());
    }

    public void setListener(Listener listener) {
    }

    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);
    }

    private static int[] expandIntArray(int array[], int capacity) {
        while (array.length < capacity) {
            array = new int[array.length * 2];
        }
        return array;
    }

    /**
     * The scroller is advanced and its position applied first, so the visible range and children
     * match this frame before drawing.
     */
    @Override
    protected void render(GLCanvas canvas) {
        long animTime = AnimationTime.get();
        boolean more = mScroller.advanceAnimation(animTime);

        int pos = mScroller.getPosition();
        updateScrollPosition(pos, false);

        // Children are drawn in content space: shifted up by the scroll and right by the left
        // margin. Both shifts are undone before the side bars.
        canvas.translate(-mScrollX, -mScrollY);
        canvas.translate(mLayout.mLeftMargin, 0);

        int index = mLayout.getVisibleStart();
        int endIndex = mLayout.getVisibleEnd();
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            // Stops at the visible end, so the excluded views at the tail of the child list are
            // not drawn as slots; they are drawn separately below.
            if (index >= endIndex) break;
            GLView child = getComponent(i);
            renderChild(canvas, child, index);
            ++index;
        }

        // Asks for another frame while a fling or scroll animation is still running.
        if (more) invalidate();
        canvas.translate(-mLayout.mLeftMargin, 0);
        canvas.translate(mScrollX, mScrollY);
        // Paints the left and right margin bands in view coordinates, over any child content that
        // reached them.
        canvas.fillRect(0, 0, mLayout.mLeftMargin, mBottom - mTop, mSideBarColor);
        canvas.fillRect(mRight - mLeft - mLayout.mRightMargin, 0, mLayout.mRightMargin, mBottom - mTop, mSideBarColor);

        // The edge view is drawn inside the margins, and the scroll bar across the whole view.
        canvas.translate(mLayout.mLeftMargin, 0);
        mEdgeView.render(canvas);
        canvas.translate(-mLayout.mLeftMargin, 0);
        mScrollBarView.render(canvas);
    }

    /**
     * The matrix and alpha are saved so the slot translation and any child changes don't leak into
     * the next child.
     */
    protected void renderChild(GLCanvas canvas, GLView child, int index) {
        if (child.getVisibility() != GLView.VISIBLE) return;
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
        Rect rect = mLayout.getSlotRect(index, mSlotRect);
        canvas.translate(rect.left, rect.top);
        // Only slot 0 gets a top separator.
        if(index == 0)
            child.enableTopSeparator();
        child.render(canvas);
        canvas.restore();
    }

    private GLView getViewByPosition(float x, float y) {
        GLView view = null;
        int index =  mLayout.getSlotIndexByPosition(x, y);
        // INDEX_NONE (-1) is always below mVisibleStart (at least 0), so misses end up here.
        if (index < mLayout.getVisibleStart() || index > mLayout.getVisibleEnd()) {
            Log.w(TAG, "No visible slot found at position");
        } else {
            // Check if the view is available.
            if (getComponentCount() > 0) {
                // Converts the slot index into a child position.
                index = index - mLayout.getVisibleStart();
                if (index < getComponentCount()) {
                    view = getComponent(index);
                } else {
                    // View is not added yet.
                    Log.w(TAG, "View at index: " + index + " is not ready, check TimeLineSetDataLoader's reloadTask, thread.");
                }
            }
        }
        return view;
    }

    /**
     * Moves event coordinates into the child's local space: subtract the child's top-left, add the
     * scroll, subtract the left margin. resetEventRelativeToView is the exact inverse, so the
     * caller's event is left as it was.
     */
    private void setEventRelativeToView(MotionEvent r, GLView view) {
        r.offsetLocation(-view.mBounds.left + mScrollX - mLayout.mLeftMargin, -view.mBounds.top + mScrollY);
    }

    private void resetEventRelativeToView(MotionEvent r, GLView view) {
        r.offsetLocation(view.mBounds.left - mScrollX + mLayout.mLeftMargin, view.mBounds.top - mScrollY);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        int action = event.getAction();

        mGestureDetector.onTouchEvent(event);

        // If a view was already pressed (mTargetView is not null), every
        // event other than DOWN is dispatched to that view.
        if (mTargetView != null) {
            if (action != MotionEvent.ACTION_DOWN) {
                setEventRelativeToView(event, mTargetView);
                mTargetView.dispatchTouchEvent(event);
                resetEventRelativeToView(event, mTargetView);
                // The touch sequence ends here, so the next ACTION_DOWN picks a fresh target.
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mTargetView = null;
                }
                mGlowAnimator.onRelease();
                invalidate();
                return true;
            } else {
                // A new ACTION_DOWN arrived while the previous target is still
                // set: cancel the previous target before picking a new one.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                setEventRelativeToView(cancelEvent, mTargetView);
                mTargetView.dispatchTouchEvent(cancelEvent);
                mTargetView = null;
            }
        }
        // The glow is released at gesture end even when no child took the touch.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mGlowAnimator.onRelease();
            invalidate();
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mTargetView = getViewByPosition(event.getX(), event.getY());
            // Notes whether the touch landed during a fling. forceFinished then stops the fling so
            // the list holds still under the finger.
            mDownInScrolling = !mScroller.isFinished();
            mScroller.forceFinished();
            if (mTargetView != null) {
                setEventRelativeToView(event, mTargetView);
                mTargetView.dispatchTouchEvent(event);
                resetEventRelativeToView(event, mTargetView);
            } else {
                Log.w(TAG, "No view found under touch down position:");
            }
        }
        return true;
    }

    /**
     * Returning false turns off the base class's per-child routing; all routing happens in
     * onTouch.
     */
    @Override
    protected boolean dispatchTouchEvent(
            MotionEvent event, int x, int y, GLView component, boolean checkBounds) {
        return false;
    }

    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        return onTouch(event);
    }

    private boolean mDownInScrolling;
    /**
     * Only onScroll and onFling act, and only when vertical motion is larger than horizontal
     * motion.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            int scrollLimit = mLayout.getScrollLimit();
            // No fling when the content fits in the view.
            if (scrollLimit == 0) return false;

            if (Math.abs(velocityY) > Math.abs(velocityX)) {
                // Velocity is negated because an upward finger fling (negative velocity) must
                // increase the scroll position.
                mScroller.fling((int) -velocityY, 0, scrollLimit);
                if (mTargetView != null) {
                    // Once the list scrolls, the pressed child gets a cancel and loses the touch.
                    MotionEvent cancelEvent = MotionEvent.obtain(e1);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    setEventRelativeToView(cancelEvent, mTargetView);
                    mTargetView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    mTargetView = null;
                }
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // distanceY is positive when the finger moves up, which increases the scroll.
                // startScroll returns how far the move went past 0 or the limit, which feeds the
                // glow.
                int deltaY = Math.round(distanceY);
                int overDistance = mScroller.startScroll(deltaY, 0, mLayout.getScrollLimit());
                if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
                    mGlowAnimator.overScroll(overDistance);
                }
                if (mTargetView != null) {
                    MotionEvent cancelEvent = MotionEvent.obtain(e1);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    setEventRelativeToView(cancelEvent, mTargetView);
                    mTargetView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    mTargetView = null;
                }
                invalidate();
                return true;
            }
            return false;
        }
    }

    // Sets the index to be centered once the slot count is next set.
    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    /**
     * After the count changes, any pending start index is centered once. Then the current scroll
     * is re-applied, which clamps it to the new limit.
     */
    public boolean setSlotCount(int slotCount) {
        boolean changed = mLayout.setSlotCount(slotCount);
        if (mStartIndex != INDEX_NONE) {
            setCenterIndex(mStartIndex);
            mStartIndex = INDEX_NONE;
        }
        setScrollPosition(mScrollY);
        return changed;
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
     * Returns the slot rect in rootPane coordinates: offset by this view's position inside
     * rootPane, minus the current scroll.
     */
    public Rect getSlotRect(int slotIndex, GLView rootPane) {
        Rect offset = new Rect();
        rootPane.getBoundsOf(this, offset);
        Rect r = getSlotRect(slotIndex);
        r.offset(offset.left - getScrollX(), offset.top - getScrollY());
        return r;
    }

    @Override
    public void onInvalidate() {
        invalidate();
    }

    @Override
    public void onContentChanged(int index) {
        // Layout is redone and children shown only when replaceView changed the child list.
        if (mLayout.replaceView(index)) {
            mLayout.layout(true, mLayout.mLeft, mLayout.mTop, mLayout.mRight, mLayout.mBottom);
            mLayout.setChildrenVisibility(GLView.VISIBLE);
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int size) {
        // Here the size is the new slot count; a redraw follows only if it differs.
        if (setSlotCount(size)) invalidate();
    }


}
