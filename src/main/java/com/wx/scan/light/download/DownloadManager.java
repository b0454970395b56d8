/*
 * One process-wide manager keeps tasks and listeners in maps keyed by task id. addDownloadTask
 * registers a task, reusing one already known and restoring a finished one from the database;
 * resume queues a run on a three-thread pool; download streams the response to
 * saveDirPath/fileName, updates the task's progress fields and notifies the listener. Each state
 * change is written through save, and database access goes through synchronized find and save.
 */
package com.wx.scan.light.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads tasks on background threads and keeps each task's progress in table_download.
 * Listener calls come on the download thread.
 */
public class DownloadManager implements IDownloadManager {

    private static DownloadManager sInstance;

    /**
     * Holds the application context, so the instance outlives no activity.
     */
    public static synchronized IDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * The latest listener for each id; a later addDownloadTask for the same id replaces it.
     */
    private final Map<String, IDownloadTaskListener> listeners = new ConcurrentHashMap<>();
    private final DownloadInfoDao dao;
    /**
     * At most three transfers run at once; further ones wait in the queue with status PREPARE.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final OkHttpClient client = new OkHttpClient();

    private DownloadManager(Context context) {
        dao = new DownloadInfoDao(context);
    }

    /**
     * Returns the task the manager holds for this id; a task finished in an earlier run whose file
     * is still there comes back with status 2.
     */
    @Override
    public DownloadTask addDownloadTask(DownloadTask task, IDownloadTaskListener listener) {
        // A known task wins and the passed one is dropped, so callers must use the returned task.
        DownloadTask known = tasks.get(task.getId());
        if (known == null) {
            known = task;
            DownloadInfo info = find(task.getId());
            // Progress is restored only when the stored row is complete and the file is still on
            // disk; otherwise the passed task keeps its own fields.
            if (info != null && info.getDownloadStatus() == DownloadTask.STATUS_COMPLETED
                    && new File(task.getSaveDirPath(), task.getFileName()).exists()) {
                known.setTotalSize(info.getTotalSize());
                known.setCompletedSize(info.getCompletedSize());
                known.setPercent(100f);
                known.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
            }
            tasks.put(known.getId(), known);
        }
        listeners.put(known.getId(), listener);
        return known;
    }

    /**
     * Starts the task unless it runs already.
     */
    @Override
    public void resume(String taskId) {
        DownloadTask task = tasks.get(taskId);
        // PREPARE or DOWNLOADING means a run is already queued or active, so a second one is not
        // queued.
        if (task == null || task.getDownloadStatus() == DownloadTask.STATUS_PREPARE
                || task.getDownloadStatus() == DownloadTask.STATUS_DOWNLOADING) {
            return;
        }
        // Set before queueing, so a second resume in the meantime returns early.
        task.setDownloadStatus(DownloadTask.STATUS_PREPARE);
        listeners.get(taskId).onPrepare(task);
        executor.execute(() -> download(task));
    }

    private void download(DownloadTask task) {
        // Read once per run; a listener attached afterwards gets no callbacks from this run.
        IDownloadTaskListener listener = listeners.get(task.getId());
        File file = new File(task.getSaveDirPath(), task.getFileName());
        Request request = new Request.Builder().url(task.getUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // An error status or a missing body leaves the file untouched and reports ERROR_HTTP.
            if (!response.isSuccessful() || body == null) {
                fail(task, listener, IDownloadTaskListener.ERROR_HTTP);
                return;
            }
            file.getParentFile().mkdirs();
            // OkHttp gives -1 when the length is unknown.
            task.setTotalSize(body.contentLength());
            // Each run starts from zero and the output stream overwrites the file rather than
            // appending.
            task.setCompletedSize(0);
            task.setDownloadStatus(DownloadTask.STATUS_DOWNLOADING);
            save(task);
            listener.onStart(task);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    task.setCompletedSize(task.getCompletedSize() + read);
                    // Without a known length the percent stays 0; e.g. 4096 of 16384 bytes gives
                    // 25.
                    if (task.getTotalSize() > 0) {
                        task.setPercent(task.getCompletedSize() * 100f / task.getTotalSize());
                    }
                    listener.onDownloading(task);
                }
            }
            // The real byte count replaces the announced size, so an unknown -1 becomes the true
            // length.
            task.setTotalSize(file.length());
            task.setPercent(100f);
            task.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
            save(task);
            listener.onCompleted(task);
        } catch (Exception e) {
            // Any exception, including one thrown from a listener callback, removes the partial
            // file and reports ERROR_NETWORK.
            file.delete();
            fail(task, listener, IDownloadTaskListener.ERROR_NETWORK);
        }
    }

    private void fail(DownloadTask task, IDownloadTaskListener listener, int errorCode) {
        // The stored ERROR status lets resume start the task again.
        task.setDownloadStatus(DownloadTask.STATUS_ERROR);
        save(task);
        listener.onError(task, errorCode);
    }

    private synchronized DownloadInfo find(String id) {
        return dao.find(id);
    }

    private synchronized void save(DownloadTask task) {
        // A fresh snapshot of the task's fields at this moment.
        DownloadInfo info = new DownloadInfo();
        info.setDownloadId(task.getId());
        info.setUrl(task.getUrl());
        info.setSaveDirPath(task.getSaveDirPath());
        info.setFileName(task.getFileName());
        info.setTotalSize(task.getTotalSize());
        info.setCompletedSize(task.getCompletedSize());
        info.setDownloadStatus(task.getDownloadStatus());
        dao.update(info);
    }
}
