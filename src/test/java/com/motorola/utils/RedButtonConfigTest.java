/*
 * Checks that the highlight-reel flag published by the red-button config provider decides whether
 * HLRUtils reports reels as supported, and that FRService stops itself when reels are off. One
 * test sets flags while the app runs and idles the main looper so each change is handled. The
 * other two store the flag before a repeated first start and wait for the app's first fetch to
 * finish. freshProcess resets HLRUtils's cached status between steps and after each test, so the
 * next isHLRSupported call reads the flags anew.
 */
package com.motorola.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.gallery3d.app.GalleryAppImpl;
import com.motorola.android.provider.brb.RedButtonConfigProvider;
import com.motorola.highlightreel.HLRUtils;
import com.sydatra.frservice.FRService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The red-button service's remote flags reach the app and can turn highlight reels off. */
@RunWith(RobolectricTestRunner.class)
public class RedButtonConfigTest {
    /** A new process: HLRUtils reads the flags again. Also after the test, for the tests that follow. */
    @After
    public void freshProcess() {
        // The status's enum type is not named here, so it is taken from the current value's class
        // and the status is reset to its first constant.
        ReflectionHelpers.setStaticField(HLRUtils.class, "mHlrStatus",
                ReflectionHelpers.getStaticField(HLRUtils.class, "mHlrStatus").getClass().getEnumConstants()[0]);
    }

    @Test
    public void aRemoteFlagTurningReelsOffStopsTheReelEngine() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setDevice("kinzie");
        RedButtonConfigProvider brb = RedButtonConfigProvider.register();
        // A flag of another app is ignored.
        brb.set("com.other.app.highlight_reel_enabled", "0");
        // The provider's change is delivered on the main looper; idling it lets the app store the
        // flag before the status is reset and read.
        shadowOf(Looper.getMainLooper()).idle();
        freshProcess();
        assertTrue(HLRUtils.isHLRSupported(app));

        // The app's own key set to 0 turns reels off.
        brb.set(HLRUtils.CCE_GALLERY_HIGHLIGHT_REEL_FEATURE, "0");
        shadowOf(Looper.getMainLooper()).idle();
        freshProcess();
        assertFalse(HLRUtils.isHLRSupported(app));
        FRService service = Robolectric.buildService(FRService.class).create().get();
        // With reels off, the service stops itself as soon as it is created.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void onItsFirstStartTheAppReadsTheFlagsAlreadyStored() throws Exception {
        GalleryAppImpl app = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        awaitFirstFetch(prefs); // this process's own start, without the provider
        ShadowBuild.setDevice("kinzie");
        // The flag is already in the provider before the app starts, not sent as a change while it
        // runs.
        RedButtonConfigProvider.register().set(HLRUtils.CCE_GALLERY_HIGHLIGHT_REEL_FEATURE, "0");
        prefs.edit().clear().commit(); // a fresh install: the app never ran, its broadcast missed
        // Calling onCreate again repeats the app's first start; its fetch finishes in the
        // background, hence the wait.
        app.onCreate();
        awaitFirstFetch(prefs);
        assertFalse(HLRUtils.isHLRSupported(app));
    }

    @Test
    public void aStoredFlagWithSpacesAroundItIsReadOnTheFirstStartToo() throws Exception {
        GalleryAppImpl app = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        awaitFirstFetch(prefs);
        ShadowBuild.setDevice("kinzie");
        // The value is stored with a space on each side and must still read as 0.
        RedButtonConfigProvider.register().set(HLRUtils.CCE_GALLERY_HIGHLIGHT_REEL_FEATURE, " 0 ");
        prefs.edit().clear().commit();
        app.onCreate();
        awaitFirstFetch(prefs);
        assertFalse(HLRUtils.isHLRSupported(app));
    }

    private static void awaitFirstFetch(SharedPreferences prefs) throws InterruptedException {
        // first_red_btn_fetch counts as true while unset; the loop waits up to 200 × 10 ms, about
        // two seconds, for it to turn false, then returns without failing and leaves the verdict
        // to the assertion that follows.
        for (int i = 0; i < 200 && prefs.getBoolean("first_red_btn_fetch", true); i++) {
            Thread.sleep(10);
        }
    }
}
