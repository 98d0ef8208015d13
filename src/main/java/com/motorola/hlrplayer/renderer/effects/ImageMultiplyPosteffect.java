/*
 * Multiplies each frame's input texture by one of a set of still images, moving to the next image
 * every few frames. preinit accepts or decodes the bitmaps and sizes the texture id array. init
 * compiles the shader and uploads every bitmap into its own texture. apply draws a full-screen
 * quad with both textures bound, and close deletes the textures and the program. Calls must come
 * in that order, since init reads mImages and mImageTexIds from preinit and apply indexes
 * mImageTexIds; init and apply issue GL calls and so need a current GL context on the calling
 * thread.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ImageMultiplyPosteffect implements PostEffect {
    public static final String TAG = "ImageMultiplyPosteffect";
    
    private static final boolean DEBUG = false;

    /**
     * Number of apply calls each image stays on before the index advances.
     */
    private static final int SHOW_COUNT = 5;
    
    /**
     * Counts apply calls since the last image switch and is reset to 0 on each switch.
     */
    private int mShowCount = 0;
    /**
     * Index into mImageTexIds of the image drawn next; starts at 0 and wraps back to 0 after the
     * last one.
     */
    private int mCurrentImageIndex;
    
    private Bitmap mImages[];
    private String[] mPaths;
    /**
     * Texture names generated in init, one per image in the same order as mImages; set to null by
     * close.
     */
    private int[] mImageTexIds;
    
    /**
     * -1 means no program exists; close only deletes a value of 0 or more.
     */
    private int mShader = -1;
    
    protected final static int FLOAT_SIZE_BYTES = 4;
    /**
     * One vertex is five floats, X Y Z U V, so consecutive vertices are 20 bytes apart.
     */
    protected final static int RECT_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    protected final static int RECT_POSITION_OFFSET = 0;
    /**
     * Counted in floats, not bytes, because it is passed to FloatBuffer.position; the UV pair
     * starts after the three position floats.
     */
    protected final static int RECT_UV_OFFSET = 3;

    private int maPosition;
    private int maTexcoord;
    private int muSampler;
    private int muSamplerImage;

    private static final String vertexShader =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexcoord;\n" +
            "varying vec2 vTexcoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexcoord = aTexcoord;\n" +
            "}\n";

    private static final String fragmentShader =
            "precision mediump float;\n" +
            "uniform sampler2D sampler1;\n" +
            "uniform sampler2D samplerImage;\n" +
            
            "varying vec2 vTexcoord;\n" +
            "void main(){\n" +
            "  vec4 vColor_1 = texture2D(sampler1, vTexcoord);\n" +
            "  vec4 vColor_2 = texture2D(samplerImage, vec2(vTexcoord.x, 1.0-vTexcoord.y));\n" +
            "  gl_FragColor = vColor_1 * vColor_2;\n" +
            "}";

    /**
     * The order bottom-left, top-left, bottom-right, top-right forms two triangles covering all of
     * clip space when drawn as a triangle strip, with UV (0,0) on the bottom-left corner.
     */
    private static final float rect[] = {
        /* X, Y, Z, U, V : FullScreen */
        -1.f,  -1.f, 0.f, 0.f, 0.f,
        -1.f,  1.f, 0.f, 0.f, 1.f,
        1.f,   -1.f, 0.f, 1.f, 0.f,
        1.f,    1.f, 0.f, 1.f, 1.f };

    /**
     * Direct buffer in native byte order, as glVertexAttribPointer needs for client-side arrays;
     * put leaves the position at the end, which is why apply sets the position before each pointer
     * call.
     */
    protected final FloatBuffer rectVertices = 
            ByteBuffer.allocateDirect(rect.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(rect);

    public ImageMultiplyPosteffect(Bitmap[] images) {
        this.mImages = images;
    }

    public ImageMultiplyPosteffect(String[] paths) {
        this.mPaths = paths;
    }

    public boolean preinit() {
        boolean rv = true;

        // If the caller pass bitmap array directly
        if (mImages != null) {
            // Bitmaps passed in need no decoding, so only the id array is sized to match and
            // success is reported.
            mImageTexIds = new int[mImages.length];
            return rv;
        }

        if (mPaths == null || mPaths.length == 0) {
            Log.e(TAG, "preinit(): mPaths is null or empty");
            return false;
        }

        mImages = new Bitmap[mPaths.length];

        // Decodes the paths in order, and the first failure ends the loop with the earlier bitmaps
        // dropped, so a failed preinit keeps none. With three paths where the second fails, slot 0
        // is cleared, slot 1 is null from the failed decode, slot 2 is never filled, and false is
        // returned.
        for (int i = 0; i < mPaths.length; ++i) {
            mImages[i] = BitmapFactory.decodeFile(mPaths[i]);
            rv = (mImages[i] != null);
            if (!rv) {
                Log.e(TAG, "preinit(): failed to decode bitmap from file " + mPaths[i]);
                for (int j = 0; j < i; ++j) {
                    mImages[j] = null;
                }
                break;
            }
        }

        // Allocated even after a failure, sized by the number of paths.
        mImageTexIds = new int[mPaths.length];

        return rv;
    }

    public boolean init() {
        // Attribute and uniform handles are looked up once here and reused by every apply call.
        mShader = GraphicsUtils.createProgram(vertexShader, fragmentShader);
        maPosition = GraphicsUtils.getAttribute(mShader, "aPosition");
        maTexcoord = GraphicsUtils.getAttribute(mShader, "aTexcoord");
        muSampler = GraphicsUtils.getUniform(mShader, "sampler1");
        muSamplerImage = GraphicsUtils.getUniform(mShader, "samplerImage");

        // Create image texture
        GLES20.glGenTextures(mImages.length, mImageTexIds, 0);
        
        // Bind image textures
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Each image is uploaded while unit 1 is active, the unit apply also uses for the image,
        // with linear filtering and edge clamping so sampling never wraps around.
        for (int i = 0; i < mImages.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImageTexIds[i]);
            GraphicsUtils.checkGlError(TAG, "glBindTexture GL_TEXTURE1");

            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 
                    GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, 
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mImages[i], 0);
            GraphicsUtils.checkGlError(TAG, "texImage2D mImage");
            
            // The texture now holds the pixels, so the bitmap reference is dropped.
            mImages[i] = null;
        }

        // Unbind the image texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        
        return true;
    }

    public void close() {
        // A second close finds null here and skips the texture deletion; the program is skipped
        // the same way through the -1 sentinel.
        if (mImageTexIds != null) {
            GLES20.glDeleteTextures(mImageTexIds.length, mImageTexIds, 0);
            mImageTexIds = null;
        }
        
        if (mShader >= 0) {
            GraphicsUtils.deleteProgram(mShader);
            mShader = -1;
        }
    }

    /**
     * Draws a full-screen quad. The shader multiplies the input texture on unit 0 by the current
     * image on unit 1, which it samples with y flipped: the bitmap's first row is uploaded at
     * t = 0, which this quad maps to the bottom of the screen. width, height and pts are not used
     * here.
     */
    public void apply(int texName, int width, int height, long pts) {
        GLES20.glUseProgram(mShader);
        
        GLES20.glEnableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray maPosition");
        // The shared buffer's position picks where each attribute starts, 0 for XYZ and 3 for UV,
        // both read with the 20-byte stride.
        rectVertices.position(RECT_POSITION_OFFSET);
        GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT, false,
                                     RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");
        
        GLES20.glEnableVertexAttribArray(maTexcoord);
        rectVertices.position(RECT_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTexcoord, 2, GLES20.GL_FLOAT, false,
                                     RECT_STRIDE_BYTES, rectVertices);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
        
        // Bind the input texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        GraphicsUtils.checkGlError(TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");
        // Sampler uniforms take a unit index, not a texture name: sampler1 reads unit 0 and
        // samplerImage reads unit 1.
        GLES20.glUniform1i(muSampler, 0);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(muSampler, 0)");
        

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImageTexIds[mCurrentImageIndex]);
        GraphicsUtils.checkGlError(TAG, "glBindTexture mImageTexId");
        GLES20.glUniform1i(muSamplerImage, 1);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(muSamplerImage, 1)");
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GraphicsUtils.checkGlError(TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

        // Unbinds only unit 1, the active unit at this point; unit 0 keeps the input texture
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        
        GLES20.glDisableVertexAttribArray(maPosition);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(maTexcoord);
        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

        
        // With three images, calls 1 to 5 show image 0, calls 6 to 10 image 1, calls 11 to 15
        // image 2, and call 16 is back on image 0.
        mShowCount++;
        if (mShowCount >= SHOW_COUNT) {
            mCurrentImageIndex = (mCurrentImageIndex + 1) % mImageTexIds.length;
            mShowCount = 0;
        }
    }

}
