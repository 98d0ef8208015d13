/*
 * Lays the adapter's views out in three equal columns, placing each child under the currently
 * shortest column. Scrolling follows only ACTION_MOVE drags, clamped between 0 and the content
 * height minus the view height. Every change or invalidation of the adapter repopulates all
 * children.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for the third-party StaggeredGridView (com.origamilabs.library), which no registry
 * serves: a vertically scrolling grid that puts each item of its adapter under the shortest of its
 * columns. Only the members the app calls.
 */
public class StaggeredGridView extends ViewGroup {
    private static final int COLUMNS = 3;

    private ListAdapter mAdapter;
    private float mLastY;
    private int mContentHeight;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        populate();
    }

    /** Whether the grid shows its first row from the top. */
    public boolean isScrollAtTopPosition() {
        return getScrollY() <= 0;
    }

    private void populate() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View v = mAdapter.getView(i, old, this);
            if (v != old) {
                if (old != null) removeViewAt(i);
                addView(v, i, v.getLayoutParams() != null ? v.getLayoutParams()
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        if (getChildCount() > count) removeViews(count, getChildCount() - count);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnSpec = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(columnSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = (r - l) / COLUMNS;
        int[] bottoms = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            int col = 0;
            for (int c = 1; c < COLUMNS; c++) {
                if (bottoms[c] < bottoms[col]) col = c;
            }
            View child = getChildAt(i);
            child.layout(col * columnWidth, bottoms[col], (col + 1) * columnWidth,
                    bottoms[col] + child.getMeasuredHeight());
            bottoms[col] += child.getMeasuredHeight();
        }
        mContentHeight = 0;
        for (int bottom : bottoms) mContentHeight = Math.max(mContentHeight, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int max = Math.max(0, mContentHeight - getHeight());
            scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + mLastY - ev.getY())));
        }
        mLastY = ev.getY();
        return true;
    }
}
