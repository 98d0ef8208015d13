/*
 * Renders a text clip as white, centred lines onto a frame-sized Surface over the inherited
 * SurfaceTexture, then marks the clip as playing. splitText cuts the clip text into lines at
 * escaped "\n" sequences, splitBySize wraps each line to the frame width, and onPrepare stacks the
 * resulting rows around the vertical centre. Any exception during drawing puts the clip into
 * ERROR; onRelease frees the surface.
 */
package com.motorola.hlrplayer.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.Surface;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.model.ClipTextItem;

import java.util.ArrayList;

public class PlayableText extends Playable {
    private static final String TAG = "PlayableText";
    private static final boolean LOG_ENTRY_EXIT = false;
    private static final boolean DEBUG = false;
    private Surface mSurface;
    private int mFrameWidth;
    private int mFrameHeight;

    protected PlayableText(Params params) {
        super(params);
    }

    @Override
    protected int onPrepare() {
        if (LOG_ENTRY_EXIT) Log.d(TAG, ">>> onPrepare: " + this);

        setState(State.PREPARING);
        mFrameWidth = sOutputFrameWidth;
        mFrameHeight = sOutputFrameHeight;
        // The surface matches the frame exactly, so drawing coordinates are frame pixels.
        mSurfaceTexture.setDefaultBufferSize(mFrameWidth, mFrameHeight);
        mSourceInfo.width = mFrameWidth;
        mSourceInfo.height = mFrameHeight;
        mSurface = new Surface(mSurfaceTexture);
        int ret = Status.OK;
        try {
            String text = "";
            if (getClipItem() instanceof ClipTextItem) {
                ClipTextItem textItem = (ClipTextItem) getClipItem();
                text = textItem.getText();
            }
            // With no text, or a clip that is not a ClipTextItem, nothing is drawn, but the clip
            // still goes to PLAYING and reports it.
            if (text != null && text.length() > 0) {
                Canvas canvas = mSurface.lockCanvas(null);

                Paint p = new Paint();
                p.setFilterBitmap(true);
                p.setAntiAlias(true);
                p.setSubpixelText(false);
                p.setColor(0xFFFFFFFF);
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                p.setTextSize(100);
                ArrayList<String> lines = splitText(text);
                ArrayList<String> rows = new ArrayList<String>();

                for (int x = 0; x < lines.size(); x++) {
                    rows.addAll(splitBySize(lines.get(x), p, mFrameWidth));
                }

                int cnt_x = rows.size();
                // Row height equals the text size; rows are 105 pixels apart. Example: 3 rows on a
                // 1080 frame give sy 310 and start 385, so the baselines fall at 485, 590 and 695.
                int h = 100;
                int off = 5;
                int period = h + off;
                int sy = cnt_x * period - off;
                int start = mFrameHeight / 2 - sy / 2;

                for (int x = 0; x < rows.size(); x++) {
                    int Y = start + (x + 1) * h + off * x;
                    // The x offset centres each row by its measured width.
                    canvas.drawText(rows.get(x), mFrameWidth / 2 - p.measureText(rows.get(x)) / 2,
                            Y, p);
                }

                mSurface.unlockCanvasAndPost(canvas);
                // Waiting on the layer happens only when a frame was actually drawn.
                mLayer.waitUntilUpdated();
            }
            setState(State.PLAYING);
            sendPlayingMsg();
        } catch (Exception e) {
            e.printStackTrace();
            setState(State.ERROR);
            ret = Status.ERROR;
        }

        if (LOG_ENTRY_EXIT) Log.d(TAG, "<<< onPrepare: " + this);
        return ret;
    }

    @Override
    protected void onRelease() {
        if (LOG_ENTRY_EXIT) Log.d(TAG, ">>> onRelease: " + this);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mFrameWidth = 0;
        mFrameHeight = 0;
        if (LOG_ENTRY_EXIT) Log.d(TAG, "<<< onRelease: " + this);
    }

    /**
     * breakText returns how many characters fit in w; when the rest does not fit, the break moves
     * back to just after the last space, so that space ends the earlier row. With no space, the
     * row is hard-broken at the fit point. An empty item yields one empty row, which keeps blank
     * lines.
     */
    private ArrayList<String> splitBySize(String item, Paint p, float w) {
        ArrayList<String> ret = new ArrayList<String>();
        float[] measuredWidth = new float[1];
        String process = item;
        int pos;
        do {
            pos = p.breakText(process, true, w, measuredWidth);
            if (pos < process.length()) {
                // Move the break back to the last space, if any
                int x = pos;
                for (; x > 0 && process.charAt(x - 1) != ' '; x--)
                    ;
                if (x != 0) {
                    pos = x;
                }
            }
            String str = process.substring(0, pos);
            if (DEBUG)
                Log.d(TAG, "splitBySize:[" + str + "]," + pos + "," + measuredWidth[0] + "," + w);
            ret.add(str);
            process = process.substring(pos);
        } while (process.length() > 0);

        return ret;
    }

    /**
     * Handles backslash escapes: a backslash followed by n ends a line, an escaped backslash or
     * quote becomes that single character, any other pair is kept unchanged, and a trailing lone
     * backslash is kept. Example: a\nb\\c gives "a" and "b\c".
     */
    private ArrayList<String> splitText(String text) {
        ArrayList<String> ret = new ArrayList<String>();
        String item = "";
        for (int x = 0; x < text.length(); x++) {
            char s = text.charAt(x);
            switch (s) {
                case '\\':
                    x++;
                    if (x < text.length()) {
                        char s2 = text.charAt(x);
                        switch (s2) {
                            case 'n':
                                if (DEBUG) Log.d(TAG, "splitText:[" + item + "]");
                                ret.add(item);
                                item = "";
                                break;
                            case '\\':
                            case '"':
                                item += s2;
                                break;
                            default:
                                item += s;
                                item += s2;
                        }
                    } else {
                        item += s;
                    }
                    break;
                default:
                    item += s;
                    break;
            }
        }
        // A trailing empty item is dropped, so text ending in \n adds no blank row, while two \n
        // in a row still give an empty line between them.
        if (item.length() > 0) {
            if (DEBUG) Log.d(TAG, "splitText:[" + item + "]");
            ret.add(item);
        }
        return ret;
    }
}
