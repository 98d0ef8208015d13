/*
 * Grayscale post effect: init compiles a program that replaces each texel with its luma, weighted
 * 0.299, 0.587 and 0.114 for red, green and blue, with alpha forced to 1. apply draws a
 * full-screen quad from a fixed interleaved vertex buffer, sampling the given 2D texture on unit
 * 0. init must run before apply and close releases the program, all with a GL context current on
 * the calling thread. preinit does nothing and reports success. For example, pure red (1, 0, 0)
 * comes out as gray 0.299.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES20;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Implements PostEffect to provide Grayscale (B/W) effect
 *
 */
public class BWPostEffect implements PostEffect {

    private final static String TAG = "BWPostEffect";

    private final static String vertexShader =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexcoord;\n" +
            "varying vec2 vTexcoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexcoord = aTexcoord;\n" +
            "}\n";

    private final static String fragmentShader = "precision mediump float;\n" +
            "float Luma(in vec3 rgb){ return dot(rgb, vec3(0.299, 0.587, 0.114)); }\n" +
            "uniform sampler2D sampler1;\n" +
            "varying vec2 vTexcoord;\n" +
            "void main(){\n" +
            "	float luma = Luma(texture2D(sampler1, vTexcoord).xyz);\n" +
            "	gl_FragColor = vec4(luma,luma,luma,1.0);\n" +
            "}";

    private int mShader = 0;

    private int maPosition = 0;
    private int maTexcoord = 0;
    private int muSampler = 0;

    protected static final int  FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex holds five floats, three for position and two for UV, so the stride is 20 bytes.
     */
    protected static final int  RECT_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;

    protected static final int RECT_POSITION_OFFSET = 0;
    /**
     * Counted in floats, not bytes: position(3) on the FloatBuffer skips the three position floats
     * of the first vertex.
     */
    protected static final int RECT_UV_OFFSET = 3;
    protected final FloatBuffer rectVertices;

    /**
     * Ordered left-bottom, left-top, right-bottom, right-top, so a four-vertex triangle strip
     * covers clip space from -1 to 1, with UV (0,0) at the bottom left.
     */
    private static final float[] rect = new float[]{
        // position, UV
        -1f,   -1f, 0, 0, 0,   // left-bottom
         -1f,   1f, 0, 0, 1,   // left-top
         1f,   -1f, 0, 1, 0,   // right-bottom
         1f,    1f, 0, 1, 1    // right-top
    };


    {
        // Instance initializer; GL reads vertex data from client memory, which needs a direct
        // native-order buffer. The put leaves the position at the end, so apply sets it before
        // each pointer call.
        rectVertices = ByteBuffer.allocateDirect(rect.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(rect);
    }

    @Override
    public void apply(int texture, int width, int height, long pts
            ) {

        // Using program
        GLES20.glUseProgram(mShader);
        // Rect
        // Vertex position
        GLES20.glEnableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray maPosition");
        // glVertexAttribPointer reads from the buffer's current position, so the position is reset
        // before each attribute.
        rectVertices.position(RECT_POSITION_OFFSET);
        GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT, false,
                RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");

        // vertex uv

        GLES20.glEnableVertexAttribArray(maTexcoord);
        rectVertices.position(RECT_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTexcoord, 2, GLES20.GL_FLOAT, false,
                RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

        // Sampler
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");

        // Bound as GL_TEXTURE_2D to match the shader's sampler2D, so the texture id must name a 2D
        // texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GraphicsUtils.checkGlError(TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");

        // Points the sampler at unit 0, the unit made active above.
        GLES20.glUniform1i(muSampler, 0);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(muSampler, 0)");

        // Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GraphicsUtils.checkGlError(TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

        // Both arrays are disabled after the draw so later draws with other programs don't inherit
        // them.
        GLES20.glDisableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(maTexcoord);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

    }
    @Override
    public boolean preinit() {
        return true;
    }

    @Override
    public boolean init() {
        // Attribute and uniform locations are cached for apply.
        mShader = GraphicsUtils.createProgram(vertexShader, fragmentShader);
        maPosition = GraphicsUtils.getAttribute(mShader, "aPosition");
        maTexcoord = GraphicsUtils.getAttribute(mShader, "aTexcoord");
        muSampler = GraphicsUtils.getUniform(mShader, "sampler1");

        return true;
    }

    @Override
    public void close() {
        // release shader
        GraphicsUtils.deleteProgram(mShader);
        // Reset so the deleted program handle isn't used again.
        mShader = 0;
    }

}
