/*
 * Lists and downloads reel songs through MCAL from a SongsServer serving a temporary folder of two
 * songs and one picture. Every MCAL call runs on a worker thread while the test thread idles the
 * main looper. The tests check the listing metadata read from the songs' tags, a download whose
 * MD5 matches the listing, a single retry after a refused timestamp, and cancellation. They also
 * check that a song truncated after listing fails its download, and that both failure cases leave
 * no file behind.
 */
package com.motorola.mcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.motorola.mcal.data.CloudFileDetails;
import com.motorola.mcal.data.CloudFileFilter;
import com.motorola.mcal.exceptions.MCALClientException;
import com.motorola.mcps.SongsServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reel music from the cloud: MCAL lists the songs server's folder through the CCE web-service
 * proxy and downloads a song with its signed GET, as SongLoader asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSongsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SongsServer server;
    private File songs;
    private File musicDir;
    private MCAL mcal;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        songs = tmp.newFolder("songs");
        song("Morning.mp3", 150_000, "Morning Light", "The Band");
        song("Evening.mp3", 60_000, null, null);
        song("cover.jpg", 1000, null, null);
        server = new SongsServer(songs);
        server.install(app);
        musicDir = new File(app.getFilesDir(), "HighlightReel Music");
        // Both songs are downloaded into the music folder.
        mcal = MCALFactory.getMCAL(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void listsTheFolderSongsAndDownloadsOneThatMatchesItsMd5() throws Exception {
        assertTrue(mcal.isSupported());
        List<CloudFileDetails> files = list();
        assertEquals(2, files.size());
        // The test expects Evening first and Morning second in the listing.
        CloudFileDetails evening = files.get(0);
        CloudFileDetails morning = files.get(1);
        assertEquals("Evening", evening.getProperties().get("trackName"));
        assertEquals("Morning Light", morning.getProperties().get("trackName"));
        assertEquals("The Band", morning.getProperties().get("artist"));
        // The reported size is the whole file, the 128-byte tag included.
        assertEquals(150_000, morning.getFileSize());

        download(morning, null);
        File file = new File(musicDir, "Morning.mp3");
        assertEquals(morning.getMd5Hash(), md5(file));
    }

    @Test
    public void aRefusedTimeStampIsRetriedOnceWithTheServerClock() throws Exception {
        CloudFileDetails morning = list().get(1);
        // Moving the server clock an hour ahead makes it refuse the first signed download. The
        // test expects exactly one retry with the server's time, so two requests in all.
        server.setClockOffset(3_600_000);
        download(morning, null);
        assertEquals(2, server.downloadRequests());
        assertEquals(morning.getMd5Hash(), md5(new File(musicDir, "Morning.mp3")));
    }

    @Test
    public void aDownloadCancelledMidwayLeavesNoFile() throws Exception {
        CloudFileDetails morning = list().get(1);
        // A one-element array lets the anonymous callback set the flag. isCanceled turns true
        // after the first status update, so the download is cancelled after its first progress
        // report.
        final boolean[] updated = new boolean[1];
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public boolean isCanceled() {
                return updated[0];
            }

            @Override
            public void onStatusUpdate(DownloadStatus status) {
                updated[0] = true;
            }
        };
        download(morning, callback);
        assertTrue(updated[0]);
        assertFalse(new File(musicDir, "Morning.mp3").exists());
    }

    @Test
    public void aSongShortenedOnTheServerFailsItsDownloadAndLeavesNoFile() throws Exception {
        CloudFileDetails morning = list().get(1);
        try (RandomAccessFile f = new RandomAccessFile(new File(songs, "Morning.mp3"), "rw")) {
            // The file is cut from 150,000 to 50,000 bytes after listing, so the bytes served no
            // longer match the listed size and hash.
            f.setLength(50_000);
        }
        try {
            download(morning, null);
            // fail() throws an AssertionError, which the catch below does not catch, so the test
            // fails unless the download throws MCALClientException.
            fail();
        } catch (MCALClientException e) {
            assertFalse(new File(musicDir, "Morning.mp3").exists());
        }
    }

    private List<CloudFileDetails> list() throws Exception {
        CloudFileFilter filter = new CloudFileFilter();
        // The filter asks for any audio type and names two locales in a comma-separated list.
        filter.setMimeType("audio/*");
        filter.setLocale("en_WW,de_DE");
        return onWorker(() -> mcal.listFiles(filter));
    }

    private void download(CloudFileDetails file, DownloadCallback callback) throws Exception {
        onWorker(() -> {
            mcal.downloadFile(file, callback, musicDir.getPath());
            return null;
        });
    }

    /** Runs the job off the main thread, as SongLoader does, while the main looper delivers the bind. */
    private static <T> T onWorker(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private void song(String name, int size, String title, String artist) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding the random bytes with the size makes each file's content depend only on its
        // size.
        new Random(size).nextBytes(bytes);
        if (title != null) {
            // The last 128 bytes become an ID3v1 tag: "TAG" at offset 0, the title at offset 3 and
            // the artist at offset 33, with unused bytes left zero.
            byte[] tag = new byte[128];
            System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 3);
            byte[] t = title.getBytes(StandardCharsets.ISO_8859_1);
            byte[] a = artist.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(t, 0, tag, 3, t.length);
            System.arraycopy(a, 0, tag, 33, a.length);
            System.arraycopy(tag, 0, bytes, size - 128, 128);
        }
        java.nio.file.Files.write(new File(songs, name).toPath(), bytes);
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads it with leading
        // zeros to 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
