/*
 * Reads a caption file line by line into a model that subclasses define. The constructor calls
 * initialize(), picks a charset from the file's byte order mark, reopens the file with that
 * charset, skips a decoded leading U+FEFF and hands each trimmed line to parse(). Subclasses then
 * answer lookups by time or by index for a language key such as LANG1, LANG2 or LANGALL. Because
 * initialize() and parse() run inside the superclass constructor, subclass field initializers run
 * afterwards and must not reset state those calls built.
 */
package com.motorola.gallery3d.app.caption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class CaptionParser {
    public static final String LANG1 = "lang1";
    public static final String LANG2 = "lang2";
    public static final String LANGALL = "all"; 
    public static final String TAG_BR = "br";
    
    /**
     * The file is opened twice, once by getCharset and once here for reading; any IOException from
     * either pass propagates to the caller.
     */
    public CaptionParser(File file) throws IOException {
        this.initialize();
        String strCharset = getCharset(file);
        
        FileInputStream is = new FileInputStream(file);
        try {
        if (is != null) {
            InputStreamReader isr = new InputStreamReader(is, strCharset);
            if (isr != null) {
                BufferedReader br = new BufferedReader(isr);
                if (br != null) {
                    // A leading byte order mark is skipped so the first line reaches parse without it.
                    br.mark(1);
                    if (br.read() != 0xFEFF) {
                        br.reset();
                    }
                    String line;
                    while ((line = br.readLine()) != null) {
                        // parse caption
                        parse(line.trim());
                    }
                    br.close();
                }
                isr.close();
            }
        }
        } finally {
            is.close();
        }
    }

    abstract protected void initialize();
    abstract protected void parse(String str);
    abstract public boolean isExist(String caption_lang);
    abstract public long getCaptionTime(int position, String caption_lang);
    abstract public int getCaptionTimePosition(long time, String caption_lang);
    abstract public int getCaptionTimeSize(String caption_lang);
    abstract public String getCaptionText(long time, String caption_lang);
    
    /**
     * Walks the BOM strings in order, comparing each with the current byte as lowercase hex and
     * reading the next byte after every match; for FF FE 41 it matches "ff", reads FE, matches
     * "fe", reads 41 and returns true. A mismatch stops at once with false, and end of stream (-1)
     * becomes "ffffffff", which never matches.
     */
    private boolean isMatchedBOM(String[] BOM, int firstByte, FileInputStream is) throws IOException {
        boolean isMatched = false;
        
        for (String strBOM : BOM) {
            if (strBOM.equals(Integer.toHexString(firstByte))) {
                isMatched = true;
                firstByte = is.read();
            } else {
                isMatched = false;
                break;
            }
        }
        
        return isMatched;
    }
    
    /**
     * Falls back to MS949 unless a full BOM is found; a first byte below 0x80 skips every check,
     * and a file starting EF BB 41 fails on the third byte and also stays MS949.
     */
    private String getCharset(File file) throws IOException {
        final String[] UTF8_BOM = {"ef", "bb", "bf"};        // matches with EF BB BF (or 239 187 191 in Decimal)
        final String[] UTF16BE_BOM = {"fe", "ff"};            // matches with FE FF (or 254 255 in Decimal)
        final String[] UTF16LE_BOM = {"ff", "fe"};            // matches with FF FE (or 255 254 in Decimal)
        String strCharset = "MS949";
        
        FileInputStream is = new FileInputStream(file);
        if (is != null) {
            // get first byte
            int firstByte = is.read();
            if (firstByte >= 0x80) {
                if (UTF8_BOM[0].equals(Integer.toHexString(firstByte))) {
                    if (isMatchedBOM(UTF8_BOM, firstByte, is)) {
                        strCharset = "UTF-8";
                    }
                } else if (UTF16BE_BOM[0].equals(Integer.toHexString(firstByte))) {
                    if (isMatchedBOM(UTF16BE_BOM, firstByte, is)) {
                        strCharset = "UTF-16BE";
                    }
                } else if (UTF16LE_BOM[0].equals(Integer.toHexString(firstByte))) {
                    if (isMatchedBOM(UTF16LE_BOM, firstByte, is)) {
                        strCharset = "UTF-16LE";
                    }
                }
            }
            is.close();
        }
        
        return strCharset;
    }
}
