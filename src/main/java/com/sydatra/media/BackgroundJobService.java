package com.sydatra.media;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs the background face processing job, then the automatic highlight reels job, on its worker
 * thread. BackgroundJobReceiver starts it when the phone is put on charge.
 */
public class BackgroundJobService extends IntentService {

	public BackgroundJobService() {
		super(BackgroundJobService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new ProcessingJob().run(this);
		new HighlightReelsJob().run(this);
	}
}
