/*
 * Callback type that DRM albums register with ObserverManager against a content URI; its single
 * method carries no change details.
 */
package com.motorola.gallery3d.data;

public abstract class ChangeObserver {
    public abstract void onChange();
}
