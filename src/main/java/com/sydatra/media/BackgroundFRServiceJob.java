/*
 * Runs a job only while the FR service gateway is connected. run connects, waits up to ten seconds
 * for the connected callback, calls the subclass's execute if the service is connected and the job
 * is still active, then disconnects. The shared active flag is cleared by a disconnect callback or
 * by interrupt, and subclasses poll it through isActive.
 */
package com.sydatra.media;

import android.content.Context;
import android.util.Log;

import com.sydatra.frservicegateway.FRServiceGateway;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundFRServiceJob implements BackgroundJob {
	private static final int FRSERVICE_MAX_WAITING_TIME = 10000;
	private static final String TAG = BackgroundFRServiceJob.class.getName();
	
	private FRServiceGateway mFRServiceGateway;
	private Context mContext;
	private final AtomicBoolean mActive = new AtomicBoolean(false);
	private final Object mServiceConnectionLock = new Object();
	private final FRServiceGateway.ServiceStatusListener mServiceStatusListener = new FRServiceGateway.ServiceStatusListener() {
		@Override public void onServiceConnected() {
			Log.d(TAG, "onServiceConnected");
			synchronized (mServiceConnectionLock) {
				mServiceConnectionLock.notify();
			}
		}
		@Override public void onServiceDisconnected() {
			Log.d(TAG, "onServiceDisconnected");
			mActive.set(false);
		}
	};

	
	protected final Context getContext() {
		return mContext;
	}
	
	protected final FRServiceGateway getFRServiceGateway() {
		return mFRServiceGateway;
	}
	
	@Override public final void run(Context context) {
		mContext = context;
		mFRServiceGateway = FRServiceGateway.GetMe(mContext);
		mActive.set(true);
		try {
			synchronized (mServiceConnectionLock) {
				mFRServiceGateway.connect(mServiceStatusListener);
				// Connecting while holding the lock means a connected callback on another thread
				// cannot notify before wait releases it. A timeout just falls through to the
				// connection check below.
				mServiceConnectionLock.wait(FRSERVICE_MAX_WAITING_TIME);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			mActive.set(false);
		}
		if (mFRServiceGateway.isServiceConnected() && mActive.get()) {
			execute();
		}
		mFRServiceGateway.disconnect(mServiceStatusListener);
		mFRServiceGateway = null;
	}
	
	/**
	 * The flag is cleared before cancel, so subclass code that cancel wakes already sees the job
	 * as inactive.
	 */
	@Override public final void interrupt() {
		mActive.set(false);
		cancel();
	}
	
	protected boolean isActive() {
		return mActive.get();
	}
	
	protected abstract void execute();
	
	protected abstract void cancel();

}
