package com.motorola.android.dlnasystemservice;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host stand-in: Android's rule for implicit service intents, which Robolectric rejects at any
 * target. Android refuses them only for apps targeting 21 or more; below, it warns and goes on.
 * The DLNA wrapper starts the platform's DLNA system service (another app, action
 * com.motorola.android.dlnasystemservice.REMOTE_SERVICE) this way before each native start; the
 * host records the start, and the dlnajni stand-in does that service's work.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowImplicitServiceIntent extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (service.getComponent() == null && service.getPackage() == null) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
					>= Build.VERSION_CODES.LOLLIPOP) {
				throw new IllegalArgumentException("Service Intent must be explicit: " + service);
			}
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}
}
