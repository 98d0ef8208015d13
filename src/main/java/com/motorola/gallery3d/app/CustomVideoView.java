/*
 * Wraps the platform VideoView so that each playback control call runs the base behaviour first
 * and then reports a state code to one optional listener, while configuration changes are passed
 * to a second optional listener with the new orientation. Each listener is a single slot: setting
 * one replaces the previous one, and null turns notification off. suspend() reports the same code
 * as pause(), and seekTo() reports only while the video is playing.
 */
package com.motorola.gallery3d.app;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
	/**
	 * State codes delivered to OnStateChangeListener; suspend() reuses STATE_PAUSE, so the
	 * listener cannot tell a suspend from a pause.
	 */
	public static final int STATE_PLAY = 0;
	public static final int STATE_STOP = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_RESUME = 3;
	public static final int STATE_SEEK = 4;
	
    /**
     * Null until a setter is called; every notifying method checks it before calling out.
     */
    private OnStateChangeListener mStateChangeListener = null;
    private OnOrientationChangeListener mOrientationListener = null; 

    public CustomVideoView(Context context) {
    	super(context);
    }
    
    public CustomVideoView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    
    public interface OnStateChangeListener {
        void onCustomVideoViewStateChanged(int state);  
    }
    
    public interface OnOrientationChangeListener {
        void onCustomVideoViewOrientationChanged(int orientation);  
    }
    
    public void setOnStateChangeListener(OnStateChangeListener outlistener) {
        mStateChangeListener = outlistener;
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener outlistener) {
        mOrientationListener = outlistener;
    }    
    
    public void start() {
        // The listener runs after the base call returns, so it observes the view already started.
        super.start();
        if (mStateChangeListener != null) {
        	mStateChangeListener.onCustomVideoViewStateChanged(STATE_PLAY);
        }
    }
    
    public void pause(){
        super.pause();
        if (mStateChangeListener != null) {
        	mStateChangeListener.onCustomVideoViewStateChanged(STATE_PAUSE);
        }
    }
    
    public void suspend(){
        super.suspend();
        if (mStateChangeListener != null) {
        	mStateChangeListener.onCustomVideoViewStateChanged(STATE_PAUSE);
        }
    }
    
    public void resume(){
        super.resume();
        if (mStateChangeListener != null) {
        	mStateChangeListener.onCustomVideoViewStateChanged(STATE_RESUME);
        }
    }
    
    public void stopPlayback() {
        super.stopPlayback();
        if (mStateChangeListener != null) {
        	mStateChangeListener.onCustomVideoViewStateChanged(STATE_STOP);
        }
    }
    
    public void seekTo(int msec) {
        super.seekTo(msec);
        // A paused video's captions start again with start() or resume().
        if (mStateChangeListener != null && isPlaying()) {
        	mStateChangeListener.onCustomVideoViewStateChanged(STATE_SEEK);
        }
    }
    
    /**
     * Fires on any configuration change the view receives, not only rotations, and passes the raw
     * Configuration.orientation value.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (mOrientationListener != null) {
        	mOrientationListener.onCustomVideoViewOrientationChanged(newConfig.orientation);
        }
    }
}
