/*
 * Supplies MaskEffect's mask as a white disc on black, centered on the frame. mK maps elapsed
 * milliseconds onto 0 to 1, so the radius grows linearly from 0 at the start time to half the
 * frame diagonal after durationMs.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;

public class OvalIrisEffect extends MaskEffect implements MaskEffect.MaskRenderer {
    private static final int CLEAR_COLOR = 0xFF000000;
    private static final int PAINT_COLOR = 0xFFFFFFFF;

    private final Paint mPaint = new Paint();
    private final float mK;

    public OvalIrisEffect(long startTimeMs, long durationMs) {
        super(startTimeMs, durationMs);

        mPaint.setColor(PAINT_COLOR);

        mK = (1.0f / durationMs);

        setMaskRenderer(this);
    }

    public void onDraw(Canvas canvas, float animVal) {
        // Clear 
        canvas.drawColor(CLEAR_COLOR);

        // Avoid drawing anything to not draw 'a spot' on the texture
        if (animVal <= 0) {
            // nothing to do
            return;
        }

        float w = canvas.getWidth() / 2.0f;
        float h = canvas.getHeight() / 2.0f;

        // Half the diagonal reaches the corners: for 1920x1080, w is 960 and h is 540, giving
        // about 1101.5, so animVal 0.5 draws a radius near 550.7.
        float maxValue = (float)Math.sqrt(w * w + h * h);

        float minValue = maxValue * animVal;

        canvas.drawCircle(w, h, minValue, mPaint);
    }

    @Override
    public void update(long localTime, DrawParams drawParams, DrawContext drawContext) {
        float animVal = mK * (localTime - getStartTime());

        setAnimVal(animVal);
    }
}
