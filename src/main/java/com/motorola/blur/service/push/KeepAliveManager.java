/*
 * Declares the keep-alive contract: listeners learn whether a keep-alive was accepted and supply
 * the next start time and interval.
 */
package com.motorola.blur.service.push;

public interface KeepAliveManager {

    public interface KeepAliveListener {
        void onKeepAlive(boolean keepAliveAccepted);
        public long getNextStartTime();
        public int getNextInterval();
    }

    void registerKeepAliveListener(KeepAliveListener listener);
}
