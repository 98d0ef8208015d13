/*
 * Finds a caption file next to a video, parses it on a background thread, and shows its text over
 * the VideoView in step with playback, with a pop-up control that shifts caption timing in
 * half-second steps. setCaptionFile looks for a .smi, .sami or .srt file whose base name matches
 * the video and starts the matching parser. When parsing finishes, the main Handler picks
 * languages with selectSubtitleSetting and polls every 200 ms until the video plays, then calls
 * play. Two CaptionViewer instances, one per language slot, each schedule their own messages to
 * change the text at each caption time, and the offset mSyncValue is added to the video position
 * wherever times are compared.
 */
package com.motorola.videoplayer.caption;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.motorola.MotGallery2.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.StringTokenizer;

public class CaptionPlayer {

    /**
     * Set by searchSubtitleFile from the extension found, and used by setCaptionFile to choose the
     * parser class; only SMI files can show two languages at once.
     */
    private static final int CAPTION_TYPE_SRT = 2;

    private static final int CAPTION_TYPE_SMI = 1;

    private static final String TAG = "CaptionPlayer";

    private static final boolean DEBUG = false;

    /**
     * Poll interval in ms for checking again whether the video has started after parsing
     * completes.
     */
    private static final int CHECK_MSG_DELAY_TIME = 200;

    private static final int PARSING_IS_DONE = 1;

    /**
     * Sent to the CaptionViewer handlers; it shares the value 1 with PARSING_IS_DONE but goes to a
     * different Handler, so the two never collide.
     */
    private static final int SHOW_SUBTITLE = 1;

    private static final int HIDE_SYNC_CONTROLLER = 2;

    /**
     * Time in ms before the sync controller hides itself after its last use.
     */
    private static final int HDIE_SYNC_CONTROLLER_TIME = 3000;

    private int mCaptionType;

    private boolean mShowCaption;

    private boolean mShowAllLanguage;

    private int mFontSize;

    /**
     * Caption offset in seconds, moved 0.5 up or down per sync button press and multiplied by 1000
     * to get ms wherever it is applied.
     */
    private float mSyncValue;

    /**
     * Language preference from setCaptionSettings; "all" asks for lang1 and lang2 together.
     */
    private String mCurrentLanguage;

    private File mCaptionFile;

    private CaptionViewer mCaptionViewer;

    private CaptionViewer mSubCaptionViewer;

    private Thread mParserThread;

    private VideoView mVideoView;

    /**
     * Written on the parser thread and read on the UI thread; it is null while parsing, after a
     * failed parse, or when no caption file has been found.
     */
    private CaptionParser mParser;

    private LayoutInflater mInflater;

    private View mSyncController;

    private Activity mActivity;

    /**
     * PARSING_IS_DONE posts itself again every CHECK_MSG_DELAY_TIME ms while the video is not
     * playing, and stops once play is called; stop removes any pending copy.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PARSING_IS_DONE) {
                selectSubtitleSetting();
                if (mVideoView.isPlaying()) {
                    play(mVideoView.getCurrentPosition());
                } else {
                    sendEmptyMessageDelayed(PARSING_IS_DONE, CHECK_MSG_DELAY_TIME);
                }
            }
            if (msg.what == HIDE_SYNC_CONTROLLER) {
                // Hides the controller when the timer set by displaySyncController expires.
                mSyncController.setVisibility(View.GONE);
            }
        };
    };

    /**
     * Draws one language slot. mCurPosition is an index into the parser's caption list and
     * mSyncTime is the time of the caption shown; both are -1 until seekTo places them.
     */
    private class CaptionViewer {

        private int mCurPosition = -1;

        private long mSyncTime = -1;

        private String mLang = "";

        private Handler mDisplayCaptionHandler = null;

