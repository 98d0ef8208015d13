/*
 * Gives android.graphics.Movie a GIF decoder on the JVM: decodeStream reads each frame with the
 * JDK's GIF reader, composites it over the frames before it, and stores it as a full-size bitmap
 * with its cumulative end time. setTime then chooses the frame that draw paints.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for the platform's native GIF movie decoder behind android.graphics.Movie, which
 * Robolectric lacks (its native calls give null). The JDK's GIF reader decodes the frames; each
 * frame is laid over the ones before it at its offset, and setTime picks the frame shown at that
 * time of the loop.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private final ArrayList<Bitmap> mFrames = new ArrayList<>();
    private final ArrayList<Integer> mEnds = new ArrayList<>();
    private int mWidth, mHeight, mCurrent;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bytes.write(buf, 0, n);
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            ImageReader reader = readers.next();
            reader.setInput(in);
            int count = reader.getNumImages(true);
            if (count < 1) return null;
            Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMovie s = Shadow.extract(movie);
            BufferedImage screen = null;
            int time = 0;
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                int x = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(desc.getAttribute("imageTopPosition"));
                if (screen == null) {
                    s.mWidth = x + frame.getWidth();
                    s.mHeight = y + frame.getHeight();
                    screen = new BufferedImage(s.mWidth, s.mHeight, BufferedImage.TYPE_INT_ARGB);
                }
                Graphics2D g = screen.createGraphics();
                g.drawImage(frame, x, y, null);
                g.dispose();
                int[] argb = screen.getRGB(0, 0, s.mWidth, s.mHeight, null, 0, s.mWidth);
                s.mFrames.add(Bitmap.createBitmap(argb, s.mWidth, s.mHeight, Bitmap.Config.ARGB_8888));
                if (root.getElementsByTagName("GraphicControlExtension").getLength() > 0) {
                    time += 10 * Integer.parseInt(((IIOMetadataNode) root
                            .getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
                }
                s.mEnds.add(time);
            }
            return movie;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected int width() {
        return mWidth;
    }

    @Implementation
    protected int height() {
        return mHeight;
    }

    @Implementation
    protected int duration() {
        return mEnds.get(mEnds.size() - 1);
    }

    @Implementation
    protected boolean setTime(int ms) {
        int duration = duration();
        int t = duration > 0 ? ms % duration : 0;
        int frame = 0;
        while (frame < mEnds.size() - 1 && t >= mEnds.get(frame)) frame++;
        boolean changed = frame != mCurrent;
        mCurrent = frame;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawBitmap(mFrames.get(mCurrent), x, y, paint);
    }

    /**
     * Does nothing here. On Android, finalize frees the movie's native decoder.
     */
    @Implementation
    protected void finalize() {
    }
}
