package com.motorola.hlrplayer.renderer.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A frame-sized quad that draws one texture (2D or external OES) into an FBO, or into the currently
 * bound framebuffer when no FBO is set. The quad lies in the z = 0 plane in pixel units, centred on
 * the origin and seen through GraphicsUtils.calcVpMatrix, so model matrices of the effects move it
 * in pixels. Texture coordinates follow the draw mode, the view rect (in pixels of the rotated
 * texture), the texture rotation, the Y flip and the effects' texture matrix.
 * <p>
 * The constructor makes no GL call: the program is built on the first draw(), and again when the
 * texture target changes, because the fragment shader depends on it. Subclasses give their own
 * fragment shader (getFragmentShader) with the uniforms sampler1, samplerBg, samplerMipmap, uWeight
 * and uPixelSize, and the varyings vTextureCoord and vTextureCoordOrig. Units 0 to 2 hold the
 * content, background and mipmap textures; unit 3 is left to the masks.
 */
public class TexturedRectangle {

    public enum DrawMode {
        /** The whole view rect is shown inside the frame; the rest of the frame shows the background. */
        SCALED_TEX_KEEP_AR,
        /** The view rect covers the frame; what does not fit is cut off. */
        FILL_KEEP_AR,
        /** The view rect is stretched to the frame. */
        FILL_DONT_KEEP_AR
    }

    private static final String TAG = "TexturedRectangle";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTextureCoordOrig;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "  vTextureCoordOrig = aTextureCoord.xy;\n" +
            "}\n";

    private static final int FLOATS_PER_VERTEX = 5;

    protected int mTexTarget = GLES20.GL_TEXTURE_2D;

    private int mTexId = -1;
    private int mBackgroundTexId = -1;
    private int mMipmapTexId = -1;
    private int mFbo = -1;
    private int mWidth;
    private int mHeight;
    private int mTexWidth;
    private int mTexHeight;
    private int mTexRotation;
    private boolean mTexFlipY;
    private DrawMode mDrawMode = DrawMode.SCALED_TEX_KEEP_AR;

    private final float[] mModelMatrix = new float[16];
    private final Matrix mStMatrix = new Matrix();
    private float mZoom = 1.0f;
    private RectF mViewRect;

    private int mProgram;
    private int mProgramTexTarget;
    private int maPosition;
    private int maTextureCoord;
    private int muMVPMatrix;
    private int muSTMatrix;
    private int muSampler1;
    private int muSamplerBg;
    private int muSamplerMipmap;
    private int muWeight;
    private int muPixelSize;

