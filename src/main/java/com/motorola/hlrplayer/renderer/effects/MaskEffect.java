/*
 * A reel effect whose drawn frame takes its alpha from a mask bitmap that is painted on the CPU
 * and uploaded as a texture. setSize creates a frame-sized RGB_565 bitmap and Canvas on the inner
 * MaskTexRect. setAnimVal hands the value to a pluggable MaskRenderer, which paints onto that
 * canvas, and flags the rect. The rect's preDraw uploads the bitmap before drawing. The bitmap,
 * canvas and flag are guarded by the MaskTexRect instance's monitor, so painting and the GL upload
 * never touch the bitmap at once; before setSize there is no canvas and nothing is painted.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

public class MaskEffect extends ReelEffect {
    static private final String TAG = "MaskEffect";
    static private final String EFFECT_NAME = "mask-effect";

    /**
     * Paints the mask for an animation value; only the red channel matters, because the shader
     * sets alpha to one minus red.
     */
    public interface MaskRenderer {
        void onDraw(Canvas canvas, float value);
    }

    /**
     * TexturedRectangle whose fragment shader adds a mask sampler that decides each pixel's alpha.
     */
    private static class MaskTexRect extends TexturedRectangle {
        // Uniform handles
        private int mMaskSampleHandle;
        // Texture state
        private final int mTexUnit = GLES20.GL_TEXTURE5;
        private Bitmap mBitmapMask;
        private Canvas mCanvas;
        /**
         * -1 means no texture yet; initializeCustoms creates one only in that state, and deinit
         * returns to it.
         */
        private int mMaskTexId = -1;
        /**
         * Set by MaskEffect.drawMask once the canvas is painted; preDraw uploads the bitmap while
         * it is true.
         */
        private boolean mUpdateMask = false;


        private MaskTexRect() {
        }

        @Override
        protected String getFragmentShader() {
            // The header differs only in sampler1's type: an external OES target needs the
            // extension and samplerExternalOES, and any other target uses sampler2D. The shared
            // body colors by where vTextureCoord falls. Inside the unit square it blends content
            // and mipmap by uWeight. Up to 0.05 outside, it fades from image to white over 3
            // pixels, so 1.5 pixels out gives an even mix. Further out, it fades from white to the
            // background at 40% brightness over 3.2 pixels. Alpha is one minus the mask's red, so
            // a white mask pixel gives 0 and a black one gives 1.
            String shader = ((GLES11Ext.GL_TEXTURE_EXTERNAL_OES == mTexTarget ?
                             "#extension GL_OES_EGL_image_external : require\n" +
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
                                      "varying vec2 vTextureCoordOrig;\n")) +
                            "uniform sampler2D maskSampler;\n" +
                            "void main() {\n" +
                            "  vec2 clampedTexCoord = clamp(vTextureCoord, vec2(0.0, 0.0), vec2(1.0, 1.0));\n" +
                            // if vTextureCoord is outside the range
                            "  if (clampedTexCoord != vTextureCoord) {\n" +
                            // within 0.05 outside the image: white outline blended with the image
                            "    float dlta2 = max(abs(clampedTexCoord.x - vTextureCoord.x), \n" +
                            "                      abs(clampedTexCoord.y - vTextureCoord.y));\n" +
                            "    if (dlta2 <= 0.05) {\n" +
                            "      float delta = max(abs(clampedTexCoord.x - vTextureCoord.x) / uPixelSize.x, \n" +
                            "                      abs(clampedTexCoord.y - vTextureCoord.y) / uPixelSize.y);\n" +
                            // 0 -> 3 pixels 'outline' is drawn
                            "      float fract = clamp(delta / 3.0, 0.0 , 1.0);\n" +
                            "      vec4 imgColor = texture2D(sampler1, vTextureCoord);\n" +
                            "      gl_FragColor = mix(vec4(1.0, 1.0, 1.0, 1.0), imgColor, 1.0 - fract);\n" +
                            "    } else {\n" +
                            // further out: dimmed background with a white edge
                            "      float delta = max((abs(clampedTexCoord.x - vTextureCoord.x) - 0.05) / uPixelSize.x, \n" +
                            "                      (abs(clampedTexCoord.y - vTextureCoord.y) - 0.05) / uPixelSize.y);\n" +
                            "      float fract = clamp(delta / 3.2, 0.0 , 1.0);\n" +
                            // to make bg less transparent adjust "0.4"
                            "      vec4 bgColor = vec4(0.4 * texture2D(samplerBg, vTextureCoordOrig).rgb, 1.0);\n" +
                            "      gl_FragColor = mix(bgColor, vec4(1.0, 1.0, 1.0, 1.0), 1.0 - fract);\n" +
                            "    }\n" +
                            "  } else {\n" +
                            "    gl_FragColor = texture2D(sampler1, vTextureCoord) * uWeight + texture2D(samplerMipmap, vTextureCoord) * (1.0 - uWeight);\n" +
                            "  }\n" +
                            "  gl_FragColor.a = 1.0 - texture2D(maskSampler, vTextureCoordOrig).r;\n" +
                            "}\n";

            return shader;
        }

        @Override
        protected void initializeCustoms() {
            super.initializeCustoms();

            mMaskSampleHandle = GraphicsUtils.getUniform(getProgram(), "maskSampler");

            // Create the mask texture if it does not exist yet
            if (mMaskTexId == -1) {
                // Nearest minification with no mipmaps keeps the texture complete, since the GL
                // default min filter needs mipmap levels this texture never gets.
                mMaskTexId = GraphicsUtils.createTexture();
                GLES20.glActiveTexture(mTexUnit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 
                                 mMaskTexId);
                checkGlError("glBindTexture mTextureID1");
    
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MIN_FILTER,
                               GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MAG_FILTER, 
                               GLES20.GL_LINEAR);
                // Uploads a mask that setSize has already painted; without one the texture stays
                // empty until preDraw uploads a painted bitmap.
                synchronized (this) {
                    if (mBitmapMask != null) {
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapMask, 0);
                        checkGlError("texImage2D mMaskBitmap");
                    }
                }
                
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                checkGlError("glBindTexture 0");
            }
        }

        @Override
        protected void preDraw() {
            super.preDraw();
            // Binds the mask on unit 3 and points maskSampler there; the upload below then writes
            // into this bound texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexId);
            checkGlError("glBindTexture mMaskTexId");
    
            GLES20.glUniform1i(mMaskSampleHandle, 3);
            checkGlError("texImage2D mMaskBitmap");

            // Locks the same monitor as drawMask, so the bitmap is not uploaded while a
            // MaskRenderer is painting it.
            synchronized (this) {
                if (mUpdateMask && mBitmapMask != null) {
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapMask, 0);
                    checkGlError("texImage2D mMaskBitmap");
                }
            }
        }

        @Override
        protected void postDraw() {
            // Unbinds GL_TEXTURE_2D on the active unit before the base class does its own cleanup.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            super.postDraw();
        }

        @Override
        public void deinit() {
            // Deletes the mask before the base class tears down, and resets the id to -1 so a
            // later initializeCustoms makes a new texture.
            if (mMaskTexId >= 0) {
                GraphicsUtils.deleteTexture(mMaskTexId);
                mMaskTexId = -1;
            }
            super.deinit();
        }
    }

    /**
     * Last value given to setAnimVal, read and written under the effect's monitor.
     */
    private float  mAnimVal = 1.0f;

    private MaskRenderer mMaskRenderer;

    public MaskEffect(long startTimeMs, long durationMs) {
        super(startTimeMs, durationMs, new MaskTexRect());
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    public void setMaskRenderer(MaskRenderer maskRenderer) {
        mMaskRenderer = maskRenderer;
    }

    @SuppressLint("WrongCall")
    protected void drawMask(float animVal) {
        // Paints only when a renderer is set and setSize has made a canvas; the flag is raised in
        // the same locked block, so preDraw sees it only together with the finished bitmap.
        MaskTexRect rect = getTexRect();
        synchronized (rect) {
            if (mMaskRenderer != null) {
                if (rect.mCanvas != null) {
                    mMaskRenderer.onDraw(rect.mCanvas, animVal);
                    rect.mUpdateMask = true;
                }
            }
        }
    }

    /**
     * Holds the effect's lock while drawMask takes the rect's lock, so the stored value and the
     * painted mask change together for getAnimVal.
     */
    protected void setAnimVal(float animVal) {
        synchronized (this) {
            mAnimVal = animVal;
            drawMask(animVal);
        }
    }

    protected float getAnimVal() {
        synchronized (this) {
            return mAnimVal;
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        MaskTexRect rect = getTexRect();
        synchronized (rect) {
            // Each call replaces the bitmap and canvas with new ones sized to the frame, and
            // drawing with value 0 gives the first upload some content.
            rect.mBitmapMask = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            rect.mCanvas = new Canvas(rect.mBitmapMask);

            drawMask(0);
        }
    }

    @Override
    protected MaskTexRect getTexRect() {
        // Overriden to avoid casting every time
        return (MaskTexRect) super.getTexRect();
    }
}
