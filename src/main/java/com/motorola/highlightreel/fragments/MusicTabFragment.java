/*
 * Shows the music choices for a highlight reel as one list: an "include audio from video"
 * checkbox, a "no music" checkbox, local songs, downloadable remote songs with an optional
 * download-all button, and a collection section. The SongLoader starts only once the content view
 * is visible, whether show(true) or onResume comes last, and its callbacks either rebuild the
 * whole list or just redraw rows, with background callbacks posted to the UI thread. Clicks,
 * checkbox changes and finished downloads update the stored track and the no-music flag, then
 * report the track path, or "" when no music is chosen, plus the source-audio flag to the
 * Listener. onPause shuts the loader down and closes any open download dialog.
 */
package com.motorola.highlightreel.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.highlightreel.adapters.MusicListAdapter;
import com.motorola.highlightreel.media.SongInfo;
import com.motorola.highlightreel.media.SongLoader;
import com.motorola.highlightreel.ui.DownloadSongDialog;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.List;

@SuppressLint("NewApi")
public class MusicTabFragment extends Fragment implements MusicListAdapter.Listener {
    private View mContentView = null;
    private MusicListAdapter mAdapter;
    private Listener mListener;
    private ListView mSongListView = null;
    private SongInfo mLongClickSongInfo;
    private boolean mIncludeSourceAudio = true;
    private boolean mNoMusic = false;
    private boolean mIncludeSourceAudioVisible = true;
    /**
     * Chosen track path, read and written under mAudioTrackLock; it is kept even while mNoMusic is
     * set, so unticking "no music" brings the old choice back.
     */
    private String mSelectedAudioTrack = "";
    private final Object mAudioTrackLock = new Object();
    private SongLoader mSongLoader = null;
    /**
     * Non-null only while a download confirmation is open, for one song or for all remote songs;
     * showDownloadSongDialog does nothing while it is set.
     */
    private DownloadSongDialog mDownloadAllDialog = null;

    private static final int MENU_DELETE = 0;

    /**
     * Holds 1L once the user ticks "do not show again", after which downloads start with no
     * dialog.
     */
    private static final String PREF_DO_NOT_SHOW_AGAIN_DOWNLOAD_DIALOG = "PREF_DO_NOT_SHOW_AGAIN_DOWNLOAD_DIALOG";

    public interface Listener {
        public void onAudioTrackSelectionChanged(String trackPath, boolean isSourceAudioIncluded);
    }

    public void setListener(Listener value) {
        mListener = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.hlr_fragment_music, container, false);
        // Starts hidden; initMusicData loads nothing until show(true) makes it visible.
        mContentView.setVisibility(View.GONE);

        mLoadingProgressBar = mContentView.findViewById(R.id.loadingProgressBar);

