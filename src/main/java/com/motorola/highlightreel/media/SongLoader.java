/*
 * Builds and maintains two song lists: a private list and a device collection list. The private
 * list merges audio files in the app's "HighlightReel Music" folder with entries from a cloud file
 * listing. The collection list is paged in from the MediaStore audio table. init runs an AsyncTask
 * that scans the folder and then queues the cloud merge on a single-thread executor, reporting
 * through InitListener. The cloud listing is cached in a serialized file and refetched when it is
 * stale or the locale has changed. Downloads and deletions share that executor, so they run one at
 * a time in submission order.
 */
package com.motorola.highlightreel.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.motorola.highlightreel.managers.HighlightReelAssetsManager;
import com.motorola.highlightreel.utils.Utils;
import com.motorola.mcal.DownloadCallback;
import com.motorola.mcal.DownloadStatus;
import com.motorola.mcal.MCAL;
import com.motorola.mcal.MCALFactory;
import com.motorola.mcal.data.CloudFileDetails;
import com.motorola.mcal.data.CloudFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class SongLoader {
    /**
     * onInitStarted and onInitFinished arrive through the AsyncTask's pre and post hooks, and
     * onFileDownloadStarted arrives on the thread that calls downloadSong. The cloud, removal and
     * download-result callbacks run on the executor thread, and onLoadComplete runs on a
     * page-loading thread.
     */
    public interface InitListener {
        void onInitStarted();
        void onInitFinished();
        void onCloudInitFinished();
        void onSongRemoved(SongInfo songInfo);
        void onFileDownloadStarted(SongInfo fileInfo);
        void onFileDownloadProgress(SongInfo fileInfo, int progressValue);
        void onFileDownloadFinished(SongInfo fileInfo);
        void onFileDownloadFailed(SongInfo fileInfo);
        void onLoadComplete();
    }

    /**
     * Key in a cloud file's property map; it is also written back when entries are rebuilt from
     * the cache file.
     */
    private static final String PROPERTY_ARTIST_NAME = "artist";
    private static final String PROPERTY_TRACK_NAME = "trackName";
    /**
     * Name of the file in app-private storage that holds the cloud listing, serialized as a list
     * of SongInfo.
     */
    private static final String MUSIC_CACHE_FILE = "CloudMusic.dat";
    /**
     * Preference holding the time of the last successful server fetch; the locale preference below
     * is saved with it.
     */
    private static final String PREF_MUSIC_CACHE_FILE_TIMESTAMP = "PREF_MUSIC_CACHE_FILE_TIMESTAMP";
    /**
     * getCloudFilesList treats the cache as stale once the saved timestamp plus this 1,440,000 ms
     * is at or before the current time.
     */
    private static final long MUSIC_CACHE_UPDATE_INTERVAL = 1000 * 60 * 24;//24 minutes
    private static final String PREF_MUSIC_CACHE_LOCALE = "PREF_MUSIC_CACHE_LOCALE";
    /**
     * Always sent together with the current locale, giving a filter such as "en_WW,de_DE".
     */
    private static final String LOCALE_WORLDWIDE = "en_WW";
    /**
     * Used in QUERY_CONDITION, so tracks of 5000 ms or less never reach the collection list.
     */
    private static final int MIN_SONG_DURATION = 5000; // ms

    /**
     * Created on first use by getCloudService and reused afterwards.
     */
    private MCAL mCloudSyncService = null;
    /**
     * Set only when the folder scan and the queuing of the cloud merge finish without
     * cancellation; guarded by mStateLock.
     */
    private Boolean mInitialized = false;
    /**
     * Running init task; cleared by onPostExecute or by shutdown.
     */
    private LoadMusicDataTask initMusicTask = null;
    private Context mContext;
    private InitListener mInitListener;

    /**
     * Folder files plus cloud-only entries; most access goes through methods synchronized on this
     * loader.
     */
    private final List<SongInfo> mPrivateSongs = new ArrayList<SongInfo>();
    /**
     * Placeholders sized to the MediaStore row count, which page loads fill in place.
     */
    private final List<SongInfo> mCollectionSongs = new ArrayList<SongInfo>();
    /**
     * In-memory cloud listing; once non-empty, getCloudFilesList returns it without checking the
     * cache or the server again.
     */
    private final List<CloudFileDetails> mCloudFilesList = new ArrayList<CloudFileDetails>();
    /**
     * Exclusive end index of the furthest page requested so far, e.g. 40 after requests (0,20) and
     * (20,20).
     */
    private Integer mMaxLoadedSongPosition = 0;
    /**
     * Guards mInitialized, mMaxLoadedSongPosition and the check-then-preload step of the
     * collection; it is a separate monitor from the one guarding mPrivateSongs.
     */
    private final Object mStateLock = new Object();
    /**
     * The count query and the page queries share this selection, so the placeholder count matches
     * the rows paged in. It keeps tracks longer than MIN_SONG_DURATION and drops paths ending
     * ".fl" or ".dm" or containing "podcast". LOWER makes the path tests case-insensitive.
     */
    private final String QUERY_CONDITION = "(" + AudioColumns.DURATION + ">" + MIN_SONG_DURATION + ") AND (LOWER(" + AudioColumns.DATA+") NOT LIKE '%.fl') AND (LOWER(" + AudioColumns.DATA+") NOT LIKE '%.dm') AND (LOWER(" + AudioColumns.DATA + ") NOT LIKE '%podcast%')";
    /**
     * Sort column; loadSongsInBackground appends a LIMIT clause to it.
     */
    private final String QUERY_ORDER = Audio.Media.TITLE;

    public SongLoader(Context context) {
        mContext = context;
    }

    /**
     * With a null listener nothing is started. If loading already finished, onInitFinished fires
     * at once on the caller's thread.
     */
    public void init(InitListener listener) {
        mInitListener = listener;
        if(mInitListener != null) {
            if (!isInitialized()) {
                initMusicTask = new LoadMusicDataTask();
                initMusicTask.execute();
            } else {
                mInitListener.onInitFinished();
            }
        }
    }

    /**
     * The init task is cancelled first so the folder scan stops. Then the downloading flags are
     * cleared, so queued download runnables skip their work. The executor is shut down last; a
     * later runInBackground creates a new one.
     */
    public void shutdown() {
        if (initMusicTask != null) {
            initMusicTask.cancel(true);
            initMusicTask = null;
        }

        cancelDownloadAllSongs();

        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }

    }

    private ExecutorService mExecutor = null;

    /**
     * The executor is created lazily. Because it has a single thread, cloud merging, removals and
     * downloads never overlap.
     */
    private void runInBackground(Runnable command) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.submit(command);
    }

    /**
     * Returns a new list on each call, holding entries whose file is present in the music folder.
     */
    public synchronized List<SongInfo> getLocalPrivateList() {
        List<SongInfo> result = new ArrayList<SongInfo>();
        for(SongInfo info : mPrivateSongs) {
            if(!info.isRemoteFile()) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized List<SongInfo> getRemotePrivateList() {
        List<SongInfo> result = new ArrayList<SongInfo>();
        for(SongInfo info : mPrivateSongs) {
            if(info.isRemoteFile()) {
                result.add(info);
            }
        }
        return result;
    }
    /**
     * Returns the live list rather than a copy; page-loading threads update its entries in place.
     */
    public List<SongInfo> getCollectionList() {
        return mCollectionSongs;
    }

    private synchronized void clearSongsList() {
        mPrivateSongs.clear();
    }

    private synchronized void addSong(SongInfo songInfo) {
        mPrivateSongs.add(songInfo);
    }

    /**
     * Linear scan that returns the first entry whose hash matches, or null if none does. It calls
     * equals on each entry's hash, so every entry needs a non-null hash.
     */
    private synchronized SongInfo getSongByMd5(String md5) {
        SongInfo result = null;
        for(SongInfo info : mPrivateSongs) {
            if(info.getMD5Hash().equals(md5)) {
                result = info;
                break;
            }
        }
        return result;
    }

    /**
     * Init pipeline. loadCloudFiles only queues the cloud merge, so setInitialized and
     * onInitFinished can happen before any cloud entries are added; onCloudInitFinished reports
     * that later step.
     */
    class LoadMusicDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mInitListener != null) {
                mInitListener.onInitStarted();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadPrivateList();
                // The cancellation checks between steps keep a cancelled task from marking the
                // loader initialized.
                if(!isCancelled()) {
                    loadCloudFiles();
                    if (!isCancelled()) {
                        setInitialized();
                    }
                }
            } catch (Exception e) {
                // After an exception, onPostExecute still reports onInitFinished, but the
                // initialized flag stays false, so the next init scans again.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mInitListener != null) {
                mInitListener.onInitFinished();
            }
            // Clearing the field lets shutdown skip cancelling a task that has already finished.
            initMusicTask = null;
        }

        /**
         * Synchronized on the task object, not the loader; list changes go through the loader's
         * synchronized clearSongsList and addSong. Ids come from the folder index negated, e.g.
         * the fourth entry gets -3. Directories are skipped but still consume an index.
         */
        private synchronized void loadPrivateList() {
            clearSongsList();
            List<String> assets = HighlightReelAssetsManager.getMusicAssetsList(mContext);
            // Same folder path that loadCloudFiles and downloadSong use, so a downloaded file is
            // found by the next scan.
            File musicFolder = new File(mContext.getFilesDir().getAbsolutePath() + "/HighlightReel Music");
            File[] files = musicFolder.listFiles();
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // private list empty.
            if (files != null) {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    if (files[i].isFile()) {
                        SongInfo songInfo = createSongInfoForFile(i * (-1), files[i].getAbsolutePath());
                        if (songInfo != null) {
                            songInfo.setMD5Hash(Utils.calculateMD5(files[i]));
                            // Files whose names appear in the bundled music assets are marked as
                            // not deletable.
                            songInfo.setCanBeDeleted(!assets.contains(songInfo.getFileName()));
                            addSong(songInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the title and artist tags. When the artist is absent or empty it falls back to the
     * album artist. If reading throws, the file name becomes the title and the artist is empty.
     * The finally block releases the retriever on both paths.
     */
    private SongInfo createSongInfoForFile(long id, String filePath) {
        SongInfo result = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            String itemTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String itemArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (itemArtist == null || itemArtist.isEmpty()) {
                itemArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            result = new SongInfo(id, filePath, itemTitle, 0, itemArtist);
        } catch(Exception e) {
            e.printStackTrace();
            File file = new File(filePath);
            result = new SongInfo(id, filePath, file.getName(), 0, "");
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Counts the matching rows with count(_id) under the same selection, then adds that many empty
     * placeholders. If the query fails, the count stays 0 and the list stays empty. Its only
     * caller runs it while holding mStateLock.
     */
    private void preloadMyCollection() {
        mCollectionSongs.clear();
        int count = 0;
        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(
                    Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "count(" + AudioColumns._ID + ")" },
                    QUERY_CONDITION,
                    null,
                    null
            );

            if(cursor != null && cursor.moveToFirst()) {
                count  = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        for(int i = 0; i < count; i++) {
            mCollectionSongs.add(new SongInfo(0, null, null, 0, null));
        }
    }

    /**
     * Example: a first call (0,20) preloads the placeholders, sets the maximum to 20 and loads
     * rows 0 to 19. A call (20,20) raises it to 40. A repeat (0,20) returns early because 20 <=
     * 40. A non-zero start before any preload is dropped, since there are no placeholders to fill
     * yet.
     */
    public void loadSongsInBackground(final int startPos, final int count) {
        int newLoadedPosition = startPos + count;
        synchronized (mStateLock) {
            if(newLoadedPosition <= getMaxLoadedPosition()){
               return;
            }

            if(mCollectionSongs.isEmpty()) {
                if(startPos != 0) {
                    return;
                }
                preloadMyCollection();
            }

            // The maximum is raised before the thread starts, so an identical request arriving
            // meanwhile is dropped.
            setMaxLoadedPosition(newLoadedPosition);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // mLock lets only one page thread query and fill placeholders at a time.
                mLock.lock();
                String[] projection_songs = {
                        AudioColumns._ID,
                        AudioColumns.ALBUM_ID,
                        AudioColumns.TITLE,
                        AudioColumns.ARTIST,
                        AudioColumns.DATA
                };

                // For (0,20) this yields " limit 0,  20", which is SQL LIMIT offset,count appended
                // after the sort column.
                String limit = String.format(" limit %d,  %d", startPos, count);

                Cursor exceptionsCursor = null;
                try{
                    exceptionsCursor = mContext.getContentResolver().query(
                            Audio.Media.EXTERNAL_CONTENT_URI,
                            projection_songs,
                            QUERY_CONDITION,
                            null,
                            QUERY_ORDER + limit
                    );
                    if (exceptionsCursor != null) {
                        int songColIndex = exceptionsCursor.getColumnIndex(AudioColumns._ID);
                        int albumColIndex = exceptionsCursor.getColumnIndex(AudioColumns.ALBUM_ID);
                        int titleColIndex = exceptionsCursor.getColumnIndex(AudioColumns.TITLE);
                        int artistColIndex = exceptionsCursor.getColumnIndex(AudioColumns.ARTIST);
                        int filepathColIndex = exceptionsCursor.getColumnIndex(AudioColumns.DATA);

                        SongInfo songInfo;
                        int i = 0;

                        while (exceptionsCursor.moveToNext()) {
                            // Row i of the page fills placeholder startPos + i. If the table
                            // gained rows after the count, get throws, the catch below ends the
                            // page, and onLoadComplete still fires.
                            songInfo = mCollectionSongs.get(startPos + i);
                            if(songInfo != null) {
                                songInfo.setMediaId(exceptionsCursor.getLong(songColIndex));
                                songInfo.setFilepath(exceptionsCursor.getString(filepathColIndex));
                                songInfo.setTitle(exceptionsCursor.getString(titleColIndex));
                                songInfo.setArtist(exceptionsCursor.getString(artistColIndex));
                                songInfo.setAlbumId(exceptionsCursor.getLong(albumColIndex));
                                i++;
                            }
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                finally {
                    if(exceptionsCursor != null) {
                        exceptionsCursor.close();
                    }
                }

                if(mInitListener != null) {
                    mInitListener.onLoadComplete();
                }

                mLock.unlock();
            }
        }, "loadSongsInBackground");
        thread.start();
    }

    private void setMaxLoadedPosition(int value) {
        synchronized (mStateLock) {
            mMaxLoadedSongPosition = value;
        }
    }

    public int getMaxLoadedPosition() {
        synchronized (mStateLock) {
            return mMaxLoadedSongPosition;
        }
    }

    private void setInitialized() {
        synchronized (mStateLock) {
            mInitialized = true;
        }
    }

    public boolean isInitialized() {
        synchronized (mStateLock) {
            return mInitialized;
        }
    }

    /**
     * Example: with 5 entries in the private list it returns -6, and the next added entry gets -7.
     */
    private synchronized int getNewCloudFileId() {
        return (mPrivateSongs.size() + 1) * (-1);
    }

    /**
     * Runs on the executor. Entries lacking a hash or a track name are skipped. A cloud file whose
     * hash matches a scanned file only updates that entry's artist, title and size. Any other
     * cloud file is added as a deletable remote entry pointing to where a download would place it.
     */
    private void loadCloudFiles() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<CloudFileDetails> list = getCloudFilesList();
                if(list != null) {
                    for (CloudFileDetails file : list) {
                        String artistName = (String)file.getProperties().get(PROPERTY_ARTIST_NAME);
                        String trackName = (String)file.getProperties().get(PROPERTY_TRACK_NAME);
                        if(TextUtils.isEmpty(file.getMd5Hash()) || TextUtils.isEmpty(trackName)) {
                            continue;
                        }
                        SongInfo existingSong = getSongByMd5(file.getMd5Hash());
                        if(existingSong != null) {
                            existingSong.setArtist(artistName);
                            existingSong.setTitle(trackName);
                            existingSong.setFilesize(file.getFileSize());
                        }
                        else {
                            String songPath = mContext.getFilesDir().getAbsolutePath() + "/HighlightReel Music/" + file.getFileName();
                            SongInfo song = new SongInfo(getNewCloudFileId(), songPath, trackName, 0, artistName);
                            song.setDownloadUrl(file.getDownloadUrl());
                            song.setMD5Hash(file.getMd5Hash());
                            song.setFilesize(file.getFileSize());
                            song.setIsRemoteFile(true);
                            song.setCanBeDeleted(true);
                            addSong(song);
                        }
                    }
                    if (mInitListener != null) {
                        mInitListener.onCloudInitFinished();
                    }
                }
            }
        });
    }

    /**
     * Only local entries that are not downloading can be removed. After a successful delete, the
     * entry stays in the list but is flagged remote, so it can be downloaded again. onSongRemoved
     * fires whether or not the delete succeeded.
     */
    public void removeSong(final SongInfo songInfo) {
        if(songInfo == null || songInfo.isDownloading() || songInfo.isRemoteFile()) {
            return;
        }

        runInBackground(new Runnable() {
            @Override
            public void run() {
                try{
                    File file = new File(songInfo.getFilepath());
                    if(file.delete()) {
                        songInfo.setIsRemoteFile(true);
                    }
                }
                catch(Exception e) {

                }
                mInitListener.onSongRemoved(songInfo);
            }
        });
    }

    /**
     * The flag and the started callback are set on the caller's thread before the work is queued.
     * The runnable checks the flag again, so a cancel issued while queued skips the fetch. Success
     * is decided by whether the file exists at the expected path afterwards, which chooses between
     * the finished and failed callbacks.
     */
    public void downloadSong(final SongInfo songInfo) {
        if(songInfo == null || songInfo.isDownloading()) {
            return;
        }

        songInfo.setIsDownloading(true);
        if(mInitListener != null) {
            mInitListener.onFileDownloadStarted(songInfo);
        }

        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (songInfo.isDownloading()) {
                        // Details are fetched fresh from the server and must match both the file
                        // name and the hash.
                        CloudFileDetails fileDetails = getCloudFileDetails(songInfo.getFileName(), songInfo.getMD5Hash());
                        if (fileDetails != null && songInfo.isDownloading()) {
                            String songFolder = mContext.getFilesDir().getAbsolutePath() + "/HighlightReel Music";
                            String songPath = songFolder + "/" + fileDetails.getFileName();
                            getCloudService().downloadFile(fileDetails, new DownloadCallback() {
                                long lastProgress = 0;
                                @Override
                                public void onStatusUpdate(DownloadStatus status) {
                                    if (status.getTotalBytes() != 0) {
                                        // Example: 3,000 of 12,000 bytes gives 25. A listener
                                        // update is sent only when the percentage passes the last
                                        // reported value by more than 5, so reports come at steps
                                        // such as 6, 12, 18.
                                        int percent = (int) (100 * status.getCompletedBytes() / status.getTotalBytes());
                                        songInfo.setDownloadProgress(percent);
                                        if (percent > lastProgress + 5 && mInitListener != null) {
                                            mInitListener.onFileDownloadProgress(songInfo, percent);
                                            lastProgress = percent;
                                        }
                                    }
                                }

                                @Override
                                public boolean isCanceled() {
                                    // Clearing the flag through cancelDownload makes this report
                                    // cancellation to the download in progress.
                                    return !songInfo.isDownloading();
                                }
                            }, songFolder);

                            File file = new File(songPath);
                            if(file.exists()) {
                                songInfo.setIsRemoteFile(false);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                songInfo.setIsDownloading(false);
                // Whichever download finishes last clears the download-all flag.
                if(isDownloadAllInProgress() && !hasActiveDownloads()) {
                    setDownloadAllInProgress(false);
                }
                if(mInitListener != null) {
                    if(!songInfo.isRemoteFile()) {
                        mInitListener.onFileDownloadFinished(songInfo);
                    } else {
                        mInitListener.onFileDownloadFailed(songInfo);
                    }
                }
            }
        });
    }

    /**
     * Only clears the flag. A running download sees it through isCanceled, a queued one skips its
     * work, and the result is then reported as failed if no file appeared.
     */
    public void cancelDownload(final SongInfo songInfo) {
        songInfo.setIsDownloading(false);
    }

    /**
     * The flag is set before queuing so the last finishing download can clear it. If nothing was
     * queued, it is cleared here at once.
     */
    public synchronized void downloadAllSongs() {
        setDownloadAllInProgress(true);

        List<SongInfo> privateList = mPrivateSongs;
        for(SongInfo song : privateList) {
            if(song.isRemoteFile() && !song.isDownloading()) {
                downloadSong(song);
            }
        }

        if(!hasActiveDownloads()) {
            setDownloadAllInProgress(false);
        }
    }

    /**
     * Cancels only remote entries that are downloading, then clears the download-all flag
     * regardless.
     */
    public synchronized void cancelDownloadAllSongs() {
        List<SongInfo> privateList = mPrivateSongs;
        for(SongInfo song : privateList) {
            if(song.isRemoteFile() && song.isDownloading()) {
                cancelDownload(song);
            }
        }

        setDownloadAllInProgress(false);
    }

    /**
     * Atomic because it is written both from callers and from the executor thread.
     */
    private AtomicBoolean mDownloadAllInProgress = new AtomicBoolean(false);

    public boolean isDownloadAllInProgress() {
        return mDownloadAllInProgress.get();
    }

    public void setDownloadAllInProgress(boolean value) {
        mDownloadAllInProgress.set(value);
    }

    /**
     * Counts only remote entries, matching the ones downloadAllSongs queues.
     */
    private synchronized  boolean hasActiveDownloads() {
        boolean result = false;
        List<SongInfo> privateList = mPrivateSongs;
        for(SongInfo fileInfo : privateList) {
            if (fileInfo.isRemoteFile() && fileInfo.isDownloading()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Lookup order is memory, then the cache file, then the server. The server is asked when
     * nothing is cached, the cache is stale, or the locale differs from the saved one (e.g. saved
     * "en_US", now "fr_FR"). A failed server call keeps whatever came from the cache.
     */
    private List<CloudFileDetails> getCloudFilesList() {
        if (!mCloudFilesList.isEmpty()) {
            return mCloudFilesList;
        }
        List<CloudFileDetails> result = loadCloudFilesListFromFile();

        if (result != null) {
            mCloudFilesList.addAll(result);
        }

        long timestamp = Utils.loadSettingsValue(mContext, PREF_MUSIC_CACHE_FILE_TIMESTAMP, 0L);
        String savedLocale = Utils.loadSettingsStringValue(mContext, PREF_MUSIC_CACHE_LOCALE, "");
        if(mCloudFilesList.isEmpty() || (timestamp + MUSIC_CACHE_UPDATE_INTERVAL) <= System.currentTimeMillis() || !savedLocale.equals(getCurrentLocaleString()) ) {
            List<CloudFileDetails> listFromSever = getCloudFilesListFromServer();
            if (listFromSever != null) {
                mCloudFilesList.clear();
                mCloudFilesList.addAll(listFromSever);
            }
        }

        return mCloudFilesList;
    }

    /**
     * Lock shared by collection page threads so their loads run one after another.
     */
    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Returns null when the service is unsupported or any call throws. On success it writes the
     * cache file and saves the fetch time and locale, which getCloudFilesList later compares.
     */
    private List<CloudFileDetails> getCloudFilesListFromServer() {
        List<CloudFileDetails> result = null;
        try {
            MCAL service = getCloudService();
            if (service.isSupported()) {
                CloudFileFilter filter = new CloudFileFilter();
                filter.setMimeType("audio/*");
                String currentLocale = getCurrentLocaleString();
                filter.setLocale(LOCALE_WORLDWIDE  + "," + currentLocale);
                result = service.listFiles(filter);
                if (result != null) {
                    saveCloudFilesListToFile(result);
                    Utils.saveSettingsValue(mContext, PREF_MUSIC_CACHE_FILE_TIMESTAMP, System.currentTimeMillis());
                    Utils.saveSettingsStringValue(mContext, PREF_MUSIC_CACHE_LOCALE, currentLocale);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Locale.toString gives strings such as "en_US", the same form stored in the locale
     * preference.
     */
    private String getCurrentLocaleString(){
        Locale locale = mContext.getResources().getConfiguration().locale;
        return locale.toString();
    }

    /**
     * Queries the server on every call rather than using the cached list, and returns null when
     * nothing matches.
     */
    private CloudFileDetails getCloudFileDetails(String filename, String md5) {
        List<CloudFileDetails> cloudFiles = getCloudFilesListFromServer();
        if(cloudFiles == null || cloudFiles.isEmpty()) {
            return null;
        }

        for(CloudFileDetails fileDetails : cloudFiles) {
            if(fileDetails.getFileName().equals(filename) && fileDetails.getMd5Hash().equals(md5)) {
                return fileDetails;
            }
        }

        return null;
    }

    /**
     * Returns null when no cache file exists, and an empty or partial list if reading fails. Each
     * SongInfo is turned back into details, with the file name taken from the path field. No
     * download URL is stored, so entries rebuilt here carry none; downloadSong fetches its details
     * from the server instead.
     */
    private synchronized List<CloudFileDetails> loadCloudFilesListFromFile() {
        List<CloudFileDetails> result = new ArrayList<CloudFileDetails>();

        if(!mContext.getFileStreamPath(MUSIC_CACHE_FILE).exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream in = null;
        try
        {
            fis = mContext.openFileInput(MUSIC_CACHE_FILE);
            in = new ObjectInputStream(fis);
            List<SongInfo> list = (List<SongInfo>)in.readObject();
            for(SongInfo songInfo: list) {
                CloudFileDetails item = new CloudFileDetails();
                item.getProperties().put(PROPERTY_ARTIST_NAME, songInfo.getArtist());
                item.getProperties().put(PROPERTY_TRACK_NAME, songInfo.getTitle());
                item.setMd5Hash(songInfo.getMD5Hash());
                item.setFileName(songInfo.getFilepath());
                item.setFileSize(songInfo.getFilesize());
                result.add(item);
            }
            in.close();
            fis.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Stores each file name in the SongInfo path field with id 0, keeping artist, title, hash and
     * size. The cache file is overwritten in private mode.
     */
    public synchronized void saveCloudFilesListToFile(List<CloudFileDetails> list) {
        List<SongInfo> songsList = new ArrayList<SongInfo>();
        for(CloudFileDetails item: list) {
            String artistName = (String)item.getProperties().get(PROPERTY_ARTIST_NAME);
            String trackName = (String)item.getProperties().get(PROPERTY_TRACK_NAME);
            SongInfo songInfo = new SongInfo(0, item.getFileName(), trackName, 0, artistName);
            songInfo.setMD5Hash(item.getMd5Hash());
            songInfo.setFilesize(item.getFileSize());
            songsList.add(songInfo);
        }

        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try
        {
            fos = mContext.openFileOutput(MUSIC_CACHE_FILE, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(songsList);
            out.flush();
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Obtained lazily from MCALFactory and reused for listing and downloading.
     */
    private MCAL getCloudService() {
        if (mCloudSyncService == null) {
            mCloudSyncService = MCALFactory.getMCAL(mContext);
        }
        return mCloudSyncService;
    }
}
