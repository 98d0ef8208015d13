package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.ExifInterface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.motorola.android.provider.MotoDrmProvider;
import com.motorola.vzw.vmm.VmmApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Host stand-in: what the phone holds before the app starts (media files, other apps' providers). */
public final class Host {

    private Host() {
    }

    /**
     * Registers the media provider stand-in and puts the media files of a folder into it, as the phone's
     * media scanner does: the files directly in the folder are copied to the camera folder (DCIM/Camera on
     * external storage), those of its subfolders to their path below external storage (Pictures/Trip/a.jpg).
     * Pictures (JPEG, GIF) and MP4 videos get a row with their date taken (EXIF DateTimeOriginal, an MP4's
     * creation time, else the file's time), a video also its duration and frame size; music (MP3, M4A, WAV)
     * an audio row with its title, artist, album and duration (see scanAudio). The external storage is
     * mounted. Returns the number of files loaded.
     */
    public static int loadMedia(Context context, File folder) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider.register();
        File storage = Environment.getExternalStorageDirectory();
        java.nio.file.Path root = folder.toPath();
        java.util.List<java.nio.file.Path> files;
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(root)) {
            // the camera folder's files first, then the subfolders', each by name
            files = all.filter(Files::isRegularFile).sorted(java.util.Comparator
                    .comparing((java.nio.file.Path p) -> p.getParent().equals(root) ? 0 : 1)
                    .thenComparing(java.util.Comparator.naturalOrder())).collect(Collectors.toList());
        }
        int count = 0;
        for (java.nio.file.Path src : files) {
            String name = src.getFileName().toString().toLowerCase(Locale.ROOT);
            boolean image = name.matches(".*\\.(jpe?g|gif)"), audio = name.matches(".*\\.(mp3|m4a|wav)");
            if (!image && !audio && !name.endsWith(".mp4")) continue;
            java.nio.file.Path rel = root.relativize(src);
            File file = rel.getNameCount() == 1 ? new File(storage, "DCIM/Camera/" + rel) : new File(storage, rel.toString());
            file.getParentFile().mkdirs();
            Files.copy(src, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long[] mp4 = image || audio ? null : mp4Header(file);
            long taken = audio || name.endsWith(".gif") ? 0 : image ? exifTime(file) : mp4[0];
            android.net.Uri uri = MediaProvider.addFile(context, file, taken > 0 ? taken : src.toFile().lastModified());
            if (uri != null) {
                count++;
            }
            if (uri != null && audio) {
                scanAudio(context, uri, file);
            } else if (uri != null && !image) {
                scanVideo(context, uri, file.getPath(), mp4);
            }
        }
        loadSecureAndCloud(context);
        loadTones(context);
        return count;
    }

    /**
     * What the phone's media scanner reads from a music file's tags and header (the tag reader a served
     * library): its title (else the file's name), artist (else "<unknown>"), album (else its folder's name)
     * and duration, in its audio row, which counts as music; the host's metadata retriever gives the same,
     * and its extractor a WAV's PCM track.
     */
    private static void scanAudio(Context context, android.net.Uri uri, File file) throws IOException {
        ContentValues values = tags(file);
        String name = file.getName();
        values.put(MediaStore.Audio.Media.TITLE, values.containsKey("title")
                ? values.getAsString("title") : name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Audio.Media.ARTIST, values.containsKey("artist")
                ? values.getAsString("artist") : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.Media.ALBUM, values.containsKey("album")
                ? values.getAsString("album") : file.getParentFile().getName());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context.getContentResolver().update(uri, values, null, null);
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, values.getAsString("title"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, values.getAsString("artist"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, values.getAsString("album"));
        if (values.containsKey("duration")) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    values.getAsString("duration"));
        }
        if (name.toLowerCase(Locale.ROOT).endsWith(".wav")) {
            wavTrack(path, Files.readAllBytes(file.toPath()));
        }
    }

    /** The duration, title, artist and album that the tag reader finds in a music file (those it has). */
    private static ContentValues tags(File file) {
        java.util.logging.Logger.getLogger("org.jaudiotagger").setLevel(java.util.logging.Level.OFF);
        ContentValues values = new ContentValues();
        try {
            org.jaudiotagger.audio.AudioFile audio = org.jaudiotagger.audio.AudioFileIO.read(file);
            values.put(MediaStore.Audio.Media.DURATION,
                    Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            org.jaudiotagger.tag.Tag tag = audio.getTag();
            for (String[] key : new String[][] {{"TITLE", "title"}, {"ARTIST", "artist"}, {"ALBUM", "album"}}) {
                String value = tag == null ? "" : tag.getFirst(org.jaudiotagger.tag.FieldKey.valueOf(key[0])).trim();
                if (!value.isEmpty()) values.put(key[1], value);
            }
        } catch (Exception e) {
            System.err.println("host media scanner: no tags or length in " + file + ": " + e);
        }
        return values;
    }

    /**
     * The phone on Wi-Fi ("home", address 127.0.0.1), whose network holds the simulated DLNA devices
     * of the file that the system property dlnajni.network names (by default
     * stubs/host/dlnajni-network.properties: one renderer, one server, one client).
     */
    public static void joinWifi(Context context) throws IOException {
        if (System.getProperty("dlnajni.network") == null) {
            System.setProperty("dlnajni.network", "stubs/host/dlnajni-network.properties");
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:00:00:00:00:aa");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Another app on the phone, "Messages", that takes a share (ACTION_SEND) of pictures and videos. */
    public static final ComponentName SHARE_APP = new ComponentName("com.example.messages", "com.example.messages.Send");

    /** Puts the SHARE_APP on the phone (Start prints what it is sent). */
    public static void installShareApp(Context context) throws Exception {
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(SHARE_APP).nonLocalizedLabel = "Messages";
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        send.addDataType("video/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(SHARE_APP, send);
    }

    /**
     * The system's part in binding by action, which Robolectric leaves unbound: a bind by an action
     * that one of the app's services lists in the manifest connects to that service, which
     * {@code services} creates or finds; its binder is asked for when the client first uses it.
     */
    public static void bindByAction(Application app, Function<ComponentName, Service> services) throws Exception {
        PackageManager pm = app.getPackageManager();
        for (ServiceInfo si : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName cn = new ComponentName(si.packageName, si.name);
            for (IntentFilter f : shadowOf(pm).getIntentFiltersForService(cn)) {
                for (int i = 0; i < f.countActions(); i++) {
                    Intent bind = new Intent(f.getAction(i));
                    IBinder[] real = new IBinder[1];
                    IBinder lazy = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                            new Class<?>[] {IBinder.class}, (proxy, m, args) -> {
                                if (real[0] == null) {
                                    real[0] = services.apply(cn).onBind(bind);
                                }
                                try {
                                    return m.invoke(real[0], args);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                            });
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, lazy);
                }
            }
        }
    }

    /**
     * The host's extractor and metadata retriever read the WAV (16-bit PCM) tones that the reel screen
     * copies from the app's music assets into its music folder: one raw audio track of the file's samples,
     * and the title of its tag.
     */
    private static void loadTones(Context context) throws IOException {
        for (String name : context.getAssets().list("music")) {
            byte[] wav;
            try (java.io.InputStream in = context.getAssets().open("music/" + name)) {
                wav = in.readAllBytes();
            }
            String path = new File(context.getFilesDir(), "HighlightReel Music/" + name).getPath();
            wavTrack(path, wav);
            File copy = File.createTempFile("tone", name);
            Files.write(copy.toPath(), wav);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE,
                    tags(copy).getAsString("title"));
            copy.delete();
        }
    }

    /** The host's extractor and metadata retriever give a WAV (16-bit PCM) file at the path as one raw audio track. */
    private static void wavTrack(String path, byte[] wav) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int channels = b.getShort(22), rate = b.getInt(24), pos = 12;
        while (pos + 8 <= wav.length && b.getInt(pos) != 0x61746164) { // "data"
            pos += 8 + b.getInt(pos + 4);
        }
        byte[] pcm = Arrays.copyOfRange(wav, pos + 8, Math.min(wav.length, pos + 8 + b.getInt(pos + 4)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/raw", rate, channels), pcm);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(pcm.length * 1000L / (2L * channels * rate)));
    }

    /**
     * The start command's -Dstart.drm=FILE,FILE... and -Dstart.vmm=ALBUM:FILE,FILE...: protected pictures
     * in the DRM store stand-in, a cloud album of the files in the VMM app stand-in.
     */
    private static void loadSecureAndCloud(Context context) throws IOException {
        String drm = System.getProperty("start.drm", "");
        if (!drm.isEmpty()) {
            MotoDrmProvider.register();
        }
        for (String name : drm.isEmpty() ? new String[0] : drm.split(",")) {
            File file = new File(context.getFilesDir(), "drm/" + new File(name).getName());
            file.getParentFile().mkdirs();
            Files.copy(Paths.get(name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MotoDrmProvider.addImage(context, file, URLConnection.guessContentTypeFromName(name));
        }
        String vmm = System.getProperty("start.vmm", "");
        if (!vmm.isEmpty()) {
            String album = vmm.substring(0, vmm.indexOf(':'));
            VmmApp app = VmmApp.install(context, new File(context.getFilesDir(), "cloud"));
            app.addAlbum(album, album, 1);
            for (String name : vmm.substring(vmm.indexOf(':') + 1).split(",")) {
                app.addMedia(album, new File(name), new File(name).lastModified());
            }
        }
    }

    /** EXIF DateTimeOriginal in ms (read as UTC), or 0. */
    private static long exifTime(File file) throws IOException {
        String s = new ExifInterface(file.getAbsolutePath())
                .getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (s == null) return 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * What the phone's media scanner reads from a video and its extractor and metadata retriever give:
     * the row's duration, width, height and resolution, and one AVC track. The host demuxes nothing, so
     * the track is one empty sample, and a file whose headers give no frame size counts as 320x240.
     */
    private static void scanVideo(Context context, android.net.Uri uri, String path, long[] mp4) {
        int width = mp4[2] > 0 ? (int) mp4[2] : 320, height = mp4[2] > 0 ? (int) mp4[3] : 240;
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat("video/avc", width, height), new byte[256]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(mp4[1]));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(height));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DURATION, mp4[1]);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * From an MP4's movie header (moov/mvhd) and its first track header with a size (moov/trak/tkhd):
     * the creation time in ms (0 without a movie header), the duration in ms, the width and the height.
     */
    private static long[] mp4Header(File file) throws IOException {
        long[] header = new long[4];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                if (type == 0x6d6f6f76 || type == 0x7472616b) { // moov, trak: look inside
                    pos += 8;
                    continue;
                }
                int version = in.readInt() >>> 24;
                if (type == 0x6d766864) { // mvhd
                    long t = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    header[0] = (t - 2082844800L) * 1000; // seconds since 1904
                    in.skipBytes(version == 1 ? 8 : 4);
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    header[1] = scale == 0 ? 0 : duration * 1000 / scale;
                } else if (type == 0x746b6864 && header[2] == 0) { // tkhd: 16.16 width and height at its end
                    in.seek(pos + 12 + (version == 1 ? 32 : 20) + 52);
                    header[2] = (in.readInt() & 0xffffffffL) >>> 16;
                    header[3] = (in.readInt() & 0xffffffffL) >>> 16;
                }
                if (size < 8) break;
                pos += size;
            }
        }
        return header;
    }
}
