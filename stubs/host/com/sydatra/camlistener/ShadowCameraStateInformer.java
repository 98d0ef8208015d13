package com.sydatra.camlistener;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Host stand-in for the native library libcamlistener_jni(_m).so behind
 * {@link CameraStateInformer}: it follows the cameras through CameraManager's availability
 * callbacks and reports each change as the library did (state 1 when a camera is taken, 0 when it
 * is free again).
 */
@DoNotInstrument
@Implements(value = CameraStateInformer.class, isInAndroidSdk = false)
public class ShadowCameraStateInformer {
	private static final CameraManager.AvailabilityCallback CALLBACK = new CameraManager.AvailabilityCallback() {
		@Override
		public void onCameraAvailable(String cameraId) {
			CameraStateInformer.onCameraStateChanged(id(cameraId), 0);
		}

		@Override
		public void onCameraUnavailable(String cameraId) {
			CameraStateInformer.onCameraStateChanged(id(cameraId), 1);
		}
	};

	private static int id(String cameraId) {
		try {
			return Integer.parseInt(cameraId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static CameraManager cameras() {
		return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
	}

	@Implementation
	protected static void init() {
	}

	@Implementation
	protected static boolean start() {
		cameras().registerAvailabilityCallback(CALLBACK, new Handler(Looper.getMainLooper()));
		return true;
	}

	@Implementation
	protected static void stop() {
		cameras().unregisterAvailabilityCallback(CALLBACK);
	}

	@Implementation
	protected static void release() {
	}
}
