/*
 * Debug helpers that log a ByteBuffer's capacity and direct flag, or a hex and text dump of a byte
 * range.
 */
package com.motorola.hlrplayer.media;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    public static void printBufferInfo(ByteBuffer bb, String s) {
        Log.d(TAG, s
                + ": capacity() = " + bb.capacity()
                + ", isDirect() = " + bb.isDirect()
        );
    }


    public static void printByteBuffer(ByteBuffer bb, int offset, int size) {
        StringBuilder sb = new StringBuilder(size * 4);
        byte[] dst = new byte[16];
        // Logs rows of up to 16 bytes, hex first and then the same bytes as text; size 20 gives
        // one 16-byte row and one 4-byte row. Each bulk get moves the buffer's position to the
        // row's end.
        for (int toPrint = size; toPrint > 0; ) {
            int toPrintTmp = Math.min(16, toPrint);
            for (int i = 0; i < toPrintTmp; i ++)
                sb.append(String.format("%02x ", bb.get(offset + i)));
            ((Buffer) bb).position(offset);
            bb.get(dst, 0, toPrintTmp);
            sb.append(new String(dst, 0, toPrintTmp)).append("\n");
            offset += toPrintTmp;
            toPrint -= toPrintTmp;
        }
        Log.d(TAG, sb.toString());
    }

}
