/*
 * Tints each frame in one draw. The fragment shader scales red by 1.3, green by 1.2 and blue by
 * 0.75, then adds a small red offset and a larger blue offset and writes opaque alpha. init
 * compiles the program and looks up its locations, apply draws a full-screen quad sampling the
 * given texture on unit 0, and close deletes the program. There are no settings, so apply needs
 * only a prior init.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES20;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CrossProcessingPostEffect implements PostEffect {
    private static final String TAG = "CrossProcessingPostEffect";
    private static final String vertexShader =
        "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexcoord;\n"
            + "varying vec2 vTexcoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexcoord = aTexcoord;\n"
            + "}\n";
    /**
     * Example: input (0.5, 0.5, 0.5) becomes (0.66, 0.60, 0.475); components above 1 are clamped
     * when written to a normalized color buffer, so bright reds and greens saturate first.
     */
    private static final String fragmentShader =
        "precision mediump float;\n"
            + "vec3 CrossProcessing(in vec3 rgb){\n"
            + "   return vec3(rgb.x * 1.3, rgb.y * 1.2, rgb.z * 0.75) + vec3(0.01, 0.0, 0.10);\n"
            + "}\n"
            + "uniform sampler2D sampler1;\n"
            + "varying vec2 vTexcoord;\n"
            + "void main(){\n"
            + "   gl_FragColor = vec4( CrossProcessing(texture2D(sampler1, vTexcoord).xyz),"
            + "1.0);\n"
            + "}";
    /* corner vertices (x,y,z) and corresponding texture coordinates (x,y)
     * lying on plane z = 0: */
    private static final float rect[] = {
            -1.0f, -1.0f, 0.0f, /**/ 0, 0,
            -1.0f, 1.0f, 0.0f, /**/ 0, 1,
            1.0f, -1.0f, 0.0f, /**/ 1, 0,
            1.0f, 1.0f, 0.0f, /**/ 1, 1,
    };
    protected static final int FLOAT_SIZE_BYTES = 4;
    protected static final int RECT_UV_OFFSET = 3;
    protected static final int RECT_POSITION_OFFSET = 0;
    protected static final int RECT_STRIDE_BYTES =
        (3 + 2) * FLOAT_SIZE_BYTES;
    /**
     * Direct, native-order buffer that GL reads from; apply moves its position to pick each
     * attribute.
     */
    protected final FloatBuffer rectVertices =
        ByteBuffer.allocateDirect(rect.length * 4).
            order(ByteOrder.nativeOrder()).asFloatBuffer().put(rect);

    private int mShader = 0;
    private int maPosition = 0;
    private int maTexcoord = 0;
    private int muSampler = 0;

    @Override
    public boolean preinit() {
        return true;
    }

    @Override
    public boolean init() {
        mShader = GraphicsUtils.createProgram(
                        vertexShader, fragmentShader);
        maPosition = GraphicsUtils.getAttribute(mShader, "aPosition");
        maTexcoord = GraphicsUtils.getAttribute(mShader, "aTexcoord");
        muSampler = GraphicsUtils.getUniform(mShader, "sampler1");
        return true;
    }

    @Override
    public void close() {
        GraphicsUtils.deleteProgram(mShader);
        // With the handle zeroed, init must run again before apply.
        mShader = 0;
    }

    @Override
    public void apply(int texture, int width, int height, long presentationTimeUs) {
        GLES20.glUseProgram(mShader);
        GLES20.glEnableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray maPosition");
        rectVertices.position(RECT_POSITION_OFFSET);
        GLES20.glVertexAttribPointer(
                maPosition, 3, GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES,
                rectVertices);
        GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(maTexcoord);
        // Texture coordinates start three floats into each vertex, and the 20-byte stride steps
        // past the next vertex's position each time.
        rectVertices.position(RECT_UV_OFFSET);
        GLES20.glVertexAttribPointer(
                maTexcoord, 2, GLES20.GL_FLOAT, false,
                RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GraphicsUtils.checkGlError(
                TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");
        // Points sampler1 at unit 0, where the input texture was just bound.
        GLES20.glUniform1i(muSampler, 0);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(muSampler, 0)");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GraphicsUtils.checkGlError(
                TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");
        // Unbinding after the draw keeps the input texture from staying bound on unit 0 for
        // whatever draws next.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GraphicsUtils.checkGlError(TAG, "glBindTexture");
        GLES20.glDisableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(maTexcoord);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
    }

}
