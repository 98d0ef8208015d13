/*
 * Fades a textured rectangle's opacity linearly between two alpha values over the effect's time
 * span. The constructor checks the alpha range and precomputes the slope. update evaluates the
 * line at a presentation time and stores the clamped result in the nested rectangle, whose preDraw
 * uploads it as a uniform that scales the fragment alpha. update must run before the draw for a
 * frame, since the draw uses whatever value the latest update left.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

/**
 * The fade effect is an effect to change the effect opacity.
 */
public class FadeEffect extends ReelEffect {
    private static final String TAG = "FadeEffect";
    private static final String EFFECT_NAME = "fade-effect";
    private static final int OUTPUT_FRAME_DURATION_MS = 33; // FIXME: 30fps hardcode
    private final float mStartAlpha;
    private final float mK;

    public FadeEffect(long startTimeMs, long durationMs, float startAlpha, float endAlpha) {
        super(startTimeMs, durationMs, new AlphaTexRect());

        if (startAlpha > 1.0f || startAlpha < 0.0f) {
            throw new IllegalArgumentException(
                    "Expect startAlpha between 0.0 and 1.0 inclusive, got " + startAlpha);
        }
        if (endAlpha > 1.0f || endAlpha < 0.0f) {
            throw new IllegalArgumentException(
                    "Expect endAlpha between 0.0 and 1.0 inclusive, got " + endAlpha);
        }
        mStartAlpha = startAlpha;
        // The change is spread over the duration minus one output frame, so the end alpha is
        // reached on the last frame rather than one frame after it. For example, 0 to 1 over 1033
        // ms gives 0.001 per ms, reaching 1.0 at 1000 ms.
        mK = (endAlpha - startAlpha) / (getDuration() - OUTPUT_FRAME_DURATION_MS);
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    @Override
    public void update(long pts, DrawParams drawParams, DrawContext dc) {
        if (!isShownAt(pts)) {
            Log.w(TAG, "Expect to be shown at " + pts);
            return;
        }
        // The value is linear in time since the start. It is clamped to [0, 1], so a pts past the
        // point where the end alpha is hit still keeps it in range.
        float texAlpha = Math.min(1.0f, Math.max(mStartAlpha + mK * (pts - getStartTime()), 0.0f));
        ((AlphaTexRect)getTexRect()).mTexAlpha = texAlpha;
    }

    /**
     * Draws like its base rectangle but multiplies the output alpha by texAlpha. mTexAlpha starts
     * at 0, so the rectangle is fully transparent until update first runs.
     */
    private static class AlphaTexRect extends TexturedRectangle {
        private int mTexAlphaHandle;
        private float mTexAlpha;

        @Override
        protected void initializeCustoms() {
            super.initializeCustoms();
            // Looks up the uniform in the program built from getFragmentShader.
            mTexAlphaHandle = GraphicsUtils.getUniform(getProgram(), "texAlpha");
        }

        @Override
        protected String getFragmentShader() {
            // The header declares the same uniforms for either texture target and switches only
            // the sampler1 type. Coordinates inside [0,1] mix sampler1 and samplerMipmap by
            // uWeight. Outside, the first 0.05 beyond the edge fades the image to white over 3
            // pixels; past that, white fades into the background, dimmed to 40%, over 3.2 pixels,
            // giving a soft white border. Every branch ends with alpha scaled by texAlpha.
            return (
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES == mTexTarget ?
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "precision highp float;\n" +
                        "uniform samplerExternalOES sampler1;\n" +
                        "uniform sampler2D samplerBg;\n" +
                        "uniform sampler2D samplerMipmap;\n" +
                        "uniform float uWeight;\n" +
                        "uniform vec2 uPixelSize;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordOrig;\n"
                        :
                        "precision highp float;\n" +
                        "uniform sampler2D sampler1;\n" +
                        "uniform sampler2D samplerBg;\n" +
                        "uniform sampler2D samplerMipmap;\n" +
                        "uniform float uWeight;\n" +
                        "uniform vec2 uPixelSize;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordOrig;\n") +
                    "uniform float texAlpha;\n" +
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
                    "  gl_FragColor.a *= texAlpha;\n" +
                    "}\n";
        }

        @Override
        protected void preDraw() {
            super.preDraw();
            // Sends the value stored by the latest update each time the rectangle is drawn.
            GLES20.glUniform1f(mTexAlphaHandle, mTexAlpha);
        }
    }
}
