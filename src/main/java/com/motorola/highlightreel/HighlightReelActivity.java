/*
 * Runs the editor screen for one highlight reel: a preview header, a save footer, and four
 * settings tabs (duration, media, music, people) that share one content container and are switched
 * by showFragment. Tab listeners write each edit into mMediaManager. Duration, media and people
 * edits also call updateHighLightReel to regenerate, while title and music edits only refresh the
 * preview and mark the reel as customized. Generation callbacks disable the controls, then feed
 * the new index back to the tabs and the preview. Saving goes through saveHLR, which shares an
 * already saved file, asks about replacing a renamed existing reel, or runs StartExportTask, which
 * stores the project and hands the export to VideoEngineService. A progress dialog follows
 * ProgressManager events, and check-in counters record what was edited before each export.
 */
package com.motorola.highlightreel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.gallery3d.data.HighlightReelProjectManager;
import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.highlightreel.fragments.ButtonsFragment;
import com.motorola.highlightreel.fragments.DurationFragment;
import com.motorola.highlightreel.fragments.MediaTabFragment;
import com.motorola.highlightreel.fragments.MusicTabFragment;
import com.motorola.highlightreel.fragments.PeopleTabFragment;
import com.motorola.highlightreel.fragments.PreviewFragment;
import com.motorola.highlightreel.managers.HighlightReelEngineManager;
import com.motorola.highlightreel.managers.ProgressManager;
import com.motorola.highlightreel.services.VideoEngineService;
import com.motorola.highlightreel.ui.PrepareToShareDialog;
import com.motorola.highlightreel.ui.ReplaceDialog;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.ArrayList;
import java.util.List;

public class HighlightReelActivity extends HighlightReelBaseActivity {

    /**
     * Built from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Tab fragments are looked up by their class simple name in initUI, so a recreated activity
     * reuses existing instances instead of adding duplicates.
     */
    private MediaTabFragment mMediaFragment;
    private MusicTabFragment mMusicFragment;
    private DurationFragment mDurationFragment;
    private ButtonsFragment mButtonsFragment;
    private PeopleTabFragment mPeopleFragment;

    /**
     * Kept with setRetainInstance, so the same preview survives activity recreation.
     */
    private PreviewFragment mPreviewFragment;

    /**
     * Non-null exactly while the save/share progress dialog is open; isSaveProgressDialog reads
     * this to refuse a second export.
     */
    private PrepareToShareDialog mPrepareToShareDialog;
    /**
     * Non-null while the replace prompt is showing; cleared by its own onDismiss callback and by
     * dismissReplaceDialog.
     */
    private ReplaceDialog mReplaceDialog;

    /**
     * TAB_UNKNOWN is the starting value; showFragment ignores it, so no tab is shown until one is
     * picked explicitly.
     */
    enum FragmentTab {
        TAB_UNKNOWN,
        TAB_MUSIC,
        TAB_MEDIA,
        TAB_DURATION,
        TAB_PEOPLE
    }

    /**
     * Remembered so applyConfiguration can show the same tab again when the device returns to
     * portrait.
     */
    private FragmentTab mCurrentVisibleTab = FragmentTab.TAB_UNKNOWN;

    /**
     * Once the user answers the replace prompt, later saves in this activity instance go straight
     * to startExport.
     */
    private boolean mReplaceDialogShown = false;
    /**
     * Makes the intent handling in onResume run once per activity instance.
     */
    private boolean isFirstStart = true;
    /**
     * True until the first generation finishes; it gates initializeHighlightReel on service
     * connect and the one-time filling of the tabs with source data.
     */
    private boolean isFirstHighlightReel = true;

    /**
     * Edit flags set by the tab listeners and read, then reset, by updateCheckin after each
     * export.
     */
    private boolean mIsTitleChanged = false;
    private boolean mIsDurationChanged = false;
    private boolean mIsMediaChanged = false;
    private boolean mIsMusicChanged = false;
    private boolean mIsPeopleSliderChanged = false;
    /**
     * Set between onFilesProcessingStarted and onFilesProcessingFinished; while true, Back in
     * portrait opens the processing dialog instead of finishing.
     */
    private boolean isFilesProcessingInProgress = false;

