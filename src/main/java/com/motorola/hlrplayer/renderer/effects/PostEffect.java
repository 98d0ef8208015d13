package com.motorola.hlrplayer.renderer.effects;

/**
 * preinit() may do slow work. init(), apply() and close() issue GL calls and need a current
 * context.
 */
public interface PostEffect {
    /*
     * Do any time-consuming initialization before playback is started.
     * @return flag indicating success
     */
    boolean preinit();
    boolean init();
    void close();
    void apply(int texture, int width, int height, long pts);
}
