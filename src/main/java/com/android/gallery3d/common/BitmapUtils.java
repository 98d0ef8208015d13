package com.android.gallery3d.common;

public class BitmapUtils {
}
