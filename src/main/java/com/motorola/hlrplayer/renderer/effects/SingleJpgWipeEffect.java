/*
 * Wipes a clip away using the red channel of a mask image. Each pixel stays opaque while its mask
 * value is at least the current progress, and becomes fully transparent once progress passes it.
 * setSize() fetches the mask bitmap from ResourceManager by transition id and path, scales it to
 * the output size and hands it to the nested rectangle. update() turns elapsed time into progress
 * and passes it on through setAnimVal() and drawMask(), which also flag the bitmap for upload. The
 * rectangle creates the mask texture when its program is initialized, binds it and sets the
 * uniforms in preDraw(), and deletes it in deinit().
 */
package com.motorola.hlrplayer.renderer.effects;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.motorola.hlrplayer.core.ResourceManager;
import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class SingleJpgWipeEffect extends ReelEffect {
    private static final String TAG = "SingleJpgWipeEffect";

    private static final String EFFECT_NAME = "single-jpg-wipe-effect";

    /**
     * Progress per millisecond, equal to 1/duration. For example, with a 500 ms duration, 125 ms
     * in gives 0.25. Nothing caps the progress at 1 past the end.
     */
    private final float mK;
    private float mAnimVal = 1.0f;

    /**
     * Key into the resource map that ResourceManager returns for mId.
     */
    private final String mBitmapFilePath;

    private final long mId;

    public SingleJpgWipeEffect(long startTimeMs, long durationMs,String pathToMask,long transitionId)
            throws FileNotFoundException {
        super(startTimeMs, durationMs, new MaskTexRect());
        mBitmapFilePath = pathToMask;
        mId = transitionId;
        mK = 1.0f / (float)durationMs;
    }


    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    @SuppressLint("WrongCall")
    protected void drawMask(float interpVal) {
            // Progress and the upload flag are set while holding the rectangle's monitor, which is
            // the same monitor preDraw() takes around the re-upload.
            synchronized (this) {
                MaskTexRect texRect = getTexRect();
                synchronized (texRect) {
                    texRect.mTexAlpha = interpVal;
                    texRect.mUpdateMask = true;
                }
            }
    }

    protected void setAnimVal(float animVal) {
        synchronized (this) {
                mAnimVal = animVal;
            drawMask(mAnimVal);
        }
    }

    protected float getAnimVal() {
        synchronized (this) {
            return mAnimVal;
        }
    }

    @Override
    public void setSize(int width, int height) {
        Log.d(TAG, "setSize(): width = " + width + ", height = " + height);
        super.setSize(width, height);
        MaskTexRect texRect = getTexRect();
        synchronized (texRect) {
            // The map must already contain mBitmapFilePath for this transition id.
            HashMap<String,Bitmap> resources = ResourceManager.getInstance().get(mId);

            Bitmap maskImage = resources.get(mBitmapFilePath);
            // createScaledBitmap with filtering off stretches the mask to width x height without
            // bilinear smoothing.
            texRect.mBitmapMask = Bitmap.createScaledBitmap(maskImage, width, height, false);
            // Progress 0 leaves every pixel opaque, since any red value is at least 0. The call
            // also flags the new bitmap for upload on the next draw.
            drawMask(0);
        }
    }

    @Override
    protected MaskTexRect getTexRect() {
        // Narrows the base rectangle to MaskTexRect. The cast holds because the constructor always
        // passes a MaskTexRect.
        return (MaskTexRect)super.getTexRect();
    }

    @Override
    public void update(long time, DrawParams drawParams, DrawContext drawContext) {
        float animVal = mK * (time - getStartTime());
        setAnimVal(animVal);
        return;
    }

    private static class MaskTexRect extends TexturedRectangle {
        private int mMaskSampleHandle;
        /**
         * This unit is used only while the texture is created and configured; drawing binds the
         * texture on unit 3.
         */
        private final int mTexUnit = GLES20.GL_TEXTURE5;
        private Bitmap mBitmapMask;
        /**
         * A value of -1 means no GL texture exists yet. initializeCustoms() creates one, and
         * deinit() returns the field to -1.
         */
        private int mMaskTexId = -1;
        /**
         * Set by drawMask(). While it is true, every preDraw() uploads mBitmapMask again.
         */
        private boolean mUpdateMask = false;
        private float mTexAlpha;
        private int mTexAlphaHandle;

        private MaskTexRect() {
        }

        @Override
        protected String getFragmentShader() {

            // Out-of-range coordinates get the same white-edge and dimmed-background treatment as
            // in the scanline shader, and in-range texels the same mipmap blend. Only the last
            // line differs: alpha is 1 where texAlpha <= mask red and 0 elsewhere, with no soft
            // edge. For example, at progress 0.3 a texel with red 0.25 is transparent and one with
            // red 0.5 is opaque.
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
                    "uniform sampler2D maskSampler;\n" +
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
                    "  gl_FragColor.a = texAlpha <= texture2D(maskSampler, vTextureCoordOrig).r ? 1.0 : 0.0;\n" +
                    "}\n";
        }

        @Override
        protected void initializeCustoms() {
            super.initializeCustoms();

            mMaskSampleHandle = GraphicsUtils.getUniform(getProgram(), "maskSampler");

            // Only an initialization that finds no texture creates and fills one. Later calls keep
            // the existing texture and skip this upload.
            if (mMaskTexId == -1) {
                mMaskTexId = GraphicsUtils.createTexture();
                GLES20.glActiveTexture(mTexUnit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexId);
                checkGlError("glBindTexture mTextureID1");

                // Filter parameters stay with the texture object, so they only need to be set
                // here.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // Takes the same monitor as drawMask(). If setSize() has not supplied a bitmap
                // yet, the texture has no image data until preDraw() uploads one.
                synchronized (this) {
                    if (mBitmapMask != null) {
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapMask, 0);
                        checkGlError("texImage2D mMaskBitmap");
                    }
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                checkGlError("glBindTexture 0");
            }

            mTexAlphaHandle = GLES20.glGetUniformLocation(getProgram(), "texAlpha");
            checkGlError("glGetUniformLocation texAlpha");
            // A missing texAlpha uniform stops initialization with an exception.
            if (mTexAlphaHandle == -1) {
                throw new RuntimeException("Could not get uniform location for texAlpha");
            }
        }

        @Override
        protected void preDraw() {
            super.preDraw();

            // The mask goes on unit 3, and the sampler is set to 3 to match. The upload below
            // writes into whatever is bound here, which is the mask texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexId);
            checkGlError("glBindTexture mMaskTexId");
            GLES20.glUniform1i(mMaskSampleHandle, 3);
            checkGlError("texImage2D mMaskBitmap");
            GLES20.glUniform1f(mTexAlphaHandle, mTexAlpha);

            synchronized (this) {
                if (mUpdateMask && mBitmapMask != null) {
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapMask, 0);
                    checkGlError("texImage2D mMaskBitmap");
                }
            }

        }
        @Override
        protected void postDraw() {
            // Unbinds the texture left on the active unit before the base class does its own
            // cleanup.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            super.postDraw();
        }

        @Override
        public void deinit() {
            if (mMaskTexId >= 0) {
                GraphicsUtils.deleteTexture(mMaskTexId);
                mMaskTexId = -1;
            }
            super.deinit();
        }

    }

}
