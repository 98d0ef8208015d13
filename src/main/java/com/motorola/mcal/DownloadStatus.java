/*
 * Holds one snapshot of download progress: bytes done, total bytes, estimated time remaining and a
 * failure flag. Only the failure flag can change after construction, and toString renders the
 * other three values as one readable line.
 */
package com.motorola.mcal;

public class DownloadStatus {

    private boolean hasFailed =  false;
    private long completedBytes = 0;
    private long totalBytes = 0;
    private float estimatedTimeRemaining = 0 ;

    /**
     * Mind the parameter order: the byte counts and the time estimate come first, and the failure
     * flag comes last.
     */
    public DownloadStatus ( long completedBytes, long totalBytes, float estimatedTimeRemaining ,  boolean hasFailedParam) {
        this.hasFailed = hasFailedParam;
        this.completedBytes =  completedBytes;
        this.totalBytes = totalBytes;
        this.estimatedTimeRemaining = estimatedTimeRemaining;
    }

    public boolean hasFailed() {
        return hasFailed;
    }

    public void  setHasFailed ( boolean failedStatus ) {
        this.hasFailed =  failedStatus;
    }

    public  long getCompletedBytes() {
        return completedBytes;
    }

    public  long getTotalBytes() {
        return  totalBytes;
    }

    public float getEstimatedTimeRemaining() {
        return  estimatedTimeRemaining;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // The failure flag is left out of this text.
        sb.append("Downloaded ").append(completedBytes).append(" of ").append(totalBytes).append(" estimated Time remaining ").append(estimatedTimeRemaining);
        return sb.toString();
    }
}
