package com.android.gallery3d.glrenderer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GL root draws its view tree through the canvas-backed GLCanvas onto the view's canvas. */
@RunWith(RobolectricTestRunner.class)
public class GLCanvasTest {

    private static Bitmap frame(GLRootView root) {
        Bitmap out = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(out));
        return out;
    }

    @Test
    public void bitmapTextureLandsScaledAtTheChildBoundsAndSaveRestoreUndoesTheMatrix() {
        Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.RED);
        src.setPixel(1, 0, Color.BLUE);
        final BitmapTexture texture = new BitmapTexture(src);
        GLView child = new GLView() {
            @Override
            protected void render(GLCanvas canvas) {
                canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
                canvas.translate(5, 5);
                canvas.drawTexture(texture, 0, 0, 40, 20);
                canvas.restore();
                canvas.fillRect(0, 0, 4, 4, Color.GREEN);
            }
        };
        GLView pane = new GLView();
        pane.addComponent(child);
        GLRootView root = new GLRootView(RuntimeEnvironment.getApplication());
        root.setContentPane(pane);
        root.layout(0, 0, 100, 60);
        child.layout(10, 20, 90, 60);

        Bitmap out = frame(root);
        assertEquals(Color.GREEN, out.getPixel(11, 21));
        assertEquals(Color.RED, out.getPixel(17, 30));
        assertEquals(Color.BLUE, out.getPixel(53, 44));
        assertEquals(0, out.getPixel(57, 30));
        assertEquals(0, out.getPixel(5, 5));
    }

    @Test
    public void tiledTextureShowsOnlyAfterTheUploaderRanInAnIdleFrame() {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.YELLOW);
        final TiledTexture texture = new TiledTexture(src);
        GLView pane = new GLView() {
            @Override
            protected void render(GLCanvas canvas) {
                texture.draw(canvas, 0, 0, 10, 10);
            }
        };
        GLRootView root = new GLRootView(RuntimeEnvironment.getApplication());
        root.setContentPane(pane);
        root.layout(0, 0, 100, 60);
        new TiledTexture.Uploader(root).addTexture(texture);

        assertEquals(0, frame(root).getPixel(5, 5));
        assertEquals(Color.YELLOW, frame(root).getPixel(5, 5));
    }
}