        private CaptionViewer(String language) {
            mLang = language;
            mDisplayCaptionHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == SHOW_SUBTITLE) {
                        // Shows the caption for mSyncTime, moves to the next caption time and
                        // schedules itself for it. Example: with the video at 4000 ms, offset 0
                        // and the next caption at 5500 ms, the delay is 1500 ms; at position 0,
                        // the gap between the two caption times is used instead.
                        showCaption(getCaptionText());

                        long oldSyncTime = mSyncTime;
                        mSyncTime = getNextCaptionTime();
                        if (mSyncTime > 0) {
                            long delayTime;
                            if (mVideoView.getCurrentPosition() > 0) {
                                delayTime = mSyncTime - getCurrentPosition();
                            } else {
                                delayTime = mSyncTime - oldSyncTime;
                            }
                            sendEmptyMessageDelayed(SHOW_SUBTITLE, delayTime);
                        } else {
                            // Past the last caption, the pending message is dropped and both
                            // caption layouts are emptied.
                            removeMessages(SHOW_SUBTITLE);
                            ((LinearLayout)mActivity.findViewById(R.id.caption_view))
                                    .removeAllViews();
                            ((LinearLayout)mActivity.findViewById(R.id.sub_caption_view))
                                    .removeAllViews();
                        }
                    }
                }
            };
        }

        private void initCaptionViewer() {
            mDisplayCaptionHandler.removeMessages(SHOW_SUBTITLE);
        }

        private void setLanguage(String language) {
            mLang = language;
        }

        /**
         * Pre-increments the index, so each call moves one caption forward; it returns -1 once the
         * index reaches the parser's caption count, which leaves mCurPosition one past the end.
         */
        private long getNextCaptionTime() {
            long syncTime = -1;
            mCurPosition++;

            if (mCurPosition < mParser.getCaptionTimeSize(mLang)) {
                syncTime = mParser.getCaptionTime(mCurPosition, mLang);
            }
            return syncTime;
        }

        private long getCurrentPosition() {
            // Example: with the video at 10000 ms and mSyncValue -1.5, this gives 8500 ms.
            return mVideoView.getCurrentPosition() + (long)(mSyncValue * 1000);
        }

        private void seekTo(long currtentPosition) {
            initCaptionViewer();

            // An index of -1 schedules nothing and leaves this viewer idle.
            mCurPosition = mParser.getCaptionTimePosition(currtentPosition, mLang);
            if (mCurPosition != -1) {
                mSyncTime = mParser.getCaptionTime(mCurPosition, mLang);

                // If the found caption starts before the position, the loop advances to the last
                // caption starting before it, and the index is stepped back to match mSyncTime.
                // Example: captions at 1000, 3000 and 6000 with position 4000 and found index 0
                // end with mSyncTime 3000 at index 1; the delay below is then negative, so the
                // handler fires at once and schedules 6000.
                if (mSyncTime < currtentPosition) {
                    long nextSyncTime = getNextCaptionTime();
                    while (nextSyncTime != -1 && nextSyncTime < currtentPosition) {
                        mSyncTime = nextSyncTime;
                        nextSyncTime = getNextCaptionTime();
                    }
                    mCurPosition--;
                    showCaption(getCaptionText());
                }
                // When the found caption starts after the position, this is the wait until it
                // starts.
                mDisplayCaptionHandler.sendEmptyMessageDelayed(SHOW_SUBTITLE, mSyncTime
                        - currtentPosition);
            }
        }

        private void clear() {
            initCaptionViewer();
            showCaption("");
        }

        private String getCaptionText() {
            // Text is looked up by mSyncTime, not by index; a null result becomes an empty string.
            String subtitlestring = mParser.getCaptionText(mSyncTime, mLang);
            // "&nbsp;" is replaced first, because the other order would turn "a&nbsp;b" into "a
            // ;b".
            return subtitlestring != null ? subtitlestring.replaceAll("&nbsp;", " ").replaceAll(
                    "&nbsp", " ") : "";
        }

        private void addCaptionText(LinearLayout layout, String text) {
            View captionText = mInflater.inflate(R.layout.caption_text, null);
            ((TextView)captionText.findViewById(R.id.caption_text)).setTextSize(mFontSize);
            ((TextView)captionText.findViewById(R.id.caption_text)).setText(text);
            layout.addView(captionText);
        }

        private void showCaption(String subtitlestring) {
            // Draws nothing while captions are off, while no parser is ready, or before seekTo has
            // found an index.
            if (mShowCaption && (mParser != null) && (mCurPosition != -1)) {

                LinearLayout layout;
                // With two languages shown, lang1 goes to caption_view and lang2 to
                // sub_caption_view; a single language always uses sub_caption_view.
                if (mShowAllLanguage) {
                    if (mLang.equalsIgnoreCase("lang1")) {
                        layout = (LinearLayout)mActivity.findViewById(R.id.caption_view);
                    } else {
                        layout = (LinearLayout)mActivity.findViewById(R.id.sub_caption_view);
                    }
                } else {
                    layout = (LinearLayout)mActivity.findViewById(R.id.sub_caption_view);
                }
                layout.removeAllViews();

                // Each newline-separated line becomes its own TextView. Text with no tokens, such
                // as an empty or newline-only string, still adds one empty row.
                StringTokenizer st = new StringTokenizer(subtitlestring, "\n");
                String token = "";
                if (st.hasMoreTokens()) {
                    do {
                        token = st.nextToken().trim();
                        addCaptionText(layout, token);
                    } while (st.hasMoreTokens());
                } else {
                    token = subtitlestring.trim();
                    addCaptionText(layout, token);
                }

            }
        }
    }

    /**
     * mInflater is set inside buildCaptionPlayerLayout, and addCaptionText relies on it later.
     */
    public CaptionPlayer(Activity activity, VideoView videoView) {
        initVariables();
        mActivity = activity;
        mVideoView = videoView;

        mCaptionViewer = new CaptionViewer("lang1");
        mSubCaptionViewer = new CaptionViewer("lang2");
        buildCaptionPlayerLayout();
    }

    private void initVariables() {

        mCaptionViewer = null;
        mSubCaptionViewer = null;
        mActivity = null;
        mVideoView = null;
        mParser = null;
        mInflater = null;
        mSyncController = null;
        mParserThread = null;

        mShowAllLanguage = false;
        mShowCaption = false;
        mCurrentLanguage = "";
        mSyncValue = 0;
        mFontSize = 0;

        // 1 is CAPTION_TYPE_SMI.
        mCaptionType = 1;
        mCaptionFile = null;
    }

    public void setCaptionFile(Uri mUri) {
        File file = getCaptionFile(mUri);
        // Parses again only when a caption file is found and differs from the current one; when
        // none is found, the old parser and file are kept.
        if (file != null && (mCaptionFile == null || file.compareTo(mCaptionFile) != 0)) {
            mCaptionFile = file;
            // Cleared first so that play and hasCaptionFile see no captions until the new parse
            // finishes.
            mParser = null;

            // Parsing runs off the UI thread. On IOException, mParser stays null.
            mParserThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (mCaptionType == CAPTION_TYPE_SMI)
                            mParser = new SamiParser(file);
                        else if (mCaptionType == CAPTION_TYPE_SRT)
                            mParser = new SrtParser(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Language selection is posted to the UI thread. The delayed PARSING_IS_DONE
                    // then repeats it and starts display once the video plays. Both also run after
                    // a failed parse, where a null parser makes them show nothing.
                    mHandler.post(new Runnable() {
                        public void run() {
                            selectSubtitleSetting();
                        }
                    });
                    mHandler.sendEmptyMessageDelayed(PARSING_IS_DONE, CHECK_MSG_DELAY_TIME);
                }
            });
            mParserThread.start();
        }
    }

    public void setCaptionSettings(boolean show, int font_size, String language) {
        // Cancels scheduled captions in both viewers before applying the new settings; nothing
        // shows again until play is called.
        mCaptionViewer.initCaptionViewer();
        mSubCaptionViewer.initCaptionViewer();
        mShowCaption = show;
        mFontSize = font_size;
        mCurrentLanguage = language;
        selectSubtitleSetting();
    }

    public boolean hasCaptionFile() {
        return (mParser != null);
    }

    public void play(long currentPosition) {
        if (mShowCaption && (mParser != null)) {
            // The offset is applied once here, and each viewer then seeks to the shifted position;
            // the second viewer runs only when both languages are shown.
            currentPosition += (long)(mSyncValue * 1000);
            mCaptionViewer.seekTo(currentPosition);
            if ((mSubCaptionViewer != null) && (mShowAllLanguage)) {
                mSubCaptionViewer.seekTo(currentPosition);
            }
        }
        Log.i(TAG, "play()" + mParser);
    }

    public void stop() {
        // Waits for a running parser so that mParser no longer changes below, then drops pending
        // parse-done and hide messages.
        if (mParserThread != null) {
            try {
                mParserThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Passing null drops every pending message and callback on this handler, including the
        // poll started by setCaptionFile.
        mHandler.removeCallbacksAndMessages(null);
        if (mParser != null) {
            mCaptionViewer.clear();
            if ((mSubCaptionViewer != null) && (mShowAllLanguage)) {
                mSubCaptionViewer.clear();
            }
            mSyncController.setVisibility(View.GONE);
        }

        Log.i(TAG, "stop()" + mParser);
    }

    public void displaySyncController() {
        // Each call restarts the hide timer, so the controller stays up for 3 seconds after the
        // last press.
        mSyncController.setVisibility(View.VISIBLE);
        mHandler.removeMessages(HIDE_SYNC_CONTROLLER);
        mHandler.sendEmptyMessageDelayed(HIDE_SYNC_CONTROLLER, HDIE_SYNC_CONTROLLER_TIME);
    }

    public void hideSyncController() {
        mHandler.removeMessages(HIDE_SYNC_CONTROLLER);
        mSyncController.setVisibility(View.GONE);
    }

    private void buildCaptionPlayerLayout() {

        if (mActivity != null) {
            RelativeLayout layout = (RelativeLayout)mActivity.findViewById(R.id.root);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.addView(getCaptionSyncController(), param);
        }
    }

    private String getLastDirectory(String fullName) {
        // Keeps everything up to and including the last separator. Example: "/sdcard/v/a.mp4"
        // gives "/sdcard/v/", and a name without a separator comes back unchanged.
        int iIndex = fullName.lastIndexOf(File.separator.toCharArray()[0]) + 1;
        return iIndex > 0 ? fullName.substring(0, iIndex) : fullName;
    }

    private String getLastFilename(String fullName) {
        // Example: "/sdcard/v/clip.en.mp4" gives "clip.en", and a name with no dot is returned
        // whole.
        String filename = fullName.substring(fullName.lastIndexOf(File.separator.toCharArray()[0]) + 1);

        // Strip the extension, if any
        int iIndex = filename.lastIndexOf('.') + 1;
        if (iIndex > 0) {
            filename = filename.substring(0, iIndex - 1);
        }

        return filename;
    }

    private String getFileExtention(String fullName) {
        String extension = "";
        // Returns the text after the last dot of the last path part, or an empty string when there
        // is no dot; "a.SRT" gives "SRT".
        extension = fullName.substring(fullName.lastIndexOf(File.separator.toCharArray()[0]) + 1);

        int iIndex = extension.lastIndexOf('.') + 1;
        if (iIndex > 0) {
            extension = extension.substring(iIndex);
        } else {
            extension = "";
        }
        return extension;
    }

    private File getCaptionFile(Uri mUri) {
        File ret = null;
        String lastPath = "";
        String lastFileName = "";

        if (mUri != null && mUri.getPath().length() != 0) {

            // file URIs are resolved from their path; other URIs are queried through the content
            // resolver for the media file path in the DATA column.
            if (mUri.toString().startsWith("file://")) {
                lastPath = getLastDirectory(mUri.getPath());
                if (lastPath.length() > 0) {
                    lastFileName = getLastFilename(mUri.getPath());
                    if (lastFileName.length() > 0) {
                        ret = searchSubtitleFile(lastPath, lastFileName);
                    }
                }

            } else {
                ret = getCaptionFile(mActivity.getContentResolver().query(mUri, null, null, null,
                        null));
            }
        }
        return ret;
    }

    private File getCaptionFile(Cursor c) {
        String mediaFullPath = "";
        String searchPath = "";
        String fileNameWithoutExtension = "";
        if (c != null) {
            if (c.moveToFirst()) {
                // The cursor is closed on every path, in the finally here or in the else branch
                // below.
                try {
                    mediaFullPath = c.getString(c.getColumnIndexOrThrow(MediaColumns.DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
                if (mediaFullPath != null && mediaFullPath.length() != 0) {
                    searchPath = getLastDirectory(mediaFullPath);
                }
                if (mediaFullPath != null && mediaFullPath.length() != 0) {
                    fileNameWithoutExtension = getLastFilename(mediaFullPath);
                }
            } else {
                c.close();
            }
            if (searchPath.length() != 0 && fileNameWithoutExtension.length() != 0) {
                return searchSubtitleFile(searchPath, fileNameWithoutExtension);
            }
        }
        return null;
    }

    private File searchSubtitleFile(String searchPath, final String fileNameWithoutExtension) {

        File caption = null;
        File baseFile = new File(searchPath);

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Matches files in the video's directory whose name without extension equals the
                // video's, ignoring case; for example, Movie.SMI matches movie.mp4.
                return pathname.isFile()
                        && getLastFilename(pathname.getName()).compareToIgnoreCase(
                                fileNameWithoutExtension) == 0;
            }
        };

        File[] files = baseFile.listFiles(filter);

        if (files != null) {
            String fileExt = "";

            // The first smi, sami or srt match in listFiles order wins, and that order is
            // unspecified, so with both kinds present either one may be picked.
            for (int i = 0; i < files.length; i++) {
                fileExt = getFileExtention(files[i].toString());
                if (fileExt.equalsIgnoreCase("smi") || fileExt.equalsIgnoreCase("sami")) {

                    caption = files[i];
                    // Recording the type here is what makes setCaptionFile create the matching
                    // parser.
                    mCaptionType = CAPTION_TYPE_SMI;
                    break;
                } else if (fileExt.equalsIgnoreCase("srt")) {

                    caption = files[i];
                    mCaptionType = CAPTION_TYPE_SRT;
                    break;
                }
            }
        }
        return caption;
    }

    private void selectSubtitleSetting() {
        if (mParser != null) {
            // Both languages are shown together only when the preference is "all" and the file is
            // SMI with both lang1 and lang2.
            if (mCurrentLanguage.equalsIgnoreCase("all") && mParser.isExist("lang1")
                    && mParser.isExist("lang2") && (mCaptionType == CAPTION_TYPE_SMI)) {

                mShowAllLanguage = true;
            } else {
                mShowAllLanguage = false;
            }

            if (!mShowAllLanguage) {
                mSubCaptionViewer.clear();

                // With both languages present, the primary viewer takes mCurrentLanguage as given;
                // otherwise it takes the one that exists, and keeps its earlier language if
                // neither does.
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

    private View getCaptionSyncController() {

        // Also sets mInflater, which addCaptionText later uses to build caption rows.
        mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSyncController = mInflater.inflate(R.layout.caption_sync, null);
        mSyncController.setVisibility(View.GONE);

        final TextView syncText = (TextView)mSyncController.findViewById(R.id.sync_text);
        syncText.setText("0.0 " + mVideoView.getResources().getString(R.string.sec));

        ImageButton syncDecBtn = (ImageButton)mSyncController.findViewById(R.id.sync_dec_btn);
        syncDecBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press shifts the offset by 0.5 s and seeks both viewers again to the video
                // position plus the new offset, so the change shows without waiting for the next
                // caption. Example: two presses from 0 display "-1.0" seconds.
                mSyncValue -= 0.5f;
                syncText.setText(mSyncValue + " " + mVideoView.getResources().getString(R.string.sec));
                displaySyncController();

                if (mParser != null) {
                    mCaptionViewer.seekTo(mCaptionViewer.getCurrentPosition());
                    if ((mSubCaptionViewer != null) && (mShowAllLanguage)) {
                        mSubCaptionViewer.seekTo(mSubCaptionViewer.getCurrentPosition());
                    }
                }
            }
        });

        ImageButton syncIncBtn = (ImageButton)mSyncController.findViewById(R.id.sync_inc_btn);
        syncIncBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the decrease button, adding 0.5 s and seeking again in the same way.
                mSyncValue += 0.5f;
                syncText.setText(mSyncValue + " " + mVideoView.getResources().getString(R.string.sec));
                displaySyncController();
                if (mParser != null) {
                    mCaptionViewer.seekTo(mCaptionViewer.getCurrentPosition());
                    if ((mSubCaptionViewer != null) && (mShowAllLanguage)) {
                        mSubCaptionViewer.seekTo(mSubCaptionViewer.getCurrentPosition());
                    }
                }
            }
        });
        return mSyncController;
    }
}
