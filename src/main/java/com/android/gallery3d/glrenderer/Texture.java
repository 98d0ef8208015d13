package com.android.gallery3d.glrenderer;

/** Something of a size that draws itself on a GLCanvas. */
public interface Texture {
    public int getWidth();
    public int getHeight();
    public void draw(GLCanvas canvas, int x, int y);
    public void draw(GLCanvas canvas, int x, int y, int w, int h);
}
