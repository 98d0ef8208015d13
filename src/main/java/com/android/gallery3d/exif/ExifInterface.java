package com.android.gallery3d.exif;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads the EXIF tags of a picture file (through the framework's EXIF reader). */
public class ExifInterface {
    /** The orientation tag (TIFF tag 0x0112). */
    public static final int TAG_ORIENTATION = 0x0112;

    private android.media.ExifInterface mExif;

    public void readExif(String path) throws FileNotFoundException, IOException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        mExif = new android.media.ExifInterface(path);
    }

    /** The tag's value, or null when the picture has none. */
    public Integer getTagIntValue(int tagId) {
        if (mExif == null || tagId != TAG_ORIENTATION) return null;
        int value = mExif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, -1);
        return value < 0 ? null : value;
    }

    /** The clockwise rotation in degrees of an orientation value (0 for mirrored or unknown). */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
