/*
 * Answers feature and capability questions for the highlight reel by matching Build.DEVICE against
 * fixed device-name lists, a default-preferences flag, app meta-data and a system property.
 * isHLRSupported and isTaggingSupported store their answer in static status fields and reuse it on
 * later calls, and both let isQAVariant force the feature on. isQAVariant reads the app meta-data
 * once and keeps the result. The other checks are recomputed on every call.
 */
package com.motorola.highlightreel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.motorola.highlightreel.utils.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLRUtils {

    /**
     * System property read by isDualDecoderDevice; the value "2" marks a device with two decoders,
     * and "1" is used when it is absent.
     */
    private static final String SYSTEM_PROPERTY_DECODERS = "ro.motgallery2.hlr_decoders";

    /**
     * Default-preferences key whose int value 0 turns the highlight reel off; a missing key reads
     * as 1.
     */
    public static final String CCE_GALLERY_HIGHLIGHT_REEL_FEATURE = "com.motorola.MotGallery2.highlight_reel_enabled";

    private final static List<String> HLR_ENABLED_DEVICES = Arrays.asList("victara", "quark", "ghost", "obake", "shamu", "clark", "lux", "kinzie");
    private final static List<String> TAGGING_ENABLED_DEVICES = Arrays.asList("clark", "lux", "kinzie");

    private enum FeatureStatus {
        UNKNOWN,
        DISABLED,
        ENABLED,
    }
    /**
     * Cached answers; a status stays UNKNOWN, and is worked out again on the next call, when no
     * device prefix or override sets it.
     */
    private static FeatureStatus mHlrStatus = FeatureStatus.UNKNOWN;
    private static FeatureStatus mTaggingStatus = FeatureStatus.UNKNOWN;

    private final static List<String> HLR_AUTOPROCESSING_DEVICES = Arrays.asList("victara", "quark", "shamu", "clark", "kinzie");

    /**
     * Maximum video sizes in total pixels, keyed by device-name prefix.
     */
    private final static Map<String, Integer> MAX_SUPPORTED_VIDEO_RESOLUTIONS = new HashMap<String, Integer>();

    /**
     *  Resolution limit used for devices
     *  without an entry in MAX_SUPPORTED_VIDEO_RESOLUTIONS
     */
    private static final int MAX_SUPPORTED_VIDEO_RESOLUTION_LIMIT_DEFAUILT = 1920 * 1080;

    static {
        MAX_SUPPORTED_VIDEO_RESOLUTIONS.put("titan", 1280 * 720);
        MAX_SUPPORTED_VIDEO_RESOLUTIONS.put("thea", 1280 * 720);
    }

    private final static int HLR_MIN_SIZE_MB = 300;

    public static boolean isHLRSupported(final Context context)
    {
        // Overrides apply in order: a device prefix match enables, a stored preference of 0 then
        // disables, and the QA meta-data flag finally enables.
        if (mHlrStatus == FeatureStatus.UNKNOWN)
        {
            for (final String value : HLR_ENABLED_DEVICES)
            {
                if (Build.DEVICE.startsWith(value))
                {
                    mHlrStatus = FeatureStatus.ENABLED;
                }
            }

            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final int hlrStatus = pref.getInt(CCE_GALLERY_HIGHLIGHT_REEL_FEATURE, 1);
            if (hlrStatus == 0)
            {
                mHlrStatus = FeatureStatus.DISABLED;
            }

            if(isQAVariant(context))
            {
                mHlrStatus = FeatureStatus.ENABLED;
            }
        }
        return (mHlrStatus == FeatureStatus.ENABLED);
    }

    public static boolean isTaggingSupported(final Context context)
    {
        if (mTaggingStatus == FeatureStatus.UNKNOWN)
        {
            for (final String value : TAGGING_ENABLED_DEVICES)
            {
                if (Build.DEVICE.startsWith(value))
                {
                    mTaggingStatus = FeatureStatus.ENABLED;
                }
            }

            if(isQAVariant(context))
                mTaggingStatus = FeatureStatus.ENABLED;
        }
        return (mTaggingStatus == FeatureStatus.ENABLED);
    }

    private static Boolean mIsQAVariant = null;
    public static boolean isQAVariant(Context context) {
        if(mIsQAVariant != null)
            return mIsQAVariant;

        mIsQAVariant = checkQAVariant(context);

        return mIsQAVariant;
    }

    private static boolean checkQAVariant(Context context) {
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Only a meta-data entry "IsQaVariant" equal to true counts; missing meta-data, a missing
        // key or false all give false.
        Boolean isQAVariant = ai.metaData != null ? (Boolean) ai.metaData.get("IsQaVariant") : null;
        if (isQAVariant != null && isQAVariant) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasSpaceForHLR(final Context context)
    {
        // Asks for a storage path with at least 300 MB and treats a non-null path as enough space.
        return (Utils.getHLRStoragePath(context, HLR_MIN_SIZE_MB) != null);
    }

    public static boolean isHLRAutoprocessingSupported()
    {
        boolean isSupported = false;
        for(String deviceName : HLR_AUTOPROCESSING_DEVICES)
        {
            if(Build.DEVICE.startsWith(deviceName))
            {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * Returns a pixel count; a device starting with "titan" gets 1280*720 = 921600, any unlisted
     * device 1920*1080 = 2073600.
     */
    public static int getMaxSupportedVideoResolution() {
        for (Map.Entry<String, Integer> entry : MAX_SUPPORTED_VIDEO_RESOLUTIONS.entrySet()) {
            if (Build.DEVICE.startsWith(entry.getKey()))
                return entry.getValue();
        }
        return HLRUtils.MAX_SUPPORTED_VIDEO_RESOLUTION_LIMIT_DEFAUILT;
    }

    public static boolean isDualDecoderDevice(final Context context) {
        String decoders = HLRUtils.getSystemProperty(context, SYSTEM_PROPERTY_DECODERS, "1");
        // Unlike the other device lists, this one needs an exact Build.DEVICE match; the system
        // property can also mark a device as dual-decoder.
        return (DUAL_DECODER_DEVICES.contains(Build.DEVICE)) || (decoders.equals("2"));
    }

    public static boolean isSingleDecoderPreviewDevice() {
        for (final String value : SINGLE_DECODER_PREVIEW_DEVICES) {
            if (Build.DEVICE.startsWith(value)) {
                return true;
            }
        }
        return false;
    }

    private final static List<String> DUAL_DECODER_DEVICES = Arrays.asList("victara", "quark", "shamu", "clark", "kinzie");
    private final static List<String> SINGLE_DECODER_PREVIEW_DEVICES = Arrays.asList("osprey");


    /**
     * READ SYSTEM PROPERTY
     * by performing Java reflection
     */
    public static String getSystemProperty(final Context context, String key, String def) throws IllegalArgumentException{
        // Calls the static get(key, def) of android.os.SystemProperties through reflection; an
        // IllegalArgumentException is rethrown, and any other failure returns def.
        String ret = def;
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= { String.class, String.class };
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = { new String(key), new String(def) };
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return ret;
    }

}
