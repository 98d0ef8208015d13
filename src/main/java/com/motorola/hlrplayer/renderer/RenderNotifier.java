package com.motorola.hlrplayer.renderer;

/**
 * Interface which render object could use to notify the player about
 * necessity of next rendering step.
 */
public interface RenderNotifier {
    /**
     * Called when a render object needs another frame drawn. The export player registers itself on
     * both item contexts.
     */
    void requestRender();
}
