package com.motorola.Dlna;

/**
 *
 * DlnaVisitorType.java enumerates the DLNA visitor types.
 *
 */
public final class DlnaVisitorType {

        /**
         * Digital Media Controller.
         */
        public final static int CONTROL_POINT = 1;

        /**
         * Digital Media Renderer.
         */
        public final static int DMR = 0;

    /**
     * Value for an unknown visitor type.
     */
    public final static int UNKNOWN = 255;
}
