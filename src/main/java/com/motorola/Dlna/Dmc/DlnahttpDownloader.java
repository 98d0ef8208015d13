/*
 * Runs as a Runnable that downloads one URL through the DLNA HTTP client into a temporary file,
 * named TEMPFILENAME plus an index, inside the .dlpicture subfolder of a base folder. run() calls
 * downloadOneFile(), which creates the folder, opens the GET and checks free space against the
 * reported content length. It then copies the body in reads of up to READ_SIZE bytes, either up to
 * the known length or until a short read. The status goes to the Handler set through setHandler()
 * as a Message whose what is the status code and whose arg1 is the index, except for memory full.
 * Another thread can clear mCanContinueDownload to stop between reads, and cleanAll() closes the
 * stream, deletes the file and closes the GET.
 */
package com.motorola.Dlna.Dmc;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.httpclient.DlnaHttpClient;
import com.motorola.android.dlna.httpclient.DlnaHttpHeaderInstr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//HTTP Download Engine
public class DlnahttpDownloader implements Runnable {

    private DlnaHttpClient mHttpClient = null;
    /**
     * Passed to openHttpGet as the persistent handle; nothing here changes it from -1.
     */
    private int gPersistentHandle = -1;
    /**
     * Request and response state shared with the client: openHttpGet fills contentLength and
     * handle, and size is set before each read to the number of bytes requested.
     */
    DlnaHttpHeaderInstr mHeadInstr = null;
    public String downloadPicFolder = "";
    /**
     * Appended directly to the base folder with no separator, so a base of "/sdcard/" gives
     * "/sdcard/.dlpicture" while "/sdcard" gives "/sdcard.dlpicture".
     */
    static final String DLSUBFOLDER = ".dlpicture";
    public static String TEMPFILENAME = "temp_image";
    /**
     * Receives the result message; when it is null, results are dropped without notice.
     */
    private Handler mHandler = null;
    private int mIndexToDownload = 0;
    private static String TAG = "PICTURE_DLNA_DOWNLOAD";
    /**
     * The most bytes asked for in a single read.
     */
    private static final int READ_SIZE = 32000;
    private static final boolean DEBUG = false;

    /**
     * Status codes returned by downloadOneFile() and sent as Message.what.
     */
    public static final int HTTP_DOWNLOAD_COMPLETED   = 0;
    public static final int HTTP_DOWNLOAD_MEMORYFULL  = 1;
    public static final int HTTP_DOWNLOAD_CONNECTFAIL = 2;
    public static final int HTTP_DOWNLOAD_STORAGEFAIL = 3;
    

    // Cleared to stop a running download between reads
    public volatile boolean mCanContinueDownload = true;
    String mUrl = null;
    File mDlFile = null;
    FileOutputStream mFOut = null;
    
    String mFileName = null;
    
    /**
     * The index both names the temp file and comes back as arg1 of the result message.
     */
    DlnahttpDownloader(String url, int index, String baseFolder) {
        mUrl = url;
        mIndexToDownload = index;
        downloadPicFolder = baseFolder + DLSUBFOLDER;
    }

