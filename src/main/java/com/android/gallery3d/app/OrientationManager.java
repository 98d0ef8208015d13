package com.android.gallery3d.app;

/** The activity's orientation state that pages get through getOrientationManager(). */
public class OrientationManager {
}
