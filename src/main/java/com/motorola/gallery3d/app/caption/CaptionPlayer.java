/*
 * Shows subtitles over a video view: it finds a .smi, .sami or .srt file with the same base name
 * in the video's folder, parses it on a background thread, and drives two caption viewers from the
 * video view's state callbacks. Play, resume and seek states call play, which reads preferences,
 * adds the caption and sync-control views to the root layout if they are absent, and seeks each
 * viewer to the video position shifted by the sync offset. Pause and stop call stop, which waits
 * for parsing, drops queued messages and removes the views. If play arrives before parsing ends,
 * mPendingPlay makes the parse-done message retry play, polling every 200 ms until the video is
 * playing.
 */
package com.motorola.gallery3d.app.caption;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.app.CustomVideoView;
import com.motorola.videoplayer.caption.SamiParser;
import com.motorola.videoplayer.caption.SrtParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class CaptionPlayer implements CustomVideoView.OnStateChangeListener,
        CustomVideoView.OnOrientationChangeListener {
    private static final String TAG = "CaptionPlayer";
    private static final boolean DEBUG = false;
    /**
     * The caption type is set by searchSubtitleFile and picks which parser the parse thread
     * builds.
     */
    private static final int CAPTION_TYPE_SMI = 1;
    private static final int CAPTION_TYPE_SRT = 2;
    private static final int PARSING_IS_DONE = 1;
    private static final int HIDE_SYNC_CONTROLLER = 2;
    /**
     * Delay in milliseconds before the sync controller hides itself after its last use.
     */
    private static final int HDIE_SYNC_CONTROLLER_TIME = 3000;
    private static final int PLAY_START = 3;
    /**
     * Polling interval in milliseconds for PLAY_START while the video view is not yet playing.
     */
    private static final int CHECK_MSG_DELAY_TIME = 200;
    /**
     * Message code used only by each CaptionViewer's own handler, so reusing the value 1 does not
     * clash with PARSING_IS_DONE.
     */
    private static final int SHOW_SUBTITLE = 1;

    private CaptionViewer mCaptionViewer;
    /**
     * Second-language viewer; it is only driven when mShowAllLanguage is true.
     */
    private CaptionViewer mSubCaptionViewer;
    private Activity mActivity;
    private CustomVideoView mVideoView;
    /**
     * Written by the parse thread and read on the UI thread; it stays null until a parse succeeds.
     */
    private CaptionParser mParser;
    private LayoutInflater mInflater;
    private LinearLayout mCaptionLayout;
    private View mSyncController;
    /**
     * True while the caption layout and sync controller are attached to the root layout.
     */
    private boolean mCreateLayout;
    private Thread mParserThread;
    private boolean mDisplayCaption;
    private boolean mShowAllLanguage;
    private String mCurrentLanguage;
    /**
     * Offset in seconds added to the video position; the sync buttons change it by 0.5. For
     * example, -1.5 makes a video position of 5000 ms look up captions at 3500 ms.
     */
    private float mSyncValue;
    private int mFontSize;
    private int mCaptionType;
    private File mCaptionFile;
    /**
     * Set when play is asked for before the parser exists, so PARSING_IS_DONE knows to start
     * playback.
     */
    private boolean mPendingPlay;
    
    /**
     * Built with the default constructor, so it runs on the looper of the thread that constructs
     * CaptionPlayer, and all view changes below happen there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            switch(msg.what) {
            case PARSING_IS_DONE:
                // A finished parse starts captions only if play was already requested; otherwise
                // the next play call picks up the parser.
                if (mPendingPlay) {
                    sendEmptyMessage(PLAY_START);
                } 
                break;
            case HIDE_SYNC_CONTROLLER:
                mSyncController.setVisibility(View.GONE);
                break;
            case PLAY_START:
                // PLAY_START keeps re-posting itself every 200 ms until the video reports playing,
                // then starts captions at the current position.
                if (mVideoView.isPlaying()) {
                    play(mVideoView.getCurrentPosition());
                } else {
                    sendEmptyMessageDelayed(PLAY_START, CHECK_MSG_DELAY_TIME);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * The view is cast to CustomVideoView, so passing any other VideoView throws
     * ClassCastException. The viewers start on "lang1" and "lang2", and release undoes the
     * listener registration made here.
     */
    public CaptionPlayer(Activity activity, VideoView videoView)
    {
        // This reset runs before the fields are assigned; mCreateLayout and mDisplayCaption are
        // not reset and keep their false defaults.
        initVariables();
        mActivity = activity;

        mVideoView = (CustomVideoView)videoView;

        mCaptionViewer = new CaptionViewer("lang1");
        mSubCaptionViewer = new CaptionViewer("lang2");

        if (mVideoView != null) {
            mVideoView.setOnStateChangeListener(this);
            mVideoView.setOnOrientationChangeListener(this);
        }
    }

    private void initVariables()
    {

        mCaptionViewer = null;
        mSubCaptionViewer = null;
        mActivity = null;
        mVideoView = null;
        mParser = null;
        mInflater = null;
        mSyncController = null;
        mParserThread = null;
        mShowAllLanguage = false;
        mCurrentLanguage = "";
        mSyncValue = 0;
        mFontSize = 0;
        mCaptionType = CAPTION_TYPE_SMI;
        mCaptionFile = null;
        mPendingPlay = false;
    }

    /**
     * The file is reparsed only when a subtitle file is found and its path differs from the
     * current one. When no file is found, the previous file and parser are kept.
     */
    public void setCaptionFile(Uri uri) {

        File file = getCaptionFile(uri);

        // searchSubtitleFile has already set mCaptionType, which the thread below reads to pick
        // the parser.
        if (file != null && (mCaptionFile == null || file.compareTo(mCaptionFile) != 0)) {
            mCaptionFile = file;
            mParser = null;
            // Parsing runs off the UI thread. PARSING_IS_DONE is posted even when parsing throws,
            // so a pending play is retried. If parsing failed, mParser stays null.
            mParserThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mCaptionType == CAPTION_TYPE_SMI) {
                            mParser = new SamiParser(file);
                        } else if (mCaptionType == CAPTION_TYPE_SRT) {
                            mParser = new SrtParser(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(PARSING_IS_DONE);
                }
            });

            mParserThread.start();
        }
    }

    public boolean canDisplayCaption() {

        return mDisplayCaption && mParser != null;
    }

    /**
     * startTime is the video position in milliseconds. Preferences are reread on each call, so
     * setting changes apply from the next play, seek or resume.
     */
    public void play(long startTime) {

        readCaptionSetting();

        if (mDisplayCaption) {
            if (mParser == null) {
                mPendingPlay = true;
            } else {

                // in play case, Caption need to be refreshed if it is changed
                // from parsing
                mPendingPlay = false;
                applySubtitleSetting();
                addCaptionPlayerLayout();

                // Sync offset in milliseconds; for example, startTime 10000 with mSyncValue 0.5
                // gives 10500.
                long l = startTime + (long)(mSyncValue * 1000);
                mCaptionViewer.seekTo(l);

                // The second viewer is seeked only when both languages are shown, which
                // applySubtitleSetting has just decided.
                if (mSubCaptionViewer != null && mShowAllLanguage) {
                    mSubCaptionViewer.seekTo(l);
                }
            }
        }
    }

    /**
     * The join blocks the caller until parsing ends, so mParser is settled before the viewers are
     * cleared. Queued PLAY_START, parse-done and hide messages are dropped after it.
     */
    public void stop() {

        if (mParserThread != null) {
            try {
                mParserThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mHandler.removeCallbacksAndMessages(null);

        // Without a parser the viewers were never started, so only the layout needs removing.
        if (mParser != null) {
            mCaptionViewer.clear();

            if (mSubCaptionViewer != null && mShowAllLanguage) {
                mSubCaptionViewer.clear();
            }

            if (mSyncController != null) {
                mSyncController.setVisibility(View.GONE);
            }
        }

        removeCaptionPlayerLayout();
    }

    /**
     * Only the listeners are detached; the layout and the parse thread are left to stop.
     */
    public void release() {

        if (mVideoView != null) {
            mVideoView.setOnStateChangeListener(null);
            mVideoView.setOnOrientationChangeListener(null);
        }
    }

    /**
     * The sync controller exists only after addCaptionPlayerLayout has run. Each call restarts the
     * 3-second hide timer, so repeated taps keep it visible.
     */
    public void displaySyncController() {
        mSyncController.setVisibility(View.VISIBLE);

        // set next hide msg
        mHandler.removeMessages(HIDE_SYNC_CONTROLLER);
        mHandler.sendEmptyMessageDelayed(HIDE_SYNC_CONTROLLER, HDIE_SYNC_CONTROLLER_TIME);
    }

    public void hideSyncController() {
        // remove next hide msg
        mHandler.removeMessages(HIDE_SYNC_CONTROLLER);
        mSyncController.setVisibility(View.GONE);
    }

    /**
     * Captions display by default. The font size preference is stored as a string and parsed with
     * Integer.valueOf, which throws NumberFormatException on non-numeric text.
     */
    private void readCaptionSetting() {

        Context context = mActivity.getApplicationContext();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        mDisplayCaption = prefs.getBoolean("pref_gallery_display_subtitle", true);
        mFontSize = Integer.valueOf(prefs.getString(
                "pref_gallery_subtitle_font_size", context.getResources()
                        .getString(R.string.default_value_pref_gallery_subtitle_font_size)));

        // get preference
        mCurrentLanguage = prefs
                .getString(
                        "pref_gallery_subtitle_language",
                        context.getResources().getString(
                                R.string.default_value_pref_gallery_subtitle_language));
    }

    /**
     * Runs once per attach: the sync controller is centred, and captions sit at the bottom in
     * landscape or below the video in portrait, where the window background is set to black.
     */
    private void addCaptionPlayerLayout() {

        if (mCreateLayout == false) {
            // mInflater must be set before getCaptionSyncController, which inflates with it.
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout root = (RelativeLayout) mActivity
                    .findViewById(R.id.movie_view_root);
            android.widget.RelativeLayout.LayoutParams controller_param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            controller_param.addRule(RelativeLayout.CENTER_VERTICAL);
            controller_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.addView(getCaptionSyncController(), controller_param);

            int orientation = mActivity.getResources().getConfiguration().orientation;
            mCaptionLayout = (LinearLayout) mInflater.inflate(R.layout.caption_layout,
                    null);
            android.widget.RelativeLayout.LayoutParams caption_param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                caption_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                caption_param.addRule(RelativeLayout.BELOW, mVideoView.getId());
            }
            caption_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.addView(mCaptionLayout, caption_param);

            // The viewers find their TextViews only after the inflated layout is added to the
            // activity's view tree.
            mCaptionViewer.attachCaptionView(mActivity.findViewById(R.id.caption_text));
            mSubCaptionViewer.attachCaptionView(mActivity
                    .findViewById(R.id.caption_text_sub));

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Window win = mActivity.getWindow();
                win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
            mCreateLayout = true;
        }
    }

    /**
     * Repositions the caption layout for a new orientation with the same rules as
     * addCaptionPlayerLayout; it does nothing when the layout is not attached.
     */
    private void updateCaptionPlayerLayout(int orientation) {
        if (mCreateLayout == true) {
            RelativeLayout root = (RelativeLayout) mActivity
                    .findViewById(R.id.movie_view_root);

            android.widget.RelativeLayout.LayoutParams caption_param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    caption_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                    caption_param.addRule(RelativeLayout.BELOW, mVideoView.getId());
            }
            caption_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.updateViewLayout(mCaptionLayout, caption_param);
        }
    }

    /**
     * mSyncController is not cleared, so the next attach reuses the same controller and its
     * current sync label.
     */
    private void removeCaptionPlayerLayout() {
        if (mCreateLayout == true) {
            RelativeLayout root = (RelativeLayout) mActivity
                    .findViewById(R.id.movie_view_root);

            root.removeView(mSyncController);
            root.removeView(mCaptionLayout);
            mCreateLayout = false;
        }
    }

    /**
     * Keeps the trailing slash: "/sdcard/v/a.mp4" gives "/sdcard/v/". A path with no slash is
     * returned whole.
     */
    private String getLastDirectory(String path) {

        int index = path.lastIndexOf('/') + 1;
        if (index > 0) {
            return path.substring(0, index);
        }

        return path;
    }

    /**
     * Strips the folder and the last extension: "/sdcard/v/movie.en.mp4" gives "movie.en". A name
     * with no dot is returned unchanged.
     */
    private String getLastFilename(String path) {
        int index = path.lastIndexOf('/') + 1;
        if (index > 0) {
            path = path.substring(index);
        }

        index = path.lastIndexOf('.') + 1;
        if (index > 0) {
            return path.substring(0, index - 1);
        }

        return path;
    }

    /**
     * "/a/b.SMI" gives "SMI"; a name with no dot gives "".
     */
    private String getFileExtention(String path) {
        int index = path.lastIndexOf('/') + 1;
        if (index > 0) {
            path = path.substring(index);
        }

        index = path.lastIndexOf('.') + 1;
        if (index > 0) {
            path = path.substring(index);
        } else {
            path = "";
        }

        return path;
    }

    private File getCaptionFile(Uri uri) {

        File file = null;
        if (uri == null || uri.getPath().length() == 0) {
            return null;
        }

        if (uri.toString().startsWith("file://")) {
            String directory = getLastDirectory(uri.getPath());
            if (directory.length() > 0) {
                String filename = getLastFilename(uri.getPath());
                if (filename.length() > 0) {
                    file = searchSubtitleFile(directory, filename);
                }
            }
        } else {
            ContentResolver resolver = mActivity.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);

            file = getCaptionFile(cursor);
        }

        return file;
    }

    /**
     * The cursor is closed on every path where it is non-null, including when the DATA column
     * lookup throws.
     */
    private File getCaptionFile(Cursor cursor) {

        String filename = "";
        String directory = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String mediaPath = null;
                try {
                    mediaPath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }

                if (mediaPath != null && mediaPath.length() != 0) {
                    directory = getLastDirectory(mediaPath);
                }

                if (mediaPath != null && mediaPath.length() != 0) {
                    filename = getLastFilename(mediaPath);
                }
            } else {
                cursor.close();
            }

            if (directory.length() != 0 && filename.length() != 0) {
                return searchSubtitleFile(directory, filename);
            }
        }

        return null;
    }

    /**
     * Matches files whose base name equals the video's base name, ignoring case. The first .smi,
     * .sami or .srt file in listFiles order wins, which also sets mCaptionType; for example,
     * "Clip.mp4" next to "clip.SRT" selects SRT. listFiles gives null for a missing directory, and
     * then no file is found.
     */
    private File searchSubtitleFile(String searchDir, final String fileName) {

        File searchFileDir = new File(searchDir);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile()
                        && (getLastFilename(file.getName())
                                .compareToIgnoreCase(fileName) == 0);
            }
        };
        File[] searchFile = searchFileDir.listFiles(filter);

        File searchedSubtitleFile = null;
        if (searchFile != null) {
            for (int i = 0; i < searchFile.length; i++) {
                String ext = getFileExtention(searchFile[i].toString());
                if (ext.equalsIgnoreCase("smi") || ext.equalsIgnoreCase("sami")) {
                    searchedSubtitleFile = searchFile[i];
                    mCaptionType = CAPTION_TYPE_SMI;
                    break;
                } else if (ext.equalsIgnoreCase("srt")) {
                    searchedSubtitleFile = searchFile[i];
                    mCaptionType = CAPTION_TYPE_SRT;
                    break;
                }
            }
        }

        return searchedSubtitleFile;
    }

    /**
     * The "all" choice shows two lines only for SAMI files that have both lang1 and lang2.
     * Otherwise one viewer is used: with both languages present, it takes the preferred language
     * name; with one present, it takes that one; with neither present, its language is left
     * unchanged.
     */
    private void applySubtitleSetting() {
        if (mParser != null) {
            if (mCurrentLanguage.equalsIgnoreCase("all")) {
                if (mParser.isExist("lang1") && mParser.isExist("lang2")
                        && mCaptionType == CAPTION_TYPE_SMI) {
                    mShowAllLanguage = true;
                } else {
                    mShowAllLanguage = false;
                }
            } else {
                mShowAllLanguage = false;
            }

            if (mShowAllLanguage == false) {

                // Clears any text left on the second line from an earlier two-language session.
                mSubCaptionViewer.clear();

                if (mParser.isExist("lang1") && mParser.isExist("lang2")) {
                    mCaptionViewer.setLanguage(mCurrentLanguage);
                } else {
                    if (mParser.isExist("lang1")) {
                        mCaptionViewer.setLanguage("lang1");
                    }

                    if (mParser.isExist("lang2")) {
                        mCaptionViewer.setLanguage("lang2");
                    }
                }
            } else {
                mCaptionViewer.setLanguage("lang1");
                mSubCaptionViewer.setLanguage("lang2");
            }
        }
    }

    /**
     * Inflated once; the label starts at "0.0" seconds even if mSyncValue is already non-zero.
     */
    private View getCaptionSyncController() {

        if (mSyncController == null) {
            mSyncController = mInflater.inflate(R.layout.caption_sync, null);
            mSyncController.setVisibility(View.GONE);

            final TextView syncText = (TextView)mSyncController.findViewById(R.id.sync_text);
            syncText.setText(0.0f + " " + mVideoView.getResources().getString(R.string.sec));

            ImageButton syncDecBtn = (ImageButton)mSyncController.findViewById(R.id.sync_dec_btn);
            syncDecBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSyncValue -= 0.5f;
                    syncText.setText(mSyncValue + " " + mVideoView.getResources().getString(R.string.sec));

                    displaySyncController();

                    if (mParser != null) {
                        // Each viewer reseeks to the video position plus the new offset. For
                        // example, at 20000 ms with offset 0, a press of plus gives offset 0.5 and
                        // a seek to 20500.
                        mCaptionViewer.seekTo(mCaptionViewer.getCurrentPosition());

                        if (mSubCaptionViewer != null && mShowAllLanguage) {
                            mSubCaptionViewer.seekTo(mSubCaptionViewer.getCurrentPosition());
                        }
                    }
                }
            });

            ImageButton syncIncBtn = (ImageButton)mSyncController.findViewById(R.id.sync_inc_btn);
            syncIncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSyncValue += 0.5f;
                    syncText.setText(mSyncValue + " " + mVideoView.getResources().getString(R.string.sec));

                    displaySyncController();
                    
                    if (mParser != null) {
                        mCaptionViewer.seekTo(mCaptionViewer.getCurrentPosition());

                        if (mSubCaptionViewer != null && mShowAllLanguage) {
                            mSubCaptionViewer.seekTo(mSubCaptionViewer.getCurrentPosition());
                        }
                    }
                }
            });
        }

        return mSyncController;
    }

    /**
     * Play, resume and seek all restart captions from the current video position; stop and pause
     * tear them down.
     */
    @Override
    public void onCustomVideoViewStateChanged(int changedState) {
        switch (changedState) {
        case CustomVideoView.STATE_PLAY:
        case CustomVideoView.STATE_RESUME:
        case CustomVideoView.STATE_SEEK:
            if (mVideoView != null) {
                play(mVideoView.getCurrentPosition());
            }
            break;
        case CustomVideoView.STATE_STOP:
        case CustomVideoView.STATE_PAUSE:
            stop();
            break;
        default:
            break;
    }
    }

    /**
     * Repeats the portrait-black and landscape-default background choice made in
     * addCaptionPlayerLayout, then moves the caption layout.
     */
    @Override
    public void onCustomVideoViewOrientationChanged(int orientation) {

        Window win = mActivity.getWindow();

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                win.setBackgroundDrawable(null);
                break;
            default:
                break;
        }

        updateCaptionPlayerLayout(orientation);
    }

    /**
     * Holds one language's cursor into the parser's caption times: mCurPosition is the index and
     * mSyncTime the time of the caption shown or due. Its handler runs on the constructing thread.
     */
    private class CaptionViewer {
        private int mCurPosition = -1;
        private long mSyncTime = -1;
        private String mLang = "";
        private Handler mDisplayCaptionHandler = null;
        private HandlerThread mThread;
        TextView mCaptionTextView = null;

        private CaptionViewer(String lang) {

            mLang = lang;

            // Each message shows the caption at mSyncTime, advances to the next time, and
            // schedules itself for then. For example, a next time of 12000 and an offset position
            // of 11200 give 800 ms. At position 0 the gap between the two caption times is used,
            // and past the last caption the chain stops.
            mDisplayCaptionHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == SHOW_SUBTITLE) {
                        showCaption(getCaptionText());
                        long prevSyncTime = mSyncTime;
                        mSyncTime = getNextCaptionTime();

                        if (mSyncTime > 0) {
                            long delayTime;
                            if(mVideoView.getCurrentPosition() > 0) {
                                delayTime = mSyncTime - getCurrentPosition();
                            } else { // no playback position available
                                delayTime = mSyncTime - prevSyncTime;
                            }
                            
                            sendEmptyMessageDelayed(SHOW_SUBTITLE, delayTime);
                        } else {
                            removeMessages(SHOW_SUBTITLE);
                        }
                    }
                }
            };
        }

        private void initCaptionViewer() {
            mDisplayCaptionHandler.removeMessages(SHOW_SUBTITLE);
        }

        private void setLanguage(String lang) {
            mLang = lang;
        }

        /**
         * Advances the index even past the end and returns -1 once it passes the last caption
         * time.
         */
        private long getNextCaptionTime() {
            long syncTime = -1;

            mCurPosition++;
            if (mCurPosition < mParser.getCaptionTimeSize(mLang)) {
                syncTime = mParser.getCaptionTime(mCurPosition, mLang);
            }

            return syncTime;
        }

        /**
         * Video position in milliseconds plus the sync offset, the same time base the caption
         * times are compared against.
         */
        private long getCurrentPosition() {
            return mVideoView.getCurrentPosition() + (long)(mSyncValue * 1000);
        }

        /**
         * Any pending message is removed first, so only one chain runs per viewer. An index of -1
         * from the parser schedules nothing.
         */
        private void seekTo(long startTime) {

            initCaptionViewer();

            mCurPosition = mParser.getCaptionTimePosition(startTime, mLang);

            if (mCurPosition != -1) {
                mSyncTime = mParser.getCaptionTime(mCurPosition, mLang);
                // For times 1000, 4000, 8000 and a start of 5000 from index 0, the loop keeps 4000
                // and stops at index 2. Stepping back to 1 shows the 4000 caption now, and the
                // negative delay below fires the handler at once, which moves on to 8000.
                if (mSyncTime < startTime) {
                    for (long syncTime = getNextCaptionTime(); syncTime != -1 && syncTime < startTime; syncTime = getNextCaptionTime()) {

                        mSyncTime = syncTime;
                    }
                    mCurPosition--;

                    showCaption(getCaptionText());
                }

                mDisplayCaptionHandler.sendEmptyMessageDelayed(SHOW_SUBTITLE, (mSyncTime - startTime));
            }
        }

        /**
         * Stops the chain and blanks the text, though showCaption writes only while captions are
         * enabled, a parser exists and the index is valid.
         */
        private void clear() {
            initCaptionViewer();
            showCaption("");
        }

        /**
         * The replacement order matters: "&nbsp;" goes first so "a&nbsp;b" becomes "a b" and not
         * "a ;b". A null caption gives "".
         */
        private String getCaptionText() {
            String caption = mParser.getCaptionText(mSyncTime, mLang);

            return (caption != null ? caption.replaceAll("&nbsp;", " ").replaceAll("&nbsp", " ") : "");
        }

        /**
         * Font size is applied on every update, so a changed preference shows on the next caption.
         * mCaptionTextView must already be attached.
         */
        private void showCaption(String text) {

            if (mDisplayCaption && mParser != null && mCurPosition != -1) {
                mCaptionTextView.setTextSize(mFontSize);
                mCaptionTextView.setText(text);
            }
        }

        private void attachCaptionView(View tv) {
            mCaptionTextView = (TextView)tv;
        }
    };
}
