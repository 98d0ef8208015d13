package com.motorola.hlrplayer.renderer.effects;

import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;

/**
 * ZoomEffect resize image without applying transformation matrix.
 */
public class ZoomEffect extends ReelEffect {

    private final static String EFFECT_NAME = "zoom-effect";

    private static final String TAG = "ZoomEffect";
    private float mFrom = 1.0f;
    private float mTo = 1.0f;
    private float mProgres = 0.0f;

    public ZoomEffect(long startTimeMs, long durationMs) {
        super(startTimeMs, durationMs);
    }

    /**
     * Use to set start and end scale of the effect
     *
     * @param fromScale start point
     * @param toScale   end point
     */
    public void setScale(float fromScale, float toScale) {
        mFrom = fromScale;
        mTo = toScale;
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    @Override
    public void update(long currentTime, DrawParams drawParams, DrawContext drawContext) {
        if (!isShownAt(currentTime)) {
            Log.w(TAG, "Expect to be shown at " + currentTime);
            return;
        }

        long timeDelta = currentTime - getStartTime();
        mProgres = ((float) timeDelta) / getDuration();

        // Linear in progress. Example: from 1 to 2 at halfway gives a scale of 1.5.
        float newScale = mFrom + mProgres * (mTo - mFrom);

        // Texture coordinates are scaled by 1/newScale, then shifted by half of what that takes
        // off, so the view stays centred. At 1.5, that is a shift of 1/6 with coordinates scaled
        // by 2/3.
        drawContext.textureMatrix.preTranslate((1 - 1 / newScale)/2, (1 - 1 / newScale)/2);
        drawContext.textureMatrix.preScale(1 / newScale, 1 / newScale);

        // Multiplies rather than assigns, so stacked zoom effects compound.
        drawContext.zoom *= newScale;
    }

    @Override
    public boolean canDraw() {
        return false;
    }
}
