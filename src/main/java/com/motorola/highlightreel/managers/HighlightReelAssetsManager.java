/*
 * Copies the bundled music assets out of the app's "music" asset folder into a "HighlightReel
 * Music" folder under the app's files directory, and returns the paths of the resulting files.
 * prepareMusicAssets gets the asset names from getMusicAssetsList and calls unpackResourceFile for
 * each one whose target file is missing. unpackResourceFile creates any missing parent folders
 * through prepareResourceFolders, then streams the asset bytes into the target file.
 */
package com.motorola.highlightreel.managers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.gallery3d.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HighlightReelAssetsManager {
    private static final String TAG = HighlightReelAssetsManager.class.getName();
    private static final String ASSETS_MUSIC_FOLDER = "music";
    private static final int IO_BUFFER_SIZE = 32 * 1024;

    public static List<String> getMusicAssetsList(Context context) {
        String[] assets = null;
        try {
            assets = context.getApplicationContext().getAssets().list(ASSETS_MUSIC_FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Arrays.asList(assets);
    }

    public static List<String> prepareMusicAssets(Context context) {
        List<String> filesList = new ArrayList<String>();
        List<String> assetsList = getMusicAssetsList(context);
        if (assetsList != null && !assetsList.isEmpty()) {
            for (String assetFile : assetsList) {
                String inputPath = ASSETS_MUSIC_FOLDER + "/" + assetFile;
                String outputPath = context.getFilesDir().getAbsolutePath()
                        + "/HighlightReel Music/" + assetFile;
                // An existing target file is reused as it is, without comparing it to the asset,
                // so only missing files are copied. An asset whose copy fails is left out of the
                // returned list.
                if (new File(outputPath).exists() == false) {
                    boolean isCreated = unpackResourceFile(context.getApplicationContext().getResources(),
                            inputPath, outputPath);
                    if (isCreated)
                        filesList.add(outputPath);
                } else {
                    filesList.add(outputPath);
                }
            }
        }
        return filesList;
    }

    private static boolean unpackResourceFile(Resources resources, String asset, String filename) {
        Log.d(TAG, "prepare file: " + filename);
        InputStream is = null;
        OutputStream os = null;
        try {
            File file = new File(filename);
            boolean fileExists = file.exists();
            // A leftover file is deleted so the copy starts from an empty file. Its parent folders
            // are only prepared when the file is absent, because an existing file implies they
            // already exist.
            if (fileExists) {
                file.delete();
            } else {
                prepareResourceFolders(filename);
            }

            is = resources.getAssets().open(asset);
            if (null == is) throw new IOException("Cannot load internal resource!");
            os = new FileOutputStream(filename);

            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int n;
            while (0 < (n = is.read(buffer)))
                os.write(buffer, 0, n);
            os.flush();
            os.close();
            is.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.closeSilently(os);
            Utils.closeSilently(is);
            new File(filename).delete();
            return false;
        }
    }

    private static void prepareResourceFolders(String filename) throws IOException {
        String[] folders = filename.split("/");
        String path = "";
        // Starts at index 1 to skip the empty segment before the leading slash, and stops before
        // the last segment, which is the file name. For /data/files/HighlightReel Music/a.mp3 it
        // checks /data, /data/files and /data/files/HighlightReel Music, and creates each one that
        // is not yet a directory.
        for (int i = 1; i < folders.length - 1; i++) {
            path += "/" + folders[i];

            File folder = new File(path);
            if (!folder.isDirectory()) {
                if (!folder.mkdir()) {
                    throw new IOException("Cannot create folder " + path);
                }
            }
        }
    }

}
