/*
 * Wires a floating action button menu into an activity. The constructor looks up the FAB layout,
 * overlay and menu views, clears the menu, and routes overlay clicks and layout touches to
 * hideActions. Callers then add buttons with addAction; a button click collapses the menu and
 * reports its text id to the listener. The menu calls back onActionsExpanded and
 * onActionsCollapsed, which keep mIsActionsShown in step with the dimmed background and the
 * overlay. show, hide and onScroll slide the menu in or out along Y by mScrollToEndOffset and
 * track the result in mIsFabShown.
 */
package com.android.gallery3d.ui;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.motorola.MotGallery2.R;

public class FloatingActionMenuBuilder implements FloatingActionMenu.FloatingActionsExpanded {
    public interface FabMenuListener {
        public void onItemClick(int itemId);
    }

    private FabMenuListener mListener;

    private final AbstractGalleryActivity mActivity;
    private final RelativeLayout mFabLayout;
    private final FloatingActionMenu mFabMenu;
    private final View mAbOverlay;

    /**
     * Guards the animated paths, so a repeated show or hide does not restart the slide from its
     * start value.
     */
    private boolean mIsFabShown = true;
    /**
     * Set only by the expand and collapse callbacks; hideActions and onBackPressed use it to
     * decide whether a touch or back press was consumed.
     */
    private boolean mIsActionsShown = false;

    private static int FAB_SCROLL_ANIM_DURATION = 250;
    private final int mScrollDetectOffset;
    private final int mScrollToEndOffset; // y offset in pixels at scroll end

    public FloatingActionMenuBuilder(AbstractGalleryActivity activity, FabMenuListener listener) {
        mActivity = activity;
        mListener = listener;
        mFabLayout = (RelativeLayout) mActivity.findViewById(R.id.generic_fab);
        mAbOverlay = mActivity.findViewById(R.id.fab_overlay);
        mAbOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingActionMenuBuilder.this.hideActions();
            }
        });
        mScrollDetectOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.fab_scroll_detect_offset);
        mScrollToEndOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.fab_scroll_to_end_offset);

        mFabMenu = (FloatingActionMenu) mFabLayout.findViewById(R.id.generic_fab_menu);
        mFabMenu.clear();
        // Returning the result of hideActions means a touch on the layout is consumed only while
        // the actions are expanded; otherwise it passes through.
        mFabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return hideActions();
            }
        });
        mFabMenu.setFabActionsListener(this);
    }

    /**
     * Returns true only when the actions were expanded and a collapse was requested;
     * mIsActionsShown itself is cleared later, by onActionsCollapsed.
     */
    public boolean hideActions() {
        boolean hide = false;
        if (mIsActionsShown) {
            mFabMenu.hideFabActions();
            hide = true;
        }
        return hide;
    }

    public void clearActions() {
        mFabMenu.clear();
    }

    public void addAction(final int textId, int iconId) {
        FloatingActionButton btn = new FloatingActionButton(mActivity, textId, iconId);
        mFabMenu.addButton(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during the expand or collapse animation are ignored, so the listener is
                // not fired mid-transition.
                if (!mFabMenu.isAnimating()) {
                    mFabMenu.hideFabActions();
                    // The text resource id doubles as the item id given to the listener, so each
                    // action needs a distinct textId.
                    mListener.onItemClick(textId);
                }
            }
        });
    }

    public void setIcon(int iconId, int expandedIconId) {
        mFabMenu.setIcon(iconId, expandedIconId);
    }

    public boolean hasActions() {
        return mFabMenu.hasActions();
    }

    public void show(boolean animate) {
        if (animate) {
            if (!mIsFabShown) {
                ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mFabMenu, "translationY", mScrollToEndOffset, 0);
                transAnimator.setInterpolator(new AccelerateInterpolator());
                transAnimator.setDuration(FAB_SCROLL_ANIM_DURATION);
                // The layout is made visible before sliding in because the non-animated hide
                // leaves it INVISIBLE.
                mFabLayout.setVisibility(View.VISIBLE);
                transAnimator.start();
            }
        } else {
            mFabMenu.setTranslationY(0);
            mFabLayout.setVisibility(View.VISIBLE);
        }
        mIsFabShown = true;
    }

    public void hide(boolean animate) {
        if (animate) {
            if (mIsFabShown) {
                // The animated path only translates the menu down by mScrollToEndOffset and leaves
                // the layout VISIBLE, unlike the non-animated path.
                ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mFabMenu, "translationY", 0, mScrollToEndOffset);
                transAnimator.setInterpolator(new AccelerateInterpolator());
                transAnimator.setDuration(FAB_SCROLL_ANIM_DURATION);
                transAnimator.start();
            }
        } else {
            mFabMenu.setTranslationY(mScrollToEndOffset);
            mFabLayout.setVisibility(View.INVISIBLE);
        }

        // hide fab actions when FAB is hidden
        hideActions();
        mIsFabShown = false;
    }

    @Override
    public void onActionsExpanded() {
        View darkBg = mActivity.findViewById(R.id.fab_hide_contents);
        darkBg.setBackgroundColor(mActivity.getResources().getColor(R.color.fab_dark_bg));
        mAbOverlay.setVisibility(View.VISIBLE);
        mIsActionsShown = true;
    }

    @Override
    public void onActionsCollapsed() {
        View darkBg = mActivity.findViewById(R.id.fab_hide_contents);
        darkBg.setBackgroundColor(mActivity.getResources().getColor(R.color.fab_transparent));
        mAbOverlay.setVisibility(View.GONE);
        mIsActionsShown = false;
    }

    public void onScroll(final int currPosition, final int oldPosition) {
        // Posted to the UI thread because show and hide change views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Movement of at most mScrollDetectOffset is ignored. With an offset of 20 px,
                // going from 100 to 130 hides the FAB, going from 130 to 100 shows it, and going
                // from 100 to 115 does nothing.
                if (Math.abs(currPosition - oldPosition) > mScrollDetectOffset) {
                    if (currPosition - oldPosition > 0) {
                        hide(true);
                    } else {
                        show(true);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the back press collapsed the expanded actions, so the caller can skip its
     * default handling.
     */
    public boolean onBackPressed() {
        return hideActions();
    }
}
