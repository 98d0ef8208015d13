/*
 * Drives the reel screen end to end under Robolectric, with the face service and reel engine
 * service bound in-process. The media are four JPEGs and one video whose track and metadata come
 * from the media shadows, all added to the media provider. open() launches the screen through the
 * gallery's helper and runs the media-preparation service by hand, since Robolectric does not run
 * started services. openAndPrepare() then waits for the index and an enabled length bar. The tests
 * change the reel length, download a cloud song, cancel preparation and save the reel, each
 * waiting with until() while the app's threads work.
 */
package com.motorola.highlightreel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.provider.MediaStore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.android.gallery3d.util.GalleryUtils;
import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.fragments.MusicTabFragment;
import com.motorola.highlightreel.media.SongInfo;
import com.motorola.highlightreel.media.SongLoader;
import com.motorola.highlightreel.utils.Utils;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.ui.ShareDialog;
import com.motorola.mcps.SongsServer;
import com.motorola.highlightreel.services.ProcessMediaService;
import com.motorola.highlightreel.services.VideoEngineService;
import com.sydatra.frservice.FRService;
import com.sydatra.frservicegateway.FRCloudsManager;
import com.sydatra.frservicegateway.FRPeopleManager;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRServiceAPI;
import com.sydatra.vbe.FRConfig;
import com.sydatra.vbe.FRResources;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reel screen opened for an event of four pictures and a video, as the gallery opens it. Legacy graphics: the
 * preview's reel player draws on a Surface made from a SurfaceTexture (see VideoEngineTest).
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class HighlightReelActivityTest {
    private Application app;
    /**
     * Absolute paths of the event's media in capture order: the four pictures, then the clip.
     * Filled by setUp and handed to the screen by open().
     */
    private final List<String> event = new ArrayList<>();
    /**
     * Stays null in tests that fail before open(), which is why tearDown checks it.
     */
    private ActivityController<HighlightReelActivity> controller;
    private HighlightReelActivity activity;
    private ServiceController<FRService> frService;
    private ServiceController<VideoEngineService> engineService;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the face classes' singletons start empty.
        ReflectionHelpers.setStaticField(FRServiceGateway.class, "mSingleton", null);
        ReflectionHelpers.setStaticField(FRCloudsManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FRPeopleManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FRResources.class, "m_singleton", null);
        ReflectionHelpers.setStaticField(FRConfig.class, "mInstance", null);
        // The host stands in for a phone with reels, room on its storage and its codecs.
        ShadowBuild.setDevice("kinzie");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        // The fake AAC encoder copies each input buffer straight to its output, so exported audio
        // passes through as PCM; both buffer sizes are 16384 bytes.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        MediaProvider.register();
        app = RuntimeEnvironment.getApplication();
        // As on a phone, an unbind tells the connection nothing.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The face service is created and bound directly. Its status is then polled every 50 ms,
        // at most 100 times (about 5 s), until it reaches at least 3; setup goes on once the limit
        // is hit.
        frService = Robolectric.buildService(FRService.class).create();
        FRServiceAPI api = FRServiceAPI.Stub.asInterface(bind(frService.get()));
        for (int i = 0; i < 100 && api.getStatus() < 3; i++) Thread.sleep(50);
        // Binding only registers the engine's binder, so that the screen's own bindService call
        // for this class connects to it.
        engineService = Robolectric.buildService(VideoEngineService.class).create();
        bind(engineService.get());
        // The default song is 20 s of tone, registered at the path in the music folder where the
        // screen looks for its default track.
        song(new File(app.getFilesDir(), "HighlightReel Music/Default Tone.wav").getPath(), 20000);

        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 1; i <= 4; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            // Each picture is a 64x48 RGB image; a new BufferedImage is all black, which is enough
            // for a readable JPEG.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
            event.add(f.getPath());
        }
        File clip = new File(dir, "clip.mp4");
        // The clip file is empty on disk; its 256 sample bytes, 320x240 AVC format and 6000 ms
        // duration are served to the app by the shadows.
        clip.createNewFile();
        media(clip.getPath(), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256], 6000);
        event.add(clip.getPath());
        long t = 1700000000000L;
        for (String path : event) {
            // Because t is raised before each call, the first file gets t + 60000 and each later
            // one is a minute after the one before.
            MediaProvider.addFile(app, new File(path), t += 60000);
        }
        // The media scanner reads the video's frame size.
        android.content.ContentValues size = new android.content.ContentValues();
        size.put(MediaStore.Video.Media.RESOLUTION, "320x240");
        // With no selection, every video row is updated; the clip is the only video, so only it
        // gets the resolution.
        app.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, size, null, null);
    }

    /** The screen, the reel engine's service and the face service end as the system ends them. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        engineService.destroy();
        frService.destroy();
    }

    /**
     * Calls onBind directly and registers the returned binder for an intent naming the service's
     * class. A later bindService from the app with such an intent is then answered with this
     * binder.
     */
    private IBinder bind(Service service) {
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service.getClass()),
                new ComponentName(app, service.getClass()), binder);
        return binder;
    }

    private static void media(String path, MediaFormat format, byte[] samples, long durationMs) {
        // A track is registered with the extractor, and a duration with the metadata retriever,
        // for the same path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        // Only formats carrying a width, such as those from createVideoFormat, get width and
        // height metadata; audio formats skip this.
        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
        }
    }

    /** A 440 Hz stereo song in 16-bit PCM, as the host's decoder hands it on. */
    private static void song(String path, long durationMs) {
        // For 20000 ms this gives 44100 * 20000 / 1000 = 882000 frames. At 4 bytes a frame (two
        // 16-bit channels) the buffer is 3,528,000 bytes; the product is taken in long because
        // durationMs is long.
        int frames = (int) (44100 * durationMs / 1000);
        ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            // The amplitude is 8000 of the 16-bit range, and the same sample is written to the
            // left and right channels.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            pcm.putShort(s).putShort(s);
        }
        media(path, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), pcm.array(), durationMs);
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    private static void until(BooleanSupplier done) throws Exception {
        // The loop checks at most 2400 times, 50 ms apart (about 120 s in all), idling the main
        // looper each time so posted work runs; the assert fails the test if the condition never
        // held.
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen as the gallery's reel entries do; the system runs what it starts. */
    private ServiceController<ProcessMediaService> open() throws Exception {
        // A bare activity stands in as the caller. The intent it would start is taken from the
        // shadow's queue, since Robolectric does not launch it.
        android.app.Activity gallery = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The event is passed as the only element of an outer list, under the title "Summer".
        GalleryUtils.launchHlrActivity(gallery, Arrays.asList(event), "Summer");
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        controller = Robolectric.buildActivity(HighlightReelActivity.class, intent).setup();
        activity = controller.get();
        // The reel's media are new to the face engine: the screen has them prepared first.
        until(() -> ReflectionHelpers.<Boolean>getField(activity, "isFilesProcessingInProgress"));
        Intent started;
        // Started services are taken from the queue one by one, and any that are not the
        // preparation service are dropped.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ProcessMediaService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services, so the service is created with the captured
        // intent and given one start command (flags 0, start id 1).
        return Robolectric.buildService(ProcessMediaService.class, started).create().startCommand(0, 1);
    }

    private void openAndPrepare() throws Exception {
        ServiceController<ProcessMediaService> service = open();
        // The service stopping itself marks the end of preparation; it is then destroyed as the
        // system would do.
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // A non-null index together with an enabled length bar is taken as the sign that the reel
        // and its preview are ready.
        until(() -> activity.mMediaManager.getIndex() != null
                && activity.findViewById(R.id.movie_length_seekbar).isEnabled());
    }

    @Test
    public void openingAnEventPreparesItsMediaAndPreviewsAReelOfThem() throws Exception {
        openAndPrepare();
        // Five media: four pictures and the clip, of which one is a video.
        assertEquals(5, activity.mMediaManager.getMediaList().size());
        assertEquals(1, activity.mMediaManager.getSelectedMediaList(FRMedia.MEDIA_TYPE_VIDEO).size());
        assertFalse(activity.mMediaManager.getIndex().isEmpty());
        assertEquals("Summer", activity.mMediaManager.getHLRMovieTitle());
        // With no other song in the music folder, the default tone registered in setUp is the
        // reel's track.
        assertTrue(activity.mMediaManager.getAudioTrack().endsWith("Default Tone.wav"));
        assertTrue(activity.mVideoEngineService.getDuration() > 0);
    }

    @Test
    public void aShorterDurationMakesAShorterReelAndPreview() throws Exception {
        openAndPrepare();
        // The first index object is kept so that a rebuilt one can be told apart by identity.
        FRHighlightReelIndex first = activity.mMediaManager.getIndex();
        int duration = activity.mMediaManager.getDuration();
        int previewMs = activity.mVideoEngineService.getDuration();
        SeekBar bar = activity.findViewById(R.id.movie_length_seekbar);
        // Progress 0 asks for the shortest reel. The stop-tracking callback is called by hand
        // because setProgress alone does not send it, and it is what rebuilds the reel.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The wait ends only when both a new index exists and the preview has become shorter than
        // before.
        until(() -> activity.mMediaManager.getIndex() != first
                && activity.mVideoEngineService.getDuration() < previewMs);
        assertTrue(activity.mMediaManager.getDuration() < duration);
    }

    @Test
    public void aCloudSongIsDownloadedToTheReelMusicFolderAndPicked() throws Exception {
        // The songs server serves this cache folder; its one song is 50,000 random bytes from a
        // fixed seed, so the content is the same on every run.
        File folder = new File(app.getCacheDir(), "songs");
        folder.mkdirs();
        byte[] bytes = new byte[50_000];
        new java.util.Random(1).nextBytes(bytes);
        java.nio.file.Files.write(new File(folder, "Evening.mp3").toPath(), bytes);
        SongsServer server = new SongsServer(folder);
        server.install(app);
        try {
            File local = new File(app.getFilesDir(), "HighlightReel Music/Evening.mp3");
            // The download's destination path is registered with the media shadows beforehand, so
            // once the file lands there the app can decode it as a 20 s song.
            song(local.getPath(), 20000);
            openAndPrepare();
            activity.findViewById(R.id.musicBtn).performClick();
            // The music tab's fragment is looked up by the tag it is added under, its class's
            // simple name.
            MusicTabFragment music = (MusicTabFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(MusicTabFragment.class.getSimpleName());
            SongLoader loader = ReflectionHelpers.getField(music, "mSongLoader");
            // The cloud list is filled off the main thread, so the test waits until the loader has
            // at least one remote song.
            until(() -> !loader.getRemotePrivateList().isEmpty());
            SongInfo cloud = loader.getRemotePrivateList().get(0);
            assertEquals("Evening", cloud.getTitle());

            music.onSongClick(cloud);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> !cloud.isRemoteFile() && !cloud.isDownloading());
            // The downloaded file's MD5 must equal the hash the listing gave for the song.
            assertEquals(cloud.getMD5Hash(), Utils.calculateMD5(local));

            // A second click, now on a local song, makes it the reel's audio track.
            music.onSongClick(cloud);
            assertEquals(local.getPath(), activity.mMediaManager.getAudioTrack());
        } finally {
            // Closed in finally so the server is shut even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void cancellingThePreparationClosesTheScreen() throws Exception {
        ServiceController<ProcessMediaService> service = open();
        // Back pressed while preparation runs brings up a dialog, and its negative button cancels
        // the preparation.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> shadowOf(service.get()).isStoppedBySelf() && activity.isFinishing());
        // After cancelling, no index was ever built.
        assertTrue(activity.mMediaManager.getIndex() == null);
    }

    @Test
    public void savingExportsTheReelIntoTheMediaProviderUnderItsTitleAndOffersToShareIt() throws Exception {
        List<Intent> finished = new ArrayList<>();
        // The receiver is registered on the local broadcast manager before the screen opens, so
        // the export-finished broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter(Constants.BROADCAST_HLR_EXPORT_FINISHED));
        openAndPrepare();
        activity.findViewById(R.id.saveBtn).performClick();
        // The wait ends only when the export broadcast has arrived and the share dialog is the
        // latest dialog.
        until(() -> !finished.isEmpty() && ShadowDialog.getLatestDialog() instanceof ShareDialog);
        String path = finished.get(0).getStringExtra(Constants.HLR_EXTRA_SOURCE_MEDIA);
        // The exported file must lie in the reel folder and be non-empty.
        assertTrue(Utils.isInHLRFolder(app, path) && new File(path).length() > 0);
        // The provider row is looked up by the exported file's path; its title must be the event
        // title given in open().
        Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.TITLE}, MediaStore.Video.Media.DATA + "=?",
                new String[] {path}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Summer", c.getString(0));
        c.close();
    }
}
