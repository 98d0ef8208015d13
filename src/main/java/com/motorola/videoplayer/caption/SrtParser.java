/*
 * Parses SRT subtitles line by line into one track: a list of start times, a parallel list of end
 * times and a map from time to caption text. parse counts lines within each block: the first is
 * the index, the second the time range, and later lines are text with tags stripped except br. A
 * blank line, or the empty line parsed at the end of construction, commits the block through
 * addSyncTime, which also inserts a blank entry for any gap after the previous caption. The
 * language argument of the lookup methods is ignored.
 */
package com.motorola.videoplayer.caption;

import com.motorola.gallery3d.app.caption.CaptionParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SrtParser extends CaptionParser {
    /**
     * Positions of lines within a block, counted from 1 in mIndex.
     */
    private static final int SRT_TIME_INFO = 2;
    private static final int SRT_INDEX_NUMBER = 1;
    /**
     * Count of non-blank lines in the current block; 0 means no block is open.
     */
    private int mIndex;
    private StringBuffer mCaption;
    private ArrayList<Long> mStartTimeEntry;
    private ArrayList<Long> mEndTimeEntry;
    private HashMap<Long, String> mCaptionEntry;
    /**
     * Start and end of the current block in milliseconds, -1 until a time line is read.
     */
    private Long mStartSyncTime;
    private Long mEndSyncTime;

    public SrtParser(final File file) throws IOException {
        super(file);
        // The end of the file closes a last block that no blank line follows.
        this.parse("");
    }

    @Override
    protected void initialize() {
        this.mStartTimeEntry = new ArrayList<Long>();
        this.mEndTimeEntry = new ArrayList<Long>();
        this.mCaptionEntry = new HashMap<Long, String>();
        this.mCaption = new StringBuffer();
        this.mStartSyncTime = -1L;
        this.mEndSyncTime = -1L;
        this.mIndex = 0;
    }

    private void addCaptionText(final char text) {
        this.mCaption.append(text);
    }

    /**
     * Converts hh:mm:ss,mmm to milliseconds by removing the comma from the seconds part, so
     * 00:01:02,500 gives 2500 + 60000 = 62500. Input without exactly three colon-separated parts
     * gives -1. Parsing runs seconds, then minutes, then hours, so a non-numeric part keeps only
     * the parts read before it.
     */
    private long getMilliSecTime(final String timeString) {
        final String[] timeArray = timeString.split(":");
        if (timeArray.length != 3) {
            return -1L;
        }

        long hour = 0L;
        long minute = 0L;
        long second = 0L;

        try {
            second = new Long(timeArray[2].replace(",", ""));
            minute = new Integer(timeArray[1]) * 60L * 1000L;
            hour = new Integer(timeArray[0]) * 60L * 60L * 1000L;
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

        return second + minute + hour;
    }

    /**
     * A line without exactly two parts around the arrow leaves both times at -1 from the last
     * reset.
     */
    private void getSyncTime(final String syncTime) {
        final String[] syncTimeArray = syncTime.split("-->");
        if (syncTimeArray.length == 2) {
            this.mStartSyncTime = this.getMilliSecTime(syncTimeArray[0].trim());
            this.mEndSyncTime = this.getMilliSecTime(syncTimeArray[1].trim());
        }
    }

    /**
     * Commits the current block: its text goes under the start time, replacing any earlier text at
     * that time, and the start and end times are appended to their lists without sorting.
     */
    private void addSyncTime() {
        if (this.mCaptionEntry.containsKey(this.mStartSyncTime)) {
            this.mCaptionEntry.remove(this.mStartSyncTime);
        }

        // Insert a blank caption at the previous end time when there is a gap before this start time
        if (this.mEndTimeEntry.size() != 0) {
            final int num = this.mEndTimeEntry.size();
            final long sync = this.mEndTimeEntry.get(num - 1);
            // For example, a previous end of 5000 and a new start of 6000 stores "&nbsp;" at 5000
            // and the caption at 6000. This clears the text during the gap.
            if (sync != this.mStartSyncTime) {
                if (this.mCaptionEntry.containsKey(sync)) {
                    this.mCaptionEntry.remove(sync);
                }
                // The gap entry also joins the start list, so the start and end lists differ in
                // length once a gap appears.
                this.mCaptionEntry.put(sync, "&nbsp;");
                this.mStartTimeEntry.add(sync);
            }
        }

        this.mCaptionEntry.put(this.mStartSyncTime, this.mCaption.toString().trim());
        this.mCaption.delete(0, this.mCaption.length());
        this.mStartTimeEntry.add(this.mStartSyncTime);
        this.mEndTimeEntry.add(this.mEndSyncTime);
    }

    @Override
    protected void parse(final String line) {
        // An empty line closes a started block, commits it and resets the counters for the next
        // block. Further empty lines commit nothing.
        if (line.length() == 0) {
            if (this.mIndex > 0) {
                this.addSyncTime();
            }
            this.mStartSyncTime = -1L;
            this.mEndSyncTime = -1L;
            this.mIndex = 0;
        } else {
            // From the fourth line of a block on, each text line is joined to the one before by a
            // newline.
            if (this.mIndex > SRT_TIME_INFO) {
                this.addCaptionText('\n');
            }
            ++this.mIndex;
            // The second line carries the time range and the first the index number, which is
            // ignored; the third and later lines are text.
            if (this.mIndex == SRT_TIME_INFO) {
                this.getSyncTime(line);
            } else if (this.mIndex == SRT_INDEX_NUMBER) {
                return;
            } else {
                final char[] buffer = line.toCharArray();
                int i = 0;
                while (i < buffer.length) {
                    if (buffer[i] == '<') {
                        // A '<' as the last character ends the line without being added.
                        if (i >= buffer.length - 1) {
                            break;
                        }
                        final TagPaser parsingTag = new TagPaser();
                        // Tags are dropped from the text; only br becomes a newline.
                        i = parsingTag.parse(buffer, i);
                        final String tagName = parsingTag.getTagName();
                        if (tagName.equalsIgnoreCase("br")) {
                            this.addCaptionText('\n');
                        }
                    } else {
                        this.addCaptionText(buffer[i]);
                    }
                    ++i;
                }
            }
        }
    }

    /**
     * Counts start entries, gap blanks included, whatever lang is.
     */
    @Override
    public int getCaptionTimeSize(final String lang) {
        return this.mStartTimeEntry.size();
    }

    /**
     * Finds the index whose start times bracket curTime, the lower index winning at a boundary, 0
     * before the first start and the last index after it. With starts 1000, 5000 (a gap blank) and
     * 6000, time 5500 gives 1.
     */
    @Override
    public int getCaptionTimePosition(final long curTime, final String lang) {
        if ((this.mStartTimeEntry != null) && (this.mStartTimeEntry.size() != 0)) {
            if (curTime < this.mStartTimeEntry.get(0)) {
                return 0;
            }
            for (int i = 0; i < this.mStartTimeEntry.size(); ++i) {
                if (i != this.mStartTimeEntry.size() - 1) {
                    if ((this.mStartTimeEntry.get(i) <= curTime) && (curTime <= this.mStartTimeEntry.get(i + 1))) {
                        return i;
                    }
                    continue;
                }
                if (this.mStartTimeEntry.get(i) <= curTime) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Start time at position, or -1 when the position is out of range or no caption was read.
     */
    @Override
    public long getCaptionTime(final int position, final String lang) {
        if ((this.mStartTimeEntry != null) && (this.mStartTimeEntry.size() != 0) && (position > -1) && (position < this.mStartTimeEntry.size())) {
            return this.mStartTimeEntry.get(position);
        }

        return -1L;
    }

    /**
     * Text for an exact start time, including the "&nbsp;" blanks stored for gaps; null for any
     * other time.
     */
    @Override
    public String getCaptionText(final long syncTime, final String lang) {
        if (this.mCaptionEntry.containsKey(syncTime)) {
            return this.mCaptionEntry.get(syncTime);
        }
        return null;
    }

    /**
     * True once any block has been committed, regardless of lang.
     */
    @Override
    public boolean isExist(final String lang) {
        return this.mStartTimeEntry.size() == 0 ? false : true;
    }
}
