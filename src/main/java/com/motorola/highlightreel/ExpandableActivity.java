/*
 * Hosts a screen made of a scrollable header, a content area and a footer, and lets vertical drags
 * collapse or expand the header by shifting its top margin before the content list scrolls.
 * Subclasses register the list with setScrollableListView and may call setNonScrollableHeight to
 * keep part of the header visible. dispatchTouchEvent stores the touch anchor and header margin at
 * ACTION_DOWN and reads them on each ACTION_MOVE and at ACTION_UP. scrollHeader is the single
 * place that clamps and applies the margin, and it tells the dispatcher whether to consume the
 * event.
 */
package com.motorola.highlightreel;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.motorola.MotGallery2.R;
import com.origamilabs.library.views.StaggeredGridView;

public class ExpandableActivity extends FragmentActivity
{
    /**
     * Pixels the header margin may change between ACTION_DOWN and ACTION_UP before the release is
     * swallowed; a drag from 0 to -25 exceeds it, so children never receive the up event.
     */
    private static final int ACTION_UP_ACCEPTABLE_MOVEMENT = 20;

    private View mScrollableHeaderLayout;
    private View mContentLayout;
    private View mFooterLayout;
    private AbsListView mListView;
    private StaggeredGridView mGridView;

    /**
     * Pixels of header that stay on screen when fully collapsed; subtracted from the header height
     * to get the scroll range.
     */
    private int mNonScrollableHeight = 0;
    /**
     * Touch y and header margin that form the drag anchor; they are refreshed only when a move is
     * passed to children, so while the header is dragged each move is measured from the same
     * point.
     */
    private float mLastYPosition = 0;
    private int mCurrentScrollMargin = 0;
    /**
     * Header margin at ACTION_DOWN, compared at ACTION_UP to decide whether the gesture moved the
     * header.
     */
    private int mStartScrollMargin = 0;
    /**
     * True when the gesture began inside the content layout; only such gestures may collapse the
     * header by dragging up.
     */
    private boolean mIsChildsEvent = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlr_activity_main);

        mScrollableHeaderLayout = findViewById(R.id.scrollableHeaderLayout);
        mContentLayout = findViewById(R.id.contentLayout);
        mFooterLayout = findViewById(R.id.footerLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Puts the header back to fully expanded after a configuration change.
        scrollHeader(0);
    }

    protected int getScrollableHeaderResourceId() {
        return R.id.scrollableHeaderLayout;
    }

    protected int getContentResourceId() {
        return R.id.contentLayout;
    }

    protected int getFooterResourceId() {
        return R.id.footerLayout;
    }

    protected void showContentLayout(boolean value) {
        if(mContentLayout != null)
            mContentLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    protected void showFooterLayout(boolean value) {
        if(mFooterLayout != null)
            mFooterLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    protected void setNonScrollableHeight(int value) {
        mNonScrollableHeight = value;
    }

    /**
     * Picks the view whose top position controls header dragging, after detaching the previous
     * list's scroll listener; any other view type leaves both fields null, which turns dragging
     * off and re-expands the header.
     */
    protected void setScrollableListView(ViewGroup v) {
        if(mListView != null)
            mListView.setOnScrollListener(null);

        mListView = null;
        mGridView = null;

        if(v instanceof AbsListView)
        {
            mListView = (AbsListView)v;
        }
        else if(v instanceof StaggeredGridView)
        {
            mGridView = (StaggeredGridView)v;
        }
        else
        {
            scrollHeader(0);
        }
    }

    /**
     * Clamps the requested margin to the range -scrollableHeight..0 and applies it, returning
     * false when the clamp lands on the bound the header already sits at. With header height 300
     * and 100 non-scrollable, a request of -250 becomes -200, and the result is false if the
     * margin is already -200.
     */
    protected boolean scrollHeader(int marginTop)
    {
        int currentScrollPos = getHeaderScrollPosition();
        //clamp to fully expanded header
        if(marginTop>=0)
        {
            if(currentScrollPos == 0)
                return false;
            marginTop = 0;
        }
        //clamp to fully collapsed header
        int maxScroll = getScrollableHeight();
        if(marginTop<(-maxScroll))
        {
            if(-currentScrollPos == maxScroll)
                return false;
            marginTop = -maxScroll;
        }

        // Layout params that already carry margins are reused; otherwise they are copied into new
        // MarginLayoutParams so the top margin can be set.
        ViewGroup.MarginLayoutParams p = null;
        if (mScrollableHeaderLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            p = (ViewGroup.MarginLayoutParams) mScrollableHeaderLayout.getLayoutParams();
        }
        else
        {
            p = new ViewGroup.MarginLayoutParams(mScrollableHeaderLayout.getLayoutParams());
        }
        p.setMargins(0, marginTop, 0, 0);
        mScrollableHeaderLayout.setLayoutParams(p);
        return true;
    }

    private int getHeaderScrollPosition()
    {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mScrollableHeaderLayout.getLayoutParams();
        // The top margin is the scroll position: 0 when fully expanded, negative as the header
        // collapses.
        return p != null ? p.topMargin : 0;
    }

    private int getScrollableHeight()
    {
        return mScrollableHeaderLayout.getHeight() - mNonScrollableHeight;
    }

    private boolean headerCanBeScrolledUp()
    {
        int margin = getHeaderScrollPosition();
        int scrollHeight = getScrollableHeight();
        // True while the margin is above -scrollableHeight; a margin of -150 with range 200 gives
        // 50 > 0.
        if(margin + scrollHeight  > 0)
        {
            return true;
        }
        return false;
    }

    private boolean headerCanBeScrolledDown()
    {
        int margin = getHeaderScrollPosition();
        return margin<0;
    }

    private boolean canBeExpanded()
    {
        return mListView!=null || mGridView!=null;
    }

    private boolean childIsScrolling()
    {
        if(mListView != null && mListView.getCount() > 0)
        {
            // The list counts as scrolled when its first visible item is not item 0 or that item's
            // top is offset from the list edge.
            return mListView.getFirstVisiblePosition() > 0 || mListView.getChildAt(0).getTop() != 0;
        }
        else if(mGridView != null)
        {
            return !mGridView.isScrollAtTopPosition();
        }
        return false;
    }

    private boolean isChildListViewCoordinate(MotionEvent ev)
    {
        Rect r = new Rect();
        // Compares the content layout's bounds in its parent against the event position; an empty
        // rectangle gives false.
        r.set(mContentLayout.getLeft(), mContentLayout.getTop(), mContentLayout.getRight(), mContentLayout.getBottom());
        return(!r.isEmpty() && r.contains((int)ev.getX(),(int)ev.getY()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(canBeExpanded())
        {
            int action = ev.getAction();
            switch (action)
            {
            case MotionEvent.ACTION_DOWN:
                mLastYPosition = ev.getY();
                mCurrentScrollMargin = getHeaderScrollPosition();
                mStartScrollMargin = getHeaderScrollPosition();
                mIsChildsEvent =  isChildListViewCoordinate(ev);
                break;
            case MotionEvent.ACTION_UP:
                // A release after the header moved more than the allowed distance is consumed, so
                // the child does not act on the drag's end.
                if(Math.abs(mStartScrollMargin - getHeaderScrollPosition()) > ACTION_UP_ACCEPTABLE_MOVEMENT)
                {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Target margin is the anchor margin plus the finger travel: anchor -50 and a
                    // finger 30 px higher give -80. Returning scrollHeader's result consumes the
                    // move so the list does not scroll at the same time; downward drags expand
                    // only when the list is at its top or the touch began outside the content.
                    float diff = ev.getY() - mLastYPosition;
                    int marginTopValue = (int) (mCurrentScrollMargin + diff);
                    if (diff < 0)
                    {
                        if(mIsChildsEvent && headerCanBeScrolledUp())
                        {
                            // scroll up
                            return scrollHeader(marginTopValue);
                        }
                    }
                    else if (!mIsChildsEvent || !childIsScrolling())
                    {
                        if(headerCanBeScrolledDown())
                        {
                            //scroll down
                            return scrollHeader(marginTopValue);
                        }
                    }
                    // Reached only when the header did not move, so the anchor follows the finger
                    // and a later header drag starts from here.
                    mLastYPosition = ev.getY();
                    mCurrentScrollMargin = getHeaderScrollPosition();
                }
                break;
            default:
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
