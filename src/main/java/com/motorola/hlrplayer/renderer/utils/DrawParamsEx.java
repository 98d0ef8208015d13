/*
 * Adds setters to DrawParams; each one stores its values and then recomputes the completeness
 * flag.
 */
package com.motorola.hlrplayer.renderer.utils;

/** Extended DrawParams to make its fields mutable */
public class DrawParamsEx extends DrawParams {

    /**
     * Complete means positive frame and content sizes, a positive content texture id and a nonzero
     * target; rotation and the background texture do not affect it.
     */
    private void calcIsComplete() {
        mIsComplete = (frameWidth > 0 && frameHeight >0 && contentWidth > 0 && contentHeight > 0 &&
                       contentTexId > 0 && 0 != contentTexTarget);
    }

    public void setFrameSize(int w, int h) {
        frameWidth = w;
        frameHeight = h;
        calcIsComplete();
    }

    public void setContentSize(int w, int h) {
        contentWidth = w;
        contentHeight = h;
        calcIsComplete();
    }

    public void setContentRotation(int r) {
        contentRotation = r;
        calcIsComplete();
    }

    public void setContentTex(int texId, int target) {
        contentTexId = texId;
        contentTexTarget = target;
        calcIsComplete();
    }

    public void setBackgroundTex(int texId, int target) {
        backgroundTexId = texId;
        backgroundTexTarget = target;
        calcIsComplete();
    }
}
