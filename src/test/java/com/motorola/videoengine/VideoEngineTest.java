/*
 * Builds reels on a VideoEngine from generated media: real JPEG pictures, plus video and song
 * files that are empty on disk but described to Robolectric's extractor and metadata shadows. One
 * test exports a reel and checks, through RecordingMediaMuxer, that video and audio samples run
 * without gaps over the whole duration. Another starts a preview into a ReelView, advances the
 * clock and pauses it. The rest test pieces alone: the ready-frame ring, the zoom effect, and the
 * two-way and cube transitions. setUp registers free storage and an AAC encoder before each engine
 * is made, and tearDown releases the engine.
 */
package com.motorola.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.motorola.hlrplayer.core.Error;
import com.motorola.hlrplayer.media.ReadyBuffers;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.hlrplayer.renderer.effects.CubeEffect;
import com.motorola.hlrplayer.renderer.effects.TwoWayEffect;
import com.motorola.hlrplayer.renderer.effects.ZoomEffect;
import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParamsEx;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * The reel engine driven the way VideoEngineService drives it. Legacy graphics: the reel player draws pictures on a
 * Surface made from a SurfaceTexture, which only Robolectric's legacy Surface shadow can lock.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {
    private Application mApp;
    private File mDir;
    private VideoEngine mEngine;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDir = mApp.getCacheDir();
        // Free space for the engine: 1 << 20 blocks in all, with 1 << 19 of them, half, free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The AAC encoder takes the mixer's 2048-byte blocks whole.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        // Made after the storage and encoder are registered, so the engine finds both.
        mEngine = new VideoEngine(mApp);
    }

    @After
    public void tearDown() {
        // Released after every test, failed ones included, so no engine is left running into the
        // next.
        mEngine.release();
    }

    private String picture(String name) throws Exception {
        File file = new File(mDir, name);
        // Pictures are real 64×48 JPEGs, all black, because the engine decodes them.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /**
     * The file itself stays empty: the extractor shadow serves the given samples for its path, and
     * the metadata shadow its duration and, for video, its size.
     */
    private String media(String name, MediaFormat format, byte[] samples, long durationMs) throws Exception {
        File file = new File(mDir, name);
        file.createNewFile();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
        }
        return file.getPath();
    }

    /** A 440 Hz stereo song in 16-bit PCM, which the pass-through decoder hands on as it is. */
    private String song(long durationMs) throws Exception {
        // At 44100 frames a second, 10000 ms gives 441000 frames; at 4 bytes a frame, two 16-bit
        // channels, that is 1764000 bytes.
        int frames = (int) (44100 * durationMs / 1000);
        ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            // Amplitude is 8000 out of a 32767 maximum, and the same sample goes to left and
            // right.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            pcm.putShort(s).putShort(s);
        }
        // Every call uses the name song.m4a, so there is one song per test.
        return media("song.m4a", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), pcm.array(), durationMs);
    }

    @Test
    public void reelOfTwoPicturesAndAVideoWithASongExportsVideoAndAudioOverItsDuration() throws Exception {
        // The video is 256 zero bytes, declared as 5000 ms of 320×240 AVC.
        String video = media("clip.mp4", MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256], 5000);
        // The preview is stopped and the items cleared first, as before any new reel.
        mEngine.stopPreview();
        mEngine.removeAllMediaItems();
        assertTrue(mEngine.addPhotoItem(picture("a.jpg"), 2000, 0, new RectF(), 500));
        // Only the video's 1000 to 3000 ms part is used.
        assertTrue(mEngine.addVideoItem(video, 1000, 3000, -1, 500));
        assertTrue(mEngine.addPhotoItem(picture("b.jpg"), 2500, 0, new RectF(0.2f, 0.3f, 0.4f, 0.5f), 0));
        mEngine.setTitle("Summer", Typeface.DEFAULT);
        mEngine.setAudioTrack(song(10000));
        // With the video's sound muted, the audio track carries only the song.
        mEngine.setMuteMode(VideoEngine.MuteMode.MUTE_VIDEO_SOUND);
        long durationMs = mEngine.getDuration();
        // Only a lower bound is checked here; the exact value is used below as the span the
        // samples must cover.
        assertTrue(durationMs > 3000);

        // SAMPLES is static and shared by every muxer, so it is emptied right before this export.
        RecordingMediaMuxer.SAMPLES.clear();
        CountDownLatch finished = new CountDownLatch(1);
        // Stays -1 until the first progress report.
        AtomicLong progress = new AtomicLong(-1);
        mEngine.setExportProgressListener(new ExportListener() {
            @Override public void onExportProgress(int percent) { progress.set(percent); }
            @Override public void onExportFinished() { finished.countDown(); }
        });
        String out = new File(mDir, "reel.mp4").getPath();
        // Export runs in the background; the latch waits for onExportFinished, and any export
        // error fails through the listener.
        mEngine.export(out, 640, 360);

        assertTrue(finished.await(60, TimeUnit.SECONDS));
        assertTrue(progress.get() >= 99);
        assertTrue(new File(out).length() > 0);
        // Video samples may be at most 33 ms apart, about 30 a second, and audio samples at most
        // 24 ms apart.
        assertCovers(RecordingMediaMuxer.SAMPLES.get("video/avc"), durationMs, 33);
        assertCovers(RecordingMediaMuxer.SAMPLES.get("audio/mp4a-latm"), durationMs, 24);
    }

    /** Samples start at 0 and follow each other at most stepMs apart up to the end of the reel. */
    private static void assertCovers(List<Long> timesUs, long durationMs, long stepMs) {
        assertEquals(0L, (long) timesUs.get(0));
        for (int i = 1; i < timesUs.size(); i++) {
            // Times are in microseconds, hence the factor 1000 on the step.
            assertTrue(timesUs.get(i) - timesUs.get(i - 1) <= stepMs * 1000);
        }
        // The last sample must fall within one step of the end: for 6000 ms and a 33 ms step, at
        // least 5967000 µs.
        assertTrue(timesUs.get(timesUs.size() - 1) >= (durationMs - stepMs) * 1000);
    }

    /** Starts the preview into a new view, as PreviewFragment and VideoEngineService do. */
    private PreviewListener startPreview() throws Exception {
        PreviewListener listener = new PreviewListener();
        // The listener is set before the preview starts, so onPreviewStart cannot be missed.
        mEngine.setPreviewProgressListener(listener);
        mEngine.initPreview(new ReelView(mApp));
        mEngine.startPreview();
        // onPreviewStart counts this latch down; 30 s allows time for the player's threads to
        // start.
        assertTrue(listener.started.await(30, TimeUnit.SECONDS));
        return listener;
    }

    @Test
    public void previewStartsReportsProgressAndPauses() throws Exception {
        mEngine.addPhotoItem(picture("a.jpg"), 2000, 0, new RectF(), 0);
        mEngine.addPhotoItem(picture("b.jpg"), 2000, 0, new RectF(), 0);
        mEngine.setAudioTrack(song(10000));
        PreviewListener listener = startPreview();

        assertTrue(mEngine.isPreviewPlaying());
        // The shadow clock is moved 700 ms ahead; the player then reports progress on its own
        // thread, so the test polls real time for up to 10 s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        long deadline = System.currentTimeMillis() + 10000;
        while (listener.progress.get() < 700 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(listener.progress.get() >= 700);
        mEngine.pausePreview();
        assertTrue(listener.paused.await(10, TimeUnit.SECONDS));
        assertFalse(mEngine.isPreviewPlaying());
    }

    /** A video item that decoded ahead until its 20 ready frames are full lets them all go on release. */
    @Test
    public void fullRingOfReadyFramesEmptiesOnClear() {
        ReadyBuffers ready = new ReadyBuffers();
        for (int i = 0; i < ReadyBuffers.MAX_READY_BUFFERS; i++) {
            // Times are 0, 33, 66 and on, with -1 as the buffer index; every add must be accepted
            // until the ring is full.
            assertTrue(ready.addBuffer(-1, 33 * i));
        }
        // clear is given null for its argument.
        ready.clear(null);
        assertEquals(0, ready.size());
    }

    /** A picture's pan and zoom from 1 toward 2 keeps the middle of the picture in the middle of the frame. */
    @Test
    public void zoomStaysCentred() {
        ZoomEffect zoom = new ZoomEffect(0, 1000);
        // Over 0 to 1000 ms the scale goes from 1 toward 2; the update below is taken at 500 ms,
        // halfway.
        zoom.setScale(1, 2);
        DrawParamsEx params = new DrawParamsEx();
        DrawContext context = new DrawContext();
        // The context is reset from the params before any effect updates it.
        context.reset(params);
        zoom.update(500, params, context);
        float[] centre = {0.5f, 0.5f};
        // The texture matrix maps the point in place; the centre must come back at 0.5, 0.5.
        context.textureMatrix.mapPoints(centre);
        assertEquals(0.5f, centre[0], 1e-4f);
        assertEquals(0.5f, centre[1], 1e-4f);
    }

    /**
     * The transitions move the outgoing frame: a quarter into the two-way one it is at 0.7 of its
     * size and 80 px aside; halfway through the cube one it has turned through 45 degrees round a
     * pivot half the frame width behind it (cos 45 on the axis, 320 sin 45 px aside).
     */
    @Test
    public void twoWayAndCubeTransitionsMoveTheFrame() {
        DrawParamsEx params = new DrawParamsEx();
        params.setFrameSize(640, 360);
        DrawContext twoWay = new DrawContext();
        twoWay.reset(params);
        new TwoWayEffect(0, 1000, TwoWayEffect.Pos.CURRENT).update(250, params, twoWay);
        // In the column-major 4×4 layout used by OpenGL, entry 0 scales the x axis and entry 12 is
        // the x translation.
        assertEquals(0.7f, twoWay.modelMatrix[0], 1e-4f);
        assertEquals(80f, twoWay.modelMatrix[12], 1e-3f);

        DrawContext cube = new DrawContext();
        cube.reset(params);
        new CubeEffect(0, 1000, CubeEffect.Pos.CURRENT).update(500, params, cube);
        assertEquals(0.7071f, cube.modelMatrix[0], 1e-4f);
        assertEquals(226.274f, cube.modelMatrix[12], 1e-3f);
    }

    /**
     * Every callback does nothing except the error callback, which throws AssertionError; the
     * export test overrides only progress and finish.
     */
    private static class ExportListener implements VideoEngine.ExportProgressListener {
        @Override public void onExportStarting() { }
        @Override public void onExportStarted() { }
        @Override public void onExportPaused() { }
        @Override public void onExportResumed() { }
        @Override public void onExportProgress(int progress) { }
        @Override public void onExportCanceled() { }
        @Override public void onExportFinished() { }
        @Override public void onExportError(Error exportError) { throw new AssertionError(exportError); }
    }

    /**
     * Latches and an atomic let the test thread wait for, and read, what the player's callbacks
     * report from other threads; progress stays -1 until the first report.
     */
    private static class PreviewListener implements VideoEngine.PreviewProgressListener {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch paused = new CountDownLatch(1);
        final AtomicLong progress = new AtomicLong(-1);
        @Override public void onPreviewBusy(boolean isBusy) { }
        @Override public void onPreviewStarting() { }
        @Override public void onPreviewStart(long posMs) { started.countDown(); }
        @Override public void onPreviewError(Error err) { throw new AssertionError(err); }
        @Override public void onPreviewProgress(long timeMs) { progress.set(timeMs); }
        @Override public void onPreviewFinish() { }
        @Override public void onPreviewStop() { }
        @Override public void onPreviewPaused() { paused.countDown(); }
        @Override public void onPreviewResumed() { }
    }
}
