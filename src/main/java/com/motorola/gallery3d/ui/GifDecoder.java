package com.motorola.gallery3d.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a GIF's frame count and frame delays by walking its blocks; the frames themselves are
 * drawn by the platform's Movie. read gives STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private final ArrayList<Integer> mDelays = new ArrayList<Integer>();

    /** Frames are never decoded here, so the flag asking for frame information only changes nothing. */
    public GifDecoder(boolean framesInfoOnly) {
    }

    public int read(InputStream is) {
        mDelays.clear();
        if (is == null) return STATUS_OPEN_ERROR;
        try {
            byte[] head = new byte[13];
            if (!readFully(is, head) || head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
                return STATUS_FORMAT_ERROR;
            }
            skipColorTable(is, head[10]);
            int delay = 0;
            while (true) {
                int b = is.read();
                if (b == 0x3B || (b < 0 && !mDelays.isEmpty())) break;
                if (b == 0x21) {
                    if (is.read() == 0xF9) {
                        byte[] gce = new byte[6];
                        if (!readFully(is, gce)) return STATUS_FORMAT_ERROR;
                        delay = ((gce[2] & 0xFF) | (gce[3] & 0xFF) << 8) * 10; // 1/100 s
                    } else {
                        skipSubBlocks(is);
                    }
                } else if (b == 0x2C) {
                    byte[] desc = new byte[9];
                    if (!readFully(is, desc)) return STATUS_FORMAT_ERROR;
                    skipColorTable(is, desc[8]);
                    is.read(); // LZW code size
                    skipSubBlocks(is);
                    mDelays.add(delay);
                    delay = 0;
                } else {
                    return STATUS_FORMAT_ERROR;
                }
            }
            return STATUS_OK;
        } catch (IOException e) {
            return STATUS_FORMAT_ERROR;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing more is read from it
            }
        }
    }

    public int getFrameCount() {
        return mDelays.size();
    }

    /** The frame's delay in ms, or -1 for a frame that is not there. */
    public int getDelay(int frame) {
        return frame >= 0 && frame < mDelays.size() ? mDelays.get(frame) : -1;
    }

    private static void skipColorTable(InputStream is, byte packed) throws IOException {
        if ((packed & 0x80) != 0) skip(is, 3 << ((packed & 7) + 1));
    }

    private static void skipSubBlocks(InputStream is) throws IOException {
        for (int n = is.read(); n > 0; n = is.read()) skip(is, n);
    }

    private static void skip(InputStream is, long n) throws IOException {
        while (n > 0) {
            long s = is.skip(n);
            if (s <= 0) {
                if (is.read() < 0) throw new IOException("truncated");
                s = 1;
            }
            n -= s;
        }
    }

    private static boolean readFully(InputStream is, byte[] buf) throws IOException {
        for (int off = 0; off < buf.length; ) {
            int n = is.read(buf, off, buf.length - off);
            if (n < 0) return false;
            off += n;
        }
        return true;
    }
}