    private final FloatBuffer mVertices = ByteBuffer.allocateDirect(4 * FLOATS_PER_VERTEX * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public TexturedRectangle() {
        android.opengl.Matrix.setIdentityM(mModelMatrix, 0);
    }

    public void init(int width, int height, int texId, int texTarget) {
        init(width, height, texId, texTarget, width, height, 0);
    }

    public void init(int width, int height, int texId, int texTarget, int texWidth, int texHeight,
            int texRotation) {
        setSize(width, height);
        setTex(texId, texTarget);
        setTexSize(texWidth, texHeight);
        setTexRotation(texRotation);
    }

    public void deinit() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /** A negative id draws into the framebuffer bound when draw() runs. */
    public void setFbo(int fbo) {
        mFbo = fbo;
    }

    public void setDrawMode(DrawMode drawMode) {
        mDrawMode = drawMode;
    }

    public void setTexFlipY(boolean flipY) {
        mTexFlipY = flipY;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setTex(int texId, int texTarget) {
        mTexId = texId;
        mTexTarget = texTarget;
    }

    public void setTexSize(int width, int height) {
        mTexWidth = width;
        mTexHeight = height;
    }

    public void setTexRotation(int rotation) {
        mTexRotation = rotation;
    }

    public void setBackgroundTexture(int texId) {
        mBackgroundTexId = texId;
    }

    public void setMipMap(int texId) {
        mMipmapTexId = texId;
    }

    public void setModelMatrix(float[] modelMatrix) {
        System.arraycopy(modelMatrix, 0, mModelMatrix, 0, 16);
    }

    public void setStMatrix(Matrix stMatrix) {
        mStMatrix.set(stMatrix);
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
    }

    /** The shown part of the texture, in pixels of the rotated texture; null shows all of it. */
    public void setViewRect(RectF viewRect) {
        mViewRect = viewRect == null ? null : new RectF(viewRect);
    }

    /** Texture width as shown, that is after rotation. */
    public float getEffectiveTexWidth() {
        return mTexRotation % 180 == 0 ? mTexWidth : mTexHeight;
    }

    public float getEffectiveTexHeight() {
        return mTexRotation % 180 == 0 ? mTexHeight : mTexWidth;
    }

    /**
     * A view rect of the frame's shape around the face, grown by margin (a share of the face size)
     * on each side. It zooms in at most maxZoom times, and at most one time more per second of
     * zoomDurationMs, so that the zoom stays slow; it stays inside the texture.
     */
    public RectF calcBestViewRect(RectF face, float maxZoom, float margin, long zoomDurationMs) {
        final float aspect = getFrameAspect();
        final RectF full = fitInside(aspect, getEffectiveTexWidth(), getEffectiveTexHeight());
        final float zoom = Math.min(maxZoom, 1.0f + zoomDurationMs / 1000.0f);
        float w = Math.max(face.width(), face.height() * aspect) * (1 + 2 * margin);
        w = Math.max(full.width() / zoom, Math.min(full.width(), w));
        final RectF rv = centredAt(face.centerX(), face.centerY(), w, w / aspect);
        moveInside(rv);
        return rv;
    }

    /**
     * Sets start and end of a pan at full size: start is the largest view of the frame's shape in
     * the middle of the texture, end the same view moved onto the face as far as the texture allows.
     */
    public void calcBestRects(RectF face, RectF start, RectF end) {
        final RectF full = fitInside(getFrameAspect(), getEffectiveTexWidth(), getEffectiveTexHeight());
        start.set(full);
        end.set(centredAt(face.centerX(), face.centerY(), full.width(), full.height()));
        moveInside(end);
    }

    public void draw() {
        if (mProgram == 0 || mProgramTexTarget != mTexTarget) {
            buildProgram();
        }
        if (mFbo >= 0) {
            GraphicsUtils.GlContext.INSTANCE.saveAndBindFramebuffer(mFbo);
        }
        try {
            GLES20.glViewport(0, 0, mWidth, mHeight);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUseProgram(mProgram);
            checkGlError("glUseProgram");

            fillVertices();
            mVertices.position(0);
            GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, mVertices);
            GLES20.glEnableVertexAttribArray(maPosition);
            mVertices.position(3);
            GLES20.glVertexAttribPointer(maTextureCoord, 2, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, mVertices);
            GLES20.glEnableVertexAttribArray(maTextureCoord);
            checkGlError("glVertexAttribPointer");

            final float[] vp = new float[16];
            final float[] mvp = new float[16];
            GraphicsUtils.calcVpMatrix(mWidth, mHeight, 0, vp);
            android.opengl.Matrix.multiplyMM(mvp, 0, vp, 0, mModelMatrix, 0);
            GLES20.glUniformMatrix4fv(muMVPMatrix, 1, false, mvp, 0);

            final Matrix st = calcTexMatrix();
            GLES20.glUniformMatrix4fv(muSTMatrix, 1, false, toGlMatrix(st), 0);
            final float[] px = {1.0f / mWidth, 0, 0, 1.0f / mHeight};
            st.mapVectors(px);
            GLES20.glUniform2f(muPixelSize, (float) Math.hypot(px[0], px[1]), (float) Math.hypot(px[2], px[3]));
            GLES20.glUniform1f(muWeight, calcMipmapWeight());
            checkGlError("glUniform");

            bindTexture(GLES20.GL_TEXTURE0, mTexTarget, mTexId, muSampler1, 0);
            bindTexture(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE_2D, mBackgroundTexId, muSamplerBg, 1);
            bindTexture(GLES20.GL_TEXTURE2, mMipmapTexId > 0 ? GLES20.GL_TEXTURE_2D : mTexTarget,
                    mMipmapTexId > 0 ? mMipmapTexId : mTexId, muSamplerMipmap, 2);

            preDraw();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");
            postDraw();

            GLES20.glDisableVertexAttribArray(maPosition);
            GLES20.glDisableVertexAttribArray(maTextureCoord);
            GLES20.glDisable(GLES20.GL_BLEND);
        } finally {
            if (mFbo >= 0) {
                GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();
            }
        }
    }

    protected String getFragmentShader() {
        return getShaderHeader() +
                "void main() {\n" +
                "  vec2 clampedTexCoord = clamp(vTextureCoord, vec2(0.0, 0.0), vec2(1.0, 1.0));\n" +
                "  if (clampedTexCoord != vTextureCoord) {\n" +
                "    gl_FragColor = vec4(0.4 * texture2D(samplerBg, vTextureCoordOrig).rgb, 1.0);\n" +
                "  } else {\n" +
                "    gl_FragColor = texture2D(sampler1, vTextureCoord) * uWeight + texture2D(samplerMipmap, vTextureCoord) * (1.0 - uWeight);\n" +
                "  }\n" +
                "}\n";
    }

    /** The declarations every fragment shader of this quad starts with, for the current target. */
    protected String getShaderHeader() {
        return (mTexTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                ? "#extension GL_OES_EGL_image_external : require\n" +
                  "precision highp float;\n" +
                  "uniform samplerExternalOES sampler1;\n"
                : "precision highp float;\n" +
                  "uniform sampler2D sampler1;\n") +
                "uniform sampler2D samplerBg;\n" +
                "uniform sampler2D samplerMipmap;\n" +
                "uniform float uWeight;\n" +
                "uniform vec2 uPixelSize;\n" +
                "varying vec2 vTextureCoord;\n" +
                "varying vec2 vTextureCoordOrig;\n";
    }

    /** Runs once the program is linked; subclasses look up their own uniforms here. */
    protected void initializeCustoms() {
    }

    protected int getProgram() {
        return mProgram;
    }

    protected void checkGlError(String op) {
        GraphicsUtils.checkGlError(TAG, op);
    }

    /** Runs after the common uniforms are set, with the program in use. */
    protected void preDraw() {
    }

    protected void postDraw() {
    }

    private void buildProgram() {
        deinit();
        mProgram = GraphicsUtils.createProgram(VERTEX_SHADER, getFragmentShader());
        if (mProgram == 0) {
            throw new RuntimeException("Could not create program");
        }
        mProgramTexTarget = mTexTarget;
        maPosition = GraphicsUtils.getAttribute(mProgram, "aPosition");
        maTextureCoord = GraphicsUtils.getAttribute(mProgram, "aTextureCoord");
        muMVPMatrix = GraphicsUtils.getUniform(mProgram, "uMVPMatrix");
        muSTMatrix = GraphicsUtils.getUniform(mProgram, "uSTMatrix");
        muSampler1 = GraphicsUtils.getUniform(mProgram, "sampler1");
        muSamplerBg = GraphicsUtils.getUniform(mProgram, "samplerBg");
        muSamplerMipmap = GraphicsUtils.getUniform(mProgram, "samplerMipmap");
        muWeight = GraphicsUtils.getUniform(mProgram, "uWeight");
        muPixelSize = GraphicsUtils.getUniform(mProgram, "uPixelSize");
        initializeCustoms();
    }

    private void bindTexture(int unit, int target, int texId, int uniform, int unitIndex) {
        if (texId > 0) {
            GLES20.glActiveTexture(unit);
            GLES20.glBindTexture(target, texId);
            GLES20.glUniform1i(uniform, unitIndex);
            checkGlError("glBindTexture");
        }
    }

    private void fillVertices() {
        final float x = mWidth / 2.0f;
        final float y = mHeight / 2.0f;
        mVertices.position(0);
        mVertices.put(new float[] {
                -x, -y, 0, 0, 0,
                 x, -y, 0, 1, 0,
                -x,  y, 0, 0, 1,
                 x,  y, 0, 1, 1 });
    }

    /**
     * Maps quad coordinates (0..1, y up) to texture coordinates: the effects' matrix acts on the
     * frame, the frame shows the visible rect of the rotated texture, and that is turned back by
     * the rotation and flipped when the texture is stored top row first.
     */
    private Matrix calcTexMatrix() {
        final float texW = Math.max(1, getEffectiveTexWidth());
        final float texH = Math.max(1, getEffectiveTexHeight());
        final RectF view = mViewRect != null ? mViewRect : new RectF(0, 0, texW, texH);
        final float aspect = getFrameAspect();
        final RectF shown;
        if (mDrawMode == DrawMode.FILL_DONT_KEEP_AR) {
            shown = view;
        } else if ((mDrawMode == DrawMode.FILL_KEEP_AR) == (view.width() / view.height() > aspect)) {
            shown = centredAt(view.centerX(), view.centerY(), view.height() * aspect, view.height());
        } else {
            shown = centredAt(view.centerX(), view.centerY(), view.width(), view.width() / aspect);
        }
        final Matrix m = new Matrix();
        m.setScale(1, -1, 0, 0.5f);
        m.postConcat(mStMatrix);
        m.postScale(shown.width(), shown.height());
        m.postTranslate(shown.left, shown.top);
        m.postScale(1 / texW, 1 / texH);
        m.postRotate(-mTexRotation, 0.5f, 0.5f);
        if (!mTexFlipY) {
            m.postScale(1, -1, 0, 0.5f);
        }
        return m;
    }

    private float calcMipmapWeight() {
        if (mMipmapTexId <= 0) {
            return 1.0f;
        }
        // Shown pixels per texture pixel: at half size or less the half-size mipmap is used alone.
        final float viewW = mViewRect != null ? mViewRect.width() : getEffectiveTexWidth();
        final float scale = mWidth * mZoom / Math.max(1, viewW);
        return Math.max(0, Math.min(1, 2 * scale - 1));
    }

    private static float[] toGlMatrix(Matrix m) {
        final float[] v = new float[9];
        m.getValues(v);
        return new float[] {
                v[0], v[3], 0, v[6],
                v[1], v[4], 0, v[7],
                0, 0, 1, 0,
                v[2], v[5], 0, v[8] };
    }

    private float getFrameAspect() {
        return mWidth > 0 && mHeight > 0 ? (float) mWidth / mHeight
                : getEffectiveTexWidth() / Math.max(1, getEffectiveTexHeight());
    }

    private static RectF fitInside(float aspect, float width, float height) {
        final float w = Math.min(width, height * aspect);
        return centredAt(width / 2, height / 2, w, w / aspect);
    }

    private static RectF centredAt(float x, float y, float w, float h) {
        return new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    }

    private void moveInside(RectF r) {
        r.offset(Math.max(0, -r.left) - Math.max(0, r.right - getEffectiveTexWidth()),
                Math.max(0, -r.top) - Math.max(0, r.bottom - getEffectiveTexHeight()));
    }
}
