/*
 * Shared helpers: an exception that carries a numeric status with its message, and a lookup of a
 * file's extension from its path.
 */
package com.motorola.mcal.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MCALUtils {
    public static class MCALServerException extends Exception {
        private static final long serialVersionUID = 1L;

        private int mStatusCode;

        public MCALServerException(String reason, int statusCode) {
            super(reason);
            mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    public static String getFileExtension(String filePath) {
        File file = new File(filePath);
        Uri fileUri = Uri.fromFile(file);
        return MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
    }

}
