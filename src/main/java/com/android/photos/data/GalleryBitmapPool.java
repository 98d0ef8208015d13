package com.android.photos.data;

public class GalleryBitmapPool {
}
