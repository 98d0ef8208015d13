/*
 * A vertical speed-dial menu: a ViewGroup that holds one add button, created from the menu's own
 * attributes, plus action buttons and their label TextViews. Tapping the add button toggles the
 * menu: showFabActions and hideFabActions swap its icon, notify the FloatingActionsExpanded
 * listener and call animate. animate builds an AnimatorSet that fades and slides each action
 * button and its label with a staggered delay. A shared animator listener keeps
 * mAnimationInProgress in sync and sets the action buttons to VISIBLE when an expand starts and
 * GONE when a collapse ends, and toggles are ignored while that flag is set. onMeasure and
 * onLayout stack the action buttons above the add button at the bottom-right, with their labels to
 * the left.
 */
package com.android.gallery3d.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public class FloatingActionMenu extends ViewGroup {
    /**
     * Milliseconds added per action button, so three buttons start at 0, 25 and 50 ms.
     */
    private static int FAB_START_DELAY = 25;
    /**
     * Duration applied to every animator in the set, for both expand and collapse.
     */
    private static int FADEOUT_DURATION = 200;
    private FloatingActionButton mAddButton;
    private int mAddIcon;
    private int mAddIconExpanded;
    private boolean mExpanded = false;
    private FloatingActionsExpanded mListener;
    /**
     * Label style resource; when it is 0, onFinishInflate skips createLabels.
     */
    private int mLabelsStyle;
    /**
     * Horizontal gap between a button's left edge and its label's right edge.
     */
    private int mLabelOffset = 0;
    /**
     * Subtracted from the button height when centering a label vertically.
     */
    private int mElevationMargin = 0;

    private AnimatorSet mAnimatorSet;
    /**
     * Set by mAnimatorListener and read by isAnimating, which gates showFabActions and
     * hideFabActions.
     */
    private AtomicBoolean mAnimationInProgress = new AtomicBoolean(false);

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attributeSet) {
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(mAnimatorListener);
        // Built from the menu's own attribute set, so the fab_* attributes on the menu also style
        // the add button.
        mAddButton = new FloatingActionButton(context, attributeSet);
        final TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.FloatingActionsMenu, 0, 0);
        mLabelsStyle = attr.getResourceId(R.styleable.FloatingActionsMenu_fab_labelsStyle, 0);
        final int addButtonIconId = attr.getResourceId(R.styleable.FloatingActionsMenu_fab_addButtonIcon, 0);
        final int addButtonExpandedIconId = attr.getResourceId(R.styleable.FloatingActionsMenu_fab_addButtonExpandedIcon, 0);
        // Missing icon attributes give 0, which the button renders as a transparent layer.
        setIcon(addButtonIconId, addButtonExpandedIconId);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        // Overrides the alpha of 0 that button init sets, so the add button shows from the start.
        mAddButton.setAlpha(1f);

        addView(mAddButton);
        mLabelOffset = getResources().getDimensionPixelSize(
                R.dimen.fab_elevation_margin_gap);
        mElevationMargin = getResources().getDimensionPixelSize(
                R.dimen.fab_elevation_margin_mini);

        attr.recycle();
    }

    public void setIcon(int normalIcon, int expandedIcon) {
        mAddIcon = normalIcon;
        mAddIconExpanded = expandedIcon;
        mAddButton.setIcon(normalIcon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest button plus the widest label, and height is the sum of all button
        // heights, including the add button. For example, an add button of 56 and two action
        // buttons of 40 with labels of 80 and 120 give a width of 176 and a height of 136.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;
        int maxLabelWidth = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                width = Math.max(width, child.getMeasuredWidth());
                height += child.getMeasuredHeight();

                TextView labelView = (TextView) child.getTag(R.id.fab_label);
                if (labelView != null) {
                    maxLabelWidth = Math.max(maxLabelWidth, labelView.getMeasuredWidth());
                }
            }
        }

        // Account for the label
        width += maxLabelWidth;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bottom = b - t;
        int right = r - l;
        // The add button is pinned to the bottom-right corner of the menu.
        int childX = right - mAddButton.getMeasuredWidth();
        int childY = bottom - mAddButton.getMeasuredHeight();
        mAddButton.layout(childX, childY, childX + mAddButton.getMeasuredWidth(), childY + mAddButton.getMeasuredHeight());
        int heightUsed = mAddButton.getMeasuredHeight();
        // Children with higher indexes are placed first, so they sit closest above the add button.
        // heightUsed grows by each button's height.
        for (int i = getChildCount(); i >= 0; i--) {
            View child = getChildAt(i);

            if (child instanceof FloatingActionButton && child != mAddButton) {
                // Horizontally centered on the add button, stacked above it
                final int widthSoFar = mAddButton.getMeasuredWidth() - child.getMeasuredWidth();
                // Centers the child on the add button's column. With an add button of 56 and a
                // child of 40, the difference is 16, so left = right - 8 - 40, leaving 8 px on
                // each side.
                final int left = right - (widthSoFar / 2) - child.getMeasuredWidth();
                final int top = bottom - heightUsed - child.getMeasuredHeight();

                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()
                );

                heightUsed += child.getMeasuredHeight();


                // Label layout based on the child (button) position
                View label = (View) child.getTag(R.id.fab_label);
                if (label != null) {
                    int labelRight = left - mLabelOffset;
                    int labelLeft = labelRight - label.getMeasuredWidth();
                    // Centers the label in the button's height minus the elevation margin. With a
                    // button of 40, a margin of 4 and a label of 20, this gives top + 8.
                    int labelTop = top + (child.getMeasuredHeight() - mElevationMargin - label.getMeasuredHeight()) / 2;
                    int labelBottom = labelTop + label.getMeasuredHeight();
                    label.layout(labelLeft, labelTop, labelRight, labelBottom);
                }
            }
        }
    }

    private void createLabels() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FloatingActionButton) {
                FloatingActionButton fab = (FloatingActionButton) getChildAt(i);
                createLabel(fab);
            }
        }
    }

    private void createLabel(FloatingActionButton fab) {

        String name = fab.getTitle();

        Context labelContext = new ContextThemeWrapper(getContext(), mLabelsStyle);
        // Skips the add button, untitled buttons and buttons that already have a label, so
        // repeated calls never create duplicate labels.
        if (fab == mAddButton || name == null || fab.getTag(R.id.fab_label) != null) {
            return;
        }

        TextView textView = new TextView(labelContext);
        textView.setTextAppearance(getContext(), mLabelsStyle);
        textView.setAlpha(0f);

        textView.setText(fab.getTitle());
        // The label is a direct child of the menu so that onLayout can place it on its own.
        // Tagging it through setTag also hides it and applies the button's text color.
        addView(textView);
        fab.setTag(R.id.fab_label, textView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Make sure we're above all the other content
        bringChildToFront(mAddButton);

        if (mLabelsStyle != 0) {
            createLabels();
        }
        // Action buttons stay GONE until an expand starts.
        for (int i = getChildCount(); i >= 0; i--) {
            final View actionBtn = getChildAt(i);
            if (actionBtn instanceof FloatingActionButton &&
                        actionBtn != mAddButton) {
                actionBtn.setVisibility(GONE);
            }
        }
    }

    public void addButton(FloatingActionButton fab) {
        addView(fab);
        createLabel(fab);
        // A new button stays GONE until the next expand starts, even if the menu is expanded now.
        fab.setVisibility(View.GONE);
    }

    public void clear() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mAddButton) {
                // Decrementing i after a removal makes up for the shift of the remaining children,
                // so none is skipped. Labels are removed too, and only the add button remains.
                removeViewAt(i--);
            }
        }
    }

    /**
     * Only buttons other than the add button count; labels do not.
     */
    public boolean hasActions() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton &&
                        child != mAddButton) {
                return true;
            }
        }
        return false;
    }

    private void animate(boolean expand) {
        int delay = 0;

        Collection<Animator> animators = new ArrayList<Animator>();
        // Reverse order: the button nearest the add button starts first
        for (int i = getChildCount(); i >= 0; i--) {
            final View child = getChildAt(i);
            if (child instanceof FloatingActionButton &&
                        child != mAddButton) {
                final View labelView = (View) child.getTag(R.id.fab_label);
                // Expanding fades from 0 to 1 and slides up from one button height below;
                // collapsing does the reverse.
                final float startAlpha = expand ? 0 : 1;
                final float endAlpha = expand ? 1 : 0;
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, "alpha", startAlpha, endAlpha);
                // Collapsing uses a factor of 3, which eases out more steeply than expanding.
                Interpolator interpolator = expand ? new DecelerateInterpolator() : new DecelerateInterpolator(3.f);
                alphaAnimator.setInterpolator(interpolator);
                alphaAnimator.setStartDelay(delay);
                animators.add(alphaAnimator);

                if (labelView != null) {
                    alphaAnimator = ObjectAnimator.ofFloat(labelView, "alpha", startAlpha, endAlpha);
                    interpolator = expand ? new DecelerateInterpolator() : new DecelerateInterpolator(3.f);
                    alphaAnimator.setInterpolator(interpolator);
                    alphaAnimator.setStartDelay(delay);
                    animators.add(alphaAnimator);
                }

                final float startTranslation = expand ? child.getMeasuredHeight() : 0;
                final float endTranslation = expand ? 0 : child.getMeasuredHeight();
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(child,
                        "translationY", startTranslation, endTranslation);
                interpolator = expand ? new DecelerateInterpolator() : new DecelerateInterpolator(3.f);
                translateAnimator.setInterpolator(interpolator);
                translateAnimator.setStartDelay(delay);
                animators.add(translateAnimator);

                if (labelView != null) {
                    translateAnimator = ObjectAnimator.ofFloat(labelView,
                            "translationY", startTranslation, endTranslation);
                    interpolator = expand ? new DecelerateInterpolator() : new DecelerateInterpolator(3.f);
                    translateAnimator.setInterpolator(interpolator);
                    translateAnimator.setStartDelay(delay);
                    animators.add(translateAnimator);
                }

                // Each button and its label share one delay, and the next button starts
                // FAB_START_DELAY ms later.
                delay += FAB_START_DELAY;
            }
        }
        // Cancelling first stops any earlier run before a new set is filled. The duration set on
        // the AnimatorSet applies to every animator in it.
        mAnimatorSet.cancel();
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(mAnimatorListener);
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.setDuration(FADEOUT_DURATION);
        // Starting the set calls onAnimationStart, which sets the in-progress flag and shows the
        // buttons when expanding.
        mAnimatorSet.start();
    }

    public void toggle() {
        if (mExpanded) {
            hideFabActions();
        } else {
            showFabActions();
        }
    }

    private void showFabActions() {

        // mExpanded is set before animate, so the listener's start callback sees the new state and
        // makes the buttons visible.
        if (!isAnimating()) {
            mExpanded = true;
            mAddButton.setIcon(mAddIconExpanded);
            if (mListener != null) {
                mListener.onActionsExpanded();
            }
            animate(true);
        }
    }

    public void hideFabActions() {
        if (!isAnimating()) {
            mExpanded = false;
            mAddButton.setIcon(mAddIcon);
            if (mListener != null) {
                mListener.onActionsCollapsed();
            }
            animate(false);
        }
    }

    public boolean isAnimating() {
        return mAnimationInProgress.get();
    }

    public void setFabActionsListener(FloatingActionsExpanded listener) {
        mListener = listener;
    }

    /**
     * Shared by every AnimatorSet that animate creates. Start makes the action buttons visible
     * before they fade in, end hides them after a collapse, and cancel only clears the in-progress
     * flag.
     */
    Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            mAnimationInProgress.set(true);
            if (mExpanded) {
                for (int i = getChildCount(); i >= 0; i--) {
                    final View child = getChildAt(i);
                    if (child instanceof FloatingActionButton &&
                                child != mAddButton) {
                        child.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            mAnimationInProgress.set(false);
            if (!mExpanded) {
                for (int i = getChildCount(); i >= 0; i--) {
                    final View child = getChildAt(i);
                    if (child instanceof FloatingActionButton &&
                                child != mAddButton) {
                        child.setVisibility(GONE);
                    }
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            mAnimationInProgress.set(false);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };


    /**
     * Called from showFabActions and hideFabActions before the animation starts, and only when the
     * toggle is not ignored.
     */
    public interface FloatingActionsExpanded {
        void onActionsExpanded();

        void onActionsCollapsed();
    }
}
