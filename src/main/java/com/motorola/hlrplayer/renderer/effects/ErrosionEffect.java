/*
 * Animates a picture's disappearance. update() turns the current time into a progress value and
 * stores it on the private quad. The quad's preDraw() sends that value to its fragment shader,
 * which hides each pixel whose fixed per-pixel threshold lies below the progress.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

/**
 * Exit effect that erodes the picture: each pixel gets a fixed pseudo-random threshold and turns
 * transparent once the progress, going linearly from startValue to endValue over the effect,
 * passes it.
 */
public class ErrosionEffect extends ReelEffect {
    private static final String TAG = "ErrosionEffect";
    private static final String EFFECT_NAME = "errosion-effect";

    private final float mStartValue;
    private final float mK;

    /**
     * Both ends must lie in [0, 1], the same range as the shader thresholds they are compared
     * with.
     */
    public ErrosionEffect(long startTimeMs, long durationMs, float startValue, float endValue) {
        super(startTimeMs, durationMs, new ErrosionTexRect());
        if (startValue > 1.0f || startValue < 0.0f || endValue > 1.0f || endValue < 0.0f) {
            throw new IllegalArgumentException("Expect values between 0.0 and 1.0 inclusive, got "
                    + startValue + ", " + endValue);
        }
        mStartValue = startValue;
        // Progress change per unit of time. For example, start 0, end 1 and a duration of 2000
        // give mK = 0.0005, so 500 after the start time the progress is 0.25.
        mK = (endValue - startValue) / getDuration();
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    @Override
    public void update(long time, DrawParams drawParams, DrawContext drawContext) {
        // Outside the effect's interval the progress is not updated and keeps its last value.
        if (!isShownAt(time)) {
            Log.w(TAG, "Expect to be shown at " + time);
            return;
        }
        ((ErrosionTexRect) getTexRect()).mProgress = mStartValue + mK * (time - getStartTime());
    }

    /**
     * update() writes mProgress from the effect, and preDraw() copies it to the shader on each
     * draw.
     */
    private static class ErrosionTexRect extends TexturedRectangle {
        private float mProgress;
        private int mProgressHandle;

        @Override
        protected String getFragmentShader() {
            // The threshold is derived from the pixel's integer screen position, so it stays fixed
            // from frame to frame and lies in [0, 1). step() keeps alpha while the threshold is at
            // least the progress: progress 0 keeps every pixel and progress 1 hides every pixel.
            return getShaderHeader() +
                    "uniform float progress;\n" +
                    "void main() {\n" +
                    "  float threshold = fract(sin(dot(floor(gl_FragCoord.xy), vec2(12.9898, 78.233))) * 43758.5453);\n" +
                    "  gl_FragColor = texture2D(sampler1, vTextureCoord) * uWeight + texture2D(samplerMipmap, vTextureCoord) * (1.0 - uWeight);\n" +
                    "  gl_FragColor.a *= step(progress, threshold);\n" +
                    "}\n";
        }

        @Override
        protected void initializeCustoms() {
            super.initializeCustoms();
            // Runs after each program build, so the handle is looked up again whenever the program
            // is rebuilt.
            mProgressHandle = GraphicsUtils.getUniform(getProgram(), "progress");
        }

        @Override
        protected void preDraw() {
            super.preDraw();
            // The uniform is set here because the program is in use at this point.
            GLES20.glUniform1f(mProgressHandle, mProgress);
        }
    }
}
