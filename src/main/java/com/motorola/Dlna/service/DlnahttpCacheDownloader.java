/*
 * Downloads one URL over HTTP GET into a cache folder under a given base directory, then posts the
 * outcome to a Handler. The constructor derives the cache file name from the URL. run() calls
 * downloadOneFile, which creates the folder if needed, opens the GET, compares free space with the
 * reported content length, and streams the body into a file whose name ends in TEMP. Only when
 * that returns HTTP_DOWNLOAD_COMPLETED does run() rename the temp file to the final name. Each
 * outcome is sent as a Message whose what is a status code, arg1 the index and obj the URL. The
 * read loops check the public mCanContinueDownload before each read, so clearing it from outside
 * stops them.
 */
package com.motorola.Dlna.service;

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
import java.util.HashSet;

/**
 * Purpose: Downloader for DLNA Gallery cache thumbnails using HttpGet
 * 
 */
public class DlnahttpCacheDownloader implements Runnable {
    private static String TAG = "DlnahttpCachDnlodr";
    
    /**
     * Created anew by each downloadOneFile call; cleanAll closes the open GET through this same
     * instance.
     */
    private DlnaHttpClient mHttpClient = null;
    /**
     * Passed as the persistent handle to openHttpGet; nothing in this class changes it from -1.
     */
    private int gPersistentHandle = -1;
    /**
     * Request and response state for the GET: after openHttpGet returns, its contentLength and
     * handle are read, and its size is set before each readHttpGet to the byte count wanted.
     */
    DlnaHttpHeaderInstr mHeadInstr = null;
    /**
     * The constructor appends DLSUBFOLDER to the base folder with no separator, so the base must
     * already end in one.
     */
    public String downloadPicFolder = "";
    private Handler mHandler = null;
    /**
     * Echoed back as arg1 of every report message, so the receiver can tell which item the result
     * belongs to.
     */
    private int mIndexToDownload = 0;
    /**
     * run() sets this to true. The read loops stop before their next read once it is false, and
     * the failure paths below also clear it.
     */
    public boolean mCanContinueDownload = false;
    String mUrl = null;
    File mDlFile = null;
    /**
     * Output stream for the temp file, kept as a field so that cleanAll can close it.
     */
    FileOutputStream  mFOut = null;
    
    static final String DLSUBFOLDER=".motorolagalleryonlinecache";
    
    /**
     * Bytes requested per readHttpGet call; in chunk mode, a buffer shorter than this is taken as
     * the last one.
     */
    private static final int READ_SIZE = 32000; 
    /**
     * Prefix of every cache key built by generateOnlineKey.
     */
    public static final String sOnlineProtocol="online%%";
    public static String TEMPFILENAME = "temp_image";
    /**
     * Holds the bare key from generateOnlineKey until downloadOneFile prefixes it with the folder
     * path; the rename in run() uses that full path.
     */
    String mFileName= null;
    /**
     * Characters dropped from the URL when the cache key is built; filled once by the static block
     * below.
     */
    private final static HashSet<Character> replaceChars = 
            new HashSet<Character>();

    
    /**
     * Status codes that downloadOneFile returns and the report methods send as Message.what.
     * downloadOneFile can also return -1, which is never reported.
     */
    public final static int HTTP_DOWNLOAD_COMPLETED = 0;
    public final static int HTTP_DOWNLOAD_MEMORYFULL = 1;
    public final static int HTTP_DOWNLOAD_CONNECTFAIL = 2;
    public final static int HTTP_DOWNLOAD_STORAGEFAIL = 3;
    static{
        replaceChars.add(':');
        replaceChars.add('.');
        replaceChars.add('/');
        replaceChars.add('?');
        replaceChars.add(',');
    }
    