        mSongListView = (ListView) mContentView.findViewById(R.id.songsListView);
        mAdapter = new MusicListAdapter(getActivity(), this);
        mSongListView.setAdapter(mAdapter);
        mSongLoader = new SongLoader(getActivity());
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForContextMenu(mSongListView);
        // onPause shut the loader down, so this starts it again if the view is visible and the
        // loader reports it is not initialized.
        initMusicData();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForContextMenu(mSongListView);
        mSongLoader.shutdown();
        dismissDownloadSongDialog();
    }

    private void initMusicData() {
        // Both conditions must hold, so onResume and show each try, and loading starts on
        // whichever call finds the view visible and the loader not yet initialized.
        if (mContentView.getVisibility() == View.VISIBLE && !mSongLoader.isInitialized()) {
            mSongLoader.init(new SongLoader.InitListener() {
                @Override
                public void onInitStarted() {
                    if (isAdded()) {
                        mLoadingProgressBar.setVisibility(View.VISIBLE);
                        mSongListView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onInitFinished() {
                    if (isAdded()) {
                        mAdapter.clear();
                        // The source-audio checkbox appears only when setSourceMediaList found at
                        // least one video.
                        if (mIncludeSourceAudioVisible) {
                            mAdapter.addCheckBoxItem(getString(R.string.hlr_include_audio_from_video), R.string.hlr_include_audio_from_video,
                                    mIncludeSourceAudio);
                        }
                        mAdapter.addCheckBoxItem(getString(R.string.hlr_no_music), R.string.hlr_no_music, mNoMusic);

                        final List<SongInfo> localList = mSongLoader.getLocalPrivateList();
                        final List<SongInfo> remoteList = mSongLoader.getRemotePrivateList();

                        if (!localList.isEmpty()) {
                            mAdapter.addHeaderItem(getString(R.string.hlr_select_song));
                            mAdapter.addSongs(localList);
                        }
                        if (!remoteList.isEmpty()) {
                            mAdapter.addHeaderItem(getString(R.string.hlr_download_songs));
                            // With a single remote song and no batch download running there is no
                            // download-all button. Example: two remote songs of 3 MB and 5 MB give
                            // a count of 2 and a label built from 8 MB.
                            if (remoteList.size() > 1 || mSongLoader.isDownloadAllInProgress()) {
                                long totalSize = 0;
                                for (SongInfo songInfo : remoteList) {
                                    totalSize += songInfo.getFilesize();
                                }
                                // The id returned here is what onButtonClicked and the download
                                // callbacks compare against.
                                mDownloadButtonId = mAdapter.addButtonItem(
                                        getResources().getQuantityString(R.plurals.hlr_download_all_songs, remoteList.size(), remoteList.size()),
                                        Utils.humanReadableByteCount(getActivity(), totalSize, true));
                                mAdapter.setButtonVisible(mDownloadButtonId, mSongLoader.isDownloadAllInProgress());
                            }
                        }
                        mAdapter.addSongs(remoteList);
                        // The collection's first page: its placeholders are counted now, so the
                        // list holds them; a later page is asked for as its rows come into view.
                        mSongLoader.loadSongsInBackground(0, LOAD_CHUNK_SIZE);
                        if (!mSongLoader.getCollectionList().isEmpty()) {
                            mAdapter.addHeaderItem(getString(R.string.hlr_my_collection));
                            mAdapter.addSongs(mSongLoader.getCollectionList());
                        }
                        // Restores the highlight from the stored path, and song rows stay disabled
                        // while "no music" is ticked.
                        mAdapter.setSelectedSong(getAudioTrack());
                        mAdapter.enableSongSelection(!mNoMusic);

                        mLoadingProgressBar.setVisibility(View.GONE);
                        mSongListView.setVisibility(View.VISIBLE);

                        mAdapter.notifyDataSetChanged();
                        mSongListView.postInvalidate();
                    }
                }

                @Override
                public void onCloudInitFinished() {
                    if (isAdded()) {
                        // isAdded is checked first because getActivity has no activity to run on
                        // once the fragment is detached.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onInitFinished();
                            }
                        });
                    }
                }

                @Override
                public void onFileDownloadFinished(final SongInfo songInfo) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Counts a finished music download in the check-in preferences,
                                // then selects the song only when it was a single download, not
                                // part of a download-all.
                                GalleryCheckInSharedPreference.updateCheckinCount(getActivity(), "hmc", 1);
                                if (!mSongLoader.isDownloadAllInProgress()) {
                                    onSongClick(songInfo);
                                }
                                onInitFinished();
                            }
                        });
                    }
                }

                @Override
                public void onFileDownloadStarted(SongInfo songInfo) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setButtonVisible(mDownloadButtonId, mSongLoader.isDownloadAllInProgress());
                                mSongListView.invalidateViews();
                            }
                        });
                    }
                }

                @Override
                public void onFileDownloadProgress(SongInfo songInfo, final int progressPercent) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSongListView.invalidateViews();
                            }
                        });
                    }
                }

                @Override
                public void onFileDownloadFailed(SongInfo songInfo) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setButtonVisible(mDownloadButtonId, mSongLoader.isDownloadAllInProgress());
                                mSongListView.invalidateViews();
                            }
                        });
                    }
                }

                @Override
                public void onLoadComplete() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSongListView.invalidateViews();
                            }
                        });
                    }
                }

                @Override
                public void onSongRemoved(SongInfo songInfo) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onInitFinished();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The visibility must be set before initMusicData, which loads only when the view is visible.
     */
    public void show(boolean value) {
        mContentView.setVisibility(value ? View.VISIBLE : View.GONE);
        initMusicData();
    }

    /**
     * A null or empty path turns on "no music"; e.g. setAudioTrack("") sets mNoMusic to true, and
     * later reports send "".
     */
    public void setAudioTrack(String filepath) {
        synchronized (mAudioTrackLock) {
            mSelectedAudioTrack = filepath;
            mNoMusic = TextUtils.isEmpty(filepath);
        }
    }

    public String getAudioTrack() {
        synchronized (mAudioTrackLock) {
            return mSelectedAudioTrack;
        }
    }

    /**
     * Needs onCreateView to have run, since it updates the adapter's checkbox at once.
     */
    public void setIncludeSourceAudio(boolean value) {
        mIncludeSourceAudio = value;
        mAdapter.setCheckBoxState(R.string.hlr_include_audio_from_video, value);
    }

    /**
     * Only records whether any video is present; the checkbox row changes on the next rebuild.
     */
    public void setSourceMediaList(List<FRMedia> sourceMedia) {
        mIncludeSourceAudioVisible = Utils.getMediaTypeCount(sourceMedia, FRMedia.MEDIA_TYPE_VIDEO) > 0;
    }

    @Override
    public void onSongClick(SongInfo songInfo) {
        if (songInfo.isRemoteFile()) {
            if (!songInfo.isDownloading()) {
                showDownloadSongDialog(songInfo);
            } else {
                mSongLoader.cancelDownload(songInfo);
                mSongListView.invalidateViews();
            }
        } else {
            setAudioTrack(songInfo.getFilepath());
            mAdapter.setSelectedSong(songInfo.getFilepath());
            mSongListView.invalidateViews();
            if (mListener != null) {
                mListener.onAudioTrackSelectionChanged(!mNoMusic ? getAudioTrack() : "", mIncludeSourceAudio);
            }
        }
    }

    @Override
    public void onSongLongClick(SongInfo songInfo) {
        mLongClickSongInfo = songInfo;
        mSongListView.showContextMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Delete is offered only for local songs the loader allows to be removed; for others no
        // item is added.
        if (mLongClickSongInfo != null && !mLongClickSongInfo.isRemoteFile() && mLongClickSongInfo.canBeDeleted()) {
            menu.setHeaderTitle(mLongClickSongInfo.getTitle());
            menu.add(0, MENU_DELETE, 0, R.string.hlr_delete_song);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                // Removal happens in the loader, and the list updates when onSongRemoved fires.
                mSongLoader.removeSong(mLongClickSongInfo);
                break;
        }
        return true;
    }

    @Override
    public void onCheckBoxChanged(int checkBoxId, boolean isChecked) {
        if (checkBoxId == R.string.hlr_include_audio_from_video) {
            mIncludeSourceAudio = isChecked;
        } else if (checkBoxId == R.string.hlr_no_music) {
            mNoMusic = isChecked;
        }
        mAdapter.enableSongSelection(!mNoMusic);
        if (mListener != null) {
            mListener.onAudioTrackSelectionChanged(!mNoMusic ? getAudioTrack() : "", mIncludeSourceAudio);
        }
    }

    @Override
    public void onMaximumViewPositionShown(int maxPos) {
        if (mSongLoader.getMaxLoadedPosition() - maxPos < MIN_DISTANCE_TO_LOAD_NEXT_CHUNK) {
            mSongLoader.loadSongsInBackground(mSongLoader.getMaxLoadedPosition(), LOAD_CHUNK_SIZE);
        }
    }

    @Override
    public void onButtonClicked(int id) {
        if (id == mDownloadButtonId) {
            if (!mSongLoader.isDownloadAllInProgress()) {
                showDownloadSongDialog(null);
            } else {
                mSongLoader.cancelDownloadAllSongs();
            }
            mAdapter.setButtonVisible(mDownloadButtonId, mSongLoader.isDownloadAllInProgress());
            mSongListView.invalidateViews();
        }
    }

    /**
     * A null songInfo means every remote song. With the "do not show again" setting at 1L the
     * download starts at once; otherwise a dialog shows the count and total size, and OK closes it
     * before starting the download.
     */
    private void showDownloadSongDialog(final SongInfo songInfo) {
        if (mDownloadAllDialog == null) {
            if (Utils.loadSettingsValue(getActivity(), PREF_DO_NOT_SHOW_AGAIN_DOWNLOAD_DIALOG, 0L) == 1L) {
                if (songInfo == null) {
                    mSongLoader.downloadAllSongs();
                } else {
                    mSongLoader.downloadSong(songInfo);
                }
            } else {
                mDownloadAllDialog = new DownloadSongDialog(getActivity(), new DownloadSongDialog.Listener() {
                    @Override
                    public void onOkClick(boolean doNotShowAgain) {
                        dismissDownloadSongDialog();

                        if (songInfo == null) {
                            mSongLoader.downloadAllSongs();
                        } else {
                            mSongLoader.downloadSong(songInfo);
                        }
                        if (doNotShowAgain) {
                            Utils.saveSettingsValue(getActivity(), PREF_DO_NOT_SHOW_AGAIN_DOWNLOAD_DIALOG, 1L);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissDownloadSongDialog();
                    }
                });

                // Example: three remote songs of 2, 3 and 4 MB give numOfSongs 3 and a total of 9
                // MB.
                long totalFilesize = 0;
                int numOfSongs = 0;

                if (songInfo != null) {
                    totalFilesize = songInfo.getFilesize();
                    numOfSongs = 1;
                } else {
                    final List<SongInfo> remoteList = mSongLoader.getRemotePrivateList();
                    for (SongInfo info : remoteList) {
                        totalFilesize += info.getFilesize();
                        numOfSongs++;
                    }
                }
                mDownloadAllDialog.show(numOfSongs, Utils.humanReadableByteCount(getActivity(), totalFilesize, true));
            }
        }
    }

    private void dismissDownloadSongDialog() {
        if (mDownloadAllDialog != null) {
            mDownloadAllDialog.dismiss();
            // Clearing the field lets the next showDownloadSongDialog call open a new dialog.
            mDownloadAllDialog = null;
        }
    }

    /**
     * Number of collection positions asked for in each background load.
     */
    private static final int LOAD_CHUNK_SIZE = 150;

    /**
     * How close the furthest visible row may get to the end of the loaded range before the next
     * chunk is requested.
     */
    private static final int MIN_DISTANCE_TO_LOAD_NEXT_CHUNK = 75;

    private int mDownloadButtonId = 0;
    private View mLoadingProgressBar = null;
}
