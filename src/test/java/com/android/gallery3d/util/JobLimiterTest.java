/*
 * Submits three jobs to a JobLimiter that runs one at a time. The first blocks on a latch, the
 * second is cancelled while it waits, and the third has to wait for the first. Once the latch is
 * released, the test checks the results of the first and third jobs and that the cancelled job's
 * body never ran.
 */
package com.android.gallery3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** The thumbnail loaders' rule: a limited number of jobs at once, and a dropped job never runs. */
public class JobLimiterTest {
    @Test
    public void runsInTurnAndDropsCancelledWaitingJobs() {
        // A limit of 1, so only one job holds a slot at any moment.
        JobLimiter limiter = new JobLimiter(new ThreadPool(), 1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean droppedRan = new AtomicBoolean();
        Future<Integer> first = limiter.submit(jc -> {
            try {
                // Holds the only slot until the test counts the latch down.
                release.await();
            } catch (InterruptedException e) {
                return null;
            }
            return 1;
        }, null);
        Future<Integer> dropped = limiter.submit(jc -> {
            droppedRan.set(true);
            return 2;
        }, null);
        Future<Integer> third = limiter.submit(jc -> 3, null);

        // Cancelled while still queued behind first, so it is done at once with a null result.
        dropped.cancel();
        assertTrue(dropped.isDone());
        assertNull(dropped.get());
        // The third job is still queued because first holds the slot.
        assertFalse(third.isDone());
        release.countDown();
        // first.get blocks until the released job returns 1; the freed slot then lets the third
        // job run.
        assertEquals(Integer.valueOf(1), first.get());
        assertEquals(Integer.valueOf(3), third.get());
        assertFalse(droppedRan.get());
    }
}
