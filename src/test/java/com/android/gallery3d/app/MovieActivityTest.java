/*
 * Drives the video player activity under Robolectric: bookmark resume, SRT and SAMI captions,
 * caption sync and size settings, media keys, the on-screen controls, and errors. Each test makes
 * an empty clip.mp4 in its own temporary folder, with any caption file written beside it, and
 * opens it with a VIEW intent. The intent carries either a file Uri or a media provider Uri. The
 * clip's duration and completion come from the VideoView shadow. Time moves only through advance,
 * which idles the main looper for a given span, so caption timing and delays can be stepped
 * exactly. Before every test the build brand is set so that captions are shown.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.app.caption.CaptionSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
    /**
     * Two cues: "First line" from 1 s to 2 s and "Last line" from 3 s to 4 s. The gap between 2 s
     * and 3 s is where the caption test expects a single space.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nFirst line\n\n"
            + "2\n00:00:03,000 --> 00:00:04,000\nLast line";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void captionPhone() {
        // The code shows captions only on some carriers' phones: the host stands in for one.
        ShadowBuild.setBrand("KDDI");
    }

    @Test
    public void resumesFromTheBookmarkUnlessTheVideoWasFinished() throws IOException {
        File video = video(null, null);
        ActivityController<MovieActivity> first = open(video);
        VideoView v = first.get().findViewById(R.id.surface_view);
        // The empty file has no length of its own, so the shadow is given 60000 ms for the 12000
        // ms seek to fall inside.
        shadowOf(v).setDuration(60000);
        v.seekTo(12000);
        first.pause().stop().destroy();

        ActivityController<MovieActivity> second = open(video);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("0:12"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) runs the tasks the dialog's button posted, without moving the clock.
        advance(0);
        v = second.get().findViewById(R.id.surface_view);
        assertEquals(12000, v.getCurrentPosition());
        assertTrue(v.isPlaying());
        shadowOf(v).setDuration(60000);
        v.seekTo(60000);
        second.pause().stop().destroy();

        v = open(video).get().findViewById(R.id.surface_view);
        assertTrue(v.isPlaying());
        assertEquals(0, v.getCurrentPosition());
    }

    @Test
    public void srtCaptionsFollowTheVideoFromItsFirstStart() throws IOException {
        MovieActivity a = open(video("clip.srt", SRT)).get();
        // At time 0 no cue has begun, so the caption is empty. Each further 1000 ms step then
        // lands at 1 s (first cue), 2 s (the gap, a space) and 3 s (last cue).
        TextView caption = awaitCaptions(a);
        assertEquals("", caption.getText().toString());
        advance(1000);
        assertEquals("First line", caption.getText().toString());
        advance(1000);
        assertEquals(" ", caption.getText().toString());
        advance(1000);
        assertEquals("Last line", caption.getText().toString());

        shadowOf(a).clickMenuItem(R.id.subtitle_sync);
        // One press of the increase button moves the sync offset by 0.5 s, shown with the
        // localized seconds string.
        a.findViewById(R.id.sync_inc_btn).performClick();
        assertEquals("0.5 " + a.getString(R.string.sec),
                ((TextView) a.findViewById(R.id.sync_text)).getText().toString());
    }

    @Test
    public void aSeekWhileThePausedVideoWaitsLeavesTheCaptionsStill() throws IOException {
        MovieActivity a = open(video("clip.srt", SRT)).get();
        awaitCaptions(a);
        VideoView v = a.findViewById(R.id.surface_view);
        // 127 is the key code of KEYCODE_MEDIA_PAUSE, matching the code passed to onKeyDown.
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, 127));
        v.seekTo(1500);
        // Seeking to 1500 ms and then letting 2000 ms pass while paused leaves no caption view on
        // screen.
        advance(2000);
        // The pause took the captions away; they come back with play.
        assertNull(a.findViewById(R.id.caption_text));
    }

    @Test
    public void samiFromTheGalleryShowsBothLanguagesAtTheirTimes() throws IOException {
        // The gallery hands on the media provider's Uri; the captions are found beside its file.
        MediaProvider.register();
        // Passing true registers the file with the media provider and opens its content Uri, so
        // the player has to locate clip.smi from the provider's record. The two classes, KRCC and
        // ENCC, each get their own view. Both start at 1000 ms, and at 2000 ms each becomes
        // &nbsp;, shown as a space. The <br> becomes a line break.
        MovieActivity a = open(video("clip.smi", "<SAMI>\n<HEAD>\n<STYLE TYPE=\"text/css\">\n<!--\n"
                + ".KRCC { Name:Korean; lang:ko-KR; }\n.ENCC { Name:English; lang:en-US; }\n-->\n"
                + "</STYLE>\n</HEAD>\n<BODY>\n"
                + "<SYNC Start=1000><P Class=KRCC>Annyeong\n<SYNC Start=1000><P Class=ENCC>Hello<br>there\n"
                + "<SYNC Start=2000><P Class=KRCC>&nbsp;\n<SYNC Start=2000><P Class=ENCC>&nbsp;\n"
                + "</BODY>\n</SAMI>\n"), true).get();
        TextView first = awaitCaptions(a);
        // The second language goes to this separate view.
        TextView second = a.findViewById(R.id.caption_text_sub);
        advance(1000);
        assertEquals("Annyeong", first.getText().toString());
        assertEquals("Hello\nthere", second.getText().toString());
        advance(1000);
        assertEquals(" ", first.getText().toString());
        assertEquals(" ", second.getText().toString());
    }

    @Test
    public void captionSettingsSetTheCaptionSize() throws IOException {
        ActivityController<MovieActivity> movie = open(video("clip.srt", SRT));
        MovieActivity a = movie.get();
        awaitCaptions(a);
        advance(1000);
        // The default caption size is 18 sp, compared in pixels through sp() to within 0.01.
        assertEquals(sp(a, 18), ((TextView) a.findViewById(R.id.caption_text)).getTextSize(), 0.01);

        shadowOf(a).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptionSettings.class.getName(), settings.getComponent().getClassName());
        // The player is paused while the settings screen is in front and resumed afterwards. The
        // chosen size applies to the next caption drawn, after the 1000 ms advance below.
        movie.pause();
        CaptionSettings s = Robolectric.buildActivity(CaptionSettings.class, settings).setup().get();
        advance(0);
        // Row 1 of the settings list opens the size dialog.
        s.getListView().performItemClick(null, 1, 1);
        advance(0);
        // "Large" in the caption size dialog.
        ListView sizes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        sizes.getOnItemClickListener().onItemClick(sizes, null, 2, 2);
        advance(0);
        movie.resume();

        advance(1000);
        // "Large", item 2 of the dialog, gives 24 sp.
        assertEquals(sp(a, 24), ((TextView) a.findViewById(R.id.caption_text)).getTextSize(), 0.01);
    }

    @Test
    public void mediaKeysTheEndAndALateReturn() throws IOException {
        ActivityController<MovieActivity> c = open(video(null, null));
        MovieActivity a = c.get();
        VideoView v = a.findViewById(R.id.surface_view);
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, 127));
        assertFalse(v.isPlaying());
        // 79 is KEYCODE_HEADSETHOOK, and while paused it starts playback again.
        a.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, 79));
        assertTrue(v.isPlaying());

        // Back after more than three minutes away, the video stays paused.
        c.pause();
        // Four minutes pass on the main looper between pause and resume.
        advance(4 * 60 * 1000);
        c.resume();
        assertFalse(v.isPlaying());

        // Without EXTRA_FINISH_ON_COMPLETION in the intent, the end of the video finishes the
        // activity.
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theControlsPauseAndPlayAndThePlayerMayStayOpenAtTheEnd() throws IOException {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(video(null, null)), "video/mp4")
                .putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class, view).setup().get();
        VideoView v = a.findViewById(R.id.surface_view);
        ViewGroup root = a.findViewById(R.id.movie_view_root);
        MovieControllerOverlay controls = null;
        // The controller overlay is found by type among the root's children, so its position in
        // the root does not matter.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MovieControllerOverlay) {
                controls = (MovieControllerOverlay) root.getChildAt(i);
            }
        }
        // The play/pause button is the first child of the overlay's second child.
        View playPause = ((ViewGroup) controls.getChildAt(1)).getChildAt(0);
        playPause.performClick();
        assertFalse(v.isPlaying());
        playPause.performClick();
        assertTrue(v.isPlaying());

        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void anErrorIsToldAndClosesThePlayer() throws IOException {
        MovieActivity a = open(video(null, null)).get();
        VideoView v = a.findViewById(R.id.surface_view);
        // What 1 means is MediaPlayer.MEDIA_ERROR_UNKNOWN, so the toast carries the unknown-error
        // text.
        shadowOf(v).getOnErrorListener().onError(null, 1, 0);
        assertEquals(a.getString(R.string.movie_error_text_unknown), ShadowToast.getTextOfLatestToast());
        // The activity finishes only after 300 ms of looper time have passed.
        advance(300);
        assertTrue(a.isFinishing());
    }

    private File video(String captionName, String caption) throws IOException {
        // A new folder per call keeps caption files from different tests apart. The caption file
        // takes the given name, so its extension decides whether it is SRT or SAMI.
        File dir = mFolder.newFolder();
        if (captionName != null) {
            try (FileWriter w = new FileWriter(new File(dir, captionName))) {
                w.write(caption);
            }
        }
        File video = new File(dir, "clip.mp4");
        // The video is an empty file: the player never decodes it.
        video.createNewFile();
        return video;
    }

    private static ActivityController<MovieActivity> open(File video) {
        return open(video, false);
    }

    private static ActivityController<MovieActivity> open(File video, boolean fromProvider) {
        // The provider Uri needs MediaProvider.register() to have been called first, as the SAMI
        // test does. The file is added with time 0.
        Uri uri = fromProvider ? MediaProvider.addFile(RuntimeEnvironment.getApplication(), video, 0)
                : Uri.fromFile(video);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        return Robolectric.buildActivity(MovieActivity.class, view).setup();
    }

    /** Captions appear once the parser thread has read the file. */
    private static TextView awaitCaptions(MovieActivity a) {
        // Polls every 10 ms for up to 500 rounds, about 5 s, idling the looper after each sleep so
        // the parser's result can be posted. Returns null if captions never appear.
        for (int i = 0; i < 500 && a.findViewById(R.id.caption_text) == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            advance(0);
        }
        return a.findViewById(R.id.caption_text);
    }

    private static void advance(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static float sp(MovieActivity a, int size) {
        // getTextSize reports pixels, so sizes in sp are turned into pixels with the activity's
        // display metrics before comparison.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                a.getResources().getDisplayMetrics());
    }
}
