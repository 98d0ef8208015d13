package com.motorola.videoplayer.caption;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one markup tag of a caption line, such as {@code <SYNC Start=1000>}, {@code <P Class="ENCC">}
 * or {@code </BODY>}, from its '<'. The name is kept as written; attribute names are lower-cased and
 * the quotes around values dropped.
 */
class TagPaser {
    private static final Pattern ATTR = Pattern.compile(
            "([^\\s=/]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"']+)))?");
    private String mTagName = "";
    private HashMap<String, String> mAttrs;
    private boolean mClosedTag;

    /**
     * chars[index] is the '<'. Returns the index of the '>' that ends the tag, or the last index when
     * the line ends first.
     */
    public int parse(char[] chars, int index) {
        int end = index + 1;
        while (end < chars.length && chars[end] != '>') {
            end++;
        }
        String tag = new String(chars, index + 1, end - index - 1).trim();
        if (tag.startsWith("/")) {
            mClosedTag = true;
            tag = tag.substring(1).trim();
        }
        int nameEnd = 0;
        while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd))
                && tag.charAt(nameEnd) != '/') {
            nameEnd++;
        }
        mTagName = tag.substring(0, nameEnd);
        Matcher m = ATTR.matcher(tag.substring(nameEnd));
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2)
                    : m.group(3) != null ? m.group(3) : m.group(4);
            if (mAttrs == null) {
                mAttrs = new HashMap<String, String>();
            }
            mAttrs.put(m.group(1).toLowerCase(Locale.ROOT), value != null ? value : "");
        }
        return Math.min(end, chars.length - 1);
    }

    public String getTagName() {
        return mTagName;
    }

    /** Null when the tag has no attributes. */
    public HashMap<String, String> getAttrs() {
        return mAttrs;
    }

    /** True for an end tag such as {@code </BODY>}. */
    public boolean isClosedTag() {
        return mClosedTag;
    }
}
