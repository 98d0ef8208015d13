/*
 * Reads the dlna.properties asset once into a class-wide Properties map and answers typed lookups
 * from it. Every method is synchronized on the class, so a load never interleaves with reads.
 * Lookups made before a successful load find an empty map and return their defaults: false, null
 * or 0.
 */
package com.motorola.Dlna;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DlnaProperties
{
    // Private constants
    private static final String TAG = "DlnaProperties";
    private static final String mServerPropertiesName = "dlna.properties";
    private static Properties mProperties = new Properties();
    /**
     * Set only after Properties.load succeeds, so a failed load leaves it false and the next call
     * tries to read the asset again.
     */
    private static boolean mLoaded = false;

    /**
     * Key names looked up through the getters below; each getter's default applies when a key is
     * absent.
     */
    public static final String DLNA_SUPPORT_HDMI = "DLNA_SUPPORT_HDMI";
    public static final String DLNA_DMC_LOOP_PICTURE = "DLNA_DMC_LOOP_PICTURE";
    public static final String DLNA_DMC_INCLUDE_MY_DMS = "DLNA_DMC_INCLUDE_MY_DMS";
    public static final String DLNA_INCLUDED_DMD = "DLNA_INCLUDED_DMD";
    public static final String DLNA_INCLUDED_DMU = "DLNA_INCLUDED_DMU";
    public static final String DLNA_INCLUDED_DMP = "DLNA_INCLUDED_DMP";
    public static final String DLNA_SETTINGS_UPLOAD = "DLNA_SETTINGS_UPLOAD";
    public static final String DLNA_PV_ROTATION_ROUND = "DLNA_PV_ROTATION_ROUND";
    public static final String DLNA_PV_DOWNLOAD_BASE_FOLDER = "DLNA_PV_DOWNLOAD_BASE_FOLDER";
    public static final String DLNA_BROWSE_BATCH_ITEM_NUMBER = "DLNA_BROWSE_BATCH_ITEM_NUMBER";
    public static final String DLNA_SERVICE_AUTO_REFRESH_TIMER = "DLNA_SERVICE_AUTO_REFRESH_TIMER";
    public static final String DLNA_HACK_DLNA_PROFILE = "DLNA_HACK_DLNA_PROFILE";

    /*
     * Loads the properties file from the assets once
     */
    public static synchronized void loadProperties(AssetManager amgr) throws IOException {
        Log.v(TAG, "loadPaths");
        if(!mLoaded) {
            InputStream is = null;
            try {
                is = amgr.open(mServerPropertiesName);
                mProperties.load(is);
                mLoaded = true;
            } catch(IOException e) {
                Log.e(TAG, e.getMessage());
                // The caught exception is logged, then replaced by one with a fixed message, so
                // callers do not get the underlying cause.
                throw new IOException("Failed to Load server properties");
            } finally {
                // is stays null if open itself threw, so close runs only on an opened stream; an
                // IOException from close reaches the caller.
                if(is != null) {
                    is.close();
                }
            }
        }
    }

    /*
     * Returns the property identified by key
     */
    public static synchronized boolean getPropertyAsBool(String key) {
        if (mProperties.containsKey(key) && (mProperties.get(key) != null)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // read as false.
            return Boolean.parseBoolean(mProperties.get(key).toString());
        } else {
            return false;
        }
    }

    /**
     * Returns null for an absent key, letting callers tell a missing entry from an empty value.
     */
    public static synchronized String getPropertyAsString(String key) {
        if (mProperties.containsKey(key) && (mProperties.get(key) != null)) {
            return mProperties.get(key).toString();
        } else {
            return null;
        }
    }

    public static synchronized int getPropertyAsInt(String key) {
        if (mProperties.containsKey(key) && (mProperties.get(key) != null)) {
            // A missing key returns 0, the same as a stored 0; a value that is not a decimal int,
            // such as "10s", makes parseInt throw NumberFormatException.
            return Integer.parseInt(mProperties.get(key).toString());
        } else {
            return 0;
        }
    }
}
