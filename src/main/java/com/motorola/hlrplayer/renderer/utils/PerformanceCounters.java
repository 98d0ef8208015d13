/*
 * Collects per-frame timing for a render loop: frameStart and frameEnd bracket the draw, swapStart
 * and swapEnd bracket the buffer swap, and swapEnd counts the frame. After more than 120 intervals
 * between swaps it logs the frame rate and the average and maximum draw and swap times in
 * microseconds, then resets the sums. The last frame rate is kept in a static field shared by all
 * instances.
 */
package com.motorola.hlrplayer.renderer.utils;

import android.util.Log;

import java.util.LinkedList;

public class PerformanceCounters {
    private static final String TAG = "PerformanceCounters";

    public static boolean ENABLE_PERFORMANCE_COUNTERS_LOG = true;

    private static int REPORT_NUM_FRAMES = 120;
    private int frameCount = 0;
    private int frameRateCounter = 0;

    private long cumulativeDrawTimeNs;
    private long cumulativeSwapTimeNs;
    private long cumulativeFrameTimeNs;

    private long maxDrawTimeNs;
    private long maxSwapTimeNs;

    private long drawStartTimeNs;
    private long swapStartTimeNs;

    /**
     * Not cleared by resetCounters, so the interval that spans a report is counted in the next
     * window.
     */
    private long lastFrameEndNs = 0;
    private static float lastReportedFPS = -1f;

    private final LinkedList<Long> mImageUpdateLockTimeNs;

    public PerformanceCounters() {
        mImageUpdateLockTimeNs = new LinkedList<>();
        resetCounters(System.nanoTime());
    }

    private void resetCounters(long longFpsTimeNs) {
        cumulativeDrawTimeNs = 0;
        cumulativeSwapTimeNs = 0;
        maxDrawTimeNs = 0;
        maxSwapTimeNs = 0;
        cumulativeFrameTimeNs = 0;
        frameCount = 0;
        frameRateCounter = 0;
        mImageUpdateLockTimeNs.clear();
    }

    public void frameStart() {
        drawStartTimeNs = System.nanoTime();
    }

    public void frameEnd() {
        long drawTime = System.nanoTime() - drawStartTimeNs;
        cumulativeDrawTimeNs += drawTime;
        maxDrawTimeNs = Math.max(maxDrawTimeNs, drawTime);
    }

    public void swapStart() {
        swapStartTimeNs = System.nanoTime();
    }

    public void swapEnd() {
        ++frameCount;

        long currentTimeNs = System.nanoTime();
        // The first swap has no earlier end, so it adds to frameCount but not to the interval
        // count.
        if (lastFrameEndNs != 0) {
            cumulativeFrameTimeNs += currentTimeNs - lastFrameEndNs;
            ++frameRateCounter;
        }
        lastFrameEndNs = currentTimeNs;

        long swapTime = currentTimeNs - swapStartTimeNs;
        cumulativeSwapTimeNs += swapTime;
        maxSwapTimeNs = Math.max(maxSwapTimeNs, swapTime);

        // Fires on the 121st interval since the last reset.
        if (frameRateCounter > REPORT_NUM_FRAMES) {
            reportFps();
            resetCounters(currentTimeNs);
        }
    }

    public void recordImageUpdateLock(long lockTimeNs) {
        mImageUpdateLockTimeNs.add(lockTimeNs);
    }

    private void reportFps() {
        if (frameCount != 0) {
            // Intervals divided by their total time in seconds, e.g. 121 intervals over 2.0e9 ns
            // give 60.5 fps. Averages divide by frameCount, the swaps since the reset, and
            // dividing ns by 1000 gives microseconds.
            lastReportedFPS = (float) frameRateCounter / (float) cumulativeFrameTimeNs * 1000000000.0f;
            int averageDraw = (int) (cumulativeDrawTimeNs / frameCount / 1000);
            int maxDraw = (int) (maxDrawTimeNs / 1000);
            int averageSwap = (int) (cumulativeSwapTimeNs / frameCount / 1000);
            int maxSwap = (int) (maxSwapTimeNs / 1000);
            if (ENABLE_PERFORMANCE_COUNTERS_LOG) {
                Log.d(TAG, "ReelView Fps: " + lastReportedFPS + " , Avg draw(us): " +
                                averageDraw + " , Max Draw(us): " + maxDraw + " , Avg swap(us): " +
                                averageSwap + " , Max Swap(us): " + maxSwap);
            }
        }

    }

    // FPS of the latest report, or -1 if nothing was reported yet
    public static float getLastReportedFPS() {
        return lastReportedFPS;
    }
}
