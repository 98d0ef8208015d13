/*
 * Plays animated GIFs for a gallery by decoding on one shared background thread and handing drawn
 * frames to callers through callbacks. decodeImage stops every earlier job, then creates a
 * GifAnimation whose Handler runs on the controller's looper. That job checks the item's MIME type
 * and header with GifDecoder and reports through GifDecodeCallback. After startAnimation, it
 * repeatedly draws the next frame with Movie into one of two rotating cached bitmaps and
 * reschedules itself by that frame's delay. A job moves INIT, DECODING, DECODED, ANIMATING in that
 * order; STOPPED can be entered at any time and is never left.
 */
package com.motorola.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.android.gallery3d.data.MediaItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GifAnimationController {
    private static final boolean DEBUG = false;
    private static final String TAG = "GifAnimation";

    /**
     * Adapts a RandomAccessFile to InputStream so Movie.decodeStream can read the copied file;
     * markSupported returns true, and reset seeks the file pointer back to the position stored in
     * mMarkPos.
     */
    public final class GifInputStream extends InputStream {
        private long mMarkPos;
        private final RandomAccessFile mFile;

        private GifInputStream(RandomAccessFile file) {
            this.mFile = file;
        }

        @Override
        public final int read() throws IOException {
            return this.mFile.read();
        }

        @Override
        public final boolean markSupported() {
            return true;
        }

        @Override
        public final int available() throws IOException {
            // Bytes left from the current pointer to the end, e.g. a 1000-byte file read up to 400
            // gives 600; the long difference is narrowed to int.
            return (int) (this.mFile.length() - this.mFile.getFilePointer());
        }

        @Override
        public final void close() throws IOException {
            this.mFile.close();
        }

        @Override
        public final void mark(int readlimit) {
            try {
                this.mMarkPos = this.mFile.getFilePointer();
                this.mFile.seek(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void reset() throws IOException {
            this.mFile.seek(this.mMarkPos);
        }

        @Override
        public final int read(byte[] buffer) throws IOException {
            return this.mFile.read(buffer);
        }

        @Override
        public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return this.mFile.read(buffer, byteOffset, byteCount);
        }

        @Override
        public final long skip(long byteCount) throws IOException {
            return this.mFile.skipBytes((int) byteCount);
        }
    }

    /**
     * One decode-and-animate job for a single MediaItem. Public methods only post messages and
     * change state under this object's monitor, so GifDecoder, Movie and bitmap work runs on the
     * handler's looper thread.
     */
    class GifAnimation implements GifAnimationRequest, Handler.Callback {
        private static final int ANIMATING = 3;
        /**
         * Buffer size for each read while makeCopy copies the content.
         */
        private static final int CHUNK = 4096;
        private GifAnimationCallback mAnimationCallback;
        private GifDecodeCallback mDecodeCallback;
        private static final int DECODED = 2;
        private static final int DECODING = 1;
        /**
         * Values of mState.state; a new State holds 0, so every job starts in INIT.
         */
        private static final int INIT = 0;
        private final Handler mHandler;
        private final MediaItem mItem;
        /**
         * Message codes, numbered like the state constants: DECODE_HEADER (1) decodes the
         * header, DECODE_FRAME (2) draws a frame, DESTROY (3) tears down.
         */
        class Messages {
            static final int DECODE_FRAME = 2;
            static final int DECODE_HEADER = 1;
            static final int DESTROY = 3;
        }
        private static final float MAX_SCALE = 0.2f;
        /**
         * Floor in milliseconds for the delay before the next frame; any delay of 40 or less
         * becomes 40.
         */
        private static final int MIN_DELAY = 40;
        /**
         * Pixels subtracted from the shorter side of the frame rect in normalizeFrame.
         */
        private static final int PADDING = 28;
        private final Context mContext;
        private static final String FILENAME = "gif";
        private static final int STOPPED = 4;
        private final State mState;
        /**
         * Per-job data. state is read and written under the GifAnimation's monitor; the other
         * fields are filled by handler messages, except rect, which setFrame writes.
         */
        class State {
            Canvas canvas;
            int currentFrame;
            GifDecoder decoder;
            int[] frameDelays;
            Movie movie;
            Rect rect;
            int state;

            State() {
            }
        }

        /**
         * The Handler uses this object as its callback, so handleMessage runs on the thread of the
         * given looper.
         */
        public GifAnimation(MediaItem item, GifDecodeCallback callback, Looper looper, Context context) {
            this.mItem = item;
            this.mDecodeCallback = callback;
            this.mHandler = new Handler(looper, this);
            this.mState = new State();
            this.mContext = context;
        }

        /**
         * Throws IllegalStateException unless still in INIT, so a job decodes its header at most
         * once.
         */
        public synchronized void startDecode() {
            ensureState(INIT);
            this.mHandler.sendEmptyMessage(Messages.DECODE_HEADER);
        }

        /**
         * Requires DECODED and a decoder. Removing any pending DECODE_FRAME before sending a new
         * one keeps a single frame loop running.
         */
        public synchronized void startAnimation(GifAnimationCallback callback) {
            ensureState(DECODED);
            assertCondition(this.mState.decoder != null);
            this.mAnimationCallback = callback;
            this.mHandler.removeMessages(Messages.DECODE_FRAME);
            this.mHandler.sendEmptyMessage(Messages.DECODE_FRAME);
        }

        /**
         * Posts DESTROY and then sets STOPPED while holding the monitor. DESTROY's ensureState
         * needs the same monitor, so it cannot run until the state is already STOPPED.
         */
        public synchronized void stopAnimation() {
            this.mHandler.removeMessages(Messages.DECODE_FRAME);
            destroy();
            this.mAnimationCallback = null;
            this.mDecodeCallback = null;
            this.mState.state = STOPPED;
        }

        public boolean handleMessage(Message msg) {
            int frame;
            boolean result = false;
            switch (msg.what) {
                case Messages.DECODE_FRAME /*2*/:
                    // Moves to ANIMATING unless the job is stopped; a stopped job draws nothing
                    // and the loop ends.
                    if (checkUpdateState(STOPPED, ANIMATING)) {
                        // The counter grows without bound and the modulo picks the frame: with 3
                        // frames the counter runs 0,1,2,3,4 and frames run 0,1,2,0,1.
                        frame = this.mState.currentFrame;
                        this.mState.currentFrame = frame + 1;
                        frame = frame % this.mState.decoder.getFrameCount();
                        int nextFrameDelay = this.mState.frameDelays[frame];
                        nextFrameDelay = decodeFrame(frame, nextFrameDelay);
                        // The check is repeated under the monitor because stopAnimation may run
                        // during decodeFrame. Its removeMessages cannot cancel a message posted
                        // after it, so this check keeps a stopped job from rescheduling.
                        synchronized (this) {
                            if (this.mState.state != STOPPED && nextFrameDelay != -1) {
                                this.mHandler.sendEmptyMessageDelayed(Messages.DECODE_FRAME, nextFrameDelay);
                            }
                        }
                    }
                    result = true;
                    break;
                case Messages.DESTROY /*3*/:
                    // Drops every pending message for this handler and clears all per-job data;
                    // the job stays STOPPED and cannot be restarted.
                    ensureState(STOPPED);
                    this.mHandler.removeCallbacksAndMessages(null);
                    this.mState.decoder = null;
                    this.mState.canvas = null;
                    this.mState.currentFrame = 0;
                    this.mState.frameDelays = null;
                    this.mState.rect = null;
                    if (this.mState.movie != null) {
                        this.mState.movie = null;
                        cleanupMovie();
                    }
                    result = true;
                    break;
                case Messages.DECODE_HEADER /*1*/:
                    // Moves to DECODING unless already stopped. The callback is copied to a local
                    // because stopAnimation may null the field from another thread.
                    if (checkUpdateState(STOPPED, DECODING)) {
                        GifDecodeCallback callback = this.mDecodeCallback;
                        if (callback != null) {
                            boolean status;
                            try {
                                status = isGif();
                                if (status) {
                                    // Success hands this job to the caller as the request to
                                    // animate; failure passes null.
                                    callback.onDecodeComplete(true, this);
                                } else {
                                    callback.onDecodeComplete(false, null);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.mState.decoder = null;
                                this.mState.movie = null;
                                checkUpdateState(STOPPED, DECODED);
                                callback.onDecodeComplete(false, null);
                            }
                            // The decode callback is used once and then released.
                            this.mDecodeCallback = null;
                        }
                    }
                    result = true;
                    break;
                default:
                    throw new IllegalArgumentException("Cannot handle message: " + msg.what);
            }
            return result;
        }

        /**
         * Must run before the first DECODE_FRAME, because prepareCanvas sizes the bitmap and scale
         * from this rect. The given Rect is changed in place.
         */
        public void setFrame(Rect rect) {
            this.mState.rect = normalizeFrame(rect);
        }

        /**
         * Squares the rect on its shorter side less PADDING. For example, 1080x1920 gives min 1080
         * − 28 = 1052, so the result is (0,0,1052,1052).
         */
        private Rect normalizeFrame(Rect rect) {
            int width = rect.width();
            int height = rect.height();
            int size = Math.min(width, height) - PADDING;
            rect.set(0, 0, size, size);
            return rect;
        }

        private void ensureState(int expectedState) {
            synchronized (this) {
                if (this.mState.state != expectedState) {
                    throw new IllegalStateException(new StringBuilder("In state ").append(this.mState.state).append(" but expected to ").append(" be in ").append(expectedState).toString());
                }
            }
        }

        private boolean isGif() throws IOException {
            String mimeType = this.mItem.getMimeType();
            boolean result = false;
            // A non-null MIME type with neither "gif" nor "*" is rejected without reading. A null
            // or wildcard type goes on to a full decode.
            if (mimeType != null && !mimeType.contains("gif") && !mimeType.contains("*")) {
                result = false;
                checkUpdateState(STOPPED, DECODED);
                this.mState.decoder = null;
                this.mState.movie = null;
            } else {
                GifDecoder dec = new GifDecoder(true);
                InputStream is = this.mItem.getInputStream();
                int status = dec.read(is);
                // A nonzero status from read, or frames that fail validateFrames, count as not
                // animated. Each branch moves to DECODED unless the job was stopped in the
                // meantime.
                if (status != 0 || !validateFrames(dec)) {
                    result = false;
                    checkUpdateState(STOPPED, DECODED);
                    this.mState.decoder = null;
                    this.mState.movie = null;
                } else if (checkUpdateState(STOPPED, DECODED)) {
                    this.mState.decoder = dec;
                    int totalFrames = dec.getFrameCount();
                    this.mState.frameDelays = new int[totalFrames];
                    for (int i = 0; i < totalFrames; i += 1) {
                        this.mState.frameDelays[i] = dec.getDelay(i);
                    }
                    result = true;
                } else {
                    result = false;
                    this.mState.decoder = null;
                    this.mState.movie = null;
                }
            }
            return result;
        }

        /**
         * Accepts only at least two frames, no delay of -1,
         * and at least one positive delay. All-zero delays would give a zero-length animation.
         */
        private boolean validateFrames(GifDecoder dec) {
            int totalFrames = dec.getFrameCount();
            if (totalFrames < 2) {
                return false;
            }
            boolean animationLengthGood = false;
            for (int i = 0; i < totalFrames; i += 1) {
                if (dec.getDelay(i) == -1) {
                    return false;
                }
                if (dec.getDelay(i) > 0) {
                    animationLengthGood = true;
                }
            }
            return animationLengthGood;
        }

        /**
         * Builds the Movie on first use, seeks it to the frame's time and draws it into a cached
         * bitmap. The restore pairs with the save in prepareCanvas. Returns the next delay floored
         * at MIN_DELAY, e.g. 20 becomes 40 and 100 stays 100. Returns -1 when no Movie could be
         * built, which ends the loop.
         */
        private int decodeFrame(int frame, int delay) {
            int result = delay;
            prepareInput();
            Movie gif = this.mState.movie;
            if (gif != null) {
                gif.setTime(getCumulativeTime(frame));
                Bitmap bitmap = prepareCanvas();
                gif.draw(this.mState.canvas, 0.0f, 0.0f);
                if (bitmap != null) {
                    this.mState.canvas.restore();
                }
                // Copied to a local because stopAnimation may clear the field from another thread.
                GifAnimationCallback callback = this.mAnimationCallback;
                if (callback != null) {
                    callback.onDecodeFrame(frame, bitmap);
                }
                if (delay <= MIN_DELAY) {
                    result = MIN_DELAY;
                }
            } else {
                result = -1;
            }
            return result;
        }

        /**
         * Sums the delays of frames 0 through initialFrame inclusive. With delays [100,50,200],
         * frame 0 gives 100, frame 1 gives 150 and frame 2 gives 350.
         */
        private int getCumulativeTime(int initialFrame) {
            int result = 0;
            for (int i = 0; i <= initialFrame; i += 1) {
                result += this.mState.frameDelays[i];
            }
            return result;
        }

        /**
         * The Movie is built once per job from a copy of the content. If the copy fails, movie
         * stays null and decodeFrame returns -1. The file is closed as soon as decodeStream
         * returns.
         */
        private void prepareInput() {
            if (this.mState.movie == null) {
                Uri uri = this.mItem.getContentUri();
                RandomAccessFile file = makeCopy(uri);
                if (file != null) {
                    this.mState.movie = Movie.decodeStream(GifAnimationController.this.new GifInputStream(file));
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Copies the content into the single file FILENAME in the app files dir, truncating it
         * first, then reopens it read-only. All jobs share that file; decodeImage stops earlier
         * jobs before starting a new one. Returns null if copying or the read-only open fails.
         */
        private RandomAccessFile makeCopy(Uri uri) {
            InputStream is = null;
            RandomAccessFile file = null;
            try {
                is = this.mContext.getContentResolver().openInputStream(uri);
                if (is != null) {
                    byte[] buf = new byte[CHUNK];
                    file = getCacheImageFile("rw");
                    file.setLength(0);
                    while (true) {
                        int bytes = is.read(buf);
                        // A read of -1 at end of stream, or of 0, ends the copy.
                        if (bytes <= 0) {
                            break;
                        }
                        file.write(buf, 0, bytes);
                    }
                }
                // The read-write handle is closed before the file is reopened read-only.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e2) {
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
                return null;
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
                throw th;
            }
            return getCacheImageFile("r");
        }

        /**
         * Opens the file FILENAME in the app's files directory with the given mode. Returns null
         * if the open throws FileNotFoundException.
         */
        private RandomAccessFile getCacheImageFile(String mode) {
            File cacheDir = this.mContext.getFilesDir();
            String cacheFilePath = cacheDir.getAbsolutePath() + File.separator + FILENAME;
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(cacheFilePath, mode);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return file;
        }

        /**
         * Draws into the next of the alternating cached bitmaps, cleared to opaque black.
         * Each axis is scaled by rect size over Movie size, stretching
         * the Movie to fill the square. A 200x100 Movie in a 1052 square is scaled about 5.26x
         * across and 10.52x down. A zero Movie dimension skips scaling. The caller must restore
         * the save.
         */
        private Bitmap prepareCanvas() {
            if (this.mState.canvas == null) {
                this.mState.canvas = new Canvas();
            }
            Rect rect = this.mState.rect;
            // Bitmaps alternate between two slots, so the bitmap handed to the callback for one
            // frame is not drawn over until two frames later.
            Bitmap bitmap = GifAnimationController.this.getCachedBitmap(rect);
            this.mState.canvas.setBitmap(bitmap);
            this.mState.canvas.drawColor(Color.BLACK);
            Movie movie = this.mState.movie;
            int width = movie.width();
            float xScale = ((float) width) / rect.width();
            float yScale = ((float) movie.height()) / rect.height();
            this.mState.canvas.save();
            if (!(xScale == 0.0f || yScale == 0.0f)) {
                this.mState.canvas.scale(1.0f / xScale, 1.0f / yScale, 0.0f, 0.0f);
            }
            return bitmap;
        }

        private void assertCondition(boolean terms) {
            if (!terms) {
                throw new IllegalStateException("Illegal state encountered");
            }
        }

        public MediaItem getMediaItem() {
            return this.mItem;
        }

        /**
         * Placed at the front of the queue so it is handled before any frame message already
         * queued.
         */
        private void destroy() {
            this.mHandler.sendMessageAtFrontOfQueue(this.mHandler.obtainMessage(Messages.DESTROY));
        }

        /**
         * Returns false and leaves the state unchanged when the state equals checkState; otherwise
         * sets updateState and returns true. Every caller passes STOPPED, so this means "advance
         * unless stopped". For example, DECODING with (STOPPED, DECODED) becomes DECODED and
         * returns true.
         */
        private boolean checkUpdateState(int checkState, int updateState) {
            boolean result = true;
            synchronized (this) {
                if (this.mState.state != checkState) {
                    this.mState.state = updateState;
                } else {
                    result = false;
                }
            }
            return result;
        }

        private void cleanupMovie() {
            // Requests a collection after the Movie reference has been dropped.
            System.gc();
        }

        /**
         * True only in DECODED: decoded, not yet animating and not stopped.
         */
        public boolean isValid() {
            boolean valid = false;
            synchronized (this) {
                if (this.mState.state == DECODED) {
                    valid = true;
                }
            }
            return valid;
        }
    }

    /**
     * Number of bitmap slots that getCachedBitmap cycles through.
     */
    private static final int CACHE_SIZE = 2;
    private static GifAnimationController sMe;
    /**
     * Slot for the next getCachedBitmap call; it cycles 0, 1, 0.
     */
    private int mCacheIndex;
    /**
     * Soft references let the collector reclaim idle frame bitmaps; an emptied slot is recreated
     * on demand.
     */
    private final HashMap<Integer, SoftReference<Bitmap>> mBitmaps;
    private final Context mContext;
    private final Handler mHandler;
    private final Looper mLooper;
    /**
     * Active jobs; the list is read and changed only while holding its own monitor.
     */
    private final ArrayList<GifAnimationRequest> mRequests;

    public interface GifAnimationCallback {
        void onDecodeFrame(int frame, Bitmap bitmap);
    }

    public interface GifAnimationRequest {
        MediaItem getMediaItem();

        boolean isValid();

        void setFrame(Rect rect);

        void startAnimation(GifAnimationCallback gifAnimationCallback);

        void stopAnimation();
    }

    public interface GifDecodeCallback {
        void onDecodeComplete(boolean isAnimatedGif, GifAnimationRequest gifAnimationRequest);
    }

    /**
     * Creates the instance on the first call and returns it on every later call. Only the first
     * caller's context is used, reduced to its application context.
     */
    public static synchronized GifAnimationController getInstance(Context c) {
        GifAnimationController gifAnimationController;
        synchronized (GifAnimationController.class) {
            if (sMe == null) {
                sMe = new GifAnimationController(c);
            }
            gifAnimationController = sMe;
        }
        return gifAnimationController;
    }

    /**
     * Starts a background-priority HandlerThread; every job's Handler is built on its looper, so
     * all jobs run their messages on that one thread.
     */
    private GifAnimationController(Context c) {
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.mLooper = thread.getLooper();
        this.mHandler = new Handler(this.mLooper);
        this.mRequests = new ArrayList();
        this.mContext = c.getApplicationContext();
        this.mBitmaps = new HashMap(CACHE_SIZE);
        initCachedBitmaps();
    }

    /**
     * Stops every earlier job first, so only one job at a time uses the shared copy file and the
     * bitmap cache. The outcome arrives through callback on the background thread.
     */
    public void decodeImage(MediaItem item, GifDecodeCallback callback) {
        stopRequests();
        startRequest(item, callback);
    }

    private void stopRequests() {
        synchronized (this.mRequests) {
            // Walks backwards so remove(i) never shifts an entry that has not been visited yet.
            for (int i = this.mRequests.size() - 1; i >= 0; i--) {
                GifAnimationRequest r = this.mRequests.get(i);
                r.stopAnimation();
                this.mRequests.remove(i);
            }
        }
    }

    private void startRequest(MediaItem item, GifDecodeCallback callback) {
        synchronized (this.mRequests) {
            GifAnimation a = new GifAnimation(item, callback, this.mLooper, this.mContext);
            this.mRequests.add(a);
            a.startDecode();
        }
    }

    /**
     * Called only from prepareCanvas on the shared looper thread. Returns the current slot's
     * bitmap if it is still referenced; otherwise it creates and stores one sized to rect. Either
     * way the slot advances. A reused bitmap keeps the size it was created with.
     */
    private Bitmap getCachedBitmap(Rect rect) {
        Bitmap result = null;
        SoftReference<Bitmap> reference = this.mBitmaps.get(Integer.valueOf(this.mCacheIndex));
        if (reference != null) {
            result = reference.get();
            if (result != null) {
                this.mCacheIndex = (this.mCacheIndex + 1) % CACHE_SIZE;
                return result;
            }
        }
        result = createCachedBitmap(rect);
        if (result != null) {
            this.mBitmaps.put(Integer.valueOf(this.mCacheIndex), new SoftReference(result));
        }
        this.mCacheIndex = (this.mCacheIndex + 1) % CACHE_SIZE;
        return result;
    }

    /**
     * Puts an empty reference in every slot, so a lookup finds a reference whose get() is null and
     * a bitmap is created.
     */
    private void initCachedBitmaps() {
        for (int i = 0; i < CACHE_SIZE; i++) {
            this.mBitmaps.put(Integer.valueOf(i), new SoftReference(null));
        }
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel, so a 1052x1052 frame takes 4,426,816 bytes per slot.
     */
    private Bitmap createCachedBitmap(Rect rect) {
        int width = rect.width();
        int height = rect.height();
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
