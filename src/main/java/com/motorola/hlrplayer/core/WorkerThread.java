/*
 * Thread running its own Looper, whose Handler accepts posted tasks and MSG_INIT_EGL. startSync
 * blocks until the handler exists, so postTask, initEgl and quit are only usable after it returns.
 * EGL is created on this thread in response to MSG_INIT_EGL and closed on it once quit ends the
 * loop.
 */
package com.motorola.hlrplayer.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.EglHelper;

import javax.microedition.khronos.egl.EGLContext;

public class WorkerThread extends Thread implements Handler.Callback {

	public static final String TAG = "HLR WorkerThread";

	private final static boolean DEBUG = false;

	public final static int MSG_INIT_EGL = 1;

	private EglHelper mEglHelper;

	private volatile Handler mHandler;

	public WorkerThread(String name) {
		this.setName(name);
	}

	@Override
	public synchronized void start() {
		// Make start() not overriden
		throw new IllegalStateException("Use startSync() rather, than start()");
	}

	public synchronized void startSync() {
		super.start();

		// Wait to finish initialization
		while (this.isAlive() && mHandler == null) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				Log.e(TAG, "startSync(): interrupted, while waiting");
				e.printStackTrace();
				break;
			}
		}
	}

	public void postTask(Runnable task) {
		mHandler.post(task);
	}

	public void removeCallbacksAndMessages() {
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				Looper.prepare();

				mHandler = new Handler(this);

				this.notifyAll();
			}

			Looper.loop();

			// Release EGL once the looper has quit
			if (mEglHelper != null) {
				mEglHelper.close();
				mEglHelper = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Log.e(TAG, "crashed thread " + getName());
		}
	}

	public void quit() {
		// quitSafely lets messages already due run before the loop ends and EGL is closed.
		mHandler.getLooper().quitSafely();
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void initEgl(EGLContext eglContext) {
		this.getHandler().sendMessage(Message.obtain(mHandler, MSG_INIT_EGL, eglContext));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Executed in this worker thread
		boolean rv = false;
		if (msg.what == MSG_INIT_EGL) {
			rv = true;
			// A second MSG_INIT_EGL is ignored, so the first context passed in wins.
			if ( mEglHelper == null) {
				mEglHelper = new EglHelper();
				mEglHelper.initEgl((EGLContext)msg.obj);
			}
		}
		// Returning false for other messages lets the Handler pass them on to its own
		// handleMessage.
		return rv;
	}	
}
