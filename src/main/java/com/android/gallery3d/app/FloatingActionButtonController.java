/*
 * Drives a floating action menu: tapping the add button fades and slides its sibling bubbles in or
 * out, dims the background and lays a click-catching overlay over the action bar. mIsVisible is
 * the shared state: onAddButtonClicked flips it and hideActions clears it, both before
 * toggleActions and toggleBackground read it to pick a direction. A separate flag, mIsHidden,
 * tracks whether show and hide have slid the add button away, and onScroll drives those from
 * scroll deltas. Touches on the root view, taps on the overlay, the back key and picking a bubble
 * all close an open menu.
 */
package com.android.gallery3d.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.gallery3d.ui.FloatingActionBubble;
import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;

import java.util.ArrayList;
import java.util.Collection;

public class FloatingActionButtonController {
    private AbstractGalleryActivity mActivity;
    /**
     * Replaced on every toggle. onAddButtonClicked checks isRunning on it so that taps during an
     * animation are ignored; the initial empty set never runs, so the first tap always works.
     */
    AnimatorSet mAnimatorSet = new AnimatorSet();
    private int FADEOUT_DURATION = 200;
    private int FAB_SCROLL_ANIM_DURATION = 250;
    private int FAB_START_DELAY = 25;
    /**
     * Distance in pixels that each bubble slides, equal to the mini bubble size.
     */
    private int mTranslateOffset;

    /**
     * True while the menu bubbles are expanded.
     */
    private boolean mIsVisible = false;
    /**
     * True once hide has moved the add button down by mScrollToEndOffset; show clears it.
     */
    private boolean mIsHidden = false;
    private final int mScrollToEndOffset;
    /**
     * Minimum scroll delta, in pixels, before onScroll reacts.
     */
    private final int mScrollDetectOffset;
    private ViewGroup mFabButtons;
    private View mAddButton;
    private final FrameLayout mActionBarContainer;
    private final View mAbOverlay;

    private FloatingActionBubble mEventBubble = null;
    private FloatingActionBubble mTimeBubble = null;
    private TextView mEventText = null;
    private TextView mTimeText = null;

    FloatingActionButtonController(Context context, AbstractGalleryActivity activity) {
        mActivity = activity;
        mTranslateOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.fab_size_mini);
        mScrollToEndOffset = mActivity.getResources().getDimensionPixelSize(
                R.dimen.fab_scroll_to_end_offset);
        mScrollDetectOffset = mActivity.getResources().getDimensionPixelSize(
                R.dimen.fab_scroll_detect_offset);
        mFabButtons = (ViewGroup) mActivity.findViewById(R.id.fab_buttons);

