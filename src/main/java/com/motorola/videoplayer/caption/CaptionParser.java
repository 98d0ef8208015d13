/*
 * Base for caption file parsers: it reads a whole file line by line in the constructor and hands
 * each trimmed line to the subclass. The constructor calls initialize first, then picks a charset
 * from the file's leading bytes with getCharset, reopens the file with that charset and feeds
 * parse until end of file. Subclasses answer per-language lookups: whether a language exists, its
 * caption count, the time at an index, the index for a time and the text for a time. Because
 * initialize and parse run from the superclass constructor, subclass field initializers have not
 * yet run when those calls happen.
 */
package com.motorola.videoplayer.caption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class CaptionParser {
    public static final String TAG_BR = "br";
   
    /**
     * Constructor.
     *  
     * @param file Caption file
     * @throws IOException
     */
    public CaptionParser(File file) throws IOException{
        initialize();
        
        // getCharset opens and closes its own stream, so the stream below starts again at the
        // first byte.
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
                    while (true) {
                        String strTemp = br.readLine();
                        if(strTemp!=null){
                            // Lines are trimmed before parse, so subclasses never see leading or
                            // trailing whitespace; blank lines still arrive as empty strings.
                            parse(strTemp.trim());
                        }else{
                            break;
                        }
                    }
                    br.close();
                }
                isr.close();
            }
        }
        } finally {
            // Closes the file stream even when parse or a read throws.
            is.close();
        }
    }
   
    protected abstract void initialize();
    protected abstract void parse(String strText);

    public abstract boolean isExist(String language);
    public abstract String getCaptionText(long syncTime,String language);
    public abstract long getCaptionTime(int startTime,String language);
    public abstract int getCaptionTimePosition(long syncTime,String language);
    public abstract int getCaptionTimeSize(String language);

    /**
     * BOM string sequence check.
     *  
     * @param BOM BOM string
     * @param iCharacter first byte already read from the stream
     * @param is Inputstream
     * @return true if the stream starts with the given BOM
     */
    private boolean isMatchedBOM(String[] BOM, int iCharacter, FileInputStream is) throws IOException{
        // Compares each BOM entry with the lowercase hex of the current byte and reads one more
        // byte after each match, so a full match consumes BOM.length bytes. Example: for UTF8_BOM
        // and bytes ef bb bf every step matches and true is returned, while ef bb 41 fails at the
        // third step. End of stream (-1) becomes "ffffffff" and never matches.
        boolean blRet = false;
        for(int i=0;i<BOM.length;i++){
            if(!BOM[i].equals(Integer.toHexString(iCharacter))){
                blRet = false;
                break;
            }
            blRet = true;
            iCharacter = is.read();
        }
        return blRet;
    }

    /**
     * Get Charset of caption.
     * 
     * @param file Caption file
     * @return Charset 
     * @throws IOException
     */
    private String getCharset(File file) throws IOException{        
        String[] UTF8_BOM = {
            "ef", "bb", "bf"
        };

        String[] UTF16BE_BOM = {
            "fe", "ff"            
        };

        String[] UTF16LE_BOM = {
            "ff", "fe"
        };
        // Fallback used when the first byte is below 0x80, when no BOM matches, or for an empty
        // file, where read returns -1.
        String strCharset = "MS949";

        FileInputStream is = new FileInputStream(file);
        if (is != null) {
            int iCharacter = is.read();
            // A byte below 0x80 cannot start any of the three BOMs, so such files skip the checks.
            if(iCharacter >= 0x80){
                // The first byte decides which BOM is tried; the three first entries differ, so at
                // most one branch runs.
                if (UTF8_BOM[0].equals(Integer.toHexString(iCharacter))){
                    if(isMatchedBOM(UTF8_BOM, iCharacter, is)){
                        strCharset = "UTF-8";
                    }
                }else if (UTF16BE_BOM[0].equals(Integer.toHexString(iCharacter))){
                    if(isMatchedBOM(UTF16BE_BOM, iCharacter, is)){
                        strCharset = "UTF-16BE";
                    }
                }else if (UTF16LE_BOM[0].equals(Integer.toHexString(iCharacter))){
                    if(isMatchedBOM(UTF16LE_BOM, iCharacter, is)){
                        strCharset = "UTF-16LE";
                    }
                }                
            }
            is.close();
        }
        return strCharset;  
        }
    }
