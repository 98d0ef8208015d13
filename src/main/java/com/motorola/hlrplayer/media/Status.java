/*
 * Integer result codes returned by Decoder.prepare and decodeFrame and compared by their callers.
 */
package com.motorola.hlrplayer.media;

public class Status {
    public static final int OK = 0;
    public static final int ERROR = 1;
    public static final int INTERRUPTED = 2;
    public static final int UNEXPECTED = 3;
    public static final int NOT_IMPLEMENTED = 4;
    public static final int END_OF_DATA = 5;
    public static final int OK_CONTINUE = 7;
}