        ViewGroup fabBtnRoot = (ViewGroup) mActivity.findViewById(R.id.fab_buttons_root);
        // An open menu is closed and the touch consumed; when the menu is closed, returning false
        // lets the touch pass through.
        fabBtnRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumeEvent = false;
                if (mIsVisible) {
                    hideActions();
                    consumeEvent = true;
                }
                return consumeEvent;
            }
        });

        mEventBubble = (FloatingActionBubble) mFabButtons.findViewById(R.id.fab_button_event);
        mTimeBubble = (FloatingActionBubble) mFabButtons.findViewById(R.id.fab_button_time);
        mEventText = (TextView) mFabButtons.findViewById(R.id.fab_text_event);
        mTimeText = (TextView) mFabButtons.findViewById(R.id.fab_text_time);

        mAddButton = mFabButtons.findViewById(R.id.fab_add_button_layout);
        // The action bar container is a framework view, so its id is looked up at runtime by name
        // in the "android" package.
        int abContainerViewID = mActivity.getResources().getIdentifier("action_bar_container", "id",
                "android");
        mActionBarContainer = (FrameLayout) mActivity.findViewById(abContainerViewID);
        // Inflated once with no parent; toggleBackground adds it to and removes it from the action
        // bar container, so taps on the action bar close the menu instead of reaching the bar.
        mAbOverlay = mActivity.getLayoutInflater().inflate(R.layout.fab_dialog, null);
        mAbOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActions();
            }
        });
    }

    private void toggleBackground() {
        View darkBg = mActivity.findViewById(R.id.fab_hide_contents);
        FloatingActionBubble bubbleButton = (FloatingActionBubble) mAddButton
                .findViewById(R.id.fab_add_button);
        // Runs after mIsVisible has been updated, so false means the menu is closing: clear the
        // dim, remove the overlay and restore the sort icon.
        if (mIsVisible == false) {
            darkBg.setBackgroundColor(mActivity.getResources().getColor(R.color.fab_transparent));
            mActionBarContainer.removeView(mAbOverlay);
            bubbleButton.updateBackground((mActivity.getResources()
                    .getDrawable(R.drawable.ic_fab_sort)));
        } else {
            darkBg.setBackgroundColor(mActivity.getResources().getColor(R.color.fab_dark_bg));
            mActionBarContainer.addView(mAbOverlay);
            bubbleButton.updateBackground((mActivity.getResources()
                    .getDrawable(R.drawable.ic_fab_close)));
        }
    }

    private void toggleActions() {
        toggleBackground();
        int startDelay = 0;
        int childrenCount = mFabButtons.getChildCount();
        Collection<Animator> animatorCollection = new ArrayList<Animator>();

        // Walks the children from last to first and skips the add button, adding FAB_START_DELAY
        // per bubble; with three bubbles the last child starts at 0 ms, the next at 25 and the
        // first at 50.
        for (int i = childrenCount - 1; i >= 0; i--) {

            if (mFabButtons.getChildAt(i) != mAddButton) {
                // Opening fades from 0 to 1 and closing from 1 to 0; |alpha - 1| always gives the
                // opposite endpoint.
                float alpha = mIsVisible ? 0f : 1f;
                float toAlpha = Math.abs(alpha - 1f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mFabButtons.getChildAt(i),
                        "alpha", alpha, toAlpha);
                Interpolator interp_alpha = mIsVisible ? new DecelerateInterpolator()
                        : new DecelerateInterpolator(
                        3f);
                animator.setInterpolator(interp_alpha);
                animator.setStartDelay(startDelay);
                animatorCollection.add(animator);

                // Opening slides each bubble from mTranslateOffset back to 0 with an overshoot;
                // closing slides it from 0 down to mTranslateOffset.
                float deltaY = mIsVisible ? (float) mTranslateOffset : 0f;
                float deltaY2 = mIsVisible ? 0f : (float) mTranslateOffset;
                ObjectAnimator translateAnimatorY = ObjectAnimator.ofFloat(
                        mFabButtons.getChildAt(i), "translationY", deltaY, deltaY2);
                Interpolator interp_y = mIsVisible ? new OvershootInterpolator()
                        : new DecelerateInterpolator(
                        3f);
                translateAnimatorY.setInterpolator(interp_y);
                translateAnimatorY.setStartDelay(startDelay);
                animatorCollection.add(translateAnimatorY);
                startDelay += FAB_START_DELAY;
            }
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorCollection);
        // The set's duration overrides each child's, so every animator runs 200 ms after its own
        // start delay.
        mAnimatorSet.setDuration(FADEOUT_DURATION);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // mIsVisible is read when the callback fires, not when it was built. Opening makes
                // the bubbles visible at the start so the fade-in can be seen; closing hides them
                // only at the end, after the fade-out.
                for (int i = mFabButtons.getChildCount() - 1; i >= 0; i--) {

                    if (mFabButtons.getChildAt(i) != mAddButton && mIsVisible == true) {
                        mFabButtons.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                for (int i = mFabButtons.getChildCount() - 1; i >= 0; i--) {

                    if (mFabButtons.getChildAt(i) != mAddButton && mIsVisible == false) {
                        mFabButtons.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }
        });

        mAnimatorSet.start();
    }

    private void toggleVisibility() {
        mIsVisible = !mIsVisible;
    }

    /**
     * Ignored while an animation runs, so fast taps cannot flip the flag mid-animation and leave
     * the bubbles out of step with the icon and overlay.
     */
    public void onAddButtonClicked(View v) {
        if (!mAnimatorSet.isRunning()) {
            toggleVisibility();
            toggleActions();
        }
    }

    /**
     * Forces the closed state and then animates toward it; unlike onAddButtonClicked, it does not
     * wait for a running animation.
     */
    private void hideActions() {
        mIsVisible = false;
        toggleActions();
    }

    /**
     * Marks the event bubble as selected and the time bubble as not by swapping their text colours
     * and icons, records a count under "enter_events", then closes the menu.
     */
    public void onFabEventSelected() {
        GalleryCheckInSharedPreference.updateCheckinCount(mActivity,
                "enter_events", 1);
        mTimeText.setTextColor(mActivity.getResources().getColor(R.color.fab_text_color));
        mTimeBubble.updateBackground(R.drawable.ic_fab_time);
        mEventText.setTextColor(mActivity.getResources().getColor(R.color.fab_text_color_selected));
        mEventBubble.updateBackground(R.drawable.ic_fab_event_selected);
        hideActions();
    }

    /**
     * Mirror of onFabEventSelected with the time bubble selected; no count is recorded here.
     */
    public void onFabTimeSelected() {
        mTimeText.setTextColor(mActivity.getResources().getColor(R.color.fab_text_color_selected));
        mTimeBubble.updateBackground(R.drawable.ic_fab_time_selected);
        mEventText.setTextColor(mActivity.getResources().getColor(R.color.fab_text_color));
        mEventBubble.updateBackground(R.drawable.ic_fab_event);
        hideActions();
    }

    /**
     * When animated, the button slides up from mScrollToEndOffset only if it was hidden, and the
     * group's visibility is left alone. The instant path snaps it back and also makes the whole
     * button group visible.
     */
    public void show(boolean animate) {
        if (animate) {
            if (mIsHidden) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mAddButton, "translationY",
                        mScrollToEndOffset, 0f);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(FAB_SCROLL_ANIM_DURATION);
                animator.start();
                mIsHidden = false;
            }
        } else {
            mIsHidden = false;
            mAddButton.setTranslationY(0);
            mFabButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When animated, the button slides down only if it was not already hidden. The instant path
     * also sets the whole group to GONE.
     */
    public void hide(boolean animate) {
        if (animate) {
            if (!mIsHidden) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mAddButton, "translationY", 0,
                        mScrollToEndOffset);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(FAB_SCROLL_ANIM_DURATION);
                animator.start();
                mIsHidden = true;
            }

        } else {
            mIsHidden = true;
            mAddButton.setTranslationY(mScrollToEndOffset);
            mFabButtons.setVisibility(View.GONE);
        }
    }

    public void onScroll(final int currPosition, final int oldPosition) {

        // Posted to the UI thread because it starts animations and touches views. With a 20 px
        // offset, moving from 100 to 130 (diff 30) hides the button, 130 to 100 shows it, and 100
        // to 110 does nothing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int diff = currPosition - oldPosition;
                if (Math.abs(diff) > mScrollDetectOffset) {
                    if (diff > 0) {
                        hide(true);
                    } else {
                        show(true);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when an open menu was closed, so the caller can skip its own back
     * handling.
     */
    public boolean onBackPressed() {
        boolean consumeEvent = false;

        if (mIsVisible) {
            hideActions();
            consumeEvent = true;
        }

        return consumeEvent;
    }
}
