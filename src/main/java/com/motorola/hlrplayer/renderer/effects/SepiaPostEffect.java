/*
 * Post-processing pass that redraws a 2D texture across the whole viewport through a sepia colour
 * matrix. init() compiles the shader program and caches its attribute and uniform locations.
 * apply() uses them to draw a full-viewport triangle strip from the interleaved vertex buffer,
 * with the texture on unit 0. close() deletes the program. init() must come before apply(), and a
 * GL context must be current for both of them and for close().
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES20;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SepiaPostEffect implements PostEffect {
    private static final String TAG = "SepiaPostEffect";
    private final static String vertexShader
            = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexcoord;\n"
            + "varying vec2 vTexcoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexcoord = aTexcoord;\n"
            + "}\n";

    /**
     * A GLSL mat3 is filled column by column, so output red is 0.393r + 0.769g + 0.189b. For white
     * input the channels come to 1.351, 1.203 and 0.937, and alpha is forced to 1.
     */
    private final static String fragmentShader
            = "precision mediump float;\n"
            + "vec3 Sepia(in vec3 rgb){\n"
            + "   const mat3 sepia_matrix = mat3( .393, .349, .272,\n"
            + "                                   .769, .686, .534,\n"
            + "                                   .189, .168, .131);\n"
            + "   return sepia_matrix * rgb;\n"
            + "}\n"
            + "uniform sampler2D sampler1;\n"
            + "varying vec2 vTexcoord;\n"
            + "void main(){\n"
            + "   gl_FragColor = vec4( Sepia(texture2D(sampler1, vTexcoord).xyz),1.0);\n"
            + "}";

    protected static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is five floats, 20 bytes. The offsets are counted in floats because they are
     * used as FloatBuffer positions, so the UV data starts 12 bytes in.
     */
    protected static final int RECT_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    protected static final int RECT_POSITION_OFFSET = 0;
    protected static final int RECT_UV_OFFSET = 3;
    /**
     * The four corners of clip space in strip order, so two triangles cover the viewport, with u
     * and v running from 0 to 1 across it.
     */
    private static final float rect[] = {
            // x    y     z        u    v
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f
    };
    /**
     * The storage is direct and in native order, as the GLES20 client-array calls require. The
     * buffer is never flipped after put(), so apply() sets its position before each pointer call.
     */
    protected final FloatBuffer rectVertices = ByteBuffer.allocateDirect(rect.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(rect);


    /**
     * Holds 0 until init() runs and again after close().
     */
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
        int shader = GraphicsUtils.createProgram(vertexShader, fragmentShader);
        mShader = shader;
        maPosition = GraphicsUtils.getAttribute(shader, "aPosition");
        maTexcoord = GraphicsUtils.getAttribute(shader, "aTexcoord");
        muSampler = GraphicsUtils.getUniform(shader, "sampler1");
        return true;
    }

    @Override
    public void close() {
        GraphicsUtils.deleteProgram(mShader);
        mShader = 0;
    }


    @Override
    public void apply(int texture, int width,
                      int height, long pts) {

        GLES20.glUseProgram(mShader);
        GLES20.glEnableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray maPosition");
        // glVertexAttribPointer reads from the buffer's current position. Position 0 yields x, y,
        // z, position 3 yields u, v, and each then advances by the 20-byte stride.
        rectVertices.position(RECT_POSITION_OFFSET);

        GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT,
                false, RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTexcoord);
        rectVertices.position(RECT_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTexcoord, 2, GLES20.GL_FLOAT,
                false, RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

        // The texture goes on unit 0, and the sampler uniform is set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GraphicsUtils.checkGlError(TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");
        GLES20.glUniform1i(muSampler, 0);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(muSampler, 0)");
        // The four strip vertices draw both triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GraphicsUtils.checkGlError(TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");
        // Unbinding the texture and disabling both arrays afterwards leaves none of this pass's
        // state for the next draw.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GraphicsUtils.checkGlError(TAG, "glBindTexture");

        GLES20.glDisableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

        GLES20.glDisableVertexAttribArray(maTexcoord);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
    }

}
