/*
 * Contract for a job that runs with a Context and can be stopped through interrupt.
 */
package com.sydatra.media;

import android.content.Context;

public interface BackgroundJob {
	void run(Context context);
	void interrupt();
}
