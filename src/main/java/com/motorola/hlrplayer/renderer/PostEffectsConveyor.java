/*
 * Runs a chain of post-processing effects over a rendered frame, using two offscreen RGBA textures
 * in turn through one framebuffer. setEffects turns descriptors into effect objects, and preinit
 * then init move the conveyor from CREATED through PREINITED to INITED; applyEffects only works in
 * INITED. checkSize builds the framebuffer, depth buffer and textures at the frame size. Each
 * effect except the last reads the texture finished most recently and draws into the other one,
 * while the last draws into the caller's render buffer or whatever framebuffer is bound. close
 * releases effects and GL objects and goes back to CREATED.
 */
package com.motorola.hlrplayer.renderer;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.effects.BWPostEffect;
import com.motorola.hlrplayer.renderer.effects.ColorMappingPostEffect;
import com.motorola.hlrplayer.renderer.effects.ColorMappingPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.CrossProcessingPostEffect;
import com.motorola.hlrplayer.renderer.effects.FXAAPostEffect;
import com.motorola.hlrplayer.renderer.effects.ImageMultiplyPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.ImageMultiplyPosteffect;
import com.motorola.hlrplayer.renderer.effects.PostEffect;
import com.motorola.hlrplayer.renderer.effects.PostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.SepiaPostEffect;
import com.motorola.hlrplayer.renderer.effects.TitleLayerPostEffect;
import com.motorola.hlrplayer.renderer.effects.TitlePostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.WatermarkPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PostEffectsConveyor {
    private static final String TAG = "PostEffectsConveyor";
    private static final boolean DEBUG = false;
    /**
     * Lifecycle order: preinit only advances from CREATED, init only from PREINITED, and close is
     * the only way back to CREATED.
     */
    private enum State {
        CREATED,
        PREINITED,
        INITED
    }

    private State mState = State.CREATED;

    /**
     * Two textures for the ping-pong. postDraw and getTexture index them modulo this count, so one
     * is the draw target while the other holds the last finished pass.
     */
    private static final int mBufferCount = 2;

    /**
     * Frame Buffer object to render to texture
     */
    private int mFrameBuffer = 0;
    /**
     * TEXTURE to render to
     */
    private int[] mTexture = null;
    /**
     * Depth buffer
     */
    private int mDepthBuffer = 0;

    /**
     * Index of the texture that preDraw attaches as the draw target. It is -1 while no textures
     * exist: createFrameBuffers sets it to 0 and destroyFrameBuffer resets it.
     */
    private int mCurrentBuffer = -1;

    private int mFBOWidth = 0;
    private int mFBOHeight = 0;

    /**
     * Passed unchanged to every effect's apply as the frame time.
     */
    private long mPts;
    /**
     * Read only by setEffects to place the watermark window, so it must be set before setEffects.
     * With the default 0 the window would run from -3000 to 0.
     */
    private long mTimelineDuration;

    /**
     * List order is application order, and the last entry is the one drawn into the output target.
     */
    private final ArrayList<PostEffect> mPostEffects = new ArrayList<PostEffect>();

    /**
     * Buffers are rebuilt only when the size changes. destroyFrameBuffer() does not reset the
     * stored size, so it is reset here and createFrameBuffers() goes ahead.
     */
    public void checkSize(int width, int height){
        // For example, going from 1280x720 to 1920x1080 rebuilds everything. A zero size destroys
        // the buffers, and createFrameBuffers then returns early, leaving no textures, so preDraw
        // throws.
        if(width!=mFBOWidth || height!=mFBOHeight){
            destroyFrameBuffer();
            mFBOWidth = 0;
            mFBOHeight = 0;
            createFrameBuffers(width, height);
        }
    }

    public boolean hasEffects() {
        return !mPostEffects.isEmpty();
    }

    /**
     * Calls it again in PREINITED and it just returns true. From CREATED it preinits each effect
     * in order and stops at the first false. In INITED it logs and returns false.
     */
    public boolean preinit() {
        boolean rv;
        if(mState==State.PREINITED)
            rv = true;
        else if(mState==State.CREATED) {
            rv = true;
            for(PostEffect pe : mPostEffects) {
                rv &= pe.preinit();
                if (!rv)
                    break;
            }
            // State advances only if every effect succeeded. A retry calls preinit again on
            // effects that already succeeded.
            mState = rv?State.PREINITED:mState;
        }
        else {
            Log.w(TAG, "preinit(): expect " + State.CREATED + " state, have " + mState);
            rv = false;
        }
        return rv;
    }

    /**
     * Works the same way as preinit, one state further on. From CREATED it returns false without
     * logging.
     */
    public boolean init() {
        boolean rv;
        if(mState==State.INITED)
            rv = true;
        else if(mState==State.PREINITED) {
            rv = true;
            for(PostEffect pe : mPostEffects) {
                rv &= pe.init();
                if (!rv)
                    break;
            }
            mState = rv?State.INITED:mState;
        }
        else
            rv = false;
        return rv;
    }

    /**
     * Effects are closed and dropped, so effects must be added again before the next preinit. The
     * zeroed size makes the next checkSize rebuild the buffers.
     */
    public void close(){
        for(PostEffect postEffect : mPostEffects){
            postEffect.close();
        }
        mPostEffects.clear();
        destroyFrameBuffer();
        mFBOWidth = 0;
        mFBOHeight = 0;
        mPts = 0;
        mTimelineDuration = 0;
        mState = State.CREATED;
    }

    /**
     * There is no state check. An effect added after preinit or init misses those calls, because
     * the state does not return to CREATED until close.
     */
    public void addEffect(PostEffect effect){
        mPostEffects.add(effect);
    }

    public void setPts(long pts){
        mPts = pts;
    }

    public void setTimelineDuration(long timelineDuration) {
        mTimelineDuration = timelineDuration;
    }

    /**
     * Appends to any effects already present. Names are matched ignoring case and unknown names
     * are skipped. The casts assume each name comes with the matching descriptor subclass, and any
     * other pairing throws ClassCastException.
     */
    public void setEffects(ArrayList<PostEffectDescriptor> effects){
        List<TitleLayerPostEffect.TitleDescription> tdList = new ArrayList<TitleLayerPostEffect.TitleDescription>();
        WatermarkPostEffectDescriptor watermark = null;
        for(PostEffectDescriptor effect : effects){
            if(effect.getName().equalsIgnoreCase("bw")){
                addEffect(new BWPostEffect());
            } else if(effect.getName().equalsIgnoreCase("fxaa")){
                addEffect(new FXAAPostEffect());
            } else if(effect.getName().equalsIgnoreCase("cp")){
                addEffect(new CrossProcessingPostEffect());
            } else if(effect.getName().equalsIgnoreCase("sepia")) {
                addEffect(new SepiaPostEffect());
            } else if(effect.getName().equalsIgnoreCase("title")){
                TitlePostEffectDescriptor titleEffect = (TitlePostEffectDescriptor) effect;
                // The title is shown over the pts range 0 to 3000.
                TitleLayerPostEffect.TitleDescription td = new TitleLayerPostEffect.TitleDescription(
                        0,
                        3000L,
                        titleEffect.getText(),
                        titleEffect.getTypeface(),
                        null,
                        false,
                        true);
                tdList.add(td);
            } else if(effect.getName().equalsIgnoreCase("watermark")) {
                watermark = (WatermarkPostEffectDescriptor) effect;
                // Covers the last 3000 pts units of the timeline: with a duration of 10000 the
                // window is 7000 to 10000.
                TitleLayerPostEffect.TitleDescription td = new TitleLayerPostEffect.TitleDescription(
                        mTimelineDuration - 3000L,
                        mTimelineDuration,
                        null,
                        null,
                        watermark.getWatermark(),
                        true,
                        false);
                tdList.add(td);
            } else if(effect.getName().equalsIgnoreCase("imageMultiply")) {
                ImageMultiplyPostEffectDescriptor imMulDesc = (ImageMultiplyPostEffectDescriptor)effect;
                // Ready-made images take priority. The paths are used only when getImages returns
                // null.
                addEffect((imMulDesc.getImages()!=null)?
                        new ImageMultiplyPosteffect(imMulDesc.getImages()):
                        new ImageMultiplyPosteffect(imMulDesc.getPaths()));
            } else if(effect.getName().equalsIgnoreCase("colorMapping")) {
                ColorMappingPostEffectDescriptor colorMappingEffectDesc = (ColorMappingPostEffectDescriptor)effect;
                addEffect(new ColorMappingPostEffect(colorMappingEffectDesc.getPath()));
            }
        }
        // All titles and watermarks share one layer effect, added after every other effect so it
        // is drawn last, over their output.
        if(!tdList.isEmpty())
            addEffect(new TitleLayerPostEffect(tdList));
    }

    /**
     * Full-screen quad in clip space, three floats (x, y, z) per vertex, ordered bottom-left,
     * top-left, top-right, bottom-right.
     */
    private static final float FullScreenRect[] = {
            -1.0f, -1.0f, 0,
            -1.0f, 1.0f, 0,
            1.0f, 1.0f, 0,
            1.0f, -1.0f, 0,
    };
    protected static final int RECT_POSITION_OFFSET = 0;
    protected static final int FLOAT_SIZE_BYTES = 4;
    /**
     * 3 floats × 4 bytes = 12 bytes per vertex.
     */
    protected static final int RECT_STRIDE_BYTES = 3 * FLOAT_SIZE_BYTES;

    /**
     * A direct buffer in native byte order, as GL vertex pointers need. put leaves the position at
     * 12, the end of the data.
     */
    protected final FloatBuffer mYFullScreenRectVertices = ByteBuffer.allocateDirect(
            FullScreenRect.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(FullScreenRect);

    /**
     * Does nothing for a non-positive size or for the size already built. This is why checkSize
     * zeroes the stored size before calling.
     */
    protected void createFrameBuffers(int width, int height){
        if(width<=0 || height<=0) {
            return;
        }

        if((width==mFBOWidth) && (height==mFBOHeight)) {
            return;
        }

        mFBOWidth = width;
        mFBOHeight = height;

        int[] frameBuffers = new int[ 1 ];
        GLES20.glGenFramebuffers(frameBuffers.length, frameBuffers, 0);
        mFrameBuffer = frameBuffers[ 0 ];

        int[] renderBuffers = new int[ 1 ];
        GLES20.glGenRenderbuffers(renderBuffers.length, renderBuffers, 0);
        mDepthBuffer = renderBuffers[ 0 ];


        // Saves the caller's binding so the depth buffer can be attached, then restores it
        // afterwards.
        GraphicsUtils.GlContext.INSTANCE.saveAndBindFramebuffer(mFrameBuffer);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBuffer);
        // The 16-bit depth buffer matches the texture size, because attachments of different sizes
        // would leave the framebuffer incomplete in ES 2.0.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mDepthBuffer);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();

        mTexture = new int[mBufferCount];
        GLES20.glGenTextures(mTexture.length, mTexture, 0);
        GraphicsUtils.checkGlError(TAG, "GLES20.glGenTextures(mTexture.length, mTexture, 0)");

        for(int i = 0; i < mTexture.length; i++){
            // Create new texture and
            // configure it texture to render to
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[i]);
            GraphicsUtils.checkGlError(TAG, "GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");

            // Null data allocates width×height RGBA storage, one byte per channel, without
            // uploading any pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GraphicsUtils.checkGlError(TAG,
                    "GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height," +
                            " 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null)");

            // Texture configuration
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GraphicsUtils.checkGlError(TAG, "GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, " +
                    "GLES20.GL_TEXTURE_MIN_FILTER, " +
                    "GLES20.GL_NEAREST )");

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);
            GraphicsUtils.checkGlError(TAG, "GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, " +
                    "GLES20.GL_TEXTURE_MAG_FILTER, " +
                    "GLES20.GL_NEAREST )");

            // No wrapping. Replicate border values if sample outside
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GraphicsUtils.checkGlError(TAG, "GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, " +
                    "GLES20.GL_TEXTURE_WRAP_S, " +
                    "GLES20.GL_CLAMP_TO_EDGE)");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GraphicsUtils.checkGlError(TAG, "GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, " +
                    "GLES20.GL_TEXTURE_WRAP_T, " +
                    "GLES20.GL_CLAMP_TO_EDGE)");
        }

        // Texture 0 becomes the first draw target, so getTexture returns texture 1 until postDraw
        // first swaps them.
        mCurrentBuffer = 0;
    }

    /**
     * Deletes each object only if it exists and zeroes its handle, so repeated calls are harmless.
     * The stored size is left unchanged.
     */
    protected void destroyFrameBuffer(){
        if(mFrameBuffer!=0) {
            int[] frameBuffers = new int[ 1 ];
            frameBuffers[ 0 ] = mFrameBuffer;
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            mFrameBuffer = 0;
        }

        if(mDepthBuffer != 0){
            int[] renderBuffers = new int[ 1 ];
            renderBuffers[ 0 ] = mDepthBuffer;
            GLES20.glDeleteRenderbuffers( renderBuffers.length, renderBuffers, 0 );
            GraphicsUtils.checkGlError(TAG, "glDeleteRenderbuffers");
            mDepthBuffer = 0;
        }

        if(mTexture != null){
            GLES20.glDeleteTextures(mTexture.length, mTexture, 0);
            GraphicsUtils.checkGlError(TAG, "glDeleteTextures");
            mTexture = null;
        }

        mCurrentBuffer = -1;
    }

    /**
     * There is no empty check: with no effects lastPE is -1 and get(-1) throws
     * IndexOutOfBoundsException, and hasEffects lets a caller avoid this.
     */
    public void applyEffects(RenderBuffer renderBuffer){
        if(mState!=State.INITED) {
            Log.e(TAG, "applyEffects(): expect state " + State.INITED + ", have " + mState);
            return;
        }

        // Example: the source is drawn into tex0 through preDraw/postDraw, leaving current=1. With
        // three effects, effect 0 reads tex0 and writes tex1 (current becomes 0), effect 1 reads
        // tex1 and writes tex0 (current 1), and the last reads tex0 into the output.
        final int lastPE = mPostEffects.size() - 1;
        for(int i=0; i<lastPE; ++i){
            preDraw();
            mPostEffects.get(i).apply(getTexture(), mFBOWidth, mFBOHeight, mPts);
            postDraw();
        }
        // With no render buffer, the last effect draws into whatever framebuffer is currently
        // bound.
        if(renderBuffer!=null)
            renderBuffer.preDraw();
        mPostEffects.get(lastPE).apply(getTexture(), mFBOWidth, mFBOHeight, mPts);
        if(renderBuffer!=null)
            renderBuffer.postDraw();
    }

    /**
     * Makes the current texture the color target of the offscreen framebuffer. It must be paired
     * with postDraw, which restores the previous binding and moves on to the other texture.
     */
    public void preDraw(){
        if(mTexture==null){
            throw new RuntimeException("no textures");
        }
        // Bind the frame buffer so we can render to it
        GraphicsUtils.GlContext.INSTANCE.saveAndBindFramebuffer(mFrameBuffer);

        // Attach the texture to the frame buffer
        GLES20.glFramebufferTexture2D( GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                mTexture[mCurrentBuffer],
                0 );
        GraphicsUtils.checkGlError(TAG, "glFramebufferTexture2D");

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if(status != GLES20.GL_FRAMEBUFFER_COMPLETE){
            // Restores the caller's binding before throwing, so a failed pass does not leave the
            // offscreen framebuffer bound.
            GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();
            throw new RuntimeException(
                    "Framebuffer is not complete: " +
                            Integer.toHexString( status ) );
        }
    }

    /**
     * glFinish blocks until the pass has finished drawing, before its texture is read as the
     * source of the next pass.
     */
    public void postDraw(){
        //  Flush OpenGL
        GLES20.glFinish();
        GraphicsUtils.GlContext.INSTANCE.restoreFramebuffer();
        // Checked after restoring, so the binding is already back to the caller's even when no
        // buffers exist.
        if(mCurrentBuffer == -1) {
            throw new RuntimeException("Unknown buffer");
        }
        // Move to the next buffer in ping pong
        mCurrentBuffer = (mCurrentBuffer + 1) % mBufferCount;
    }

    /**
     * Returns the texture that is not the current target, which is the one postDraw most recently
     * finished: after a swap to current=1 this gives mTexture[0]. It throws NullPointerException
     * when no textures exist.
     */
    public int getTexture(){
        return mTexture[(mCurrentBuffer + 1) % mBufferCount];
    }

    public int getWidth(){
        return mFBOWidth;
    }

    public int getHeight(){
        return mFBOHeight;
    }
}
