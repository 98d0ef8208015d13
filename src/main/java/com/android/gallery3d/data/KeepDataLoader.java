package com.android.gallery3d.data;

public class KeepDataLoader {
}
