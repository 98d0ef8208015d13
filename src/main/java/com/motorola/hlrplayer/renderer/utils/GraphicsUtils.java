/*
 * Static helpers for OpenGL ES 2.0 work: compiling and linking shader programs, creating and
 * deleting textures, depth renderbuffers and framebuffers, building projection, rotation and crop
 * matrices, downscaling and blurring a texture, and writing a framebuffer or texture out as a PNG
 * file. Framebuffer binding goes through the GlContext singleton, which keeps a per-thread stack
 * so a helper can bind its own framebuffer and then put back whatever was bound before. The GL
 * calls act on the EGL context current on the calling thread, so these methods need a thread with
 * a current context (see isGlThread).
 */
package com.motorola.hlrplayer.renderer.utils;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class GraphicsUtils {

    private static final String TAG = "GraphUtils";
    private static final boolean DISABLE_GL_ERROR_CHECK = false;
    private static final boolean DEBUG = false;

    /**
     * Single shared instance that holds, for each thread id, a stack of the framebuffer names that
     * were bound before saveAndBindFramebuffer; all access to the map is inside synchronized
     * (INSTANCE) because a TreeMap is not thread-safe.
     */
    public enum GlContext {
        INSTANCE;

        /**
         * Thread id mapped to a LIFO stack of earlier bindings; an entry is created on first use
         * and is removed only by clear(), which drops all of them at once.
         */
        private final Map<Long, Deque<Integer>> mTidToFbos;

        GlContext() {
            mTidToFbos = new TreeMap<>();
        }

        /**
         * Returns the calling thread's stack, creating an empty one on first use (initial capacity
         * 5, grows as needed); it takes no lock itself, so it is only called inside synchronized
         * (INSTANCE) blocks.
         */
        private Deque<Integer> getFbos() {
            long tid = Thread.currentThread().getId();
            if (!mTidToFbos.containsKey(tid)) {
                mTidToFbos.put(tid, new ArrayDeque<Integer>(5));
            }
            return mTidToFbos.get(tid);
        }

        /**
         * Each call must be paired with one restoreFramebuffer on the same thread, in LIFO order.
         * Example: with 0 bound, saving A and then B leaves the stack as [A, 0] (top first), so
         * two restores rebind A and then 0.
         */
        public void saveAndBindFramebuffer(int fbo) {
            synchronized (INSTANCE) {
                // Get the currently bound FBO
                //     this is used to restore it later
                int[] defFb = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, defFb, 0);
                getFbos().push(defFb[0]); // Current FBO on top of the stack
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
                GraphicsUtils.checkGlError(TAG, "glBindFramebuffer");
            }
        }

        /**
         * Rebinds the binding saved by the latest saveAndBindFramebuffer on this thread; on an
         * empty stack it only logs, and the current binding stays as it is.
         */
        public void restoreFramebuffer() {
            synchronized (INSTANCE) {
                Deque<Integer> fbos = getFbos();
                if (fbos.size() <= 0) {
                    Log.e(TAG, "restoreFramebuffer(): FBO stack is empty");
                } else {
                    int fbo = fbos.pop();
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
                    GraphicsUtils.checkGlError(TAG, "glBindFramebuffer");
                }
            }
        }

        /**
         * Drops the saved stacks of all threads without rebinding anything, so a
         * restoreFramebuffer after this finds an empty stack.
         */
        public void clear() {
            synchronized (INSTANCE) {
                mTidToFbos.clear();
            }
        }
    }

    /**
     * glGetError returns one pending error flag, which may come from any earlier call, so the op
     * named in the log and exception is only where the error was noticed; any error throws
     * RuntimeException.
     */
    public static void checkGlError(String tag, String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(tag, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Returns the shader name, or 0 when glCreateShader fails or compilation fails; in the latter
     * case the source and info log are logged and the shader is deleted.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ":\n" + source);
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Unlike the texture and buffer deletes below, this one checks for a GL error afterwards.
     */
    public static void deleteShader(int shader){
        GLES20.glDeleteShader(shader);
        checkGlError(TAG, "glDeleteShader");
    }

    /**
     * Returns the linked program name or 0 on any failure. The vertex shader is deleted when the
     * fragment shader fails; after the link step both shaders are deleted whether or not it
     * worked, which only flags them while they stay attached, and the program keeps its linked
     * code.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int pixelShader;
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            deleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError(TAG, "glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError(TAG, "glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        deleteShader(pixelShader);
        deleteShader(vertexShader);

        return program;
    }

    public static void deleteProgram(int program){
        GLES20.glDeleteProgram(program);
        checkGlError(TAG, "glDeleteProgram");
    }

    /**
     * GL returns -1 without raising an error when the name is not an active uniform, so
     * checkGlError does not catch that case and callers must check the result.
     */
    public static int getUniform(int program, String name) {
        int ret = GLES20.glGetUniformLocation(program, name);
        checkGlError(TAG, "glGetUniformLocation " + name);
        return ret;
    }

    /**
     * As with uniforms, -1 means the name is not an active attribute and raises no GL error.
     */
    public static int getAttribute(int program, String name) {
        int ret = GLES20.glGetAttribLocation(program, name);
        checkGlError(TAG, "glGetAttribLocation " + name);
        return ret;
    }

    /**
     * Returns number of bytes required to represent a pixel based on glTexImagexD 'format' parameter
     * @param format - pixels format
     * @return number of bytes per pixel
     */
    private static int getBytesPerPixel(int format) {
        int result = -1;
        switch (format) {
            case GLES20.GL_RGB:
                result = 3; // 3 bytes: R, G, B
                break;
            case GLES20.GL_RGBA:
                result = 4; // 4 bytes: R, G, B, A
                break;
            default:
                // Do nothing in this case
        }
        return result;
    }

    /**
     * Defines level 0 of a width x height 2D texture in format and sets linear filtering and
     * clamp-to-edge wrapping. A texId below 0 makes a new texture name; any other value is reused
     * and its storage redefined. With null pixels no buffer is passed and GL allocates undefined
     * contents; otherwise the buffer is pixels.length times the bytes per pixel, e.g. 100 pixels
     * in GL_RGB give 300 bytes. The texture stays bound on unit GL_TEXTURE10, which is left
     * active.
     */
    public static int createTexture2(int texId, final int width, final int height, int[] pixels, int format) {
        // The bind below then changes only unit 10's GL_TEXTURE_2D binding and leaves other units'
        // bindings untouched.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
        if (texId < 0) {
            texId = createTexture();
        }

        // The buffer is only allocated (zero-filled), the given pixels are not copied into it
        ByteBuffer texBuffer = null;
        if (pixels != null) {
            texBuffer = ByteBuffer.allocate(pixels.length * getBytesPerPixel(format)).order(ByteOrder.nativeOrder());
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        checkGlError(TAG, "glBindTexture(id)");
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, texBuffer);
        checkGlError(TAG, "glTexImage2D()");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        checkGlError(TAG, "glTexParameterf(GL_TEXTURE_MIN_FILTER)");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError(TAG, "glTexParameterf(GL_TEXTURE_MAG_FILTER)");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError(TAG, "glTexParameterf(GL_TEXTURE_WRAP_S)");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError(TAG, "glTexParameterf(GL_TEXTURE_WRAP_T)");
        return texId;
    }

    public static int createTexture(int width, int height, int[] pixels, int format) {
        return createTexture2(-1, width, height, pixels, format);
    }

    /**
     * Generates one texture name; it is neither bound nor given storage here.
     */
    public static int createTexture() {
        int[] buff = new int[1];
        GLES20.glGenTextures(1, buff, 0);
        checkGlError(TAG, "glGenTextures()");
        return buff[0];
    }

    /**
     * 16-bit depth storage of width x height; GL_RENDERBUFFER is unbound afterwards and no GL
     * error is checked here.
     */
    public static int createRenderBuffer(int width, int height) {
        int[] buffer = new int[1];

        GLES20.glGenRenderbuffers(1, buffer, 0);
        int depthBuffer = buffer[0];

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

        return depthBuffer;
    }

    /**
     * A depth renderbuffer or texture id of 0 or less skips that attachment, and skipping both
     * throws IllegalArgumentException. The new framebuffer is bound through the GlContext stack
     * only while attachments are made, so the caller's binding is back on return and callers bind
     * it themselves later. The texture is attached with target GL_TEXTURE_2D, so it must be a 2D
     * texture.
     */
    public static int createFrameBuffer(int depthBuffer, int targetTextureId) {
        if ((depthBuffer > 0) || (targetTextureId > 0)) {
            int buffer[] = new int[1];
            GLES20.glGenFramebuffers(1, buffer, 0);
            int framebuffer = buffer[0];

            GlContext.INSTANCE.saveAndBindFramebuffer(framebuffer);
            // Bind buffers to FBO
            // Attach Depth Render Buffer to FBO
            if (depthBuffer > 0) {
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer);
                GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                        GLES20.GL_RENDERBUFFER, depthBuffer);
            }

            // Attach the Texture to FBO color attachment point
            if (targetTextureId > 0) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, targetTextureId, 0);
            }

            // See if GLES2 FBO stuff went ok
            final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // The previous binding is restored before the delete so the stack stays balanced; the
            // status code is put in the message in hex.
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                GlContext.INSTANCE.restoreFramebuffer();
                deleteFrameBuffer(framebuffer);
                throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));
            }
            // Unbinds the renderbuffer bound for the depth attachment so later renderbuffer calls
            // do not change it.
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

            GlContext.INSTANCE.restoreFramebuffer();
            return framebuffer;
        }

        throw new IllegalArgumentException("createFrameBuffer(): at least one input parameter must be positive");
    }

    public static void deleteTexture(int texture) {
        int[] buffer = {texture};
        GLES20.glDeleteTextures(1, buffer, 0);
    }

    public static void deleteRenderBuffer(int renderBuffer) {
        int[] buffer = {renderBuffer};
        GLES20.glDeleteRenderbuffers(1, buffer, 0);
    }

    public static void deleteFrameBuffer(int frameBuffer) {
        int[] buffer = {frameBuffer};
        GLES20.glDeleteFramebuffers(1, buffer, 0);
    }

    /**
     * The matrix is read as column-major and printed row by row: row r, column c is matrix[c * 4 +
     * r], so the first row shows indices 0, 4, 8 and 12 and a translation appears in the last
     * column. Null or any length other than 16 gives "invalid matrix".
     */
    public static String mat4ToString(float[] matrix){
        String ret; 
        if(matrix != null && matrix.length == 16) {
            ret =             "{ " + matrix[0] + ", " + matrix[4] + ", " + matrix[8] + ", " + matrix[12] + ",\n";
            ret = ret +  "  " + matrix[1] + ", " + matrix[5] + ", " + matrix[9] + ", " + matrix[13] + ",\n";
            ret = ret +  "  " + matrix[2] + ", " + matrix[6] + ", " + matrix[10] + ", " + matrix[14] + ",\n";
            ret = ret +  "  " + matrix[3] + ", " + matrix[7] + ", " + matrix[11] + ", " + matrix[15] + "}";
        } else {
            ret = "invalid matrix";
        }

        return ret;
    }
    
    /**
     * Same layout for a 3x3 column-major matrix: row r, column c is matrix[c * 3 + r].
     */
    public static String mat3ToString(float[] matrix){
        String ret; 
        if(matrix != null && matrix.length == 9) {
            ret =             "{ " + matrix[0] + ", " + matrix[3] + ", " + matrix[6] + ",\n";
            ret = ret +  "  " + matrix[1] + ", " + matrix[4] + ", " + matrix[7] + ",\n";
            ret = ret +  "  " + matrix[2] + ", " + matrix[5] + ", " + matrix[8] + "}";
        } else {
            ret = "invalid matrix";
        }

        return ret;
    }

    /* Create Vp matrix
     * constant 0.39269909...
     *    half of the View Angle - 45 degrees in radians
     */
    public static void calcVpMatrix(int width, int height, int rotation, float[] vpMatrix) {
        // The result is projection times view, set up so the plane z = 0 spans exactly width by
        // height units centred on the origin, one unit per pixel; non-positive sizes or a vpMatrix
        // that is not 16 long throw InvalidParameterException.
        if( width <= 0 || height <= 0) {
            throw new InvalidParameterException("Invalid dimensions: " + width + " x " + height);
        } else if( vpMatrix == null || vpMatrix.length != 16) {
            throw new InvalidParameterException("Invalid vpMatrix: must be non-null and length 16");
        }

        // Distance at which half the width fills half the view angle. Example width 1080 (integer
        // width / 2 = 540): zcam = 540 / tan(22.5 deg) ≈ 1303.7, so near ≈ 763.7 and far ≈ 3463.7.
        float zcam = (float) ((width / 2) / Math.tan(0.39269909262657166));
        float near = zcam - width / 2;
        float far  = zcam + 2 * width;

        Matrix.setIdentityM(vpMatrix, 0);

        // Half-width at the near plane; by similar triangles it grows to width / 2 at z = 0, e.g.
        // 763.7 * 0.4142 ≈ 316.3 at near and 540 at distance zcam. The y range is scaled by height
        // / width, so for 1080 x 1920 the plane z = 0 spans ±960 vertically.
        float xmax = (float) (near * Math.tan(0.39269909262657166));
        float xmin = -xmax;
        float ratio = (float) height / width;
        float ymin = xmin * ratio;
        float ymax = xmax * ratio;

        float[] projMatrix = new float[16];
        float[] viewMatrix = new float[16];

        Matrix.frustumM(projMatrix, 0, xmin, xmax, ymin, ymax, near, far);
        // Camera at (0, 0, zcam) looking at the origin with +y up.
        Matrix.setLookAtM(viewMatrix, 0, 0,0,zcam , 0,0,0, 0,1,0);

        // Rotation in degrees about the z axis, applied to the view so the scene turns before
        // projection; 0 skips it.
        if (rotation != 0) {
            Matrix.rotateM(viewMatrix, 0, rotation, 0f, 0f, 1f);
        }

        // proj * view, so vertices are transformed by the view first.
        Matrix.multiplyMM(vpMatrix, 0, projMatrix, 0, viewMatrix, 0);
    }

    /**
     * Each translateM and rotateM multiplies on the right, giving T(c) * R * T(-c): points are
     * moved so the centre (w / 2, h / 2) is at the origin, rotated by rotation degrees about z,
     * then moved back. Example: w = 100, h = 50 keeps (50, 25) fixed at any angle.
     */
    public static float[] createRotationMatrix(int rotation, float w, float h) {
        float ret[] = new float[16];
        float dx = w / 2;
        float dy = h / 2;
        Matrix.setIdentityM(ret, 0);
        Matrix.translateM(ret, 0, dx, dy, 0);
        Matrix.rotateM(ret, 0, rotation, 0f, 0f, 1f);
        Matrix.translateM(ret, 0, -dx, -dy, 0);
        return ret; 
    }    

    /**
     * Same pivoted rotation for an android.graphics.Matrix; setRotate replaces whatever res held
     * before.
     */
    public static void setRotationMatrix(int rotation, float w, float h, android.graphics.Matrix res) {
        float dx = w / 2;
        float dy = h / 2;
        res.setRotate(rotation, dx, dy);
    }

    /**
     * Returns a new transposed matrix and leaves mat unchanged. Only pairs below the diagonal (j <
     * i) are swapped, so each off-diagonal pair is swapped once; looping over the whole square
     * would swap every pair twice and undo it.
     */
    public static android.graphics.Matrix transpose(android.graphics.Matrix mat) {
        float []values = new float[9];
        mat.getValues(values);
        for (int i=0; i< 3; i++)  {
            for(int j=0; j<=i; j++) {
                if (i!=j)      {
                    float temp=values[i*3+j];
                    values[i*3+j]=values[j*3+i];
                    values[j*3+i]= temp;
                }
            }
        }
        android.graphics.Matrix res = new android.graphics.Matrix();
        res.setValues(values);
        return res; 
    }

    /*
     * This returns a Matrix that is used to scale a texture and cut the extra parts that don't fit in frame size
     */
    public static float[] createFillMatrix(float imageWidth, float imageHeight, float frameWidth, float frameHeight) {
        // The result maps texture coordinates in [0, 1] onto the centred part of the image that is
        // left once the image is scaled to cover the frame.
        float ret[] = new float[16];

        Matrix.setIdentityM(ret, 0);

        // The larger of the two fit ratios is the one that covers the frame, so the other axis
        // overflows and is cropped. Equal ratios give diff 0, scale 1 and an identity mapping.
        if ((frameHeight / imageHeight) >= (frameWidth / imageWidth)) {
            // when scaled, the width will be bigger than frame
            float scale = frameHeight / imageHeight;
            float scaledWidth = scale * imageWidth;
            float diff = (scaledWidth - frameWidth) / 2;
            // Example: image 1920 x 1080, frame 1080 x 1080: scale 1, scaledWidth 1920, diff 420;
            // the product T * S maps u to 420 / 1920 + (1080 / 1920) * u = 0.21875 + 0.5625 * u,
            // so u runs over [0.21875, 0.78125].
            Matrix.translateM(ret, 0, diff / scaledWidth, 0, 0);
            Matrix.scaleM(ret, 0, (scaledWidth - diff - diff) / scaledWidth, 1, 1);
        } else {
            // when scaled, the height will be bigger than frame
            float scale = frameWidth / imageWidth;
            float scaledHeight = scale * imageHeight;
            float diff = (scaledHeight - frameHeight) / 2;
            Matrix.scaleM(ret, 0, 1, (scaledHeight - diff - diff) / scaledHeight, 1);
            Matrix.translateM(ret, 0, 0, diff / scaledHeight, 0);
        }

        return ret;
    }

    /*
     * Sets a fill mapping (scale and cut of the parts that don't fit in frame size) on an android.graphics.Matrix
     */
    public static void setFillMatrix(float imageWidth, float imageHeight, float frameWidth,
                                     float frameHeight, android.graphics.Matrix mt) {

        // Uses the same scale and offset values as createFillMatrix, written into mt: setScale
        // replaces its contents and postTranslate adds the offset afterwards, so a coordinate maps
        // to coord * s + d. Example: image 1080 x 1920, frame 1080 x 1080 takes the else branch
        // with scaledHeight 1920 and diff 420, so v maps to 0.5625 * v + 0.21875.
        if ((frameHeight / imageHeight) >= (frameWidth / imageWidth)) {
            // when scaled, the width will be bigger than frame
            float scale = frameHeight / imageHeight;
            float scaledWidth = scale * imageWidth;
            float diff = (scaledWidth - frameWidth) / 2;
            float newWidth = scaledWidth - diff - diff;
            mt.setScale((newWidth) / scaledWidth, 1);
            mt.postTranslate(diff / scaledWidth, 0);
        } else {
            // when scaled, the height will be bigger than frame
            float scale = frameWidth / imageWidth;
            float scaledHeight = scale * imageHeight;
            float diff = (scaledHeight - frameHeight) / 2;
            float newHeight = scaledHeight - diff - diff;
            mt.setScale(1, newHeight / scaledHeight);
            mt.postTranslate(0, diff / scaledHeight);
        }
    }

    /**
     * v4 must hold at least four elements.
     */
    public static String v4toString(float v4[]) {
        return "(" + v4[0] + ", " + v4[1] + ", " + v4[2] + ", " + v4[3] + ")";
    }

    /**
     * Downscale the given texture so that the shorter side of the output is 240 pixels and,
     * unless "isFast" is set, apply a two-pass Gaussian blur to it. With "isFast" only the
     * downscaled copy is produced.
     *
     * @param inTexId   - input texture
     * @param inTexTarget - input texture target (e.g. GLES20.GL_TEXTURE_2D)
     * @param inTexW    - input texture width
     * @param inTexH    - input texture height
     * @param inTexRotation - input texture rotation angle
     * @param inTexFlipY - input texture Y-axis flip (swap top and bottom)
     * @param outFrameW - frame width the result is sized for
     * @param outFrameH - frame height the result is sized for
     * @param isFast    - skip the blur passes
     * @param outTexId  - output GL_RGB texture ID (>=0 to reuse an existing texture, otherwise a new one is created)
     * @return          - ID of resulting texture, or -1 if the input parameters are invalid
     */
    public static int blurTexture(int inTexId, int inTexTarget, int inTexW, int inTexH, int inTexRotation, boolean inTexFlipY,
                                  int outFrameW, int outFrameH, boolean isFast, int outTexId) {
        int blurredTex;
        // An inTexId of 0 also counts as invalid, as do non-positive frame sizes; then nothing is
        // created or drawn.
        if (inTexId > 0 && outFrameW > 0 && outFrameH > 0) {
            // Shorter side of the result is 240 pixels
            final float scale = Math.min(outFrameW, outFrameH) / 240.f;
            // Example: frame 1920 x 1080 gives scale 4.5, resW = (int) (426.67 + 0.5) = 427 and
            // resH = 240; frames whose shorter side is under 240 are scaled up.
            final int resW = (int) (outFrameW / scale + 0.5f);
            final int resH = (int) (outFrameH / scale + 0.5f);

            // With isFast the single draw goes straight into the output texture; otherwise it goes
            // into a pooled texture that only feeds the blur passes.
            if (isFast) {
                // Use output directly
                blurredTex = createTexture2(outTexId, resW, resH, null, GLES20.GL_RGB);
            } else {
                blurredTex = TexturePool.INSTANCE.acquireTexture(resW, resH);
            }
            // No depth buffer (-1 skips it); the framebuffer is deleted after the draw, and the
            // texture keeps what was drawn.
            int fbo = createFrameBuffer(-1, blurredTex);

            // Draw input texture into the target texture, scaling if required
            TexturedRectangle rect = new TexturedRectangle();
            rect.init(resW, resH, inTexId, inTexTarget, inTexW, inTexH, inTexRotation);
            rect.setDrawMode(TexturedRectangle.DrawMode.FILL_KEEP_AR);
            rect.setFbo(fbo);
            rect.setTexFlipY(inTexFlipY);
            rect.draw();

            // Clean up resources
            rect.deinit();
            deleteFrameBuffer(fbo);

            if (!isFast) {
                final GaussianBlurMaker blurMaker = new GaussianBlurMaker();

                // Horizontal pass into a temporary texture
                blurMaker.init(resW, resH, blurredTex, GLES20.GL_TEXTURE_2D);
                // A step of one texel along x makes this the horizontal pass; the second pass
                // steps one texel along y.
                blurMaker.setStep(1.f / resW, 0.f);
                final int tempTex = TexturePool.INSTANCE.acquireTexture(resW, resH);
                fbo = createFrameBuffer(-1, tempTex);
                blurMaker.setFbo(fbo);
                blurMaker.draw();
                blurMaker.deinit();
                deleteFrameBuffer(fbo);
                // The downscaled copy goes back to the pool once the horizontal pass has read it;
                // tempTex goes back after the vertical pass.
                TexturePool.INSTANCE.releaseTexture(blurredTex);

                // Vertical pass into the output texture
                blurMaker.init(resW, resH, tempTex, GLES20.GL_TEXTURE_2D);
                blurMaker.setStep(0.f, 1.f / resH);
                // The output texture is defined here at the blurred size and receives the vertical
                // pass.
                blurredTex = createTexture2(outTexId, resW, resH, null, GLES20.GL_RGB);
                fbo = createFrameBuffer(-1, blurredTex);
                blurMaker.setFbo(fbo);
                blurMaker.draw();
                blurMaker.deinit();
                deleteFrameBuffer(fbo);
                TexturePool.INSTANCE.releaseTexture(tempTex);
            }

        } else {
            Log.e(TAG, "blurTexture(): invalid input parameter(s)");
            blurredTex = -1;
        }
        return blurredTex;
    }

    /**
     * Reads a w x h area from the origin of the framebuffer currently bound and writes it as PNG
     * to outFname, creating or overwriting the file. Exceptions while writing are printed and not
     * rethrown, so the caller gets no sign of them; the quality value 100 has no effect for PNG,
     * which is lossless.
     */
    public static void dumpFboAsPng(final int w, final int h, String outFname) {
        Bitmap bmp;
        bmp = grabPixels(0, 0, w, h);
        GLES20.glFlush();

        FileOutputStream fos = null;
        try {
            File outFile = new File(outFname);
            outFile.createNewFile();
            fos = new FileOutputStream(outFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes a PNG output from the given external (OES) texture
     *    by rendering it into a temporary RGB texture first
     *
     * @param w - Width of the Texture
     * @param h - Height of the Texture
     * @param textId - External texture ID
     * @param outFname - Output file name
     */
    public static void dumpExternalTextureAsPNG(final int w, final int h, final int textId, String outFname) {
        TexturedRectangle texRect = new TexturedRectangle();
        int fbo;

        int tempTexId = GraphicsUtils.createTexture(w, h, null, GLES20.GL_RGB);   // Deleted in this method
        texRect.init(w, h, textId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, w, h, 0);
        texRect.setDrawMode(TexturedRectangle.DrawMode.FILL_DONT_KEEP_AR);
        // createFrameBuffer attaches textures with target GL_TEXTURE_2D, so the external texture
        // is first drawn into this 2D copy, stretched to w x h by FILL_DONT_KEEP_AR.
        fbo = GraphicsUtils.createFrameBuffer(-1, tempTexId);
        texRect.setFbo(fbo);

        texRect.draw(); // Render GLES11Ext.GL_TEXTURE_EXTERNAL_OES to RGB texture attached to the FBO

        texRect.deinit();

        // createFrameBuffer returns with the framebuffer unbound, so it is bound here for the read
        // and the previous binding is put back afterwards.
        GraphicsUtils.GlContext.INSTANCE.saveAndBindFramebuffer(fbo);
        GraphicsUtils.dumpFboAsPng(w, h, outFname);
        GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();

        GraphicsUtils.deleteFrameBuffer(fbo);
        GraphicsUtils.deleteTexture(tempTexId);
    }

    /**
     * texId must be a 2D texture, as it is attached with GL_TEXTURE_2D; only the temporary
     * framebuffer is deleted, and the texture is kept.
     */
    public static void dumpRGBTextureAsPNG(final int w, final int h, final int texId, String outFname) {
        int fbo = GraphicsUtils.createFrameBuffer(-1, texId);

        GraphicsUtils.GlContext.INSTANCE.saveAndBindFramebuffer(fbo);
        GraphicsUtils.dumpFboAsPng(w, h, outFname);
        GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();

        GraphicsUtils.deleteFrameBuffer(fbo);
    }

    /**
     * Four RGBA bytes per pixel are read, so the buffer holds w * h * 4 bytes, and each pixel is
     * packed into one int for an ARGB_8888 Bitmap.
     */
    private static Bitmap grabPixels(int x, int y, int w, int h) {
        int size = w * h;
        ByteBuffer buf = ByteBuffer.allocateDirect(size * 4);
        buf.order(ByteOrder.nativeOrder());
        buf.position(0);

        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        checkGlError(TAG, "grabPixels(): glReadPixels(...)");
        byte[] pixelArray = buf.array();
        int ired, igreen, iblue, ifinalPixel;
        int finalPixels[] = new int[w * h];
        // i walks the bytes four at a time while index walks the output pixels; the alpha byte at
        // i + 3 is skipped and every pixel becomes opaque. Example: bytes 0x10, 0x20, 0x30, 0x80
        // give 0xFF102030.
        for (int i = 0, index = 0; index < finalPixels.length; i += 4) {
            ired = pixelArray[i] & 0xFF;
            igreen = pixelArray[i + 1] & 0xFF;
            iblue = pixelArray[i + 2] & 0xFF;

            // RGBA ==> opaque ARGB - Show the colors right
            ifinalPixel = 0xFF000000 | (ired << 16) | (igreen << 8) | (iblue);
            finalPixels[index++] = ifinalPixel;
        }

        return Bitmap.createBitmap(finalPixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * This method checks if the current thread is the OpenGL Rendering one
     *
     * @return boolean indicating the thread is the OpenGL Rendering thread
     */
    public static boolean isGlThread() {
        // Any EGL context current on the calling thread counts, not only a particular renderer's;
        // EGL tracks the current context per thread.
        boolean isMyThread = false;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        if (egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
            isMyThread = true;
        }
        return isMyThread;
    }
}
