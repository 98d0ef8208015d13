/*
 * Checks the SRT and SAMI caption parsers on tiny files: each test writes its text into the JUnit
 * temporary folder through file(), builds a parser over that file and asserts what the parser
 * reports for the track named lang1.
 */
package com.motorola.videoplayer.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaptionParsersTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void srtTagsLinesGapsAndExtraBlankLines() throws IOException {
        SrtParser p = new SrtParser(file("a.srt", "1\r\n00:00:01,000 --> 00:00:02,000\r\n"
                + "<i>One</i><br>two\r\n\r\n\r\n2\r\n00:00:02,500 --> 00:00:03,000\r\nThree\r\nfour\r\n\r\n\r\n"));
        // Three times are expected. Index 1 is 2000, the end of the first cue, and its text is the
        // blank &nbsp;. A time of 2200 falls in that gap, so it maps to position 1.
        assertEquals(3, p.getCaptionTimeSize("lang1"));
        assertEquals("One\ntwo", p.getCaptionText(1000, "lang1"));
        assertEquals("&nbsp;", p.getCaptionText(p.getCaptionTime(1, "lang1"), "lang1"));
        assertEquals(2000, p.getCaptionTime(1, "lang1"));
        assertEquals("Three\nfour", p.getCaptionText(2500, "lang1"));
        assertEquals(1, p.getCaptionTimePosition(2200, "lang1"));
    }

    @Test
    public void samiCommentsTitleQuotesBreaksAndOneLanguage() throws IOException {
        SamiParser p = new SamiParser(file("a.smi", "<SAMI>\n<HEAD><TITLE>Not a caption</TITLE></HEAD>\n"
                + "<BODY>\n<!-- a comment\nover two lines -->\n"
                + "<SYNC Start=\"1000\"><P Class='X'>One<BR/>two\n<sync start=3000><p>Three\n</BODY>\n"));
        // Only lang1 is expected, and the TITLE and the two-line comment must add no caption.
        assertFalse(p.isExist("lang2"));
        assertEquals(2, p.getCaptionTimeSize("lang1"));
        assertEquals("One\ntwo", p.getCaptionText(1000, "lang1"));
        assertEquals("Three", p.getCaptionText(3000, "lang1"));
        // Time 0 comes before the first SYNC at 1000, so no text is expected.
        assertNull(p.getCaptionText(0, "lang1"));
    }

    @Test
    public void samiStyleClosedOnTheCommentEndLine() throws IOException {
        SamiParser p = new SamiParser(file("b.smi", "<SAMI>\n<HEAD>\n<STYLE TYPE=\"text/css\">\n<!--\n"
                + ".KRCC { Name: Korean; }\n--></STYLE>\n</HEAD>\n<BODY>\n<SYNC Start=1000><P Class=KRCC>One\n</BODY>\n"));
        assertEquals("One", p.getCaptionText(1000, "lang1"));
    }

    private File file(String name, String text) throws IOException {
        File f = mFolder.newFile(name);
        // Closing the writer flushes the text before a parser opens the file.
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }
}
