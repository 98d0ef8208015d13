package com.android.gallery3d.app;

/**
 * The faces of one face cloud (KEY_MEDIA_PATH "/peopleclouds/cloud/<id>"), one per face cluster.
 * A face is no picture of its own, so a tap opens nothing.
 */
public class PeopleCloudPage extends PeopleAlbumPage {
    @Override
    public void onSingleTapUp(int slotIndex, int item) {
    }
}
