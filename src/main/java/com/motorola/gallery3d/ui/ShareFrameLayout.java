/*
 * Hosts a single child panel as a drag-to-expand bottom sheet: collapsed, it fills the bottom
 * GRID_PX_HEIGHT pixels; expanded, it fills the layout; dragged off the bottom, it closes.
 * onInterceptTouchEvent uses the vertical move direction and the child's scroll state to decide
 * whether to capture the child with a ViewDragHelper, and onTouchEvent then feeds events to that
 * helper. On release, GridDragHelperCallback picks a target top and starts settling, which
 * computeScroll advances frame by frame. resetGridLayout snaps the child to the state in
 * mExpanded, and close reports to the SliderInterface set through setSlideListener.
 */
package com.motorola.gallery3d.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.motorola.MotGallery2.R;

public class ShareFrameLayout extends FrameLayout {
    private ViewDragHelper mDragHelper;

    private float mStartMotionY;
    /**
     * Signed finger travel since ACTION_DOWN; negative when the finger moves up.
     */
    private float mYDiff = 0;
    private float mAbsYDiff = 0;
    /**
     * 1 when the finger has moved up since ACTION_DOWN, -1 otherwise, including no movement at
     * all.
     */
    private int mYDirection = 0;

    /**
     * -1 means no gesture is being tracked.
     */
    private int mActivePointerId;

    private boolean mIsBeingDragged;

    /**
     * Last clamped top seen during a drag; onViewReleased compares it with mStartTop.
     */
    private int mDragTop;
    /**
     * Child top at ACTION_DOWN.
     */
    private int mStartTop;

    /**
     * Chooses the full-height or grid-height layout in resetGridLayout.
     */
    private boolean mExpanded = false;
    /**
     * Set when a release slides the panel off the bottom; computeScroll closes the sheet once
     * settling ends.
     */
    private boolean mCloseAfterSliding = false;

    private ShareFrameLayout.SliderInterface mSliderInterface;

    /**
     * Used only to turn off window animations when the sheet closes by sliding.
     */
    private Window mWindow = null;

    // Drags up to this distance are handled as small adjustments on release.
    private static final int STABLE_Y_DIP_DIFF = 40;

    /**
     * Collapsed panel height in pixels.
     */
    private final int GRID_PX_HEIGHT;
    private final int STABLE_Y_PX_DIFF;

    public ShareFrameLayout(Context context) {
        this(context, null);
    }

