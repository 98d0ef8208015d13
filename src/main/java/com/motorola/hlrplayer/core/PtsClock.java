/*
 * Supplies presentation time in one of two modes. A step of 0 gives a real-time clock: while
 * running, mTime holds elapsedRealtime minus timeline time, and pause/resume convert between that
 * and a plain timeline value. Any other step gives a stepped clock: makeStep advances mTime and
 * wakes threads blocked in waitForStep, while pause and resume throw.
 */
package com.motorola.hlrplayer.core;

import android.os.SystemClock;
import android.util.Log;

public class PtsClock {
	private final static boolean	DEBUG = false;
	private static final String TAG = PtsClock.class.getSimpleName();

	private final int mClockStep;

	// If mClockStep == 0, then
	//
	// mTime stores timeline time while paused. If mIsPaused == false, then
	//	   SystemClock.elapsedRealtime() - mTime is current time
	// mIsPaused stores whether the player is paused
	//
	// else, mTime stores current time, and mIsPaused is unused
	private volatile long mTime;
	private volatile boolean mIsPaused;

	public PtsClock(int clockStep) {
		mClockStep = clockStep;
		// Clocks start paused, so setTime stores a plain timeline value until resume is called.
		mIsPaused = true;
	}

	public synchronized void makeStep() {
		if (!isRealTime()) { 
			mTime += mClockStep;
			this.notifyAll();
		} else {
			throw new IllegalStateException("makeStep() called real-time clock");
		}
	}

	public synchronized void setTime(long timelineTime) {
		if (timelineTime < 0) {
			throw new IllegalStateException("setTime(): negative pts " + timelineTime);
		}
		if (!isRealTime() || isPaused()) {
			mTime = timelineTime;
		} else {
			// For example, at elapsed 50000 with timelineTime 2000, mTime becomes 48000; at
			// elapsed 50500, getTime returns 2500.
			mTime = SystemClock.elapsedRealtime() - timelineTime;
		}
	}

	public synchronized long getTime() {
		long rv = mTime;

		if (isRealTime() && !mIsPaused) {
			rv = SystemClock.elapsedRealtime() - mTime;
			// A negative result, possible if mTime is ahead of the elapsed clock, is logged and
			// clamped to 0.
			if (rv < 0) {
				Log.e(TAG, "getTime(): negative time " + rv);
				rv = 0;
			}
		}
		return rv;
	}

	public synchronized void pause() {
		if (isRealTime()) {
			if (!mIsPaused) {
				mTime = SystemClock.elapsedRealtime() - mTime;
				mIsPaused = true;
			}
		} else {
			throw new IllegalStateException("pause() is called for non-real time clock");
		}
	}

	public synchronized void resume() {
		if (isRealTime()) {
			if (mIsPaused) {
				mIsPaused = false;
				mTime = SystemClock.elapsedRealtime() - mTime;				
			}
		} else {
			throw new IllegalStateException("resume() is called for non-real time clock");
		}
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	public boolean isRealTime() {
		return mClockStep == 0;
	}

	public boolean waitForStep(long resultPts) {
		synchronized (this) {
			if (!isRealTime()) {
				// Blocks until makeStep changes the time away from resultPts. An interrupt returns
				// false; other exceptions are swallowed and the wait continues.
				while (resultPts == getTime()) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						return false;
					} catch (Exception e) {
					}
				}
			} else {
				Log.e(TAG, "waitForStep() called for real-time, returing");
			}
		}				
		return true;
	}
}