    /**
     * Null whenever the processing dialog is not showing; its dismiss listener and
     * onFilesProcessingFinished reset it.
     */
    private AlertDialog mProcessingTextDialog = null;

    /**
     * Registered for HLR_PROGRESS_PREPARE_MOVIE; only percentage updates are used, and they drive
     * the preview's progress display.
     */
    ProgressManager.ProgressListener mProcessingProgressListener = new ProgressManager.ProgressListener() {
        @Override
        public void onProgressUpdate(int percentage) {
            // Updates that arrive while the activity is not in the foreground are dropped.
            if (isForeground()) {
                mPreviewFragment.setProgress(percentage);
            }
        }

        @Override
        public void onProgressStart(String summary) {
        }

        @Override
        public void onProgressCancel(String error) {
        }

        @Override
        public void onProgressError(String error) {
        }

        @Override
        public void onProgressFinish(String message) {
        }
    };

    /**
     * Registered for HLR_PROGRESS_SAVING_MOVIE; each event is posted through getHandler() instead
     * of touching the dialog inside the callback.
     */
    ProgressManager.ProgressListener mSavingProgressListener = new ProgressManager.ProgressListener() {
        @Override
        public void onProgressUpdate(final int percentage) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The dialog can already be gone, for example after onPause or the OK button,
                    // by the time the posted update runs.
                    if (mPrepareToShareDialog != null) {
                        mPrepareToShareDialog.setProgress(percentage);
                    }
                }
            });
        }

        @Override
        public void onProgressStart(String summary) {
        }

        @Override
        public void onProgressCancel(String error) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A cancelled export leaves the reel flagged as customized, except for an auto
                    // reel, and this call also refreshes the Save/Share button title.
                    dismissSaveProgressDialog();

                    setHasCustomizationChanges(!isAutoHLR());
                }
            });
        }

        @Override
        public void onProgressError(String error) {

        }

        @Override
        public void onProgressFinish(String message) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The export is done, so the progress dialog is closed; the button title is
                    // left unchanged.
                    dismissSaveProgressDialog();
                }
            });
        }

    };

    /**
     * Both progress listeners added here are removed in onDestroy with the same keys.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        ProgressManager.getInstance().addListener(Constants.HLR_PROGRESS_PREPARE_MOVIE, mProcessingProgressListener);
        ProgressManager.getInstance().addListener(Constants.HLR_PROGRESS_SAVING_MOVIE, mSavingProgressListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only at creation time.
        if (isFirstStart) {
            // Show first tab.
            showFragment(FragmentTab.TAB_DURATION);
            // Reads the launch extras once: title, reel id, cover photo and source media lists.
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra(Constants.HLR_EXTRA_TITLE)) {
                    mMediaManager.setOriginalTitle(intent.getStringExtra(Constants.HLR_EXTRA_TITLE));
                    mDurationFragment.setTitle(mMediaManager.getHLRMovieTitle());
                }
                // A missing id becomes 0, the same value onSaveNewClick sets to save as a new
                // reel.
                mMediaManager.setHighlightReelId(intent.getLongExtra(Constants.HLR_EXTRA_ID, 0));
                // Splash photo choice: the cover extra wins; otherwise the first path of the first
                // media list is used; otherwise the empty string is passed on.
                String photoPath = "";
                if (getIntent().hasExtra(Constants.HLR_EXTRA_COVER)) {
                    photoPath = getIntent().getStringExtra(Constants.HLR_EXTRA_COVER);
                }
                if (photoPath.isEmpty() && getIntent().hasExtra(Constants.HLR_EXTRA_PATH)) {
                    ArrayList<FRHighlightReelMediaList> mediaList =
                            getIntent().getParcelableArrayListExtra(Constants.HLR_EXTRA_PATH);
                    // Both the outer list and its first entry must be non-empty before index 0 is
                    // read.
                    if (!mediaList.isEmpty() && !mediaList.get(0).isEmpty()) {
                        photoPath = mediaList.get(0).getMediaPath(0);
                    }
                }
                mPreviewFragment.updateSplashPhoto(photoPath);

                // Re-sends the launch extras unchanged as a local BROADCAST_HLR_VIEWED broadcast.
                Intent broadcastIntent = new Intent(Constants.BROADCAST_HLR_VIEWED);
                broadcastIntent.putExtras(intent);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }
            // Save and duration controls stay disabled until onHighlightReelGenerationFinished
            // enables them again.
            mButtonsFragment.setEnabled(false);
            mDurationFragment.setEnabled(false);
        	isFirstStart = false;
        }

        // While an export runs, the notification is not kept after saving when the activity is
        // visible; onPause sets it back to true.
        if(mVideoEngineService != null) {
            if(VideoEngineService.isExportInProgress()) {
                mVideoEngineService.keepNotificationAfterSave(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoEngineService != null) {
            if (VideoEngineService.isExportInProgress()) {
                mVideoEngineService.keepNotificationAfterSave(true);
            }
        }
        // onVideoEngineServiceConnected reopens the save dialog if an export is still running when
        // the service connects.
        dismissSaveProgressDialog();
        dismissReplaceDialog();
    }

    /**
     * Creates or reuses all six fragments in one transaction, then attaches the listeners. The
     * listeners are set on every call because each activity instance needs its own callbacks, even
     * on retained or reused fragments.
     */
    private void initUI() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Preview fragment - header
        mPreviewFragment = (PreviewFragment) fragmentManager.findFragmentByTag(PreviewFragment.class
                .getSimpleName());
        if (mPreviewFragment == null) {
            mPreviewFragment = new PreviewFragment();
            mPreviewFragment.setRetainInstance(true);
            // Header and footer use replace because each owns its container; the four tabs below
            // use add because they are stacked in the same content container.
            fragmentTransaction.replace(getScrollableHeaderResourceId(), mPreviewFragment,
                    PreviewFragment.class.getSimpleName());
        }

        // Button fragment - footer
        mButtonsFragment = (ButtonsFragment) fragmentManager.findFragmentByTag(ButtonsFragment.class
                .getSimpleName());
        if (mButtonsFragment == null) {
            mButtonsFragment = new ButtonsFragment();
            fragmentTransaction.replace(getFooterResourceId(), mButtonsFragment,
                    ButtonsFragment.class.getSimpleName());
        }

        mMusicFragment = (MusicTabFragment) fragmentManager.findFragmentByTag(MusicTabFragment.class
                .getSimpleName());
        if (mMusicFragment == null) {
            mMusicFragment = new MusicTabFragment();
            fragmentTransaction.add(getContentResourceId(),
            mMusicFragment, MusicTabFragment.class.getSimpleName());
        }

        mMediaFragment = (MediaTabFragment) fragmentManager.findFragmentByTag(MediaTabFragment.class
                .getSimpleName());
        if (mMediaFragment == null) {
            mMediaFragment = new MediaTabFragment();
            fragmentTransaction.add(getContentResourceId(),
                    mMediaFragment, MediaTabFragment.class.getSimpleName());
        }

        mPeopleFragment = (PeopleTabFragment) fragmentManager.findFragmentByTag(PeopleTabFragment.class
                .getSimpleName());
        if (mPeopleFragment == null) {
            mPeopleFragment = new PeopleTabFragment();
            fragmentTransaction.add(getContentResourceId(),
                    mPeopleFragment, PeopleTabFragment.class.getSimpleName());
        }

        mDurationFragment = (DurationFragment) fragmentManager.findFragmentByTag(DurationFragment.class
                .getSimpleName());
        if (mDurationFragment == null) {
            mDurationFragment = new DurationFragment();
            fragmentTransaction.add(getContentResourceId(),
                    mDurationFragment, DurationFragment.class.getSimpleName());
        }

        // The commit is asynchronous, but the listeners below are set directly on the instances,
        // so they do not wait for it.
        fragmentTransaction.commit();

        mButtonsFragment.setListener(new ButtonsFragment.OnClickListener() {
            @Override
            public void onSaveBtnClick() {
                saveHLR();
            }
        });

        mDurationFragment.setListener(new DurationFragment.Listener() {

            @Override
            public void onTitleChanged(String title) {
                // A title change does not regenerate the reel; it only updates the manager and the
                // preview and marks the reel as customized.
                mMediaManager.setMovieTitle(title);
                mPreviewFragment.updateTitle(title);
                setHasCustomizationChanges(true);

                mIsTitleChanged = true;
            }

            @Override
            public void onDurationChanged(int duration) {
                // A new duration triggers regeneration of type HLR_CHANGE_TYPE_DURATION; the
                // customization flag is set later by onHighlightReelGenerationFinished.
                mMediaManager.setDuration(duration);
                updateHighLightReel(HighlightReelEngineManager.HLRChangeType.HLR_CHANGE_TYPE_DURATION);

                mIsDurationChanged = true;

            }

            @Override
            public void onQualityChanged(Constants.Quality quality) {
                // Quality is only stored here; StartExportTask reads it to pick 720p for
                // QUALITY_HD and 480p otherwise.
                mMediaManager.setQuality(quality);
            }

            @Override
            public void onKeyboardVisible(boolean showed) {
                // Scrolls the header up by half the tab height while the keyboard is shown; with
                // tabs 200 px tall, 200 * -1 / 2 gives -100, and hiding the keyboard scrolls back
                // to 0.
                int offset = showed ? mPreviewFragment.getTabsHeight() * -1 / 2 : 0;
                scrollHeader(offset);
            }

        });

        mMusicFragment.setListener(new MusicTabFragment.Listener() {
            @Override
            public void onAudioTrackSelectionChanged(String path, boolean include) {
                // Music choices are applied to the preview directly, without regenerating the
                // reel.
                mMediaManager.setAudioTrack(path);
                mMediaManager.setIncludeSourceAudio(include);
                mPreviewFragment.updateAudio(path, include);
                setHasCustomizationChanges(true);

                mIsMusicChanged = true;
            }
        });

        mMediaFragment.setListener(new MediaTabFragment.MediaChangeListener() {
            @Override
            public void onMediaSelectionChanged(List<FRMedia> medias) {
                // A new media selection regenerates the reel with type HLR_CHANGE_TYPE_MEDIA_IDS.
                mMediaManager.setSelectedMedia(medias);
                updateHighLightReel(HighlightReelEngineManager.HLRChangeType.HLR_CHANGE_TYPE_MEDIA_IDS);

                mIsMediaChanged = true;
            }
        });

        mPeopleFragment.setListener(new PeopleTabFragment.Listener() {
            @Override
            public void onPersonAppearanceChanged(long faceId, float appearance) {
                // Each slider move regenerates with type HLR_CHANGE_TYPE_PERSONS, so every change
                // starts another generation.
                mMediaManager.setPersonAppearance(faceId, appearance);
                updateHighLightReel(HighlightReelEngineManager.HLRChangeType.HLR_CHANGE_TYPE_PERSONS);

                mIsPeopleSliderChanged = true;
            }
        });

        mPreviewFragment.setListener(new PreviewFragment.Listener() {
            @Override
            public void onSaveClick() {
                saveHLR();
            }

			@Override
			public void onMusicBtnClick() {
				showFragment(FragmentTab.TAB_MUSIC);
			}

			@Override
			public void onMediaBtnClick() {
				showFragment(FragmentTab.TAB_MEDIA);
			}

			@Override
			public void onDurationBtnClick() {
				showFragment(FragmentTab.TAB_DURATION);
			}

            @Override
				public void onPeopleBtnClick() {
                    showFragment(FragmentTab.TAB_PEOPLE);
				}

            @Override
            public void onPreviewError() {
                showHighlightReelErrorDialog(Constants.HighlightReelError.UNKOWN_ERROR, null, true);
            }
        });

        // Applied once at creation, so starting in landscape hides the content and footer right
        // away.
        applyConfiguration(getResources().getConfiguration().orientation);
    }

    /**
     * Sets the show state of all four tabs so that only the requested one is visible, highlights
     * its button in the preview, and hands the media tab's list (only that tab supplies one) to
     * the scrolling header. TAB_UNKNOWN returns early and leaves mCurrentVisibleTab unchanged.
     */
    private void showFragment(FragmentTab fragment) {
        if (fragment == FragmentTab.TAB_UNKNOWN)
            return;

        mDurationFragment.show(fragment == FragmentTab.TAB_DURATION ? true : false);
        mMediaFragment.show(fragment == FragmentTab.TAB_MEDIA ? true : false);
        mMusicFragment.show(fragment == FragmentTab.TAB_MUSIC ? true : false);
        mPeopleFragment.show(fragment == FragmentTab.TAB_PEOPLE ? true : false);

        switch (fragment) {
        case TAB_DURATION:
            mPreviewFragment.highlightTab(PreviewFragment.SettingTabs.TAB_DURATION);
            setScrollableListView(null);
            break;
        case TAB_MEDIA:
            mPreviewFragment.highlightTab(PreviewFragment.SettingTabs.TAB_MEDIA);
            // Only the media tab has a list, so only this tab gets one for header scrolling.
            setScrollableListView(mMediaFragment.getListView());
            break;
        case TAB_MUSIC:
            mPreviewFragment.highlightTab(PreviewFragment.SettingTabs.TAB_MUSIC);
            setScrollableListView(null);
            break;
        case TAB_PEOPLE:
            mPreviewFragment.highlightTab(PreviewFragment.SettingTabs.TAB_PEOPLE);
            setScrollableListView(null);
            break;
        default:
            break;
        }

        mCurrentVisibleTab = fragment;
    }

    FragmentTab getCurrentVisibleTab() {
        return mCurrentVisibleTab;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        applyConfiguration(config.orientation);
    }

    /**
     * Landscape hides content and footer and drops the scrollable list. Portrait restores them and
     * re-runs showFragment for the last tab, which sets the scrollable list again. Before any tab
     * has been chosen, that call is a no-op.
     */
    private void applyConfiguration(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showContentLayout(false);
            showFooterLayout(false);
            setScrollableListView(null);
        } else {
            showContentLayout(true);
            showFooterLayout(true);
            showFragment(getCurrentVisibleTab());
        }
    }

    /**
     * Back in landscape leaves fullscreen preview and consumes the key. Back in portrait during
     * file processing opens the processing dialog instead of finishing. Any other Back finishes
     * the activity, and every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPreviewFragment.switchToFullscreen(false);
            } else {
                if (isFilesProcessingInProgress) {
                    showProcessingDialog();
                } else {
                    finish();
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onHLREngineServiceConnected() {
        if (isFirstHighlightReel) {
            initializeHighlightReel(true);
        }
    }

    @Override
    protected void onHighlightReelGenerationStarted() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mPreviewFragment.disablePreview();
                mButtonsFragment.setEnabled(false);
                mDurationFragment.setEnabled(false);
            }
        });
    }

    @Override
    protected void onHighlightReelGenerationFinished() {
        super.onHighlightReelGenerationFinished();
        // A null or empty index means nothing could be placed in the reel; the NOT_ENOUGH_MEDIA
        // dialog gets the flag's value from before it is cleared below.
        final boolean emptyIndex = (mMediaManager.getIndex() == null || mMediaManager.getIndex().isEmpty()
                ? true : false);

        if(emptyIndex) {
            showHighlightReelErrorDialog(Constants.HighlightReelError.NOT_ENOUGH_MEDIA, null, isFirstHighlightReel);
        }

        // The tabs get their source data only after the first generation; later generations keep
        // what the tabs already show.
        if (isFirstHighlightReel) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mMediaFragment.setSourceMediaList(mMediaManager.getMediaList());
                    mMusicFragment.setAudioTrack(mMediaManager.getAudioTrack());
                    mMusicFragment.setIncludeSourceAudio(mMediaManager.getIncludeSourceAudio());
                    mMusicFragment.setSourceMediaList(mMediaManager.getMediaList());
                    mPeopleFragment.setPeopleSliders(mMediaManager.getPersonSliders());
                    // The tab strip height becomes the header part that does not scroll away.
                    setNonScrollableHeight(mPreviewFragment.getTabsHeight());
                }
            });

        }

        // The first generation counts as unedited, so it clears the customization flag; later
        // generations set it. For example, after a duration change the flag becomes true and the
        // button reads Save unless the reel is already saved or is an auto reel.
        setHasCustomizationChanges(isFirstHighlightReel ? false : true);
        // Cleared only after the error dialog and the one-time posting above have read the old
        // value.
        isFirstHighlightReel = false;

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Save button stays disabled while the index is empty.
                mButtonsFragment.setEnabled(!emptyIndex);
                mDurationFragment.setEnabled(true);
                mDurationFragment.setDuration(
                        mMediaManager.getDurationMin(),
                        mMediaManager.getDurationMax(),
                        mMediaManager.getDuration());

                // Counts of selected photos and of selected videos, in that order.
                mDurationFragment.setSelectionValues(
                        mMediaManager.getSelectedMediaList(FRMedia.MEDIA_TYPE_PHOTO).size(),
                        mMediaManager.getSelectedMediaList(FRMedia.MEDIA_TYPE_VIDEO).size());
                mMediaFragment.setMediaSelection(mMediaManager.getSelectedMediaList());
                mMediaFragment.setDurationValue(mMediaManager.getDuration());

                // Starts playback of the regenerated index with the current title, timestamps and
                // audio settings.
                mPreviewFragment.playHighlightReelIndex(
                        mMediaManager.getIndex(),
                        mMediaManager.getHLRMovieTitle(),
                        mMediaManager.getMediaTimestamp(),
                        mMediaManager.getAudioTrack(),
                        mMediaManager.getIncludeSourceAudio());

            }
        });
    }

    @Override
    protected void onFilesProcessingStarted() {
        isFilesProcessingInProgress = true;
    }

    @Override
    protected void onFilesProcessingFinished() {
        // Closes the waiting dialog if it is open, since Back can now finish normally.
        isFilesProcessingInProgress = false;
        if(mProcessingTextDialog != null) {
            mProcessingTextDialog.dismiss();
            mProcessingTextDialog = null;
        }
    }

    /**
     * Shows at most one instance. OK just finishes the activity; Cancel first broadcasts
     * BROADCAST_HLR_CANCEL_PROCESSING and then finishes.
     */
    private void showProcessingDialog() {
        if(mProcessingTextDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(getString(R.string.hlr_notification_preparing_highlightreel));
            builder.setMessage(getString(R.string.hlr_notification_processing_takestime_text));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Constants.BROADCAST_HLR_CANCEL_PROCESSING);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    finish();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field lets a later Back press create the dialog again.
                    mProcessingTextDialog = null;
                }
            });
            mProcessingTextDialog = builder.create();
            mProcessingTextDialog.show();
        }
    }

    /**
     * Does nothing while a dialog already exists, so a second call does not change the open
     * dialog's title or message.
     */
    private void showSaveProgressDialog(String title, String msg) {
        if (mPrepareToShareDialog == null)
            {
                mPrepareToShareDialog = new PrepareToShareDialog(this, title, msg);
                mPrepareToShareDialog.setListener(new PrepareToShareDialog.Listener() {
                    @Override
                    public void onOkClick() {
                        // OK leaves the export running: the notification is kept after saving, and
                        // the service is also started, so it is not stopped when its last client
                        // unbinds after finish().
                        dismissSaveProgressDialog();
                        if (mVideoEngineService != null) {
                            mVideoEngineService.keepNotificationAfterSave(true);
                        }

                        Intent intent = new Intent(getApplicationContext(), VideoEngineService.class);
                        startService(intent);

                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if(mVideoEngineService != null) {
                            // The dialog closes only when cancelExport reports success; otherwise
                            // it stays open and keeps showing progress.
                            if (mVideoEngineService.cancelExport()) {
                                dismissSaveProgressDialog();
                            }
                        }
                    }

                });
                mPrepareToShareDialog.show();
            }
    }

    private void dismissSaveProgressDialog() {
        if (mPrepareToShareDialog != null) {
            mPrepareToShareDialog.dismiss();
            mPrepareToShareDialog = null;
        }
    }

    /**
     * True while the save/share dialog is open; startExport uses it to refuse a second export.
     */
    private boolean isSaveProgressDialog() {
        return (mPrepareToShareDialog != null);
    }

    @Override
    protected void onVideoEngineServiceConnected() {
        mPreviewFragment.onVideoEngineServiceConnected(mVideoEngineService);

        if (VideoEngineService.isExportInProgress()) {
            showSaveProgressDialog(mVideoEngineService.getNotificationTitle(), getSavingText());
        }
    }

    @Override
    protected void onVideoEngineServiceDisconnected() {
        mPreviewFragment.onVideoEngineServiceDisconnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressManager.getInstance().removeListener(Constants.HLR_PROGRESS_PREPARE_MOVIE,
                mProcessingProgressListener);
        ProgressManager.getInstance().removeListener(Constants.HLR_PROGRESS_SAVING_MOVIE,
                mSavingProgressListener);
        if(mProcessingTextDialog != null) {
            mProcessingTextDialog.dismiss();
            mProcessingTextDialog = null;
        }
    }

    /**
     * Runs only when no save dialog is open. onPreExecute opens the dialog and stops the preview;
     * doInBackground picks the resolution, finds or creates the output path, saves the project,
     * then configures the service and starts the export.
     */
    private void startExport() {
        if (!isSaveProgressDialog()) {
            class StartExportTask extends AsyncTask<Void, Void, Void> {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showSaveProgressDialog(getSavingTitle(), getSavingText());
                    mVideoEngineService.stopPreview();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    VideoEngineService.ExportResolution exportResolution;
                    String checkinCountKey;
                    // QUALITY_HD maps to 720p and its check-in key; every other quality maps to
                    // 480p.
                    if (mMediaManager.getQuality() == Constants.Quality.QUALITY_HD) {
                        exportResolution = VideoEngineService.ExportResolution.RESOLUTION_720P;
                        checkinCountKey = "prefHlrExportResHDKey";
                    } else {
                        exportResolution = VideoEngineService.ExportResolution.RESOLUTION_480P;
                        checkinCountKey = "prefHlrExportResSDKey";
                    }
                    // The estimated size in MB is given to createHighlightReelOutputPath; a null
                    // result from it is reported as NOT_ENOUGH_SPACE and ends the task without
                    // exporting.
                    int maxExportedFileSize = mVideoEngineService.getEstimatedMaxSizeMB(exportResolution);
                    String externalOutputPath = mMediaManager.getHLROutputPath();

                    // A stored output path is reused, so a repeat save targets the same file;
                    // onSaveNewClick clears it to force a new path.
                    if(TextUtils.isEmpty(externalOutputPath)) {
                        // Create new output file path
                        externalOutputPath = Utils.createHighlightReelOutputPath(
                                getApplicationContext(), mMediaManager.getHLRMovieTitle(),
                                maxExportedFileSize);
                        if(externalOutputPath == null) {
                            dismissSaveProgressDialog();
                            showHighlightReelErrorDialog(Constants.HighlightReelError.NOT_ENOUGH_SPACE,
                                    mMediaManager.getHLRMovieTitle(), false);
                            return null;
                        }
                        mMediaManager.setHLROutputPath(externalOutputPath);
                    }

                    // Saving with the current id (0 after onSaveNewClick) returns the project id,
                    // which is written back so the next save targets the same project.
                    long hlrId = HighlightReelProjectManager.GetMe(getApplicationContext()).saveHighlightReelProject(
                            mMediaManager.getHighlightReelId(), mMediaManager.getHLRMovieTitle(),
                            getSourceMediaList(), externalOutputPath, getHighlightReelParameters());

                    saveHighlightReelState(hlrId);

                    mMediaManager.setHighlightReelId(hlrId);
                    // Records the saved title as the original title, using the same setter
                    // onResume calls with the title extra.
                    mMediaManager.setOriginalTitle(mMediaManager.getHLRMovieTitle());

                    mVideoEngineService.setTitle(mMediaManager.getHLRMovieTitle());
                    mVideoEngineService.setNotificationTitle(getSavingTitle());
                    mVideoEngineService.setLaunchIntent(getLaunchIntent());
                    GalleryCheckInSharedPreference.updateCheckinCount(HighlightReelActivity.this,
                            checkinCountKey, 1);
                    mVideoEngineService.export(externalOutputPath, exportResolution);

                    // Runs after export has been called, so the edit flags and totals are counted
                    // for this export.
                    updateCheckin();
                    return null;
                }
            }
            new StartExportTask().execute();
        }
    }

    /**
     * Auto reels use "share" wording and all others "save", both here and in getSavingText.
     */
    private String getSavingTitle() {
        return isAutoHLR() ? getString(R.string.hlr_preparing_to_share)
                : getString(R.string.hlr_preparing_to_save);
    }

    private String getSavingText() {
        return isAutoHLR() ? getString(R.string.hlr_preparing_to_share_msg)
                : getString(R.string.hlr_preparing_to_save_msg);
    }

    /**
     * Each set edit flag adds one to its counter and is then reset, so the next export counts only
     * newer edits. The export count and the exported length are added on every call.
     */
    private void updateCheckin() {
        if (mIsTitleChanged) {
            GalleryCheckInSharedPreference.updateCheckinCount(this, "prefHlrEditDefTitle",
                    1);
            mIsTitleChanged = false;
        }
        if (mIsDurationChanged) {
            GalleryCheckInSharedPreference.updateCheckinCount(this,
                    "prefHlrEditDefDuration", 1);
            mIsDurationChanged = false;
        }
        if (mIsMediaChanged) {
            GalleryCheckInSharedPreference.updateCheckinCount(this, "prefHlrEditDefMedia",
                    1);
            mIsMediaChanged = false;
        }
        if (mIsMusicChanged) {
            String audioTrack = mMediaManager.getAudioTrack();
            // "hom" is counted only for a non-empty track path that does not start with "/data";
            // "prefHlrEditDefMusic" is counted for any music edit.
            if (audioTrack != null && !audioTrack.isEmpty() && !audioTrack.startsWith("/data")) {
                GalleryCheckInSharedPreference.updateCheckinCount(this,
                        "hom", 1);
            }
            GalleryCheckInSharedPreference
                    .updateCheckinCount(this, "prefHlrEditDefMusic", 1);
            mIsMusicChanged = false;
        }
        if (mIsPeopleSliderChanged) {
            GalleryCheckInSharedPreference.updateCheckinCount(this,
                    "psc", 1);
            mIsPeopleSliderChanged = false;
        }

        // Export count.
        GalleryCheckInSharedPreference.updateCheckinCount(this, "prefHlrExportedKey", 1);

        // Exported movie length.
        GalleryCheckInSharedPreference.updateCheckinCount(this,
                "prefHlrExportedLengthKey", mMediaManager.getDuration());
    }

    /**
     * Stores the flag in the manager, then posts a title refresh: Share when the reel is already
     * saved or is an auto reel, Save otherwise. Both the footer button and the preview's button
     * get the same text.
     */
    private void setHasCustomizationChanges(boolean value) {
        mMediaManager.setHasCustomizationChanges(value);

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String title = (isHLRSaved()
                        || isAutoHLR())
                        ? getString(R.string.share)
                        : getString(R.string.save);

                mButtonsFragment.setButtonTitle(title);
                mPreviewFragment.setSaveBtnText(title);
                }
            });
    }

    /**
     * A saved reel whose output path resolves to a content URI goes to the share dialog. Otherwise
     * a reel opened with an id extra whose title changed asks replace or new, once per activity.
     * Every other case exports directly.
     */
    private void saveHLR() {
        Uri uri = (isHLRSaved() ?
                Utils.getVideoContentUri(getBaseContext(), mMediaManager.getHLROutputPath()) : null);

        if (uri != null) {
           showHLRShareDialog(mMediaManager.getHLRMovieTitle(), mMediaManager.getHLROutputPath(), uri);
        }
        else {
            // For example, an existing reel renamed and saved for the first time gets the prompt;
            // saving it again after answering skips straight to startExport.
            if(getIntent().hasExtra(Constants.HLR_EXTRA_ID) && mMediaManager.isTitleChanged()
              && !mReplaceDialogShown) {
                showReplaceDialog();
            } else {
               startExport();
            }
        }
    }

    /**
     * Shows at most one prompt. Save-new resets the id to 0 and clears the output path, so
     * startExport creates a new file and a new project; Replace keeps both.
     */
    private void showReplaceDialog() {
        if (mReplaceDialog == null) {
            mReplaceDialog = new ReplaceDialog(this, new ReplaceDialog.Listener() {

                @Override
                public void onSaveNewClick() {
                    mReplaceDialogShown = true;
                    // Reset HLR ID to save as new.
                    mMediaManager.setHighlightReelId(0);
                    mMediaManager.setHLROutputPath("");
                    startExport();
                }

                @Override
                public void onReplaceClick() {
                    mReplaceDialogShown = true;
                    startExport();
                }

                @Override
                public void onDismiss() {
                    mReplaceDialog = null;
                }
            });
            mReplaceDialog.show();
        }
    }

    /**
     * Called from onPause, so a prompt left open does not outlive the visible activity.
     */
    private void dismissReplaceDialog() {
        if (mReplaceDialog != null) {
            mReplaceDialog.dismiss();
            mReplaceDialog = null;
        }
    }
}