    public ShareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The dimension comes back in pixels. Converting to whole dp and back truncates, e.g.
        // 301px at density 2 gives 150dp and then 300px.
        final float screenWidth = getResources().getDimension(R.dimen.share_video_grid_height);
        final int width_dp = (int)(screenWidth / getResources().getDisplayMetrics().density);
        GRID_PX_HEIGHT = dpToPx(width_dp);
        // 40dp is 80px at density 2.
        STABLE_Y_PX_DIFF = dpToPx(STABLE_Y_DIP_DIFF);
        // A sensitivity below 1 makes the helper's touch slop larger than its default.
        mDragHelper = ViewDragHelper.create(this, 0.8f, new GridDragHelperCallback());
    }

    public void setWindow(Window w) {
        mWindow = w;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A tap above the panel's top, in the uncovered area, closes the sheet and passes
                // the event on.
                if (ev.getY() < getChildAt(0).getTop()) {
                    close();
                    return false;
                }
                mStartTop = getChildAt(0).getTop();
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                mIsBeingDragged = false;

                // Starting Y for the diff that later sets the direction and feeds the touch-slop
                // check.
                mStartMotionY = getMotionEventY(ev, mActivePointerId);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId == -1) {
                    // No valid pointer id, nothing to track.
                    return false;
                }

                resetYDiffValues(ev);

                // To handle the case when onLayout method handles later than
                // onInterceptTouchEvent
                if (!mIsBeingDragged) {
                    // force order for onInterceptTouchEvent first
                    getChildAt(0).setBottom(getHeight() + mStartTop);
                }

                // A drag starts only once movement passes the helper's touch slop.
                if (!mIsBeingDragged && mAbsYDiff > mDragHelper.getTouchSlop()) {
                    // Scrolling content.
                    // need to check if able to scroll or not
                    if (mYDirection > 0) {
                        // Upward: drag the panel only while it isn't at the top yet; once it is
                        // expanded, upward moves go to the child's own scrolling.
                        if (getChildAt(0).getTop() > 0) {
                            mIsBeingDragged = true;
                            mDragHelper.captureChildView(getChildAt(0), mActivePointerId);
                        }
                    } else {
                        // Downward: drag the panel only when the child can't scroll further toward
                        // its start, so a scrolled list scrolls back first.
                        if (!ViewCompat.canScrollVertically(getChildAt(0), mYDirection)) {
                            mIsBeingDragged = true;
                            mDragHelper.captureChildView(getChildAt(0), mActivePointerId);
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Release the drag.
                mDragHelper.cancel();
                mActivePointerId = -1;
                mIsBeingDragged = false;
                return false;
            }
        }

        // Let the ViewDragHelper track the event; interception
        // follows the current drag state.
        mDragHelper.shouldInterceptTouchEvent(ev);

        return mIsBeingDragged;
    }

    /**
     * Ignored, so children can't stop this layout from intercepting a drag.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Release the drag.
                mDragHelper.cancel();
                mActivePointerId = -1;
                mIsBeingDragged = false;
                // Marks the sheet expanded if the finger's travel would put the top at or above 0,
                // e.g. a start top of 1200 and a 1250px upward move give -50.
                if (mStartTop + mYDiff <= 0)
                    mExpanded = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId == -1) break;

                resetYDiffValues(ev);
                break;
        }

        // Every event still reaches the helper, which moves the captured child and calls the
        // callback on release.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Keeps posting frames while the helper settles the child toward the target chosen in
        // onViewReleased.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mCloseAfterSliding) {
            // Collapse the child to zero height at the bottom for fading out smoothly
            getChildAt(0).setTop(getHeight());
            getChildAt(0).setBottom(getHeight());

            ViewGroup.LayoutParams p = getChildAt(0).getLayoutParams();
            p.height = 0;
            getChildAt(0).setLayoutParams(p);

            // Set "none" animation for windows transition
            if (mWindow != null) mWindow.setWindowAnimations(0);
            close();
        }
    }

    public void setSlideListener(SliderInterface slideListener) {
        mSliderInterface = slideListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Snaps the panel to its collapsed or expanded position whenever this layout's bounds
        // change.
        if (changed) {
          resetGridLayout();
        }
    }

    private void close() {
        // Stops any settle in progress before the listener is told to close.
        mDragHelper.abort();
        if (mSliderInterface != null) {
            mSliderInterface.onClose();
        }
    }

    private int dpToPx(int dp) {
        DisplayMetrics r = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r
        );
        return px;
    }

    private void resetGridLayout() {
        // Collapsed puts the top at getHeight() - GRID_PX_HEIGHT, e.g. 2000 - 800 = 1200; expanded
        // puts it at 0.
        getChildAt(0).setTop(mExpanded ? 0 : getHeight() - GRID_PX_HEIGHT);
        getChildAt(0).setBottom(getHeight());

        ViewGroup.LayoutParams p = getChildAt(0).getLayoutParams();
        p.height = mExpanded ? getHeight() : GRID_PX_HEIGHT;
        getChildAt(0).setLayoutParams(p);
    }

    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            // -1 signals that the tracked pointer isn't in this event.
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    private void resetYDiffValues(MotionEvent ev) {
        float y = getMotionEventY(ev, mActivePointerId);
        // Clamps that -1 to 0, which is then treated as a move to the top edge.
        if (y < 0)
            y = 0;
        mYDiff = y - mStartMotionY;
        // Track the direction separately and keep the absolute difference for consistent comparisons
        mAbsYDiff = Math.abs(mYDiff);
        mYDirection = mYDiff < 0 ? 1 : -1;
    }

    private class GridDragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Accepts any child, but capture only starts through captureChildView in
            // onInterceptTouchEvent.
            return true;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // When a drag or settle ends, the layout for the current mExpanded state is applied
            // again so the top and height match exactly.
            if (state == ViewDragHelper.STATE_IDLE) {
                // restore to origin place
                resetGridLayout();
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel from moving above the top edge and records its position for
            // onViewReleased.
            mDragTop = top < 0 ? 0 : top;
            return mDragTop;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // no need to update when finish settling
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Top of the collapsed panel.
            final int slideLimited = getHeight() - GRID_PX_HEIGHT;
            final int diff = Math.abs(mDragTop - mStartTop);
            // Short drags expand only if the panel moved up and sits above half the collapsed top;
            // otherwise it returns to its start. In both cases the bottom is pushed down by the
            // drag distance so the panel still reaches the bottom while it slides.
            if (diff <= STABLE_Y_PX_DIFF) {
                if (mDragTop < mStartTop && mDragTop < slideLimited/2 ) {
                    getChildAt(0).setBottom(getHeight() + diff);
                    mDragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                    mExpanded = true;
                } else {
                    getChildAt(0).setBottom(getHeight() + diff);
                    mDragHelper.smoothSlideViewTo(releasedChild, 0, mStartTop);
                }
            } else if (mYDirection > 0) {
                getChildAt(0).setBottom(getChildAt(0).getTop() + getHeight());
                mDragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                mExpanded = true;
            } else {
                // A downward drag that ends above the collapsed top settles to collapsed, e.g. top
                // 700 with slideLimited 1200. Ending at or below it slides the panel out of the
                // bottom, and computeScroll then closes the sheet.
                if (getChildAt(0).getTop() < slideLimited) {
                    mDragHelper.smoothSlideViewTo(releasedChild, 0, slideLimited);
                    mExpanded = false;
                } else {
                    mCloseAfterSliding = true;
                    mDragHelper.smoothSlideViewTo(releasedChild, 0, getHeight());
                }

            }
            // Starts the frame loop that computeScroll continues.
            ViewCompat.postInvalidateOnAnimation(ShareFrameLayout.this);
        }
    }

    /**
     * Called when the sheet closes, either from a tap above the panel or after the panel slides
     * out.
     */
    interface SliderInterface {
        void onClose();
    }
}
