/*
 * Keeps one shared pool of at most four GL textures, each slot recording its id, size and whether
 * a caller holds it. acquireTexture first returns a free slot whose size matches exactly. Failing
 * that, it recreates the texture of the first free slot at the new size, and it throws once all
 * four slots are held. releaseTexture only marks a slot free for reuse, while deinit deletes every
 * texture and resets all slots. A slot is reused only after its holder releases it.
 */
package com.motorola.hlrplayer.renderer.utils;

import javax.microedition.khronos.opengles.GL10;

public enum TexturePool {
    INSTANCE;

    private final static String TAG = "TexturePool";
    /**
     * Four slots in all, so a fifth acquire while four are held throws.
     */
    private final static int MAX_POOL_SIZE = 4;
    /**
     * Marks a slot that holds no GL texture.
     */
    private final static int ID_NONE = -1;
    private final TpEntry[] mTexs;
    
    
    TexturePool(){
        mTexs = new TpEntry[MAX_POOL_SIZE];
        for (int i=0; i<mTexs.length; ++i){
            mTexs[i] = new TpEntry();
        }
    }
    
    public void deinit(){
        for (TpEntry entry : mTexs){
            // Only slots holding a texture are deleted, but every slot is reset, including held
            // ones, so ids handed out earlier refer to deleted textures.
            if (ID_NONE != entry.id)
                GraphicsUtils.deleteTexture(entry.id);
            entry.id = ID_NONE;
            entry.width = 0;
            entry.height = 0;
            entry.isAcquired = false;
        }
    }
    
    public int acquireTexture(int width, int height){
        //first, let's try to find a non-acquired texture with the given width and height
        for (TpEntry entry : mTexs){
            if (!entry.isAcquired && entry.width == width && entry.height == height){
                entry.isAcquired = true;
                return entry.id;
            }
        }
        
        //then let's try to find an empty entry to put in the new texture
        for (TpEntry entry : mTexs){
            if (!entry.isAcquired){
                // A free slot of another size has its old texture deleted before the new one is
                // created, so each slot owns at most one texture.
                if (ID_NONE != entry.id)
                    GraphicsUtils.deleteTexture(entry.id);
                entry.id = GraphicsUtils.createTexture(width, height, null, GL10.GL_RGB);
                entry.width = width;
                entry.height = height;
                entry.isAcquired = true;
                return entry.id;
            }
        }
        
        throw new OutOfMemoryError("Max pool size exceeded");
    }
    
    public void releaseTexture(int texId){
        for (TpEntry entry : mTexs){
            // Every slot with this id is freed; the texture stays allocated so a later acquire of
            // the same size can reuse it.
            if (entry.id == texId){
                entry.isAcquired = false;        
            }
        }
    }
    
    private final static class TpEntry{
        public int id;
        public int width;
        public int height;
        public boolean isAcquired;
        
        public TpEntry(){
            id = ID_NONE;
        }
    }

}
