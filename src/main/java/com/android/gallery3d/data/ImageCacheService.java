/*
 * Stores encoded thumbnails as files in a subfolder of the gallery cache directory. Each file is
 * named by the SHA-1 hex of "path+modified time+type". Readers fill a pooled buffer and writers
 * overwrite the file. Any missing cache directory or I/O error only turns into a miss or a skipped
 * write.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.util.Log;

import com.android.gallery3d.util.GalleryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps encoded thumbnails on disk in the gallery's cache folder, one file per item path, kind of
 * thumbnail and modification time of the item, so a changed item misses its old entry.
 */
public class ImageCacheService {
    private static final String TAG = "ImageCacheService";
    private static final String IMAGE_CACHE_DIR = "imgcache";

    private final Context mContext;

    public ImageCacheService(Context context) {
        mContext = context;
    }

    /** Reads the entry into buffer (data from offset 0, length); false when there is none. */
    public boolean getImageData(Path path, long timeModified, int type,
            BytesBufferPool.BytesBuffer buffer) {
        File file = getFile(path, timeModified, type);
        if (file == null || !file.isFile()) return false;
        // The file length is cast to int, so the buffer is sized from it.
        int length = (int) file.length();
        // The buffer is replaced only when it is too small. A larger pooled array is reused as is.
        if (buffer.data.length < length) buffer.data = new byte[length];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked for, so it loops until the length is
            // reached or the stream ends.
            while (read < length) {
                int n = in.read(buffer.data, read, length - read);
                if (n < 0) break;
                read += n;
            }
            buffer.offset = 0;
            buffer.length = read;
            // A short file, for example one cut short while being written, counts as a miss even
            // though buffer.length is set.
            return read == length;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
            return false;
        }
    }

    public void putImageData(Path path, long timeModified, int type, byte[] value) {
        File file = getFile(path, timeModified, type);
        if (file == null) return;
        // The imgcache subfolder is made on first write. A failure here shows up as the
        // IOException logged below.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }

    private File getFile(Path path, long timeModified, int type) {
        File dir = GalleryUtils.getGalleryCacheDir(mContext);
        if (dir == null) return null;
        // Example: path /local/image/item/42, time 1000 and type 2 give the key
        // "/local/image/item/42+1000+2". A new modification time gives a new file, so stale
        // entries are never read.
        String key = path + "+" + timeModified + "+" + type;
        try {
            StringBuilder name = new StringBuilder();
            // The digest's 20 bytes become a 40-character lowercase hex file name. This keeps path
            // characters out of the name.
            for (byte b : MessageDigest.getInstance("SHA-1")
                    .digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(new File(dir, IMAGE_CACHE_DIR), name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-1, so this is treated as an impossible
            // state.
            throw new IllegalStateException(e);
        }
    }
}
