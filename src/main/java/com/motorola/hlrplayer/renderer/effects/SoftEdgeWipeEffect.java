/*
 * Renders the mask for a diagonal, soft-edged wipe on an Android Canvas. A white band with a
 * 100-pixel black-to-white gradient edge grows across a black canvas tilted by 30 degrees. The
 * effect registers itself as its own MaskRenderer. update() converts elapsed time into progress
 * through setAnimVal(), and onDraw() receives that progress as interpValue.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;

public class SoftEdgeWipeEffect extends MaskEffect implements MaskEffect.MaskRenderer {
    private static final float WIPE_ANGLE = 30.0f;          // degrees
    private static final float WIPE_ANGLE_RAD = (float)(WIPE_ANGLE * Math.PI / 180.0f);
    private static final int CLEAR_COLOR = 0xff000000;
    private static final int PAINT_COLOR = 0xffffffff;
    private static final int EDGE_WIDTH = 100;

    private final float mK;

    private final Paint mPaint = new Paint();

    public SoftEdgeWipeEffect(long startTimeMs, long durationMs) {
        super(startTimeMs, durationMs);
        // The gradient lives in the paint's local coordinates, so it follows the rotation and
        // translation in onDraw() and shades the rectangle's leading 100 pixels. CLAMP keeps the
        // rest of the rectangle white.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, EDGE_WIDTH, 0,
                CLEAR_COLOR, PAINT_COLOR, Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
        mPaint.setColor(PAINT_COLOR);

        mK = 1.0f / (float)durationMs;
        setMaskRenderer(this);
    }

    @Override
    public void onDraw(Canvas canvas, float interpValue) {

        canvas.drawColor(CLEAR_COLOR);

        // At zero or negative progress the mask stays entirely black.
        if (interpValue <= 0) {
            return;
        }

        int width = canvas.getWidth();
        final int height = canvas.getHeight();

        canvas.save();
        canvas.rotate(WIPE_ANGLE);

        // widen the wipe area so the rotated rectangle still covers the whole canvas
        final float translateX = (float)(Math.tan(WIPE_ANGLE_RAD) * height * 2.0);
        // For example, with height 1080, tan 30° times 2160 is about 1247, so a 1920-wide canvas
        // is treated as 3167 wide.
        width += (int) translateX;

        // The rectangle's right side stays at the widened width while its left side moves left as
        // interpValue grows. Shifting up by height and drawing a double-height rectangle covers
        // the tilted canvas vertically.
        canvas.translate(width - width * interpValue, -height);
        canvas.drawRect(0, 0, width * interpValue, height * 2, mPaint);

        canvas.restore();
    }

    @Override
    public void update(long time, DrawParams drawParams, DrawContext drawContext) {
        float animVal = mK * (time - getStartTime());
        setAnimVal(animVal);
    }
}
