/*
 * Overlays a fading container of photo-page controls inside the given parent and asks a Delegate
 * whether the container and each control may show. The constructor inflates and attaches the
 * container, registers the best-shot image as its one control and asks the delegate to refresh
 * when ready. Each refresh() fades the container in or out on a change, fades any control whose
 * visibility changed and reapplies the container margins. A click reaches the delegate only for a
 * control shown inside a visible container, and cleanup() detaches the container.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.motorola.MotGallery2.R;

import java.util.HashMap;
import java.util.Map;

public class PhotoPageBestShotControl implements View.OnClickListener {
    /**
     * Container fades take 200 ms, single controls 150 ms.
     */
    private final static int CONTAINER_ANIM_DURATION_MS = 200;
    private final static int CONTROL_ANIM_DURATION_MS = 150;

    private Delegate mDelegate;
    private ViewGroup mParentLayout;

    private ViewGroup mContainer;
    private boolean mContainerVisible = false;
    /**
     * Last visibility applied to each control; it starts false, so the first refresh that allows a
     * control makes it visible.
     */
    private Map<View, Boolean> mControlsVisible = new HashMap<View, Boolean>();

    private Animation mContainerAnimIn = new AlphaAnimation(0f, 1f);
    private Animation mContainerAnimOut = new AlphaAnimation(1f, 0f);

    /**
     * Builds a new animation on each call, whereas the container's two animations are shared and
     * reset before reuse.
     */
    private static Animation getControlAnimForVisibility(boolean visible) {
        Animation anim;
        if (visible) {
            anim = new AlphaAnimation(0f, 1f);
        } else {
            anim = new AlphaAnimation(1f, 0f);
        }
        anim.setDuration(CONTROL_ANIM_DURATION_MS);
        return anim;
    }

    private void hide() {
        mContainer.clearAnimation();
        mContainerAnimOut.reset();
        mContainer.startAnimation(mContainerAnimOut);
        mContainer.setVisibility(View.INVISIBLE);
    }

    private void show() {
        mContainer.clearAnimation();
        mContainerAnimIn.reset();
        mContainer.startAnimation(mContainerAnimIn);
        mContainer.setVisibility(View.VISIBLE);
    }

    PhotoPageBestShotControl(Delegate delegate, Context context, ViewGroup parentLayout) {
        mDelegate = delegate;
        mParentLayout = parentLayout;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent but not attached, so it gets the parent's layout params, which
        // refresh() casts to MarginLayoutParams before adding the view.
        mContainer = (ViewGroup) inflater.inflate(R.layout.photopage_bestshot_controls,
                mParentLayout, false);
        mParentLayout.addView(mContainer);

        mControlsVisible.put(mContainer.findViewById(R.id.best_shot_image), false);
        mContainer.findViewById(R.id.best_shot_image).setOnClickListener(this);

        mContainerAnimIn.setDuration(CONTAINER_ANIM_DURATION_MS);
        mContainerAnimOut.setDuration(CONTAINER_ANIM_DURATION_MS);

        mDelegate.refreshBestShotControlsWhenReady();
    }

    @Override
    public void onClick(View view) {
        Boolean controlVisible = mControlsVisible.get(view);
        // A null entry covers views that were never registered or were cleared by cleanup().
        if (mContainerVisible && controlVisible != null && controlVisible) {
            mDelegate.onBestShotControlClicked(view.getId());
        }
    }

    public void refresh(int setLeftMargin, int setTopMargin, int setRightMargin, int setBottomMargin) {
        boolean containerVisible = mDelegate.canDisplayBestShotControls();

        // Compared with the last applied state so the container fades only on a real change.
        boolean containerVisibilityChanged = (containerVisible != mContainerVisible);
        if (containerVisibilityChanged) {
            if (containerVisible) {
                show();
            } else {
                hide();
            }
            mContainerVisible = containerVisible;
        }

        // While hidden, controls keep their old state and are updated at the next refresh that
        // shows the container.
        if (!mContainerVisible)
            return;

        for (View control : mControlsVisible.keySet()) {
            Boolean prevVisibility = mControlsVisible.get(control);
            boolean curVisibility = mDelegate.canDisplayBestShotControl(control.getId());

            if (prevVisibility != curVisibility) {
                // When the container has just changed, controls switch without their own fade
                // because the container fade already covers them.
                if (!containerVisibilityChanged) {
                    control.clearAnimation();
                    control.startAnimation(getControlAnimForVisibility(curVisibility));
                }

                control.setVisibility(curVisibility ? View.VISIBLE : View.GONE);
                mControlsVisible.put(control, curVisibility);
            }
        }

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mContainer.getLayoutParams();

        // Margins are applied on every visible refresh, even when unchanged, followed by a layout
        // request.
        layoutParams.setMargins(setLeftMargin, setTopMargin, setRightMargin, setBottomMargin);

        mContainer.requestLayout();
    }

    public void cleanup() {
        mParentLayout.removeView(mContainer);
        // Clearing the map makes later clicks on the detached views do nothing.
        mControlsVisible.clear();
    }

    public interface Delegate {
        boolean canDisplayBestShotControls();
        boolean canDisplayBestShotControl(int id);
        void onBestShotControlClicked(int id);
        void refreshBestShotControlsWhenReady();
    }
}
