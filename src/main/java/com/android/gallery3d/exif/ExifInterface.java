package com.android.gallery3d.exif;

public class ExifInterface {
}
