package com.android.gallery3d.ui;

import android.os.SystemClock;

/** The time of the frame being drawn, so every animation in one frame sees the same time. */
public class AnimationTime {
    private static volatile long sTime;

    /** Called at the start of each frame. */
    public static void update() {
        sTime = SystemClock.uptimeMillis();
    }

    public static long get() {
        return sTime;
    }
}
