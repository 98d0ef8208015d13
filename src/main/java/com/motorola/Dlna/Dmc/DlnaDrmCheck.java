/*
 * Reports whether media content is DRM protected, in one of two ways. A file path is loaded into a
 * shared MediaPlayer and queried through a metadata extension class that is found by reflection. A
 * media ID is looked up in the drm_type column of the external audio MediaStore table. The
 * constructor creates the player. Each path check resets the player, sets the data source,
 * attaches a new extension object before prepare(), reads the "title" and "drm/is-protected"
 * values, then releases the extension. After releasePlayer() the path check returns false, and
 * isDrmExtensionLoaded() lets callers test first whether the extension class can be loaded.
 */
package com.motorola.Dlna.Dmc;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DlnaDrmCheck {
    
    private static final String TAG = "DLNADrmCheck";
    /**
     * Fully qualified name of the metadata extension class; every use of it here goes through
     * Class.forName, so the class is never referenced directly at compile time.
     */
    private static final String GETMETAEXT = "com.pv.extensions.GetMetadataExtension";
    private static final boolean DEBUG = true;
  
    private String mFilePath = null;
    /**
     * Extension instance bound to mMediaPlayer; getMetadataGetExt() creates it and
     * releaseMetadataGetExt() sets it back to null, so each path check starts with a new one.
     */
    private Object mMetadataGetExt = null;
    private MediaPlayer mMediaPlayer;
    private String[] mResults;
    /**
     * Keys passed to GetMetadataValues; the result array is read by position, so index 1 holds the
     * protection flag and this order must not change.
     */
    private static String[] mKeys = {"title","drm/is-protected"};

    public DlnaDrmCheck() {
        createPlayer();
    }
    
    /**
     * Returns true when the extension class loads and its public constructors can be listed; each
     * of the four caught load errors yields false. Loading can run the class's static initializer,
     * which is why ExceptionInInitializerError is caught.
     */
    public static boolean isDrmExtensionLoaded() {
        boolean result = false;
        if (DEBUG) Log.d(TAG, "isExtensionLoaded() called ");
        try {
            Class<?> clazz = Class.forName(GETMETAEXT);
            Object[] objs = clazz.getConstructors();
            if (DEBUG) Log.e(TAG, "Object Length:" + objs.length);
        } catch (ClassNotFoundException e) {
            if (DEBUG) Log.e(TAG, "Not Loaded");
            return result ;
        } catch (ExceptionInInitializerError e1) {
            if (DEBUG) Log.e(TAG, "Not Loaded");
            return result ;
        } catch (LinkageError e2) {
            if (DEBUG) Log.e(TAG, "Not Loaded");
            return result ;
        } catch (SecurityException e3) {
            if (DEBUG) Log.e(TAG, "Not Loaded");
            return result ;
        }
        if (DEBUG) Log.d(TAG, "Loaded");
        return true;
    }

    
    /**
     * Returns false when the player has been released, when the path is blank or when any step
     * throws; otherwise it returns true only if the second metadata value contains the text
     * "true".
     */
    public boolean isDrmProtected(String tem) {
        boolean result = false;
        boolean isProtected = false;
        if (mMediaPlayer != null && (!tem.trim().equals(""))) { 
            mFilePath = tem;
            try {
                // reset() returns the player to its idle state, so a new data source can be set
                // even after an earlier check.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mFilePath);
                // The extension is created after setDataSource and before prepare(); if creation
                // fails the field stays null.
                getMetadataGetExt();
                mMediaPlayer.prepare();
            } catch (Exception ex) {
                if (DEBUG) Log.e(TAG, "in mMediaPlayer.prepare(): exception = " + ex);
                releaseMetadataGetExt();
                return result;
            }
            try {
                Class<?> clas1 = Class.forName(GETMETAEXT);
                Class[] params = {String[].class};
                Method getMethod = clas1.getMethod("GetMetadataValues", params);
                Object[] args = {mKeys};
                Object returnV = getMethod.invoke(mMetadataGetExt, args);
                mResults = (String[])returnV;
                // Matching is by substring, so any value that contains "true" marks the file as
                // protected.
                if (mResults[1].contains("true")) {
                    if (DEBUG) Log.d(TAG,"is DMR protected!");
                    isProtected = true;
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "in mMetadataGetExt.GetMetadataValues(): exception = " + e);
                releaseMetadataGetExt();
                return result;
            } 
            if (DEBUG) Log.d(TAG, "result got");
            releaseMetadataGetExt();
            result = isProtected;
        }
        return result;
    }


    /**
     * Looks up one row of the external audio MediaStore table by _ID and treats a drm_type above
     * zero as protected. A missing row, a missing column, a null cursor or any exception leaves
     * drmType at 0, and the result is false.
     */
    public boolean isDrmProtected(int id) {
        boolean result = false;
        int drmType = 0;
        try {
        final String[] columnsToReturn = new String[] {
            "drm_type"
        };
        String SELECTION = MediaStore.Audio.Media._ID + " = ?";

        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor mediaCur = DLNAApplication.getInstance().getContentResolver().query(table,
                columnsToReturn,
                SELECTION,
                new String[] {
                    String.valueOf(id),
                },
                null);
        if (mediaCur != null) {
            if (mediaCur.moveToFirst()) {
                int indx = mediaCur.getColumnIndex("drm_type");
                if(indx>=0) {
                    drmType = mediaCur.getInt(indx);
                }
            }
                 // The cursor is closed after reading, whether or not a row was found.
                 mediaCur.close();   
        }
        result = (drmType > 0)?true:false;
        } catch (Exception e) {}
        return result;
    }
    
    /**
     * Creates a player only when none exists; the constructor is its only caller.
     */
    private void createPlayer() {
        if (DEBUG) Log.d(TAG, "createPlayer()");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            if (DEBUG) Log.d(TAG, "mMediaPlayer created");
        }
    }
    
    /**
     * Afterwards mMediaPlayer is null, and isDrmProtected(String) returns false for the rest of
     * this instance's life.
     */
    public void releasePlayer() {
        if (DEBUG) Log.d(TAG, "releasePlayer()");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (DEBUG) Log.d(TAG, "mMediaPlayer released");
        }
    }
    
    /**
     * Calls the extension's Release() by reflection. The field is cleared even if that call
     * throws, so the next check builds a new extension.
     */
    private void releaseMetadataGetExt() {
        if (DEBUG) Log.d(TAG, "releaseMetadataGetExt()");
        if (mMetadataGetExt != null) {
            try {
                Class<?> clazz = Class.forName(GETMETAEXT);
                Method meth = clazz.getMethod("Release");
                meth.invoke(mMetadataGetExt);
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "mAsxExt.Release() exception = " + e);
            }
            mMetadataGetExt = null;
            if (DEBUG) Log.d(TAG, "mMetadataGetExt released");
        }
    }
    

    /**
     * Builds the extension through its MediaPlayer constructor, passing the current player; does
     * nothing if one already exists.
     */
    private void getMetadataGetExt() {
        if (DEBUG) Log.d(TAG, "getMetadataGetExt()");
        if (mMetadataGetExt == null) {
            try {
                Class<?> clazz = Class.forName(GETMETAEXT);
                Class[] params = {MediaPlayer.class};
                Constructor<?> construct = clazz.getConstructor(params);
                Object[] args = {mMediaPlayer};
                mMetadataGetExt = construct.newInstance(args);
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "on query interface exception " + e);
            }
            if (DEBUG) Log.d(TAG, "mMetadataGetExt created");
        }
    }
   
}