    @Override
    public void run() {
        // The flag is set again after the download, so a stop issued before run() starts is kept
        // and a later run starts afresh.
        int status = downloadOneFile(mUrl, mIndexToDownload);
        mCanContinueDownload = true;
        // Each status maps to one report; the default branch is not reached by the four codes
        // downloadOneFile() returns.
        switch(status)
        {
        case HTTP_DOWNLOAD_COMPLETED:
            reportDownloadCompleted(mIndexToDownload);
            break;
        case HTTP_DOWNLOAD_MEMORYFULL:
            reportMemoryFull();
            break;
        case HTTP_DOWNLOAD_CONNECTFAIL:
            reportDownloadConnFailed(mIndexToDownload);
            break;
        case HTTP_DOWNLOAD_STORAGEFAIL:
            reportDownloadStorFailed(mIndexToDownload);
            break;
        default:
            break;
        }
        
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Changes the URL used by the next run(); the index and the folder stay as the constructor set
     * them.
     */
    public void setURL(String url) {
        mUrl = url;
    }

    private void reportDownloadCompleted(int downloadedIndex) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_COMPLETED, downloadedIndex, 0));
        }
    }
    
    /**
     * Unlike the other reports, this message carries no index.
     */
    private void reportMemoryFull() {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler,HTTP_DOWNLOAD_MEMORYFULL));
            Log.e(TAG, "memory full");
        }
    }
    
    private void reportDownloadConnFailed(int downloadedIndex) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_CONNECTFAIL, downloadedIndex, 0));
        }
    }
    
    private void reportDownloadStorFailed(int downloadedIndex) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_STORAGEFAIL, downloadedIndex, 0));
        }
    }
    
    /**
     * Closes the output stream, deletes the temp file and closes the GET by its handle, ignoring
     * errors from each. Called after a completed download, it also deletes the finished file.
     */
    public void cleanAll() {
        if (mFOut != null) {
            try {
                mFOut.close();
            } catch (IOException e) {
            }
        }
        if (mDlFile != null && mDlFile.exists() && mDlFile.isFile()) {
            mDlFile.delete();
        }
        if (mHttpClient != null && mHeadInstr != null){
            try {
                mHttpClient.closeHttpGet(mHeadInstr.handle);
            } catch (DlnaException e) {
            }
        }
    }
    
    //The HTTP download real action
    private int downloadOneFile(String url, int index) {
        byte[] buf = null; 
        int timeout = 30;       // wait timeout

        // A new client is made on each call and kept in the field so that cleanAll() can close the
        // GET.
        mHttpClient = new DlnaHttpClient();            

        int size = 0;           // file length
        int offset = 0;         // current position

        int status = HTTP_DOWNLOAD_COMPLETED;
        
        File picfolder = new File(downloadPicFolder);
        if (picfolder == null) {
            status = HTTP_DOWNLOAD_STORAGEFAIL;
            return status;
        } 
        else {
            // mkdir() creates only the last path element, so the base folder must already exist,
            // or the download fails with STORAGEFAIL.
            if (!picfolder.exists()) {
                if (!picfolder.mkdir()) {
                    status = HTTP_DOWNLOAD_STORAGEFAIL;
                    return status;
                } else {
                    Log.e(TAG, "*** created new picture dir ");
                }
            }
        }
        // Built with a size of 0; openHttpGet fills in contentLength and handle, which the code
        // reads afterwards.
        mHeadInstr = new DlnaHttpHeaderInstr(0,null,null,
                size, -1, -1, 0, 0,
                null, null, null, null,
                null, 0, 0, 100, null);
        
        try {
            // An open failure is reported as a connection failure.
            mHttpClient.openHttpGet(url, gPersistentHandle, timeout, mHeadInstr);
        } catch (DlnaException e) {
            e.printStackTrace();
            status = HTTP_DOWNLOAD_CONNECTFAIL;
            return status;
        }
        
        // give correct value for size after open http get
        size = mHeadInstr.contentLength;
        
        // Free space is measured on the file system that holds the download folder.
        StatFs ext_card = new StatFs(downloadPicFolder);
        // Sizes are compared in KB, rounded up: 50000 bytes gives 48 + 1 = 49 KB. With 4096-byte
        // blocks each free block counts as 4 KB. Total free space is rounded down to whole KB.
        long SizeInKB = size/1024 + 1;
        long freeSpace = (long) ext_card.getBlockSize() * ext_card.getAvailableBlocks() / 1024;
        // When the length is 0 or -1, SizeInKB is 1, so only a completely full file system stops
        // such a download here.
        if (freeSpace < SizeInKB) {
            status = HTTP_DOWNLOAD_MEMORYFULL;
            return status;
        }
        // For index 3 the path is the folder plus "/temp_image3"; FileOutputStream truncates, so
        // an earlier file for the same index is overwritten.
        mFileName = downloadPicFolder + "/" + TEMPFILENAME + index;
        mDlFile = new File(mFileName);

        if (mDlFile == null) {
            Log.e(TAG,"can't create file handle");
            status = HTTP_DOWNLOAD_STORAGEFAIL;
            return status;
        }
        try {
            mFOut = new FileOutputStream(mDlFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "***could not open output stream");
        }
        // Open failures are caught above, so a null stream here is what signals the storage
        // failure.
        if (mFOut == null) {
            Log.e(TAG, "mFOut==null");
            status = HTTP_DOWNLOAD_STORAGEFAIL;
            return status;
        }
            
        //Begin read
        if (size > 0) {

            // Full 32000-byte reads are requested while more than a full chunk remains. For size
            // 70000, two reads bring offset to 64000 and the final read asks for 6000. A null or
            // empty read ends the loop.
            while (offset + READ_SIZE < size && mCanContinueDownload) {
                // The read size is set before each read, because the final read below changes it.
                mHeadInstr.size = READ_SIZE;
                try {
                    buf = mHttpClient.readHttpGet(timeout, mHeadInstr);
                } catch (DlnaException e) {
                    e.printStackTrace();
                    mCanContinueDownload = false;
                    status = HTTP_DOWNLOAD_CONNECTFAIL;
                    return status;
                }
                
                if (buf != null && buf.length > 0) {
                    try {
                        mFOut.write(buf,0,buf.length);//generate temp file
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "write error! ");
                        mCanContinueDownload = false;
                        status = HTTP_DOWNLOAD_CONNECTFAIL;
                        return status;
                    }
                    offset += buf.length;
                } else {
                    break;
                }
            }

            // The last read asks for exactly the bytes still expected. Unlike in the loop, a read
            // exception here does not return at once but falls through to the shortfall check.
            if(offset < size && mCanContinueDownload) {
                mHeadInstr.size = size - offset;
                try {
                    buf = mHttpClient.readHttpGet(timeout, mHeadInstr);
                } catch (DlnaException e) {
                    mCanContinueDownload = false;
                    e.printStackTrace();
                    buf = null;
                }
                if (buf != null && buf.length > 0) {
                    try {
                        mFOut.write(buf,0,buf.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "write error! delete file");
                        mCanContinueDownload = false;
                        status = HTTP_DOWNLOAD_CONNECTFAIL;
                        return status;
                    }
                    offset += buf.length;
                }
            }
            // Any shortfall, whether from a stop, an empty read or a failed final read, becomes
            // CONNECTFAIL; the partial file is still closed and left in place.
            if (offset < size) {
                status = HTTP_DOWNLOAD_CONNECTFAIL;
            }
            
            // close file and stream
            try {
                mFOut.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                mCanContinueDownload = false;
                Log.e(TAG, "close mFout error!");
                status = HTTP_DOWNLOAD_CONNECTFAIL;
                return status;
            }
            try {
                // The GET is closed with the handle that openHttpGet filled in.
                mHttpClient.closeHttpGet(mHeadInstr.handle);                
            } catch (DlnaException e) {
                mCanContinueDownload = false;
                e.printStackTrace();
                status = HTTP_DOWNLOAD_CONNECTFAIL;
                return status;
            }
            
        } else { // unknown length: read until a read returns less than a full buffer
            // A null read, a short buffer or a cleared stop flag ends this loop; a cleared stop
            // flag is reported as a connection failure.
            do {
                // For a 70000-byte body of unknown length, reads of 32000, 32000 and 6000 bytes
                // end on the short third read.
                mHeadInstr.size = READ_SIZE;
                try {
                    buf = mHttpClient.readHttpGet(timeout, mHeadInstr);
                } catch (DlnaException e) {
                    e.printStackTrace();
                    mCanContinueDownload = false;
                    status = HTTP_DOWNLOAD_CONNECTFAIL;
                    return status;
                }
                if (buf != null && buf.length > 0) {
                    try {
                    mFOut.write(buf,0,buf.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "write error! ");
                        mCanContinueDownload = false;
                        status = HTTP_DOWNLOAD_CONNECTFAIL;
                        return status;
                    }
                    offset += buf.length;
                }
            } while (buf != null && buf.length >= READ_SIZE && mCanContinueDownload);
            if (!mCanContinueDownload) {
                status = HTTP_DOWNLOAD_CONNECTFAIL;
            }

            try {
                mFOut.close();
            } catch (IOException e) {
                mCanContinueDownload = false;
                e.printStackTrace();
                Log.e(TAG, "close mFout error! ");
                status = HTTP_DOWNLOAD_CONNECTFAIL;
                return status;
            }
            try {
                mHttpClient.closeHttpGet(mHeadInstr.handle);                                              
            } catch (DlnaException e) {
                e.printStackTrace();
                mCanContinueDownload = false;
                Log.e(TAG, "closeHttpGet error! ");
                status = HTTP_DOWNLOAD_CONNECTFAIL;
                return status;
            }       
        }
        return status;
    }
}