    /**
     * The cache key is computed once here, so a later setURL changes what is downloaded and
     * reported but not the file name.
     */
    DlnahttpCacheDownloader(String url, int index, String baseFolder) {
        Log.e(TAG, "HTTP_DOWNLOAD_COMPLETED:: START time="+System.currentTimeMillis());
        mUrl = url;
        mIndexToDownload = index;
        downloadPicFolder = baseFolder+DLSUBFOLDER;
        Log.e(TAG, "DlnahttpCacheDownloader:: url="+url+" index="+index+" downloadPicFolder="+downloadPicFolder);
        Log.e(TAG, "downloadPicFolder is "+downloadPicFolder);
        mFileName = generateOnlineKey(url);
    }

    public void run() {
        mCanContinueDownload = true;
        int status = downloadOneFile(mUrl, mIndexToDownload);
        if(status == HTTP_DOWNLOAD_COMPLETED) {
            // mFileName is a full path here, because downloadOneFile only reaches COMPLETED after
            // it has prefixed the key with the folder.
            File tFileSrc=new File(mFileName+"TEMP");
            File tFileDest=new File(mFileName);
            boolean tSuccess=tFileSrc.renameTo(tFileDest);
            Log.d(TAG, "run():: tSuccess="+tSuccess);
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                Log.d(TAG, "run():: Error int ="+tSuccess);
            }
            // A failed rename leaves no final file, so it is reported as a connection failure
            // instead of completion.
            if(!tSuccess)
                status=HTTP_DOWNLOAD_CONNECTFAIL;
        }
        // A return of -1 (final file already present) matches no case, so the handler gets no
        // message for it.
        switch (status) {
        case HTTP_DOWNLOAD_COMPLETED:
            Log.e(TAG, "HTTP_DOWNLOAD_COMPLETED:: END time="+System.currentTimeMillis());
            reportDownloadCompleted(mIndexToDownload, mUrl);
            break;
        case HTTP_DOWNLOAD_MEMORYFULL:
            Log.e(TAG, "HTTP_DOWNLOAD_MEMORYFULL");
            reportMemoryFull(mIndexToDownload, mUrl);
            break;
        case HTTP_DOWNLOAD_CONNECTFAIL:
            Log.e(TAG, "HTTP_DOWNLOAD_CONNECTFAIL");
            reportDownloadConnFailed(mIndexToDownload, mUrl);
            break;
        case HTTP_DOWNLOAD_STORAGEFAIL:
            Log.e(TAG, "HTTP_DOWNLOAD_STORAGEFAIL");
            reportDownloadStorFailed(mIndexToDownload, mUrl);
            break;
        default:
            break;
        }
    }

    /**
     * Must be set before run(); while it is null, every report method does nothing.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setURL(String url) {
        mUrl = url;
    }

    /**
     * Each report method posts what=status, arg1=index, arg2=0 and obj=URL, so the handler
     * processes the result on its own thread, not on the download thread.
     */
    private void reportDownloadCompleted(int downloadedIndex, String tUrl) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_COMPLETED,
                    downloadedIndex, 0, tUrl));
        }
    }

    private void reportMemoryFull(int downloadedIndex, String tUrl) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_MEMORYFULL,
                    downloadedIndex, 0, tUrl));
            Log.e(TAG, "memory full");
        }
    }
    
    private void reportDownloadConnFailed(int downloadedIndex, String tUrl) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_CONNECTFAIL,
                    downloadedIndex, 0, tUrl));
        }
    }
    
    private void reportDownloadStorFailed(int downloadedIndex, String tUrl) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, HTTP_DOWNLOAD_STORAGEFAIL,
                    downloadedIndex, 0, tUrl));
        }
    }
    
    /**
     * Closes the temp file stream and the GET handle if they exist, and logs close errors instead
     * of throwing. It leaves mCanContinueDownload and any temp file as they are.
     */
    public void cleanAll() { 

        Log.i(TAG, "Start to cleanall");
        if(mFOut != null) {
            try {
                mFOut.close();
            } catch (IOException e) {
                Log.i(TAG, "error on close file when cleanall!");
            }
        }
        if(mHttpClient != null) {
            try {
                mHttpClient.closeHttpGet(mHeadInstr.handle);
            } catch (DlnaException e) {
                Log.i(TAG, "error on closeHttpGet when cleanall!");
            }
        }

    }
    /**
     * Returns one of the HTTP_DOWNLOAD_* codes, or -1 when the target file already exists.
     * A positive content length is read in fixed chunks plus a remainder. Otherwise chunks are
     * read until a short one arrives.
     */
    private int downloadOneFile(String url, int index) {
        byte[] buf = null;
        int offset = 0;
        int read_chunk_size = READ_SIZE;
        int timeout = 30;
        // Stays 0 until the response's content length is read; the header instruction below is
        // built with this 0.
        int size = 0;
        int status=HTTP_DOWNLOAD_COMPLETED;
        
        // A new client for each call; cleanAll reaches the connection through this field.
        mHttpClient = new DlnaHttpClient();
        Log.i(TAG, "url = " + url);
        File picfolder = new File(downloadPicFolder);
        
        if (picfolder == null) {
            Log.i(TAG, "picfcolder==null");
            status=HTTP_DOWNLOAD_STORAGEFAIL;
        }
        else {
            if (!picfolder.exists()) {
                Log.e(TAG, "***picture dir not exist in SD card !");
                // mkdir creates only the last folder level, so the base folder must already exist
                // or this returns STORAGEFAIL.
                if ( !picfolder.mkdir() ) {
                    Log.e(TAG, "*** Failed to create picture  dir");
                    return HTTP_DOWNLOAD_STORAGEFAIL;
                }
                Log.e(TAG, "*** created new picture dir ");
            }
            mHeadInstr = new DlnaHttpHeaderInstr(0, null, null, size, -1, -1,
                    0, 0, null, null, null, null, null, 0, 0, 100, null);
            Log.i(TAG, "gURL = " + url + " gSize = " + size + " headInstrGet is "
                    + mHeadInstr);
            try {
                mHttpClient.openHttpGet(url, gPersistentHandle, timeout,mHeadInstr);
            } catch (DlnaException e1) {
                e1.printStackTrace();
                return HTTP_DOWNLOAD_CONNECTFAIL;
            }

            // A length of 0 or less means the response gave no usable length; it selects chunk
            // mode further down.
            size = mHeadInstr.contentLength;
            // Measures free space on the filesystem that holds the cache folder.
            StatFs ext_card = new StatFs(downloadPicFolder);
            // Both sides of the check are in KB. Size 70000 gives 70000/1024 + 1 = 69; a length of
            // 0 or -1 gives 1, so chunk mode needs only 1 KB free. freeSpace rounds the block size
            // down to whole KB first, so 4096-byte blocks count as 4 KB each.
            long SizeInKB = size / 1024 + 1;
            long freeSpace = ext_card.getBlockSize() / 1024
                    * ext_card.getAvailableBlocks();
            Log.i(TAG, "Available blocks on SDCard is: "
                    + ext_card.getAvailableBlocks());
            Log.i(TAG, "Available memory on SDCard in KB is: " + freeSpace);
            Log.i(TAG, "Size of content in KB is: " + SizeInKB);

            // check if there is enough space on SD card for the downloaded
            // content
            if (freeSpace < SizeInKB) {
                Log.i(TAG, "SD Card memory is full.");
                status=HTTP_DOWNLOAD_MEMORYFULL;
            } 
            else {

                Log.i(TAG, "*** thumbnail size from http get response headerstring is  "
                                        + size);

                offset = 0;
                Log.i(TAG, "downloadOneFile:: mFileName="+mFileName);
                // Turns the bare key into a full path; this rewrites the same field that run()
                // later renames.
                mFileName = downloadPicFolder + "/" + mFileName;
                Log.i(TAG, "downloadOneFile:: after mFileName="+mFileName);
                Log.i(TAG, "*** picture fileId = " + mFileName);

                //open a new filestream to write thumbnail into the file

                mDlFile= new File(mFileName);
                // Data is written only to this temp file. The final name appears only after the
                // rename in run(), so an existing final file marks a finished download.
                File tmpDlFile = new File(mFileName+"TEMP");
                
                if(mDlFile != null && tmpDlFile != null) {
                    try {
                        // An existing final file is never overwritten; a temp file that an earlier
                        // download left behind is.
                        if(mDlFile.exists()) {
                            Log.e(TAG, "FILE EXIST");
                           return -1;
                        }
                        mFOut = new FileOutputStream(tmpDlFile);
                        
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, "***could not open output stream");
                    }

                    // A FileNotFoundException above leaves the stream unset, which ends here as a
                    // storage failure.
                    if(mFOut == null) {
                        Log.e(TAG, "mFOut==null");
                        status=HTTP_DOWNLOAD_STORAGEFAIL;
                    }
                    else if (size > 0) { 
                        // Reads full 32000-byte chunks while more than one chunk remains. For
                        // example, with size 70000 it reads at offsets 0 and 32000 (64000 total),
                        // then the tail read below asks for 6000. A null or empty buffer ends
                        // the loop.
                        while (offset + read_chunk_size < size && mCanContinueDownload) {
                            int count = read_chunk_size;
                            // size in the header instruction is the byte count the next
                            // readHttpGet should return.
                            mHeadInstr.size = count;
                            try {
                                Log.i(TAG, "readHttpGet offset = " + offset
                                        + "; count = " + count);
                                buf = mHttpClient.readHttpGet(timeout, mHeadInstr);
                            } catch (DlnaException e) {
                                e.printStackTrace();
                                mCanContinueDownload = false;
                                return HTTP_DOWNLOAD_CONNECTFAIL;
                            }
                            if(buf != null) {
                                Log.i(TAG, "no-chunk mode, readHttpGet return buf.length = "+buf.length);
                            }
                            if (buf != null && buf.length > 0) {
                                try {
                                    mFOut.write(buf, 0, buf.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "write error! ");
                                    mCanContinueDownload = false;
                                    return HTTP_DOWNLOAD_CONNECTFAIL;
                                }
                                offset = offset + buf.length;
                            } else {
                                break;
                            }
                        }
                        
                        // Asks for exactly size - offset. For size 64000, the loop reads once (0 +
                        // 32000 < 64000, but 32000 + 32000 is not < 64000) and this read asks for
                        // the last 32000.
                        if((offset < size) && mCanContinueDownload) {
                            mHeadInstr.size = size - offset;
                            Log.i(TAG, "offset = "+offset+"last part: count = "+mHeadInstr.size);
                            try {
                                buf = mHttpClient.readHttpGet(timeout, mHeadInstr);
                            } catch (DlnaException e) {
                                mCanContinueDownload = false;
                                e.printStackTrace();
                            }
                            Log.i(TAG, "http status = "+mHeadInstr.statusCode);
                            if(buf != null && buf.length > 0)
                            {
                                Log.i(TAG, "buf length = "+buf.length);
                                try {
                                    mFOut.write(buf, 0, buf.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "write error! delete file");
                                    mCanContinueDownload = false;
                                    return HTTP_DOWNLOAD_CONNECTFAIL;
                                }
                                offset = offset + buf.length;
                                Log.i(TAG, "offset = "+offset);
                            }
                        }
                        // Fewer bytes than the announced length, from an empty read or a cleared
                        // flag, count as a connection failure; the stream and the GET are still
                        // closed below.
                        if (offset < size) {
                            status = HTTP_DOWNLOAD_CONNECTFAIL;
                        }
                        try {
                            mFOut.close();
                            Log.i(TAG, "output stream closed successfully"+offset);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mCanContinueDownload = false;
                            Log.e(TAG, "close mFout error!");
                            return HTTP_DOWNLOAD_CONNECTFAIL;
                        }
                        try {
                            mHttpClient.closeHttpGet(mHeadInstr.handle);
                            Log.i(TAG,"closehttpGet successfull on handle"+ mHeadInstr.handle);
                        } catch (DlnaException de) {
                            mCanContinueDownload = false;
                            de.printStackTrace();
                            status=HTTP_DOWNLOAD_CONNECTFAIL;
                        }
                    }
                    else { // chunk mode
                        // Taken when the content length is 0 or negative, so the end of the body
                        // is found only from the length of each returned buffer.
                        Log.i(TAG, "chunk mode");
                        // A null buffer or one shorter than READ_SIZE ends the loop, so a body
                        // that ends exactly on a chunk boundary needs one more read.
                        do {
                            mHeadInstr.size =read_chunk_size;                        
                            try {
                                Log.i(TAG, "readHttpGet offset = " + offset+ "; count = " + mHeadInstr.size);
                                buf = mHttpClient.readHttpGet(timeout, mHeadInstr);
                            } catch (DlnaException e) {
                                    mCanContinueDownload = false;
                                return HTTP_DOWNLOAD_CONNECTFAIL;
                            }
                            if(buf != null) {
                                Log.i(TAG, "CHUNK MODE "+": readHttpGet return buf.length = "+buf.length);
                            }
                            if (buf != null && buf.length > 0) {
                                try {
                                    mFOut.write(buf, 0, buf.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "write error! ");
                                    mCanContinueDownload = false;
                                    return HTTP_DOWNLOAD_CONNECTFAIL;
                                }
                                offset = offset + buf.length;
                            }
                        }
                        // keep reading until a short (last) chunk arrives
                        while (buf != null && buf.length >= read_chunk_size);

                        Log.i(TAG, "BREAK! readHttpGet return buf.length = "+(buf == null ? 0 : buf.length));
                        
                        // Unlike the sized branch, nothing checks how many bytes arrived, so an
                        // empty body still ends with COMPLETED.
                        try {
                            mFOut.close();
                        } catch (IOException e) {
                            mCanContinueDownload = false;
                            e.printStackTrace();
                            Log.e(TAG, "close mFout error! ");
                            return HTTP_DOWNLOAD_CONNECTFAIL;
                        }
                        
                        try {
                            mHttpClient.closeHttpGet(mHeadInstr.handle);
                        } catch (DlnaException e) {
                            e.printStackTrace();
                            mCanContinueDownload = false;
                            Log.e(TAG, "closeHttpGet error! ");
                            status=HTTP_DOWNLOAD_CONNECTFAIL;
                        }
                    }
                }
                else {
                    Log.e(TAG, "can't create file handle");
                    status=HTTP_DOWNLOAD_STORAGEFAIL;
                }
            } // else of freespace < size

        }
        
        // Stays COMPLETED unless a branch above changed it; early returns skip this line.
        return status;
    }

    /*
     * generate cache file key from input URL
     */
    private String generateOnlineKey(String url){
        Log.e(TAG, "generateOnlineKey:: url="+url);
        String localPath = null;
        if(url != null) {
            char[] chars = url.toCharArray();
            StringBuffer stringBuffer =new StringBuffer();
            for(char c:chars){
                if(!replaceChars.contains(c)){
                    stringBuffer.append(c);
                }
            }
            localPath =generateDataKey(sOnlineProtocol, stringBuffer.toString());
        }
        Log.e(TAG, "generateOnlineKey:: key="+localPath);
    return localPath;
    }
   
    /**
     * Concatenates protocol and data; returns null only if building the string throws.
     */
    private String generateDataKey(String protocol, String data) {
        try {
            StringBuilder sb = new StringBuilder(protocol);
            sb.append(data);
            data = sb.toString();
            return data;
        } catch (Exception e) {
            Log.e(TAG, ""+e);
        }
        return null;
    }

 }
