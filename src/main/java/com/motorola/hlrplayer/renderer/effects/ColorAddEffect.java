/*
 * Effect that adds an interpolated RGBA colour to every fragment drawn by its own
 * TexturedRectangle subclass. setColors unpacks two packed red-green-blue-alpha ints into start
 * and end float components. setTexColor blends them by a factor and stores the result in the
 * rectangle, whose preDraw uploads it as the addTexColor uniform. Both the write and the read hold
 * the rectangle's monitor, so a draw sees all four components from one setTexColor call.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

public class ColorAddEffect extends ReelEffect {

    private final static String TAG = "ColorAddEffect";

    private final static String EFFECT_NAME = "coloradd-effect";

    /**
     * Last interpolation factor, returned as is by getTexColor.
     */
    private float mInterpValue = 0;

    private float mStartAddRed = 0;
    private float mStartAddGreen = 0;
    private float mStartAddBlue = 0;
    private float mStartAlpha = 1;
    private float mEndAddRed = 1;
    private float mEndAddGreen = 1;
    private float mEndAddBlue = 1;
    private float mEndAlpha = 1;

    private static class ColorAddTexRect extends TexturedRectangle {
        private float mCurrentTexAddRed = 0;
        private float mCurrentTexAddGreen = 0;
        private float mCurrentTexAddBlue = 0;
        private float mCurrentTexAlpha = 1;
        /**
         * Location of addTexColor in this rectangle's program, looked up once the program exists
         * and used in preDraw.
         */
        private int mAddTexColorHandle;

        @Override
        protected void initializeCustoms() {
            super.initializeCustoms();
            mAddTexColorHandle = GraphicsUtils.getUniform(this.getProgram(), "addTexColor");
        }

        @Override
        protected String getFragmentShader() {
            // The header uses samplerExternalOES with the OES extension when the target is
            // external, otherwise sampler2D; the body is shared. Inside [0,1] texture coordinates
            // the fragment blends sampler1 and samplerMipmap by uWeight. Up to 0.05 outside, the
            // image fades to white over three pixels; further out, white fades over 3.2 pixels
            // into the background at 40% brightness. addTexColor is then added to every fragment,
            // alpha included.
            final String preferredShader =
                    ((GLES11Ext.GL_TEXTURE_EXTERNAL_OES == mTexTarget)
                            ? "#extension GL_OES_EGL_image_external : require\n" +
                              "precision highp float;\n" +
                              "uniform samplerExternalOES sampler1;\n" +
                              "uniform sampler2D samplerBg;\n" +
                              "uniform sampler2D samplerMipmap;\n" +
                              "uniform float uWeight;\n" +
                              "uniform vec2 uPixelSize;\n" +
                              "varying vec2 vTextureCoord;\n" +
                              "varying vec2 vTextureCoordOrig;\n"
                            : "precision highp float;\n" +
                              "uniform sampler2D sampler1;\n" +
                              "uniform sampler2D samplerBg;\n" +
                              "uniform sampler2D samplerMipmap;\n" +
                              "uniform float uWeight;\n" +
                              "uniform vec2 uPixelSize;\n" +
                              "varying vec2 vTextureCoord;\n" +
                              "varying vec2 vTextureCoordOrig;\n") +
                    "uniform vec4 addTexColor;\n" +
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
                    "  gl_FragColor += addTexColor;\n" +
                    "}\n";

          return preferredShader;
        }

        @Override
        protected void preDraw() {
            super.preDraw();

            // Values are read here under this rectangle's monitor.
            synchronized (this) {
                // Runs after super.preDraw and sets the uniform in whatever program is current at
                // that point.
                GLES20.glUniform4f(mAddTexColorHandle, mCurrentTexAddRed, mCurrentTexAddGreen,
                        mCurrentTexAddBlue, mCurrentTexAlpha);
            }
        }

    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }
    public ColorAddEffect(long startTimeMs, long durationMs, int startRGBA, int endRGBA) {
        // The field defaults above are overwritten at once by setColors.
        super(startTimeMs, durationMs, new ColorAddTexRect());
        setColors(startRGBA, endRGBA);
    }

    public void setColors (int startRGBA, int endRGBA) {
        // Each byte is masked after the shift, so sign extension of the top byte does no harm;
        // 0xFF000080 gives red 1.0, green 0, blue 0 and alpha 128/255, about 0.502.
        mStartAddRed = ((startRGBA >> 24) & 0xFF) / 255f;
        mStartAddGreen = ((startRGBA >> 16) & 0xFF) / 255f;
        mStartAddBlue = ((startRGBA >> 8) & 0xFF) / 255f;
        mStartAlpha = ((startRGBA) & 0xFF) / 255f;
        mEndAddRed = ((endRGBA >> 24) & 0xFF) / 255f;
        mEndAddGreen = ((endRGBA >> 16) & 0xFF) / 255f;
        mEndAddBlue = ((endRGBA >> 8) & 0xFF) / 255f;
        mEndAlpha = ((endRGBA) & 0xFF) / 255f;
    }

    /**
     * A factor of 0 gives the start colour and 1 the end colour; it is not clamped, so values
     * outside that range extrapolate. With start red 0, end red 1 and a factor of 0.25, red is
     * 0.25.
     */
    protected void setTexColor(float val) {
         mInterpValue = val;
        // interpolate the added color between start and end
        ColorAddTexRect tr = (ColorAddTexRect)this.getTexRect();
        // Same monitor as the block in ColorAddTexRect.preDraw, so all four values change
        // together.
        synchronized (tr) {
            tr.mCurrentTexAddRed = mStartAddRed + (mEndAddRed - mStartAddRed) * val;
            tr.mCurrentTexAddGreen = mStartAddGreen + (mEndAddGreen - mStartAddGreen) * val;
            tr.mCurrentTexAddBlue = mStartAddBlue + (mEndAddBlue - mStartAddBlue) * val;
            tr.mCurrentTexAlpha = mStartAlpha + (mEndAlpha - mStartAlpha) * val;
        }
    }

    /**
     * Returns the factor, not the colour computed from it.
     */
    protected float getTexColor() {
        return mInterpValue;
    }

}
