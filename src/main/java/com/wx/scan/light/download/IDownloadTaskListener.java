package com.wx.scan.light.download;

/**
 * Progress callbacks of one download. DownloadManager calls them on its download thread, except
 * onPrepare and onAlreadyDownload, which run on the caller's thread. Nothing in the app pauses or
 * cancels a download, so onPause and onCancel are not called by DownloadManager.
 */
public interface IDownloadTaskListener {

    /** The connection failed or broke off, or the file could not be written. */
    int ERROR_NETWORK = 1;
    /** The server answered with an error status or no body. */
    int ERROR_HTTP = 2;

    void onPrepare(DownloadTask task);

    void onStart(DownloadTask task);

    void onDownloading(DownloadTask task);

    void onPause(DownloadTask task);

    void onCancel(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onError(DownloadTask task, int errorCode);

    /** The file is already complete on disk; nothing is downloaded. */
    void onAlreadyDownload();
}
