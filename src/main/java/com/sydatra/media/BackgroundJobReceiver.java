package com.sydatra.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydatra.frservice.FRService;

/**
 * Starts the background face processing when the phone is put on charge, and hands the camera's
 * new pictures and videos to FRService, which processes them.
 */
public class BackgroundJobReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
			context.startService(new Intent(context, BackgroundJobService.class));
		} else {
			context.startService(new Intent(intent).setClass(context, FRService.class));
		}
	}
}
