/*
 * Holds a name string given at construction and returned by getName.
 */
package com.motorola.hlrplayer.renderer.effects;

public class PostEffectDescriptor {
    protected String mName;

    public PostEffectDescriptor(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
