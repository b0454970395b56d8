package com.wx.scan.light.download;

/**
 * One download: where it comes from, where it goes and how far it got. Progress fields are
 * written by the download thread and read by the UI, so they are volatile.
 */
public class DownloadTask {

    /** Known but never started. */
    public static final int STATUS_INIT = 0;
    /** Bytes are being received. */
    public static final int STATUS_DOWNLOADING = 1;
    /** The file is complete at saveDirPath/fileName (DownloadHelper relies on this value). */
    public static final int STATUS_COMPLETED = 2;
    /** The last attempt failed; resume starts it again. */
    public static final int STATUS_ERROR = 4;
    /** Queued on the download executor. */
    public static final int STATUS_PREPARE = 5;

    private String id;
    private String url;
    private String saveDirPath;
    private String fileName;
    private volatile int downloadStatus = STATUS_INIT;
    /** 0..100; stays 0 while the server gives no length. */
    private volatile float percent;
    /** -1 while unknown. */
    private volatile long totalSize;
    private volatile long completedSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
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

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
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
}
