package com.android.gallery3d.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A main-thread handler whose messages run under the GL root's render lock. */
public class SynchronizedHandler extends Handler {
    private final GLRoot mRoot;

    public SynchronizedHandler(GLRoot root) {
        super(Looper.getMainLooper());
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        mRoot.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            mRoot.unlockRenderThread();
        }
    }
}
