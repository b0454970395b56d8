package com.wx.scan.light.download;

public interface IDownloadManager {

    /**
     * Registers the task (or finds the one already known under its id, with its stored progress)
     * and attaches the listener. Returns the task the manager holds, or null for a task missing
     * its id, url, folder or file name.
     */
    DownloadTask addDownloadTask(DownloadTask task, IDownloadTaskListener listener);

    /**
     * Starts or continues the task with this id in the background. Does nothing for an unknown
     * id, a running task or a complete file.
     */
    void resume(String taskId);
}
