/*
 * Draws a clip as a textured rectangle whose opaque part is bounded by a vertical line that sweeps
 * across it over the effect's duration, with a dark band around that line. The constructor turns
 * the start and end fractions into a per-millisecond slope. update() evaluates the line position
 * for the current time into the nested rectangle's mTexAlpha. That rectangle's preDraw() then
 * sends the value and the rectangle size to its fragment shader as uniforms, so update() has to
 * run before a draw for the line to move.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

public class ScanlineEffect extends ReelEffect {
    private static final String TAG = "ScanlineEffect";

    private static final String EFFECT_NAME = "scanline-effect";


    private final float mStartAlpha;
    /**
     * Slope per millisecond. For example, with startAlpha 0.2, endAlpha 1.0 and a 400 ms duration
     * it is 0.002, so 100 ms in the value is 0.4.
     */
    private final float mK;

    public ScanlineEffect(long startTimeMs, long durationMs, float startAlpha, float endAlpha) {
        super(startTimeMs, durationMs, new ScanlineTexRect());
        // Both ends must be fractions in [0, 1] because the shader multiplies the value by the
        // rectangle width to place the line.
        if (startAlpha>1.0f || startAlpha<0.0f) {
            throw new IllegalArgumentException("Expect startAlpha between 0.0 and 1.0 inclusive, got " + startAlpha);
        }
        if (endAlpha>1.0f || endAlpha<0.0f) {
            throw new IllegalArgumentException("Expect endAlpha between 0.0 and 1.0 inclusive, got " + endAlpha);
        }
        mStartAlpha = startAlpha;
        mK = (endAlpha - startAlpha) / getDuration();
    }


    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    @Override
    public void update(long time, DrawParams drawParams, DrawContext drawContext) {
        // Outside the effect's time window only a warning is logged, and the rectangle keeps
        // whatever value it had.
        if (!isShownAt(time)) {
            Log.w(TAG, "Expect to be shown at " + time);
            return;
        }
        // the alpha-value varies from mStartAlpha to endAlpha during the effect
        ScanlineTexRect rect = (ScanlineTexRect)getTexRect();
        // The value is linear in elapsed time, so it reaches endAlpha exactly when the elapsed
        // time equals getDuration().
        rect.mTexAlpha = mStartAlpha + mK * (time - getStartTime());
        return;
    }

    private static class ScanlineTexRect extends TexturedRectangle {
        /**
         * Fraction of the width at which the line sits. update() writes it and preDraw() reads it.
         */
        private float mTexAlpha;
        private int mTexAlphaHandle;
        private int mSizeHandle;

        @Override
        protected String getFragmentShader() {
            // Texture coordinates outside [0, 1] get two treatments: within 0.05 of the edge, a
            // white frame fades into the image over 3 pixels; beyond that, a background dimmed to
            // 0.4 fades in from white over 3.2 pixels. Inside the range, the frame is blended with
            // its mipmap by uWeight. Fragments right of x = size.x * texAlpha become opaque and
            // those left of it transparent. Within 50 pixels on either side, colour and alpha are
            // mixed toward opaque black. For example, with width 1000 and texAlpha 0.5, a fragment
            // at x = 525 is half black, and one at x = 480 ends with alpha 0.6.
            return (GLES11Ext.GL_TEXTURE_EXTERNAL_OES == mTexTarget ?
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision highp float;\n" +
                    "uniform samplerExternalOES sampler1;\n" +
                    "uniform sampler2D samplerBg;\n" +
                    "uniform sampler2D samplerMipmap;\n" +
                    "uniform float uWeight;\n" +
                    "uniform vec2 uPixelSize;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "varying vec2 vTextureCoordOrig;\n" :
                    "precision highp float;\n" +
                    "uniform sampler2D sampler1;\n" +
                    "uniform sampler2D samplerBg;\n" +
                    "uniform sampler2D samplerMipmap;\n" +
                    "uniform float uWeight;\n" +
                    "uniform vec2 uPixelSize;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "varying vec2 vTextureCoordOrig;\n") +
                    "uniform float texAlpha;\n" +
                    "uniform vec2 size;\n" +
                    "void main() {\n" +
                    "  vec2 clampedTexCoord = clamp(vTextureCoord, vec2(0.0, 0.0), vec2(1.0, 1.0));\n" +
                    "  if (clampedTexCoord != vTextureCoord) {\n" +
                    "    float dlta2 = max(abs(clampedTexCoord.x - vTextureCoord.x), \n" +
                    "                      abs(clampedTexCoord.y - vTextureCoord.y));\n" +
                    "    if (dlta2 <= 0.05) {\n" +
                    "      float delta = max(abs(clampedTexCoord.x - vTextureCoord.x) / uPixelSize.x, \n" +
                    "                      abs(clampedTexCoord.y - vTextureCoord.y) / uPixelSize.y);\n" +
                    "      float fract = clamp(delta / 3.0, 0.0 , 1.0);\n" +
                    "      vec4 imgColor = texture2D(sampler1, vTextureCoord);\n" +
                    "      gl_FragColor = mix(vec4(1.0, 1.0, 1.0, 1.0), imgColor, 1.0 - fract);\n" +
                    "    } else {\n" +
                    "      float delta = max((abs(clampedTexCoord.x - vTextureCoord.x) - 0.05) / uPixelSize.x, \n" +
                    "                      (abs(clampedTexCoord.y - vTextureCoord.y) - 0.05) / uPixelSize.y);\n" +
                    "      float fract = clamp(delta / 3.2, 0.0 , 1.0);\n" +
                    "      vec4 bgColor = vec4(0.4 * texture2D(samplerBg, vTextureCoordOrig).rgb, 1.0);\n" +
                    "      gl_FragColor = mix(bgColor, vec4(1.0, 1.0, 1.0, 1.0), 1.0 - fract);\n" +
                    "    }\n" +
                    "  } else {\n" +
                    "    gl_FragColor = texture2D(sampler1, vTextureCoord) * uWeight + texture2D(samplerMipmap, vTextureCoord) * (1.0 - uWeight);\n" +
                    "  }\n" +
                    "  float progres = gl_FragCoord.x - size.x*texAlpha;\n" +
                    "  gl_FragColor.a = clamp(progres, 0.0, 1.0);\n" +
                    "  gl_FragColor = mix(vec4(0.0, 0.0, 0.0, 1.0), gl_FragColor, clamp(abs(progres), 0.0, 50.0)/50.0);\n" +
                    "}\n";
        }

        @Override
        protected void initializeCustoms() {
            super.initializeCustoms();
            // The handles are fetched once per program, and preDraw() depends on them, so this has
            // to run before any draw.
            mTexAlphaHandle = GraphicsUtils.getUniform(getProgram(), "texAlpha");
            mSizeHandle = GraphicsUtils.getUniform(getProgram(), "size");
        }

        @Override
        protected void preDraw() {
            super.preDraw();
            // Both uniforms are sent again on every draw so that the latest update() result
            // reaches the shader. size.x is the width the shader multiplies texAlpha by.
            GLES20.glUniform1f(mTexAlphaHandle, mTexAlpha);
            GLES20.glUniform2f(mSizeHandle, getWidth(), getHeight());
        }
    }
}
