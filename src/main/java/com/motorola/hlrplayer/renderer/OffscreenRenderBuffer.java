/*
 * Turns frames drawn into an RGB texture into a YUV 4:2:0 byte buffer with one full-size luma
 * plane followed by interleaved U,V pairs, using a private EGL pbuffer context and two
 * fragment-shader passes. The constructor makes that context current, sizes the output buffer and
 * compiles both programs, so every later GL call must run on the constructing thread. Each frame,
 * callers bracket their drawing with preDraw and postDraw, which redirect rendering into a lazily
 * created texture-backed FBO, and then call getBuffer to convert and read back the result. close
 * releases GL objects first and the EGL context last.
 */
package com.motorola.hlrplayer.renderer;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.model.ViewOrientation;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class OffscreenRenderBuffer implements RenderBuffer {
    private static final boolean LIST_CONFIGS = false;

    private static String TAG = "OffscreenRenderBuffer";

    private static final int ID_NONE = -1;
    private EGL10 mEGL;
    private EGLDisplay mEGLDisplay;
    private EGLConfig[] mEGLConfigs;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext;
    private EGLSurface mEGLSurface;
    private Shader mUVShader;
    private Shader mYShader;

    private int mRenderBufferFbo = ID_NONE;
    private int mRenderBufferTexId = ID_NONE;

    private final int mWidth;
    private final int mHeight;

    // internal FBO width/height
    private final int mFBOWidth;
    private final int mFBOHeight;

    private final int mMsaaSamples;

    /**
     * Holds width*height*3/2 bytes: the Y plane at offset 0 and the chroma plane at offset
     * width*height. getBuffer returns this same object each time, so a caller's data is
     * overwritten by the next conversion.
     */
    private final ByteBuffer pixelBuffer;

    private static final boolean HIGH_PRECISSION = true;

    private static final String ShaderPrecission = "highp";

    private static final String VertexShader =
        "attribute vec4 aPosition;\n" +
        "void main() {\n" +
        "  gl_Position = aPosition;\n" +
        "}\n"
    ;

    /**
     * GLSL mat4 constructors are column-major, so each group of four values is the weight of one
     * input channel. Result x is luma with a 0.0625 offset, y is U and z is V, both centred on
     * 0.5. For white (1,1,1): x = 0.257+0.504+0.098+0.0625 = 0.9215, about 235 of 255, and y =
     * -0.148-0.291+0.439+0.5 = 0.5, the neutral chroma value.
     */
    private static final String FunctionRGB2YUV =
        "vec4 RGB2YUV(vec3 rgb){\n" +
        "     vec4 col = vec4(rgb, 1.0);\n" +
        "     const mat4 RGBtoYUVmatrix = mat4(0.257, -0.148,  0.439, 0.0,\n" +
        "                                      0.504, -0.291, -0.368, 0.0,\n" +
        "                                      0.098,  0.439, -0.071, 0.0,\n" +
        "                                      0.0625, 0.500,  0.500, 1.0 );\n" +
        "     return RGBtoYUVmatrix * col;\n" +
        "}\n";

    /**
     * Reads the uniform size, so it compiles only when concatenated after the uniform
     * declarations. It shifts s by offset source texels. With size.x = 640, an offset of 1.0 adds
     * 1/640.
     */
    private static final String FunctionGetSTForPosOffset =
        "vec2 GetSTForPosOffset(vec2 pos, float offset){\n" +
        "   return  pos + vec2(offset/size.x,0.0);\n" +
        "}\n";

    // Y plane: each fragment packs the luma of four neighbouring source pixels
    private static final String FragmentShaderY =
        "precision highp float;\n" +
        "uniform sampler2D sampler1;\n" +
        "uniform vec2 size; \n" +
        "uniform vec2 surfacesize; \n" +
        FunctionRGB2YUV +
        FunctionGetSTForPosOffset +
        "void main(){\n" +
        "   vec2 pos = vec2(gl_FragCoord.x, surfacesize.y - gl_FragCoord.y)/vec2(surfacesize.x/4.0,surfacesize.y);\n" +
        "   gl_FragColor.x = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 0.0)).xyz).x;\n" +
        "   gl_FragColor.y = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 1.0)).xyz).x;\n" +
        "   gl_FragColor.z = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 2.0)).xyz).x;\n" +
        "   gl_FragColor.w = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 3.0)).xyz).x;\n" +
        "}";

    // UV plane: each fragment packs two averaged chroma pairs
    private static final String FragmentShaderUV =
        "precision highp float;\n" +
        "uniform sampler2D sampler1;\n" +
        "uniform vec2 size; \n" +
        "uniform vec2 surfacesize; \n" +
        FunctionRGB2YUV +
        FunctionGetSTForPosOffset +
        "void main(){\n" +
        "   vec2 pos = vec2(gl_FragCoord.x, surfacesize.y/2.0 - gl_FragCoord.y)/vec2(surfacesize.x/4.0,surfacesize.y/2.0);\n" +
        "   gl_FragColor.xy = mix( RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 0.0)).xyz).yz, RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 1.0)).xyz).yz, 0.5);\n" +
        "   gl_FragColor.zw = mix( RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 2.0)).xyz).yz, RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 3.0)).xyz).yz, 0.5);\n" +
        "}";

    /**
     * Prepending this header to FunctionFragmentShaderY or FunctionFragmentShaderUV yields the
     * same source text as FragmentShaderY or FragmentShaderUV.
     */
    private static final String DeclareUniformsAndPrecission =
        "precision highp float;\n" +
        "uniform sampler2D sampler1;\n" +
        "uniform vec2 size; \n" +
        "uniform vec2 surfacesize; \n";

    // Y
    private static final String FunctionFragmentShaderY =
        FunctionRGB2YUV +
        FunctionGetSTForPosOffset +
        "void main(){\n" +
        "   vec2 pos = vec2(gl_FragCoord.x, surfacesize.y - gl_FragCoord.y)/vec2(surfacesize.x/4.0,surfacesize.y);\n" +
        "   gl_FragColor.x = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 0.0)).xyz).x;\n" +
        "   gl_FragColor.y = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 1.0)).xyz).x;\n" +
        "   gl_FragColor.z = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 2.0)).xyz).x;\n" +
        "   gl_FragColor.w = RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 3.0)).xyz).x;\n" +
        "}";

    //UV
    private static final String FunctionFragmentShaderUV =
        FunctionRGB2YUV +
        FunctionGetSTForPosOffset +
        "void main(){\n" +
        "   vec2 pos = vec2(gl_FragCoord.x, surfacesize.y/2.0 - gl_FragCoord.y)/vec2(surfacesize.x/4.0,surfacesize.y/2.0);\n" +
        "   gl_FragColor.xy = mix( RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 0.0)).xyz).yz, RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 1.0)).xyz).yz, 0.5);\n" +
        "   gl_FragColor.zw = mix( RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 2.0)).xyz).yz, RGB2YUV(texture2D( sampler1, GetSTForPosOffset(pos, 3.0)).xyz).yz, 0.5);\n" +
        "}";

    // Vertex info
    protected static final int FLOAT_SIZE_BYTES = 4;
    protected static final int RECT_STRIDE_BYTES = 3 * FLOAT_SIZE_BYTES;
    protected static final int RECT_POSITION_OFFSET = 0;
    /**
     * Four corners of the whole viewport in triangle-strip order, with z always 0. Only x and y
     * reach gl_Position.
     */
    private static final float[] Yrect = {
        -1.f, -1.f, 0.f,
        -1.f,  1.f, 0.f,
         1.f, -1.f, 0.f,
         1.f,  1.f, 0.f
    };

    /**
     * Same strip as Yrect, but y runs from -1 to 0, so only the lower half of the viewport is
     * covered. That is exactly the rows 0 to height/2 that the UV readback reads.
     */
    private static final float[] UVrect = {
        -1.f, -1.f, 0.f,
        -1.f,  0.f, 0.f,
         1.f, -1.f, 0.f,
         1.f,  0.f, 0.f
    };

    /**
     * put leaves the buffer position at its end. drawRect rewinds it to 0 before passing it to
     * glVertexAttribPointer, which reads from the current position.
     */
    protected final FloatBuffer mYRectVertices = ByteBuffer.allocateDirect(Yrect.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(Yrect);

    protected final FloatBuffer mUVRectVertices = ByteBuffer.allocateDirect(UVrect.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(UVrect);

    /**
     * Program handle and the locations of its one attribute and three uniforms. Fields stay
     * ID_NONE until createShaders fills them.
     */
    private static final class Shader {
        int id = ID_NONE;
        int aPosition = ID_NONE;
        int uSampler = ID_NONE;
        int uSize = ID_NONE;
        int uSurfaceSize = ID_NONE;
    }

    public OffscreenRenderBuffer(final int width, final int height, final int msaaSamples) {
        mWidth = width;
        mHeight = height;
        mFBOWidth = mWidth;
        mFBOHeight = mHeight;
        mMsaaSamples = msaaSamples;

        // initEgl must come before createShaders because compiling programs needs a current
        // context.
        initEgl();
        // 3/2 bytes per source pixel: 1 for luma plus 2 for each 2x2 block's U,V pair. For 640x480
        // that is 307200 + 153600 = 460800. Integer division truncates if width*height is odd.
        pixelBuffer = ByteBuffer.allocateDirect(mWidth * mHeight * 3/2)
                                              .order(ByteOrder.nativeOrder());

        createShaders();
    }

    public void close() {
        // GL objects are deleted while the context is still current. closeEgl is called last
        // because it unbinds and destroys that context.
        if (ID_NONE != mRenderBufferFbo) {
            GraphicsUtils.deleteFrameBuffer(mRenderBufferFbo);
            mRenderBufferFbo = ID_NONE;
        }
        if (ID_NONE != mRenderBufferTexId) {
            GraphicsUtils.deleteTexture(mRenderBufferTexId);
            mRenderBufferTexId = ID_NONE;
        }
        destroyShaders();
        closeEgl();
    }

    /**
     * Reads and clears the pending EGL error and only logs it. The call name is included only for
     * EGL_BAD_SURFACE, and success is silent.
     */
    private void CheckEGLError(final String call) {
        int error = mEGL.eglGetError();
        switch( error)
        {
            case EGL10.EGL_SUCCESS:
                break;
            case EGL10.EGL_BAD_SURFACE:
                Log.e(TAG, call + " EGL_BAD_SURFACE");
                break;
            default:
                Log.e(TAG, "EGL error " + error);
                break;
        }
    }

    public ByteBuffer getBuffer() {
        // Requires at least one preDraw, which creates the source texture.
        if (ID_NONE == mRenderBufferTexId) {
            throw new RuntimeException("Expect non-emtpy texture mRenderBufferTexId");
        }

        // A quarter-width viewport matches the Y shader's packing of four luma bytes per RGBA
        // pixel and equals the pbuffer size.
        GLES20.glViewport(0, 0, mWidth/4, mHeight);
        GraphicsUtils.checkGlError(TAG, "GLES20.glViewport(0, 0, mWidth, mHeight);");

        GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
        GraphicsUtils.checkGlError(TAG, "GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GraphicsUtils.checkGlError(TAG, "GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);");

        // Draws into whatever framebuffer is bound now, which after postDraw is the one restored
        // by GlContext, not the source FBO.
        drawRect(mYRectVertices, mYShader, mRenderBufferTexId);

        GLES20.glFlush();
        pixelBuffer.position(0);
        // Reads width/4 x height pixels x 4 bytes = width*height bytes, starting at position 0.
        GLES20.glReadPixels(0, 0, mWidth/4, mHeight, getPixelFormat(), GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        GraphicsUtils.checkGlError(TAG, "glReadPixels");

        GraphicsUtils.checkGlError(TAG, "GLES20.glViewport(0, 0, mWidth, mHeight);");

        GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
        GraphicsUtils.checkGlError(TAG, "GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GraphicsUtils.checkGlError(TAG, "GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);");

        // No new viewport is set, so the width/4 x height viewport from the Y pass is still in
        // effect. UVrect limits drawing to its lower half.
        drawRect(mUVRectVertices, mUVShader, mRenderBufferTexId);
        GLES20.glFlush();
        // glReadPixels writes from the buffer's current position, so the chroma bytes start right
        // after the Y plane.
        pixelBuffer.position(mWidth*mHeight);
        // Reads width/4 x height/2 pixels x 4 bytes = width*height/2 bytes, which fills the rest
        // of the buffer exactly.
        GLES20.glReadPixels(0, 0, mWidth/4, mHeight/2, getPixelFormat(), GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        GraphicsUtils.checkGlError(TAG, "glReadPixels");

        // Rewound so the caller reads from the start of the Y plane.
        pixelBuffer.position(0);

        return pixelBuffer;
    }

    public int getPixelFormat() {
        return GLES20.GL_RGBA;
    }

    public int getBytesPerPixel() {
        return 4;
    }

    private EGLConfig chooseConfig() {
        // Each inner array is tried in order, and the first with any matching config wins. When
        // mMsaaSamples <= 1, the sample-buffers key becomes EGL_NONE, which ends the list there,
        // so the EGL_SAMPLES pair after it is never read.
        int[][] attribList = {
            new int[] {
                EGL10.EGL_RED_SIZE,    8,
                EGL10.EGL_GREEN_SIZE,  8,
                EGL10.EGL_BLUE_SIZE,   8,
                EGL10.EGL_ALPHA_SIZE,  8,
                EGL10.EGL_SURFACE_TYPE,     EGL10.EGL_PBUFFER_BIT,
                (mMsaaSamples > 1 ? EGL10.EGL_SAMPLE_BUFFERS : EGL10.EGL_NONE), 1,
                EGL10.EGL_SAMPLES,          mMsaaSamples,
                EGL10.EGL_NONE},
        };

        int[] numConfig = new int[] { 0 };
        int index;
        for (index = 0; index < attribList.length; index++) {
            // The first call passes no array, only to learn how many configs match.
            mEGL.eglChooseConfig(mEGLDisplay, attribList[index], null, 0, numConfig);
            if (numConfig[0] > 0) {
                break;
            }
        }
        if (index == attribList.length) {
            // No list matched. initEgl still passes this null on to context and surface creation.
            return null;
        } else {
          mEGLConfigs = new EGLConfig[numConfig[0]];
          mEGL.eglChooseConfig(mEGLDisplay, attribList[index], mEGLConfigs, numConfig[0], numConfig);
          // The first config EGL returns is used, and the full set stays in mEGLConfigs for
          // listConfig.
          EGLConfig eglConfig = mEGLConfigs[0];

          Log.d(TAG, "Samples = " + getConfigAttrib(eglConfig, EGL10.EGL_SAMPLES));

          return eglConfig;
        }
    }

    /**
     * Logs the configs stored by the last successful chooseConfig. mEGLConfigs is null until then.
     */
    private void listConfig() {
        Log.d(TAG, "Config List {");

        for (EGLConfig config : mEGLConfigs) {
            int d    = getConfigAttrib(config, EGL10.EGL_DEPTH_SIZE);
            int s    = getConfigAttrib(config, EGL10.EGL_STENCIL_SIZE);
            int r    = getConfigAttrib(config, EGL10.EGL_RED_SIZE);
            int g    = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE);
            int b    = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE);
            int a    = getConfigAttrib(config, EGL10.EGL_ALPHA_SIZE);
            int m    = getConfigAttrib(config, EGL10.EGL_SAMPLES);

            Log.d(TAG, "    <d,s,r,g,b,a,m> = <" + d + "," + s + "," + r + "," + g + "," + b + "," + a + "," + m + ">" );
        }

        Log.d(TAG, "}");
    }

    private int getConfigAttrib(EGLConfig config, int attribute) {
        int[] value = new int[1];
        // Reports 0 when EGL cannot read the attribute, so 0 cannot be told apart from a real
        // zero.
        return mEGL.eglGetConfigAttrib(mEGLDisplay, config, attribute, value) ? value[0] : 0;
    }

    @Override
    public void initailaze(GL10 gl, int srcTexId) {
    }

    @Override
    public void preDraw() {
        // The texture and FBO are created once, at full width x height in RGB, and reused for
        // every frame until close.
        if (ID_NONE == mRenderBufferFbo) {

            mRenderBufferTexId = GraphicsUtils.createTexture(mWidth, mHeight, null, GLES20.GL_RGB);
            mRenderBufferFbo   = GraphicsUtils.createFrameBuffer(ID_NONE, mRenderBufferTexId);
        }

        // store fbo
        GraphicsUtils.GlContext.INSTANCE.saveAndBindFramebuffer(mRenderBufferFbo);
    }

    @Override
    public void postDraw() {
        if (ID_NONE == mRenderBufferTexId) {
            throw new RuntimeException("Expect non-emtpy texture mRenderBufferTexId");
        }

        // Flushes the caller's drawing before the framebuffer switch.
        GLES20.glFlush();
        /* Restore and unbind the previously stored buffer*/
        GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();
        GraphicsUtils.checkGlError(TAG, "GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)");
    }

    /**
     * Draws a four-vertex strip with one program, sampling texture on unit 0. size receives the
     * FBO dimensions, used for texel steps, and surfacesize the output dimensions, used to map
     * gl_FragCoord into 0..1. Texture and attribute state are unbound afterwards.
     */
    private void drawRect(FloatBuffer rect, Shader shader, int texture) {

        GLES20.glUseProgram(shader.id);

        GLES20.glEnableVertexAttribArray(shader.aPosition);
        GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray shader.aPosition");

        rect.position(0);
        // Three floats per vertex with a 12-byte stride, matching the layout of Yrect and UVrect.
        GLES20.glVertexAttribPointer(shader.aPosition, 3, GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rect);
        GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GraphicsUtils.checkGlError(TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, texture)");

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture 0.
        GLES20.glUniform1i(shader.uSampler, 0);
        GraphicsUtils.checkGlError(TAG, "glUniform1i(shader.uSampler, 0)");

        GLES20.glUniform2f(shader.uSize, (float)mFBOWidth, (float)mFBOHeight);
        GraphicsUtils.checkGlError(TAG, "glUniform2f(shader.uSize, (float)mFBOWidth, (float)mFBOHeight");

        GLES20.glUniform2f(shader.uSurfaceSize, (float)mWidth, (float)mHeight);
        GraphicsUtils.checkGlError(TAG, "glUniform2f(shader.uSurfaceSize, (float)mWidth, (float)mHeight)");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GraphicsUtils.checkGlError(TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GraphicsUtils.checkGlError(TAG, "glBindTexture");

        GLES20.glDisableVertexAttribArray(shader.aPosition);

        GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public ViewOrientation getOrientation()
    {
        return ViewOrientation.RB_0;
    }

    protected void initEgl() {
        // Uses the EGL10 wrapper and the default display. The context made current here is bound
        // to the calling thread.
        mEGL = (EGL10) EGLContext.getEGL();

        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        // version receives the major and minor EGL version. A failure here is not checked.
        mEGL.eglInitialize(mEGLDisplay, version);

        // Choose a predetermined config
        mEGLConfig = chooseConfig();

        // Requests a GLES 2 context so that GLES20 calls and the shaders here work. Passing
        // EGL_NO_CONTEXT means no objects are shared with other contexts.
        int[] attribSharedContext = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };

        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, attribSharedContext);

        // The pbuffer is width/4 x height, the same size as the Y readback, so the default
        // framebuffer can hold either pass.
        int[] attribList = {
            EGL10.EGL_WIDTH, mWidth/4,
            EGL10.EGL_HEIGHT, mHeight,
            EGL10.EGL_NONE
        };
        mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribList);
        if (mEGLSurface == EGL10.EGL_NO_SURFACE) {
            // Creation failure is only logged, and construction continues with EGL_NO_SURFACE.
            CheckEGLError("eglMakeCurrent");
        }

        boolean ret = mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        if (!ret) {
            // A failed eglMakeCurrent is only logged, leaving later GL calls without this context.
            CheckEGLError("eglMakeCurrent");
        }
    }

    protected void closeEgl() {
        if (mEGL != null) {
            if (mEGLDisplay != null) {
                // Unbinds the context from this thread before the surface and context are
                // destroyed.
                mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,  EGL10.EGL_NO_CONTEXT);
                if (mEGLSurface != null) {
                    mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
                    CheckEGLError("eglDestroySurface");
                    mEGLSurface = null;
                }
                if(mEGLContext != null) {
                    mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
                    CheckEGLError("eglDestroyContext");
                    mEGLContext = null;
                }

                // Each handle is nulled after release, so a second closeEgl call does nothing.
                mEGL.eglTerminate(mEGLDisplay);
                mEGLDisplay = null;
            }
            mEGL = null;
        }
    }

    /**
     * Both programs share VertexShader and differ only in the fragment stage. Locations are looked
     * up by the uniform names used in the GLSL strings.
     */
    protected void createShaders() {
        mYShader = new Shader();
        mYShader.id = GraphicsUtils.createProgram(VertexShader, FragmentShaderY);
        mYShader.aPosition = GraphicsUtils.getAttribute(mYShader.id, "aPosition");
        mYShader.uSampler = GraphicsUtils.getUniform(mYShader.id, "sampler1");
        mYShader.uSize = GraphicsUtils.getUniform(mYShader.id, "size");
        mYShader.uSurfaceSize = GraphicsUtils.getUniform(mYShader.id, "surfacesize");

        mUVShader = new Shader();
        mUVShader.id = GraphicsUtils.createProgram(VertexShader, FragmentShaderUV);
        mUVShader.aPosition = GraphicsUtils.getAttribute(mUVShader.id, "aPosition");
        mUVShader.uSampler = GraphicsUtils.getUniform(mUVShader.id, "sampler1");
        mUVShader.uSize = GraphicsUtils.getUniform(mUVShader.id, "size");
        mUVShader.uSurfaceSize = GraphicsUtils.getUniform(mUVShader.id, "surfacesize");
    }

    protected void destroyShaders() {
        // Deletes both programs and drops the Shader objects. drawRect cannot be used afterwards.
        GraphicsUtils.deleteProgram(mYShader.id);
        mYShader = null;
        GraphicsUtils.deleteProgram(mUVShader.id);
        mUVShader = null;
    }
}
