/*
 * Robolectric test of the gallery's page stack. Two logging pages are pushed on an
 * AbstractGalleryActivity, the upper one started for a result, and the shared log shows the order
 * of resume, pause and result calls. Finishing the last page must finish the activity too.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pages on the gallery activity's stack: results go back to the page below, the last one ends it. */
@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {
    /**
     * Each callback appends its class's simple name and the event to one static log, so a single
     * string records the order across both page types.
     */
    public static class Page extends ActivityState {
        /**
         * Static, so it outlives a test; the test clears it before use.
         */
        static StringBuilder sLog = new StringBuilder();

        @Override
        protected void onResume() {
            sLog.append(getClass().getSimpleName()).append(" resume;");
        }

        @Override
        protected void onPause() {
            sLog.append(getClass().getSimpleName()).append(" pause;");
        }

        @Override
        protected void onStateResult(int requestCode, int resultCode, Intent data) {
            sLog.append("result ").append(requestCode).append(' ').append(resultCode).append(';');
        }
    }

    /**
     * An empty subclass, so its calls log under a different name.
     */
    public static class Picker extends Page {
    }

    @Test
    public void resultReturnsToThePageBelowAndTheLastPageFinishesTheActivity() {
        AbstractGalleryActivity activity =
                Robolectric.buildActivity(AbstractGalleryActivity.class).create().get();
        StateManager states = activity.getStateManager();
        Page.sLog.setLength(0);
        // The manager is resumed first, so a started page resumes at once, which gives the log's
        // first entry.
        states.resume();
        states.startState(Page.class, new Bundle());
        states.startStateForResult(Picker.class, 7, new Bundle());
        ActivityState picker = states.getTopState();
        // RESULT_OK is -1, which appears in the log with request code 7.
        picker.setStateResult(Activity.RESULT_OK, null);
        states.finishState(picker);

        assertEquals("Page resume;Page pause;Picker resume;Picker pause;result 7 -1;Page resume;",
                Page.sLog.toString());
        assertTrue(picker.isFinishing());
        assertSame(Page.class, states.getTopState().getClass());
        // Finishing the only page left ends the activity.
        states.finishState(states.getTopState());
        assertTrue(activity.isFinishing());
    }
}
