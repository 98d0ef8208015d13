/*
 * Two hooks for a download: a cancellation check and status updates.
 */
package com.motorola.mcal;

public interface DownloadCallback {
    boolean isCanceled();
    void onStatusUpdate( DownloadStatus downloadStatus );
}
