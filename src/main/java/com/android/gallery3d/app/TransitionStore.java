package com.android.gallery3d.app;

/** What one state page leaves for the next during a page transition. */
public class TransitionStore {
}
