/*
 * Implements the MCAL operations by passing downloads and file listings to the Files helper after
 * a connectivity check, and reports support by looking up two installed packages. Download and
 * list follow one pattern: they throw NetworkException at once when offline; otherwise they call
 * Files, and any failure is logged and rethrown through MCALClientException.wrapExceptionIfNeeded.
 * The default constructor supplies a FileMetadataServicesProvider that builds a new
 * FileMetadataServices from the given context on each call, and the second constructor accepts any
 * other provider.
 */
package com.motorola.mcal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.motorola.mcal.data.CloudFileDetails;
import com.motorola.mcal.data.CloudFileFilter;
import com.motorola.mcal.datatypes.Files;
import com.motorola.mcal.exceptions.MCALClientException;
import com.motorola.mcal.exceptions.NetworkException;
import com.motorola.mcal.serverapis.FileMetadataServices;
import com.motorola.mcal.util.MCALLog;
import com.motorola.mcal.util.NetworkUtils;

import java.util.List;

public class MCALImpl implements MCAL {
    private static final String TAG = MCALImpl.class.getSimpleName();
    private static final String CCC_SSO_APP_PACKAGE = "com.motorola.ccc.sso.app";
    private static final String CCC_MAIN_PLM_PACKAGE = "com.motorola.ccc.mainplm";

    private Context context;
    private Files files;
    private NetworkUtils networkUtils;
    private FileMetadataServicesProvider fileMetadataServicesProvider;

    public MCALImpl( Context ctxt , NetworkUtils networkUtils , Files files ) {
        // The anonymous provider creates a fresh FileMetadataServices on every call rather than
        // reusing one.
        this(ctxt ,  networkUtils, files, new FileMetadataServicesProvider() {
            @Override
            public FileMetadataServices getFileMetadataServices( Context context) {
                return new FileMetadataServices( context ) ;
            }
        });

    }

    public MCALImpl(Context ctxt, NetworkUtils networkUtils,  Files files , FileMetadataServicesProvider fileMetadataServicesProvider) {
        context = ctxt;
        this.networkUtils = networkUtils;
        this.files = files ;
        this.fileMetadataServicesProvider = fileMetadataServicesProvider;
    }

    @Override
    public void downloadFile(CloudFileDetails  filedetails , DownloadCallback callbackhandler, String downloadDirectpath ) {
        MCALLog.d(TAG, "downloadFile " + filedetails);
        // The connectivity check sits outside the try block, so NetworkException reaches the
        // caller as is instead of going through the wrapping below.
        if (!networkUtils.isNetworkConnected()) {
            throw new NetworkException("Network not available");
        }
        try {
            files.downloadFile( filedetails, callbackhandler, downloadDirectpath ) ;
        }
        catch(Exception ex) {
            MCALLog.e(TAG, "Error occur while downloading files ", ex  );
            throw MCALClientException.wrapExceptionIfNeeded( ex ) ;
        }
    }


    @Override
    public boolean isSupported(){
        /**
         * Packages are checked in this order:
         * 1. com.motorola.ccc.sso.app
         * 2. com.motorola.ccc.mainplm
         */
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That exception is caught, so the second package is still tried. Finding either
            // package returns true; false comes back only when both lookups throw.
            PackageInfo info = pm.getPackageInfo( CCC_SSO_APP_PACKAGE , PackageManager.GET_META_DATA );
            MCALLog.d( TAG , "is Supported ? " + info.toString() );
            if ( info != null) {
                return  true ;
            }
        } catch (PackageManager.NameNotFoundException e) {
            MCALLog.w (TAG , "exception for CCC_SSO_PACKAGE " + e);
        }

        try {
            PackageInfo  info = pm.getPackageInfo( CCC_MAIN_PLM_PACKAGE , PackageManager.GET_META_DATA );
            MCALLog.d( TAG , "is Supported ? " + info.toString() );
            if ( info != null ) {
                return  true ;
            }
        } catch ( PackageManager.NameNotFoundException ex) {
            MCALLog.e(TAG, "exception for CCC_MAIN_PLM_PACKAGE " + ex);
        }
        return  false ;
    }

    @Override
    public List<CloudFileDetails> listFiles( CloudFileFilter cloudFileFilter)  {
        // cloudFileFilter is dereferenced for logging before anything else, so a null filter fails
        // here with a NullPointerException, ahead of the network check.
        MCALLog.d( TAG , "cloudFileFilter " + cloudFileFilter.toString() );
        if (!networkUtils.isNetworkConnected()) {
            throw new NetworkException("Network not available");
        }

        try {
            return files.listFiles( cloudFileFilter );
        }catch(Exception ex){
            MCALLog.e(TAG, "Error in getting the File metadata list ", ex );
            throw MCALClientException.wrapExceptionIfNeeded(ex);
        }
    }

    /**
     * Hook for obtaining FileMetadataServices, given the context to build it with.
     */
    public interface FileMetadataServicesProvider {
        public FileMetadataServices getFileMetadataServices (Context ctxt ) ;
    }

}
