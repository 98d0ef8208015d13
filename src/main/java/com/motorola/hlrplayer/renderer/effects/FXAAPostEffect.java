/*
 * Runs a full-screen FXAA pass: init compiles the shaders and caches attribute and uniform
 * locations, apply draws a quad covering the viewport so every output pixel is the smoothed colour
 * of the input texture, and close deletes the program. All calls need a current GL context on the
 * calling thread, and init must come before apply, since every handle is 0 until then.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES20;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Set FXAA effect to reduce the jagged edges on the frame buffer.
 *
 */
public class FXAAPostEffect implements PostEffect {
    private static final String TAG = "FXAAPostEffect";

    protected static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Five floats per vertex (x, y, z, u, v), so vertices are 20 bytes apart.
     */
    protected static final int RECT_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    protected static final int RECT_POSITION_OFFSET = 0;
    /**
     * Offsets count floats, not bytes, because apply passes them to FloatBuffer.position.
     */
    protected static final int RECT_UV_OFFSET = 3;

    // x, y, z, u, v per vertex, drawn as a triangle strip
    private final static float[] rect = {
            -1f, -1f, 0f, 0f, 0f,
            -1f,  1f, 0f, 0f, 1f,
             1f, -1f, 0f, 1f, 0f,
             1f,  1f, 0f, 1f, 1f
    };
    protected final FloatBuffer rectVertices;
    {
        // glVertexAttribPointer reads client memory from a direct, native-order buffer; put leaves
        // the position at the end, so apply resets it before each pointer call.
        rectVertices = ByteBuffer.allocateDirect(
                rect.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(rect);
    }

    private static final String VertexShader =
        "attribute vec4 aPosition;\n" +
        "attribute vec2 aTexcoord;\n" +
        "varying vec2 vTexcoord;\n" +
        "void main() {\n" +
        "  gl_Position = aPosition;\n" +
        "  vTexcoord = aTexcoord;\n" +
        "}\n";
    /**
     * The edge direction comes from luma differences of the four diagonal neighbours. It is scaled
     * so its shorter component is about one pixel, with dirReduce keeping the divisor above zero
     * on flat areas, then clamped to 8 pixels and converted to texture units. rgbA averages two
     * samples at ±1/6 of that span, and rgbB adds two more at ±1/2. rgbA is used when rgbB's luma
     * falls outside the range of the five original samples.
     */
    private static final String FunctionFXAA =
        "float FXAA_Luma(in vec3 rgb){ return dot(rgb, vec3(0.299, 0.587, 0.114)); }\n" +
        "vec4 FXAA_TexFetch(in sampler2D tex, in vec2 pos, in vec2 offset, in vec2 pixelOffset){ return texture2D(tex, pos + (offset * pixelOffset)); }\n" +
        "vec3 FXAA(in vec2 pos, in sampler2D textureSampler, in vec2 pixelOffset) {\n" +
        "	const float FXAA_SPAN_MAX = 8.0;\n" +
        "	const float FXAA_REDUCE_MUL = 1.0/8.0;\n" +
        "	const float FXAA_REDUCE_MIN = (1.0/128.0);\n" +
        "	vec3 rgbNW = FXAA_TexFetch(textureSampler, pos, vec2(-1.0, -1.0), pixelOffset).xyz;\n" +
        "	vec3 rgbNE = FXAA_TexFetch(textureSampler, pos, vec2( 1.0, -1.0), pixelOffset).xyz;\n" +
		"	vec3 rgbSW = FXAA_TexFetch(textureSampler, pos, vec2(-1.0,  1.0), pixelOffset).xyz;\n" +
		"	vec3 rgbSE = FXAA_TexFetch(textureSampler, pos, vec2( 1.0,  1.0), pixelOffset).xyz;\n" +
		"	vec3 rgbM  = FXAA_TexFetch(textureSampler, pos, vec2( 0.0,  0.0), pixelOffset).xyz;\n" +
		"	float lumaNW = FXAA_Luma(rgbNW);\n" +
		"	float lumaNE = FXAA_Luma(rgbNE);\n" +
		"	float lumaSW = FXAA_Luma(rgbSW);\n" +
		"	float lumaSE = FXAA_Luma(rgbSE);\n" +
		"	float lumaM  = FXAA_Luma( rgbM);\n" +
		"	float lumaMin = min(lumaM, min(min(lumaNW, lumaNE), min(lumaSW, lumaSE)));\n" +
		"	float lumaMax = max(lumaM, max(max(lumaNW, lumaNE), max(lumaSW, lumaSE)));\n" +
		"	vec2 dir = vec2( -((lumaNW + lumaNE) - (lumaSW + lumaSE)), ((lumaNW + lumaSW) - (lumaNE + lumaSE)));\n" +
		"	float dirReduce = max((lumaNW + lumaNE + lumaSW + lumaSE) * (0.25 * FXAA_REDUCE_MUL), FXAA_REDUCE_MIN);\n" +
		"	float rcpDirMin = 1.0/(min(abs(dir.x), abs(dir.y)) + dirReduce);\n" +
		"	dir = min(vec2(FXAA_SPAN_MAX,  FXAA_SPAN_MAX), max(vec2(-FXAA_SPAN_MAX, -FXAA_SPAN_MAX), dir * rcpDirMin)) * pixelOffset;\n" +
		"	vec3 rgbA = (1.0/2.0) * (  texture2D(textureSampler, pos + dir * (1.0/3.0 - 0.5)).xyz + texture2D(textureSampler, pos + dir * (2.0/3.0 - 0.5)).xyz);\n" +
		"	vec3 rgbB = rgbA * (1.0/2.0) + (1.0/4.0) * (texture2D(textureSampler, pos + dir * (0.0/3.0 - 0.5)).xyz + texture2D(textureSampler, pos + dir * (3.0/3.0 - 0.5)).xyz);\n" +
		"	float lumaB = FXAA_Luma(rgbB);\n" +
		"	return ((lumaB < lumaMin) || (lumaB > lumaMax)) ? rgbA  : rgbB;\n" +
		"}\n";

    /**
     * size is the input size in pixels, so pixelOffset is one texel; for 1920×1080 it is (1/1920,
     * 1/1080). Output alpha is always 1.
     */
    private static final String FragmentShader =
    	"precision mediump float;\n" +
    	FunctionFXAA +
        "uniform sampler2D sampler1;\n" +
        "uniform vec2 size;\n" +
        "varying vec2 vTexcoord;\n" +

        "void main(){\n" +
        "   vec2 pixelOffset = vec2(1.0, 1.0)/size;\n" +
        "   gl_FragColor = vec4(FXAA(vTexcoord, sampler1, pixelOffset), 1.0);\n" +
        "}";

    private int mShader = 0;
    private int maPosition = 0;
    private int maTexcoord = 0;
    private int maSize = 0;
    private int muSampler = 0;

    @Override
    public void apply(int texture, int width, int height, long pts) {
        GLES20.glUseProgram(mShader);
        GLES20.glEnableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray maPosition");
        // The pointer is read from the buffer's current position, so the position is moved to each
        // field first.
        rectVertices.position(RECT_POSITION_OFFSET);
        GLES20.glVertexAttribPointer(maPosition, 3,  GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTexcoord);
        rectVertices.position(RECT_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTexcoord, 2,  GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GraphicsUtils.checkGlError(TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");
        // The sampler takes the texture unit index 0, matching GL_TEXTURE0, not the texture name.
        GLES20.glUniform1i(muSampler, 0);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(muSampler, 0)");
        // Must match the input texture's size, or neighbour fetches land the wrong distance from
        // each pixel.
        GLES20.glUniform2f(maSize, (float)width,  (float)height);
        GraphicsUtils.checkGlError(TAG, "glUniform2f(shader.uSize, (float)mFBOWidth, (float)mFBOHeight");

        // Four strip vertices form two triangles covering clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GraphicsUtils.checkGlError(TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

        // Restores the unbound, disabled state so later draws don't inherit this pass's bindings.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GraphicsUtils.checkGlError(TAG, "glBindTexture");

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
        // Locations are looked up by the names declared in the shader sources, so renaming a GLSL
        // variable needs the same change here.
        mShader = GraphicsUtils.createProgram(VertexShader, FragmentShader);
        maPosition = GraphicsUtils.getAttribute(mShader, "aPosition");
        maTexcoord = GraphicsUtils.getAttribute(mShader, "aTexcoord");
        maSize = GraphicsUtils.getUniform(mShader, "size");
        muSampler = GraphicsUtils.getUniform(mShader, "sampler1");
        return true;
    }

    @Override
    public void close() {
        // Zeroing the handle lets a later init rebuild the program.
        GraphicsUtils.deleteProgram(mShader);
        mShader = 0;
    }
}
