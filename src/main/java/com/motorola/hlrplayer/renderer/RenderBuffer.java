/*
 * Contract for a render target set up from a GL texture id, with size and draw hooks.
 */
package com.motorola.hlrplayer.renderer;

import javax.microedition.khronos.opengles.GL10;

public interface RenderBuffer
{
    public abstract void initailaze(GL10 gl,int glTextureID);
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract void preDraw();
    public abstract void postDraw();
}
