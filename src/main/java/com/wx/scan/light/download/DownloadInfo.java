/*
 * Plain holder of the stored state of one download. DownloadManager.save fills one from a
 * DownloadTask and writes it, and addDownloadTask reads one back through find to restore a
 * finished task.
 */
package com.wx.scan.light.download;

/**
 * One row of table_download: the stored progress of a download, keyed by downloadId.
 */
public class DownloadInfo {

    /**
     * Same value as the DownloadTask id.
     */
    private String downloadId;
    /**
     * Copied from the task: the announced length while running, -1 when the server gave none, the
     * file's real length once complete.
     */
    private long totalSize;
    private long completedSize;
    private String saveDirPath;
    private String url;
    private String fileName;
    /**
     * One of the DownloadTask STATUS_ values; only STATUS_COMPLETED (2) is acted on when read
     * back.
     */
    private int downloadStatus;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
