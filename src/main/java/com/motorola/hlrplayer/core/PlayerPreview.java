/*
 * Runs real-time preview playback, drawing each frame into a texture that a ReelView displays. The
 * constructor starts two worker threads ("current" and "next") and a player thread. The player
 * thread then shares one EGL context with the view, creates a framebuffer, and hands that context
 * to both workers. Setting a clip model builds a texture provider and the layers sized to the
 * output frame. Starting prepares items into mPreparing; once that set empties in PREPARING,
 * startPlaying sets the clock and sound, and MSG_DRAW repeatedly calls drawTwo. Stopping waits
 * until every item reports released before returning to DATA_SET.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.model.ClipModel;
import com.motorola.hlrplayer.renderer.OutputTextures;
import com.motorola.hlrplayer.renderer.ReelLayer;
import com.motorola.hlrplayer.renderer.ReelRenderer;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.hlrplayer.renderer.utils.EglHelper;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.soundmixer.SoundMixer;

import java.util.concurrent.locks.Lock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class PlayerPreview extends PlayerBase implements SoundMixer.SoundMixerInterface {
	private static final String	TAG = PlayerPreview.class.getSimpleName();
	protected static final boolean	DEBUG_PREVIEW = true;
	protected static final boolean	PERFORMANCE_PREVIEW = false;
	// Use for init GL context in mPlayerThread
	private final EglHelper mEglHelper = new EglHelper();

	// Framebuffer 
	private int	mFbo = -1;

	private ReelView		mReelView;
	private OutputTextures  mTextureProvider;	

	public PlayerPreview(Context c, boolean isUseSingleDecoder, ReelView reelView) {
		// A clock step of 0 makes PtsClock follow elapsed real time, so pause, resume and setTime
		// below are all legal on it.
		super(c, isUseSingleDecoder, new PtsClock(0));

		Log.d(TAG, "ctor()");

		if (reelView == null) {
			throw new IllegalArgumentException("reelView is null");
		}
		mReelView = reelView;

		// Both workers are started synchronously so that their handlers exist before
		// beforeLooperCreated posts initEgl to them.
		currentContext().thread = new WorkerThread("current");
		currentThread().startSync();

		nextContext().thread = new WorkerThread("next");
		nextThread().startSync(); 
			
		mPlayerThread = new PlayerThread();
		boolean isOk = mPlayerThread.startSync();
		// A failed player thread leaves the object built but in error state, so callers must check
		// getState().
		if (!isOk) {
			Log.e(TAG, "ctor(): mPlayerThread.startSync() failed");
			setErrorState(Error.UNKNOWN);
		}

		Log.d(TAG, "Exiting ctor(): state = " + getState());
	}

	@Override
	protected void beforeLooperCreated() {
		Log.d(TAG, "onThreadRun()");
		Thread.currentThread().setName("preview");

		// in current thread
		Lock l = mReelView.getLock(); 
		l.lock();
		// Create EGL context 
		EGLContext reelViewEGLContext = mReelView.getEglContext();
		Log.d(TAG, "onThreadRun(): reelViewEGLContext = " + reelViewEGLContext);
		if (reelViewEGLContext == null) {
			mEglHelper.initEgl(EGL10.EGL_NO_CONTEXT);
			reelViewEGLContext = mEglHelper.getContext();
			mReelView.setSharedContext(reelViewEGLContext);				
		} else {
			mEglHelper.initEgl(reelViewEGLContext);				
		}
		l.unlock();

		// Generate and bind framebuffer
		int[] fbo = new int[1];
		// The framebuffer is created on this thread's context and stays bound; drawTwo only swaps
		// the texture attached to it.
		GLES20.glGenFramebuffers(fbo.length, fbo, 0);
		GraphicsUtils.checkGlError(TAG, "glGenFramebuffers");
		mFbo = fbo[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFbo);
		GraphicsUtils.checkGlError(TAG, "glBindFramebuffer");

		// Each worker receives the same context and builds its own EGL context from it on its own
		// thread.
		currentThread().initEgl(reelViewEGLContext);
		nextThread().initEgl(reelViewEGLContext);

		mItemContext[0].layer = new ReelLayer("current");
		mItemContext[1].layer = new ReelLayer("next");

	}


	@Override
	protected void setSourceTwo(ClipModel model) {
		Log.d(TAG, "setSourceTwo()");

		// The renderer is reset only when a previous model was loaded; on the first setSource
		// there is nothing to reset.
		if (mModel != null)  {
			mRenderer.reset();
		}
		
		super.setSourceTwo(model);
		
		// Eventually DATA_SET
		if (getState() != State.DATA_SET) {
			Log.e(TAG, "handleMessage(MSG_SET_SOURCE): expect DATA_SET state, got " + getState());
		}		

		mReelView.removeSource();

		// The old provider is released and replaced, because the new model can have a different
		// output size.
		if (mTextureProvider != null) {
			mTextureProvider.release();
		}
		// Create new one
		mTextureProvider = new OutputTextures(getOutputFrameWidth(), getOutputFrameHeight());
		mReelView.setSource(mTextureProvider, getOutputFrameWidth(), getOutputFrameHeight());

		currentLayer().init(getOutputFrameWidth(), getOutputFrameHeight());
		nextLayer().init(getOutputFrameWidth(), getOutputFrameHeight());

		mRenderer.init(new ReelRenderer.Params(mModel.getTimelineDuration(), getOutputFrameWidth(), getOutputFrameHeight(), 
									false, mModel.getItemFlipTimes(), mModel.getPostProcessingEffects(), 
									currentLayer(), nextLayer()));
	}

	@Override
	protected void onPreparedTwo(Playable item, int status) {
		Log.d(TAG,	"Entered onPreparedTwo(), mState = " + getState() + ", status = " + status + ", player = " + getId()
				+ ", playable = " + item.getId());

		// Only OK_CONTINUE removes the item from mPreparing here; an item reporting plain OK stays
		// pending until onStartedPlayingTwo. Any other status sets the error state, whatever the
		// current state is.
		if (status == Status.OK || status == Status.OK_CONTINUE) {
			if (State.PLAYING == getState() || State.PREPARING == getState()) {
				
				if (status == Status.OK_CONTINUE) {
					mPreparing.remove(item);

					if (mPreparing.isEmpty() && getState() == State.PREPARING) {
						startPlaying();
					}
				}
			} else {
				Log.d(TAG, "onPreparedTwo(): exiting as in state " + getState());
			}
		} else {
			Log.e(TAG, "onPreparedTwo(): status = " + status);

			setErrorState(Error.UNKNOWN);
		}
	}

	/**
	 * Order matters: the clock is set to mPosition, the sound is started from that time, and only
	 * then is the clock resumed. The sound is skipped when mMuteMode is 3, and the first MSG_DRAW
	 * is sent only when not paused.
	 */
	private void startPlaying() {
		// startPlaying after the layers are set...
		mClock.setTime(mPosition);

		Log.d(TAG, "startPlaying(): starting playback");
		mSoundMixer.stop();
		if (mMuteMode != 3) {
			mSoundMixer.start((int)mClock.getTime());                    	                         	
		}
		setState(State.PLAYING);
		if (!mIsPaused) {
			sendMessage(MSG_DRAW);
		}
		mClock.resume();
	}

	@Override
	protected void onStartedPlayingTwo(Playable item) {  
		if (getState() != State.PREPARING && getState() != State.PLAYING) {
			Log.w(TAG, "onStartedPlayingTwo(): item = " + item.getId() + " - return as in state " + getState());
			return;
		}

		if (!mPreparing.contains(item)) {
			Log.e(TAG,"onStartedPlayingTwo(): expect " + item.getId() + " to be in mPreparing");
		}
		// The item is removed even when it was not pending, so a duplicate start callback cannot
		// block playback.
		mPreparing.remove(item);

		getContext(item).layer.startShowItem(item);

		if (mPreparing.isEmpty() && getState() == PlayerBase.State.PREPARING) {
			startPlaying();
		}			
	}
	@Override
	protected void onReleasedTwo(final Playable item, int status) {
		synchronized (this) {
			State state = getState();
			Log.d(TAG, "onReleasedTwo(): mState == " + state + ", item = " + item.getId());

			mPreparing.remove(item);

			// Every release decrements mItemsToStop, whatever the state. Only in STOPPING,
			// FINISHING or CANCEL does reaching 0 reset the position, pause the clock at 0, notify
			// the listener and return to DATA_SET. CANCEL notifies no one.
			mItemsToStop--;
			if (State.STOPPING == state || State.FINISHING == state || State.CANCEL == state) {
				if (mItemsToStop < 0) {
					Log.e(TAG, "Expect mItemsToStop >= 0, got " + mItemsToStop);
				} else if (mItemsToStop == 0) {
					mPreviousTime = -33;
					mFramesDrawn = 0;
					mPosition = 0;
					mClock.pause();
					mClock.setTime(mPosition);
					Log.d(TAG, "Before STOPPING -> DATA_SET");

					if (null != mListener) {
						if (State.STOPPING == state) {
							mListener.onStopped();
						} else if (State.FINISHING == state) {
							mListener.onFinished();
						} else if (State.CANCEL != state) {
							throw new IllegalStateException("Unexpected state " + state);
						}
					}

					setState(State.DATA_SET);
				}
			} else {
				Log.w(TAG, "onReleasedTwo() return as in state " + state);
			}
		}
	}

	/**
	 * Builds the sound model for the mixer on this thread, whose Looper the mixer needs, then
	 * prepares the items at mPosition. Playback starts once they are ready.
	 */
	@Override
	protected void startTwo() {
		synchronized (this) {
			// Start is accepted only from DATA_SET with nothing pending, so a repeated start while
			// preparing is ignored.
			if (getState() != State.DATA_SET || !mPreparing.isEmpty()) {
				Log.w(TAG, "startTwo(): return as in state " + getState() + ", preparing " + mPreparing.size());
				return;
			}
			try {
				initSoundModel();
				mSoundMixer.initPlayer(mSoundModel);
				prepareCommon();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building the sound model or preparing puts the player into
				// error state.
				setErrorState(Error.UNKNOWN);
			}
		}
	}

	@Override
	protected void stopTwo() {
		Log.d(TAG, "Entering stopTwo()");

		State state = getState();
		if (State.PLAYING == state || State.PREPARING == state) {
			// Sound stops before the state changes; stopOrFinishInternal then releases the items,
			// which drives onReleasedTwo.
			mSoundMixer.stop();

			setState(State.STOPPING);
			stopOrFinishInternal();
		} else {
			Log.w(TAG, "stopTwo(): can't be called in state " + state);
		}
	}

	@Override
	protected void doStep() {
		// Do nothing
	}

	@Override
	protected void drawTwo() {
		if (getState() != State.PLAYING) {
			Log.w(TAG, "drawTwo(): return as in state " + getState());
			return;
		}

		long start = SystemClock.elapsedRealtime();

		// Get GL Texture for rendering
		OutputTextures.Tex tex = mTextureProvider.acquireWriteTex();
		long pts = mClock.getTime();
		boolean ret = false;
		if (tex != null) {
			// Attach TEXTURE to FRAMEBUFFER
			// Draw into Texture
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,// framebuffer target type
					GLES20.GL_COLOR_ATTACHMENT0, // attachment type
					GLES20.GL_TEXTURE_2D, // texture target type
					tex.id, // texture to bind 
					0); // miplevel 
			GraphicsUtils.checkGlError(TAG, "glFramebufferTexture2D");
			
			// An incomplete framebuffer deletes it and throws, which ends this draw cycle with
			// mFbo set to -1.
			int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		    if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
		    	// Cleanup
		    	GraphicsUtils.deleteFrameBuffer(mFbo);
		    	mFbo = -1;
		        throw new RuntimeException("Framebuffer is not complete: "
		                + Integer.toHexString(status));
		    }
			
			ret = drawFrame(pts);
			
			// The texture is stamped with the clock time it was drawn for; ret tells the provider
			// whether drawFrame produced a frame.
			tex.timestamp = pts;
			// Hand the texture back to the provider
			mTextureProvider.releaseWriteTex(tex, ret);
		}

		long delta = SystemClock.elapsedRealtime() - start;

		if (delta > 50) {
			Log.w(TAG, "drawTwo(): full draw cycle took, ms " + delta);
		}

		// Redraw continues while playing and unpaused until 200 past the timeline end; for
		// example, a 10000 ms timeline keeps drawing until the clock reaches 10200.
		if (getState() == PlayerBase.State.PLAYING && !mIsPaused &&
				pts < mModel.getTimelineDuration() + 200) {
			sendMessage(MSG_DRAW);
		}
	}

	@Override
	protected void switchToPreparing(long pts) {
		Log.d(TAG, "switchToPreparing()");

		// Pausing stops the draw loop and the clock, so mPosition captures the exact time to
		// resume from in startPlaying.
		pauseTwo();

		mPosition = mClock.getTime();

		setState(State.PREPARING);

		if (mPreparing.isEmpty()) {
			Log.w(TAG, "switchToPreparing(): mPreparing is empty :(", new Throwable());
		}

	}

	@Override
	protected void seekTwo(long newPosition) {
		Log.d(TAG, "seekTwo(): newPosition = " + newPosition);

		synchronized (this) {
			if (getState() != State.DATA_SET) {
				Log.w(TAG, "Expect seek() to be called in DATA_SET state, now state =  " + getState());
			} else {
				// Positions in the range [0, duration) are valid; anything outside throws, and
				// calls outside DATA_SET are only logged.
				if (0 <= newPosition && newPosition < mModel.getTimelineDuration()) {
					mPosition = newPosition;
				} else {
					throw new IllegalArgumentException("Expect 0 <= newPosition < " + 
						mModel.getTimelineDuration() + ", got " + newPosition);
				}
			}
		}
	}

	@Override
	protected void pauseTwo() {
		synchronized (this) {
			Log.d(TAG, "Entering pauseTwo(): mState = " + getState() + ", mIsPaused = " + mIsPaused);

			if (State.PLAYING == getState()) {
				if (!mIsPaused) {
					mIsPaused = true;
					// Removing pending MSG_DRAW breaks the self-rescheduling draw loop. The block
					// runs only on the first pause while playing.
					mHandler.removeMessages(MSG_DRAW);
					mSoundMixer.stop(); // for now, do not store audio stream position
					mClock.pause();

					if (null != mListener) {
						mListener.onPaused();
					}
				}
			}
		}
	}

	@Override
	protected void resumeTwo() {
		synchronized (this) {
			Log.d(TAG, "Entering resumeTwo(): mState = " + getState() + ", mIsPaused = " + mIsPaused);

			if (State.PLAYING == getState()) {
				if (mIsPaused) {
					mIsPaused = false;
					mClock.resume();

					// The sound is restarted from the resumed clock time, because pause does not
					// keep the audio position.
					mSoundMixer.stop();
					if (mMuteMode != 3) {
						mSoundMixer.start((int)mClock.getTime());
					}
					sendMessage(MSG_DRAW);

					if (null != mListener) {
						mListener.onResumed();
					}
				}
			}
		}
	}

	@Override
	protected void releaseTwo() {
		synchronized (this) {
			Log.d(TAG, "Entering releaseTwo(): mState = " + getState());

			SystemClock.elapsedRealtime();

			setState(State.RELEASING);
			
			// The view is detached before the texture provider is released, so it stops reading
			// textures that are about to be freed.
			if (mReelView != null) {
				mReelView.removeSource();
				mReelView.setSharedContext(null);
				mReelView = null;
			}

			// Release Surface Texture and Framebuffer
			// Destroy framebuffer objects and associated textures			
			if (mTextureProvider != null) {
				mTextureProvider.release();
				mTextureProvider = null;
			}
			// Delete Framebuffer
			if (mFbo >= 0) {
				// The framebuffer is unbound before it is deleted. All GL deletions happen before
				// mEglHelper.close(), while this thread's context is still current.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GraphicsUtils.deleteFrameBuffer(mFbo);
				mFbo = -1;
			}	
			
			releaseTwoCommon();
			
			// Release EGL context
			mEglHelper.close();

			Log.d(TAG, "Exiting releaseTwo()");
		}
	}

	@Override
	protected Playable.RenderMode getRenderMode() {
		return Playable.RenderMode.CONTINUOUS;
	}
}
