/*
 * Parses SAMI captions line by line into up to two caption tracks. Each track is a list of sync
 * times in file order plus a map from sync time to text. parse tracks tags across lines with the
 * comment, style and pending-sync flags. Text after a sync tag builds up in a buffer and is stored
 * under that sync time when the next sync tag, a closing body tag or the constructor flushes it.
 * Class names read from the style block decide the track, and the lookup methods answer for the
 * keys lang1 and lang2.
 */
package com.motorola.videoplayer.caption;

import com.motorola.gallery3d.app.caption.CaptionParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamiParser extends CaptionParser {
    private static final String ATTR_START = "start";
    private static final String ATTR_CLASS = "class";
    private static final String TAG_SYNC = "sync";
    private static final String TAG_BODY = "body";
    private static final String TAG_TITLE = "title";
    private static final String TAG_P = "p";
    private static final String TAG_STYLE = "style";
    private static final String LANG1 = "lang1";
    private static final String LANG2 = "lang2";
    /**
     * Track one: sync times kept in non-decreasing order for lookups by position, paired with
     * mCaptionEntry1 holding the text for each time; the fields ending in 2 form track two the
     * same way.
     */
    private ArrayList<Long> mTimeEntry1;
    private ArrayList<Long> mTimeEntry2;
    private HashMap<Long, String> mCaptionEntry1;
    private HashMap<Long, String> mCaptionEntry2;
    /**
     * Text gathered since the last flush, with br tags turned into newlines; addSyncTime empties
     * it after storing it.
     */
    private StringBuffer mCaptionBuffer;
    /**
     * Set while a comment opened on an earlier line has not yet reached its '>', so the next line
     * starts by skipping to it.
     */
    private boolean mCommentTag;
    /**
     * True while mSyncTime holds a start time whose caption text has not yet been stored.
     */
    private boolean mHasSyncTime;
    private long mSyncTime;
    /**
     * Class of the latest p tag, compared with mClassLanguage to pick the track.
     */
    private String mCurLang;
    /**
     * Class names from the style block in the order they appear; the first one maps to track one.
     */
    private ArrayList<String> mClassLanguage;
    private static final int MAX_SUPPORT_CLASS_NUM = 2;
    private int class_name_size = 0;
    private boolean mStyleParsing;
    /**
     * Matches a class rule only at the very start of a line, such as ".KRCC {", taking the dot and
     * the letters after it; leading spaces stop the match.
     */
    private static final Pattern CLASS_PATTERN = Pattern.compile("^\\.[a-zA-Z&&[^\\s\\{]]+", Pattern.CASE_INSENSITIVE);

    /**
     * Stores the text still pending after the last sync tag, so a file without a closing body tag
     * keeps its final caption.
     */
    public SamiParser(final File file) throws IOException {
        super(file);
        if (this.mHasSyncTime) {
            this.addSyncTime(this.mSyncTime, this.mCurLang);
        }
    }

    /**
     * Sets up the empty tracks, buffer and flags that parse relies on; mCurLang starts empty, so
     * text before any p class is filed under a name that matches no style class.
     */
    @Override
    protected void initialize() {
        this.mTimeEntry1 = new ArrayList<Long>();
        this.mTimeEntry2 = new ArrayList<Long>();
        this.mCaptionEntry1 = new HashMap<Long, String>();
        this.mCaptionEntry2 = new HashMap<Long, String>();
        this.mCaptionBuffer = new StringBuffer();
        this.mCommentTag = false;
        this.mHasSyncTime = false;
        this.mCurLang = "";
        this.mSyncTime = 0L;
        this.mClassLanguage = new ArrayList<String>();
        this.mStyleParsing = false;
    }

    /**
     * Appends newSync unless it is earlier than the last listed time, which keeps the list sorted
     * for getCaptionTimePosition. An equal time is appended again, and an earlier one is left out
     * of the list although its text stays in the map.
     */
    private void insertSyncTime(final ArrayList<Long> timeEntryArrayList, final long newSync) {
        if (timeEntryArrayList.size() != 0) {
            final int num = timeEntryArrayList.size();
            if (timeEntryArrayList.get(num - 1) > newSync) {
                return;
            }
        }
        timeEntryArrayList.add(newSync);
    }

    /**
     * Files the buffered text under syncTime in the track chosen by the index of lang among the
     * style classes: index 0 goes to track one, and any other index, including no match, goes to
     * track two. With no classes read the index is 0, so all text lands in track one. For example,
     * with classes KRCC and ENCC, a p of class ENCC gives index 1 and track two. An empty buffer
     * stores nothing and lists no time.
     */
    private void addSyncTime(final long syncTime, final String lang) {
        int lang_i;
        for (lang_i = 0; lang_i < this.mClassLanguage.size(); ++lang_i) {
            if (lang.equalsIgnoreCase(this.mClassLanguage.get(lang_i))) {
                break;
            }
        }
        switch (lang_i) {
            case 0:
                if (this.mCaptionBuffer.length() != 0) {
                    // A second caption at the same time replaces the earlier text.
                    if (this.mCaptionEntry1.containsKey(syncTime)) {
                        this.mCaptionEntry1.remove(syncTime);
                    }
                    this.mCaptionEntry1.put(syncTime, this.mCaptionBuffer.toString().trim());
                    this.mCaptionBuffer.delete(0, this.mCaptionBuffer.length());
                    this.insertSyncTime(this.mTimeEntry1, syncTime);
                    break;
                }
                break;
            default:
                if (this.mCaptionBuffer.length() != 0) {
                    if (this.mCaptionEntry2.containsKey(syncTime)) {
                        this.mCaptionEntry2.remove(syncTime);
                    }
                    this.mCaptionEntry2.put(syncTime, this.mCaptionBuffer.toString().trim());
                    this.mCaptionBuffer.delete(0, this.mCaptionBuffer.length());
                    this.insertSyncTime(this.mTimeEntry2, syncTime);
                    break;
                }
                break;
        }
    }

    private void addCaptionText(final char text) {
        this.mCaptionBuffer.append(text);
    }

    /**
     * Returns the index just past the first '>' from index on and clears mCommentTag; with no '>'
     * on the line it returns chars.length and leaves the flag set so the next line keeps skipping.
     */
    protected int skipCommentTag(final char[] chars, final int index) {
        int next_index;
        for (next_index = index; next_index < chars.length; ++next_index) {
            if (chars[next_index] == '>') {
                this.mCommentTag = false;
                ++next_index;
                break;
            }
        }
        return next_index;
    }

    /**
     * First finishes a comment or style block left open by the previous line, then walks the
     * characters, sending tags to TagPaser and other characters to the caption buffer unless a
     * style block is open.
     */
    @Override
    protected void parse(final String line) {
        int next_index = 0;
        final char[] chars = line.toCharArray();
        if (this.mCommentTag) {
            next_index = this.skipCommentTag(chars, next_index);
        }
        if (this.mStyleParsing) {
            next_index = this.parseStyle(chars, next_index);
        }

        for (; next_index < chars.length; next_index++) {
            if (chars[next_index] == '<') {
                // A '<' as the last character is neither parsed nor added and ends the line.
                if (next_index >= chars.length - 1) {
                    break;
                }
                if (chars[next_index + 1] == '!') {
                    // Inside a style block '<!' markers wrapping the CSS are passed over as plain
                    // characters, so the class lines they enclose still reach parseStyle on later
                    // lines.
                    if (!this.mStyleParsing) {
                        this.mCommentTag = true;
                        // Minus one because the loop's increment then steps onto the index after
                        // the comment.
                        next_index = this.skipCommentTag(chars, next_index + 1) - 1;
                        continue;
                    }
                } else {
                    final TagPaser parsingTag = new TagPaser();
                    // The loop's increment moves on from the index TagPaser returns.
                    next_index = parsingTag.parse(chars, next_index);
                    final String tagName = parsingTag.getTagName();
                    HashMap<String, String> attrs;
                    if (tagName.equalsIgnoreCase("sync")) {
                        attrs = parsingTag.getAttrs();
                        if (attrs == null) {
                            continue;
                        }
                        if (!attrs.containsKey("start")) {
                            continue;
                        }
                        // A new sync tag first stores the text gathered for the previous one,
                        // under the previous time and class.
                        if (this.mHasSyncTime && this.mCurLang != null) {
                            this.mHasSyncTime = false;
                            this.addSyncTime(this.mSyncTime, this.mCurLang);
                        }
                        try {
                            // After a non-numeric start no time is pending, so the next sync tag
                            // flushes nothing and the text that follows stays in the buffer ahead
                            // of that tag's text.
                            this.mSyncTime = Long.parseLong(attrs.get("start"));
                            this.mHasSyncTime = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (tagName.equalsIgnoreCase("p") && !this.mStyleParsing) {
                        attrs = parsingTag.getAttrs();
                        if (attrs == null) {
                            continue;
                        }
                        // A p tag without a class attribute leaves mCurLang at the previous class.
                        if (!attrs.containsKey("class")) {
                            continue;
                        }
                        this.mCurLang = attrs.get("class");
                        if (this.mCurLang != null) {
                            continue;
                        }
                        this.mCurLang = "";
                    } else if (tagName.equalsIgnoreCase("br")) {
                        this.addCaptionText('\n');
                    } else {
                        if (tagName.equalsIgnoreCase("title")) {
                            // A title tag drops the rest of this line, so title text on the same
                            // line never reaches the buffer.
                            return;
                        }
                        // A closing body tag stores the last pending caption.
                        if (tagName.equalsIgnoreCase("body") && parsingTag.isClosedTag()) {
                            if (!this.mHasSyncTime || this.mCurLang == null) {
                                continue;
                            }
                            this.mHasSyncTime = false;
                            this.addSyncTime(this.mSyncTime, this.mCurLang);
                        } else if (tagName.equalsIgnoreCase("style")) {
                            // An opening style tag stops text from being buffered and starts class
                            // collection from the next line on; the closing tag resumes normal
                            // text.
                            if (parsingTag.isClosedTag()) {
                                this.mStyleParsing = false;
                            } else {
                                this.mStyleParsing = true;
                            }
                        }
                    }
                }
            } else if (!this.mStyleParsing) {
                this.addCaptionText(chars[next_index]);
            }
        }
    }

    /**
     * Tests the whole line, not just from next_index, against CLASS_PATTERN and records the class
     * name without its dot; once the second class is recorded the rest of that line is dropped.
     * Class rules on the same line as the opening style tag are never seen, because this runs only
     * for lines that begin with style parsing already on.
     */
    private int parseStyle(final char[] chars, final int next_index) {
        Matcher m;
        final String s = new String(chars);
        m = CLASS_PATTERN.matcher(s);
        if (m.find()) {
            final String lang = m.group().substring(1);
            this.mClassLanguage.add(lang);
            ++class_name_size;
            if (class_name_size == MAX_SUPPORT_CLASS_NUM) {
                return chars.length;
            }
        }
        // The line is handed back to the main loop from its first '<' at or after next_index,
        // such as a closing style tag. Any other line is consumed as style content.
        for (int i = next_index; i < chars.length; ++i) {
            if (chars[i] == '<') {
                return i;
            }
        }
        return chars.length;
    }

    /**
     * Maps the key lang1 or lang2, in any letter case, to that track's time list, and any other
     * key to null.
     */
    private ArrayList<Long> getTimeEntry(final String lang) {
        ArrayList<Long> timeEntry = null;
        if (lang.equalsIgnoreCase("lang1")) {
            timeEntry = this.mTimeEntry1;
        } else if (lang.equalsIgnoreCase("lang2")) {
            timeEntry = this.mTimeEntry2;
        }
        return timeEntry;
    }

    @Override
    public int getCaptionTimeSize(final String lang) {
        int size = 0;
        final ArrayList<Long> timeEntry = this.getTimeEntry(lang);
        if (this.getTimeEntry(lang) != null) {
            if (lang.equalsIgnoreCase("lang1")) {
                size = timeEntry.size();
            } else if (lang.equalsIgnoreCase("lang2")) {
                size = timeEntry.size();
            }
        }
        return size;
    }

    /**
     * Returns the index i whose times i and i+1 bracket curTime, taking the lower index when
     * curTime equals a boundary, 0 before the first time and the last index after it. With times
     * 1000, 3000 and 5000: 500 gives 0, 3000 gives 0, 4000 gives 1 and 6000 gives 2. An empty
     * track or unknown key gives -1.
     */
    @Override
    public int getCaptionTimePosition(final long curTime, final String lang) {
        final ArrayList<Long> timeEntryArrayList = this.getTimeEntry(lang);
        if ((timeEntryArrayList != null) && (timeEntryArrayList.size() != 0)) {
            if (curTime < timeEntryArrayList.get(0)) {
                return 0;
            }
            for (int i = 0; i < timeEntryArrayList.size(); ++i) {
                if (i != timeEntryArrayList.size() - 1) {
                    if ((timeEntryArrayList.get(i) <= curTime) && (curTime <= timeEntryArrayList.get(i + 1))) {
                        return i;
                    }
                    continue;
                }
                if (timeEntryArrayList.get(i) <= curTime) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Time at position, or -1 for an out-of-range position, an empty track or an unknown key.
     */
    @Override
    public long getCaptionTime(final int position, final String lang) {
        final ArrayList<Long> timeEntryArrayList = this.getTimeEntry(lang);
        if ((timeEntryArrayList != null) && (timeEntryArrayList.size() != 0) && (position > -1) && (position < timeEntryArrayList.size())) {
            return timeEntryArrayList.get(position);
        }
        return -1L;
    }

    /**
     * Text stored for exactly that time, or null when the key or time has none.
     */
    @Override
    public String getCaptionText(final long syncTime, final String lang) {
        if (lang.equalsIgnoreCase("lang1")) {
            if (this.mCaptionEntry1.containsKey(syncTime)) {
                return this.mCaptionEntry1.get(syncTime);
            }
        } else if (lang.equalsIgnoreCase("lang2")) {
            if (this.mCaptionEntry2.containsKey(syncTime)) {
                return this.mCaptionEntry2.get(syncTime);
            }
        }
        return null;
    }

    /**
     * True when the track's map holds any caption, which also counts texts whose times
     * insertSyncTime left out of the list.
     */
    @Override
    public boolean isExist(final String lang) {
        boolean result = false;
        if (lang.equalsIgnoreCase("lang1")) {
            result = this.mCaptionEntry1.size() == 0 ? false : true;
        } else if (lang.equalsIgnoreCase("lang2")) {
            result = this.mCaptionEntry2.size() == 0 ? false : true;
        }
        return result;
    }
}
