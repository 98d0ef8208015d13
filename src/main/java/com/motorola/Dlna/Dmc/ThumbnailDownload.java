/*
 * Downloads one remote resource over HTTP into a thumbnail folder and then notifies a UI handler
 * that all instances share. The constructor fixes the object, URL, expected size and target
 * folder; run() calls downloadOneFile and then reportResult, so the message is posted only after
 * the output stream is closed and the HTTP handle is released. setHandler has to be called before
 * any instance runs, because reportResult reads that static handler. Each download first deletes
 * the files already in the folder, then streams the response into a file named after the object's
 * title.
 */
package com.motorola.Dlna.Dmc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.httpclient.DlnaHttpClient;
import com.motorola.android.dlna.httpclient.DlnaHttpHeaderInstr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailDownload implements Runnable {
    private static String TAG = "ThumbnailDownload";
    private static final boolean DEBUG = false;
    /**
     * Static, so one handler set through setHandler serves every download instance.
     */
    private static Handler mHandler = null;
    public static final int THUMBNAIL_DOWNLOAD_COMPLETED = 0;
    public static final String THUMBNAILFOLDER = ".thumbnail";
    /**
     * Also ends the unknown-length loop: a chunk shorter than this is taken as the last one.
     */
    private static final int READ_SIZE = 32000; // bytes requested per read
    private DlnaHttpClient httpClient;
    private DlnaAvcpObjectProperties mObjProp = null;
    private int gPersistentHandle = -1;
    public String thumbnailFolder = "";
    String mUrl = null;
    long mSize = 0;

    public ThumbnailDownload(DlnaAvcpObjectProperties ObjProp, String url,
            long size, String baseFolder) {
        mObjProp = ObjProp;
        mUrl = url;
        mSize = size;
        // The suffix is appended with no separator, so a base of "/sdcard/" gives
        // "/sdcard/.thumbnail" and a base of "/sdcard" gives "/sdcard.thumbnail".
        thumbnailFolder = baseFolder + THUMBNAILFOLDER;
    }

    @Override
    public void run() {
        // The object's title becomes the file name after the quote and space stripping in
        // downloadOneFile.
        downloadOneFile(mObjProp, mObjProp.title(), mUrl, mSize);

        reportResult(mObjProp);
    }

    /**
     * Set the handler, after the thumbnail download, it is required to post a
     * handler message. At this time the UI handler is set so that the update
     * for the thumbnail can be done.
     * 
     * @param handler
     *            is the UI handler
     */
    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Report the result message.
     * 
     * @param current
     *            object whose thumbnail download has finished
     */
    private void reportResult(final DlnaAvcpObjectProperties current) {
        // Sent whether or not the download succeeded; the receiver identifies the finished object
        // through message.obj.
        final Message message = mHandler.obtainMessage();
        message.what = THUMBNAIL_DOWNLOAD_COMPLETED;
        message.obj = current;
        message.sendToTarget();
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and requiring the base plus a separator as
     * prefix rejects the folder itself and siblings such as ".thumbnail2". An IOException counts
     * as outside, so nothing is written.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadOneFile(DlnaAvcpObjectProperties objProp,
            String title, String url, long size) {
        byte[] buf = null;
        int size2 = 0;

        FileOutputStream fOut = null;
        // Passed unchanged to the open, read and close calls below.
        int timeoutMs = 30;
        httpClient = new DlnaHttpClient();
        //check and create folder
        File thumbfolder;
        thumbfolder = new File(thumbnailFolder);
        if (thumbfolder == null) {
            return;
        } else {
            // mkdir creates only the last path level, so the parent folder must already exist.
            if (!thumbfolder.exists()) {
                if (thumbfolder.mkdir()) {
                    Log.e(TAG, "*** created new thumbnail dir ");
                }
            } else {
                Log.e(TAG, "***thumbnail dir already exists in sdcard");

                // delete previous data
                File[] files = thumbfolder.listFiles();

                // listFiles gives null when the path is not a readable directory; the method then
                // returns before any HTTP request is opened.
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    if (!files[i].delete()) {
                        Log.e(TAG, "file delete failed");
                    }
                }

                Log.e(TAG, "***clean files in thumbnail dir");
            }
        }

        // Create a new HTTP Headers Instructions struct for GET Operation
        DlnaHttpHeaderInstr headInstr = new DlnaHttpHeaderInstr(
                0, null,
                null,
                (int)size,
                -1, -1,
                0,
                0,
                null, null, null, null, null,
                0,
                0,
                100, null);

        // open the HTTP GET request
        try {
            // openHttpGet fills headInstr, whose contentLength and handle fields are read later; a
            // failure is only printed and the method carries on.
            httpClient.openHttpGet(url, gPersistentHandle, timeoutMs, headInstr);
        } catch (DlnaException e) {
            e.printStackTrace();
        }

        // A positive length selects the chunked read with a final remainder; zero or a negative
        // value selects reading until a short chunk arrives.
        long length = headInstr.contentLength;

        if (title == null) {
            Log.e(TAG, "title is null");
        } else {
            // strip the first space and the first and last quote from the title
            if (title.indexOf(" ") != -1) {
                // Only the first space is removed, so "a b c" becomes "ab c". For My "Pic".jpg the
                // three steps give My"Pic".jpg, then MyPic".jpg, then MyPic.jpg.
                String tmpstring = title.substring(0, title.indexOf(" "));
                title = tmpstring
                        + title.substring(title.indexOf(" ") + 1, title.length());
            }

            if (title.indexOf("\"") != -1) {
                String tmpstring = title.substring(0, title.indexOf("\""));
                title = tmpstring
                        + title.substring(title.indexOf("\"") + 1, title.length());
            }

            if (title.lastIndexOf("\"") != -1) {
                String tmpstring = title.substring(0, title.lastIndexOf("\""));
                title = tmpstring
                        + title.substring(title.lastIndexOf("\"") + 1,
                                title.length());
            }

            String fileId = thumbnailFolder + "/" + title;

            File thumbFile;
            thumbFile = new File(fileId);
            // A title such as "../x" resolves outside the folder, so the file reference is dropped
            // and no stream is opened.
            if (!isInsideFolder(thumbfolder, thumbFile)) {
                Log.e(TAG, "thumbnail path outside thumbnail dir");
                thumbFile = null;
            }
            if (thumbFile == null) {
                Log.e(TAG, "thumbFile==null");
            } else {
                try {
                    fOut = new FileOutputStream(thumbFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "***could not open output stream");
                }
                if (fOut == null) {
                    Log.e(TAG, "fOut==null");
                } else {
                    if (length > 0) {
                        // content length is known: read full chunks, then the remainder
                        while ((size2 + READ_SIZE) < length) {
                            headInstr.size = READ_SIZE;

                            try {
                                buf = httpClient.readHttpGet(timeoutMs,
                                        headInstr);
                            } catch (DlnaException e1) {
                                e1.printStackTrace();
                                if (!thumbFile.delete()) {
                                    Log.e(TAG, "thumbFile.delete() failed");
                                }
                                break;
                            }

                            if (buf != null && buf.length > 0) {
                                try {
                                    fOut.write(buf, 0, buf.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (!thumbFile.delete())
                                        Log.e(TAG, "thumbFile.delete() failed");
                                    Log.e(TAG, "write error! delete file");
                                }

                                // Advances by the bytes actually returned, which may be fewer than
                                // requested; the loop condition then asks again.
                                size2 += buf.length;
                            } else {
                                // A null or empty chunk ends the loop early; the remainder step
                                // below then requests everything still missing in one read.
                                break;
                            }
                        }

                        if (size2 < length) {
                            // Requests exactly the bytes not yet received, narrowing the long
                            // difference to int.
                            headInstr.size = (int)length - size2;
                            try {
                                buf = httpClient.readHttpGet(timeoutMs,
                                        headInstr);
                            } catch (DlnaException e) {
                                e.printStackTrace();
                            }

                            if (buf != null && buf.length > 0) {
                                try {
                                    fOut.write(buf, 0, buf.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (!thumbFile.delete())
                                        Log.e(TAG, "thumbFile.delete() failed");
                                    Log.e(TAG, "write error! delete file");
                                }
                            }

                        }

                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (!thumbFile.delete())
                                Log.e(TAG, "thumbFile.delete() failed");
                            Log.e(TAG, "write error! delete file");
                        }
                    } else {
                        // content length unknown: read until a short chunk arrives
                        do {
                            // For a 70000-byte body returned as 32000, 32000 and 6000 bytes, the
                            // third chunk is shorter than READ_SIZE and stops the loop. An empty
                            // array also stops it, since its length 0 is below READ_SIZE.
                            headInstr.size = READ_SIZE;

                            try {
                                buf = httpClient.readHttpGet(timeoutMs,
                                        headInstr);
                            } catch (DlnaException e) {
                                e.printStackTrace();
                                if (!thumbFile.delete())
                                    Log.e(TAG, "thumbFile.delete() failed");
                                break;
                            }

                            if (buf != null && buf.length > 0) {
                                try {
                                    fOut.write(buf, 0, buf.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (!thumbFile.delete())
                                        Log.e(TAG, "thumbFile.delete() failed");
                                }

                                // Counts bytes received; this branch does not use the total to
                                // decide when to stop.
                                size2 += buf.length;
                            }
                        } while (buf != null && !(buf.length < READ_SIZE));

                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (!thumbFile.delete())
                                Log.e(TAG, "write error! delete file");
                            Log.e(TAG, "write error! delete file");
                        }
                    }
                }
            }
        }
        try {
            // The handle comes from headInstr as filled by openHttpGet.
            httpClient.closeHttpGet(headInstr.handle);
        } catch (DlnaException e) {
            e.printStackTrace();
        }
    }
}
