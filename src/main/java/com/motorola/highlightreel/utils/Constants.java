/*
 * Holds shared keys and defaults for the highlight reel feature: intent extra names, broadcast
 * action strings, preference keys, folder names, and enums for output quality and error kinds.
 * Most extra and action strings are built from prefix(), so they change if the class's package
 * changes.
 */
package com.motorola.highlightreel.utils;

public class Constants {

    /**
     * Read while static fields are initialised; for example, HLR_EXTRA_PATH becomes this package's
     * name followed by ".path".
     */
    private static String prefix() {
        return Constants.class.getPackage().getName();
    }

    public static final String HLR_EXTRA_PATH = prefix() + ".path";
    public static final String HLR_EXTRA_TITLE = prefix() + ".title";
    public static final String HLR_EXTRA_ID = prefix() + ".id";
    public static final String HLR_EXTRA_COVER = prefix() + ".cover";
    public static final String HLR_EXTRA_MUSIC = prefix() + ".music";
    public static final String HLR_EXTRA_EXPORT_PATH = prefix() + ".exportpath";
    public static final String HLR_EXTRA_INCLUDE_SOURCE_AUDIO = prefix()
            + ".include_source_audio";
    public static final String HLR_EXTRA_SOURCE_MEDIA = prefix() + ".media.source";
    public static final String HLR_EXTRA_URI = prefix() + ".media.uri";
    public static final String HLR_EXTRA_UNPROCESSED_MEDIA = prefix() + ".media.unprocessed";
    public static final String HLR_EXTRA_NOTIFICATION_ID = prefix() + ".notification_id";
    public static final String HLR_EXTRA_ERROR = prefix() + ".error";

    public static final String HLR_PROGRESS_SAVING_MOVIE = prefix() + "progress.saving.movie";
    public static final String HLR_PROGRESS_PREPARE_MOVIE = prefix() + "progress.prepare.movie";

    /**
     * Action strings for the processing lifecycle. The service name inside each one is only text;
     * nothing here resolves it to a class.
     */
    public static String BROADCAST_HLR_PROCESS_MEDIA_FINISHED =
            prefix() + ".services.ProcessMediaService.HLRProcessMediaFinished";
    public static String BROADCAST_HLR_PROCESS_MEDIA_CANCELED =
            prefix() + ".services.ProcessMediaService.HLRProcessMediaCanceled";
    public static String BROADCAST_HLR_CANCEL_PROCESSING =
            prefix() + ".services.ProcessMediaService.CancelProcessing";

    public static String BROADCAST_HLR_EXPORT_STARTED =
            prefix() + ".services.VideoEngineService.HLRExportStarted";
    public static String BROADCAST_HLR_EXPORT_FINISHED =
            prefix() + ".services.VideoEngineService.HLRExportFinished";
    public static String HLR_ACTION_CANCEL_EXPORT =
            prefix() + ".services.VideoEngineService.CancelExport";

    public static String BROADCAST_HLR_ACTIVITY_FOREGROUND =
            prefix() + ".services.HLR_ACTIVITY_FOREGROUND";
    public static String BROADCAST_HLR_ACTIVITY_BACKGROUND =
            prefix() + ".services.HLR_ACTIVITY_BACKGROUND";
    /** The signature permission, declared in the manifest, that a sender of the two above holds. */
    public static final String PERMISSION_HLR_ACTIVITY_STATE =
            "com.motorola.MotGallery2.permission.HIGHLIGHT_REEL_STATE";

    /**
     * Built the same way as the other broadcast action strings, by appending to the package
     * prefix.
     */
    public static String BROADCAST_HLR_VIEWED =
            prefix() + ".services.HLR_VIEWED";

    public static String NOTIFICATION_ID = "notificationID";

    /**
     * Has a slash at both ends, so it can be joined directly between a parent directory and a file
     * name.
     */
    public static String HIGHLIGHTREEL_FOLDER = "/Highlight Reels/";

    /**
     * Keys for stored preferences, used as literal strings with no package prefix.
     */
    public static final String PREF_DISABLE_HIGHLIGHTREEL_NOTIFICATION = "DisableHLRNotification";
    public static final String PREF_LAST_GENERATED_HIGHLIGHTREEL_NOTIFICATION =
            "LastGeneratedHLRNotification";
    public static final String PREF_LAST_GENERATED_HIGHLIGHTREEL_EVENT_DATE =
            "LastGeneratedHLRDate";

    /**
     * Private folder name for the music tracks, and the file-name prefix that marks the default
     * ones in it.
     */
    public static final String PRIVATE_MUSIC_FOLDER_NAME = "HighlightReel Music";
    public static final String PRIVATE_DEFAULT_MUSIC_FILE_PREFIX = "Default";
    
    /**
     * These defaults are non-final statics, so any code can change them at runtime for the whole
     * process.
     */
    public static Quality DEFAULT_QUALITY = Quality.QUALITY_SD;
    public static boolean DEFAULT_INCLUDE_SOURCE_AUDIO = false;

    public enum Quality {
        QUALITY_SD, QUALITY_HD
    }

    /**
     * Error kinds that processing or export can report.
     */
    public enum HighlightReelError {
        NOT_ENOUGH_MEDIA, UNKOWN_ERROR, NOT_ENOUGH_SPACE, DEVICE_IS_BUSY,
        FILE_NOT_SUPPORTED, FILES_NOT_SUPPORTED, ANOTHER_HLR_IS_INPROGRESS
    }

}
