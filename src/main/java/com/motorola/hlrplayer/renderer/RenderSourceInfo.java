package com.motorola.hlrplayer.renderer;

import android.opengl.GLES11Ext;

/**
 * Represents metadata and source info that describes clip/reel to render
 *
 */
public class RenderSourceInfo {

    /*
     * Source ID constants
     */
        public static final int ID_NONE = -1;

        /**
         * Initial texId. It differs from ID_NONE, and neither is a GL texture name, since
         * generated names are positive.
         */
        public static final int DEFAULT_TEX_ID = -2;

    /*
     * Public members
     */
        /** texture id to bind to for color/video source */
        public int texId = DEFAULT_TEX_ID;

        /** pre-calculated texture target for "most recent" gl texture id */
        public int texTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

        /** rotation needed to properly display source */
        public int rotation = 0;

        public int width;

        public int height;

}
