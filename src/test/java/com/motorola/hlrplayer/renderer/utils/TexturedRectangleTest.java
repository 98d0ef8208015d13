package com.motorola.hlrplayer.renderer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The views that zoom-to-face moves between, on a picture turned by 90 degrees. */
@RunWith(RobolectricTestRunner.class)
public class TexturedRectangleTest {

    @Test
    public void viewsKeepTheFrameShapeAndStayInsideThePicture() {
        TexturedRectangle tr = new TexturedRectangle();
        tr.init(640, 360, 1, GLES20.GL_TEXTURE_2D, 1000, 800, 90);
        RectF face = new RectF(700, 100, 780, 180);

        // A small face near the edge: zoomed in no more than 4 times, moved back inside the picture.
        RectF view = tr.calcBestViewRect(face, 4f, 0.11f, 3000);
        assertEquals(new RectF(600, 83.75f, 800, 196.25f), view);
        assertTrue(view.contains(face));

        // A pan keeps the largest view and moves it from the middle towards the face.
        RectF start = new RectF();
        RectF end = new RectF();
        tr.calcBestRects(face, start, end);
        assertEquals(new RectF(0, 275, 800, 725), start);
        assertEquals(new RectF(0, 0, 800, 450), end);
    }
}
