package com.wx.scan.light.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files on a small background executor with OkHttp. Bytes go to
 * "fileName.tmp" in saveDirPath and the file is renamed to fileName only when complete, so
 * DownloadHelper's "file exists" check never sees a partial file. Progress is stored through
 * DownloadInfoDao, and a later resume continues from the bytes already in the temp file (HTTP
 * Range). Listener callbacks run on the download thread.
 */
public class DownloadManager implements IDownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final int MAX_THREADS = 3;
    /** Minimum time between two onDownloading calls (and progress writes). */
    private static final long NOTIFY_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(200);

    private static volatile DownloadManager sInstance;

    public static IDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, IDownloadTaskListener> listeners = new ConcurrentHashMap<>();
    /** Ids queued or downloading, so a task never runs twice at once. */
    private final Set<String> running = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Null when the database could not be opened; downloads then work without stored progress. */
    private final DownloadInfoDao dao;
    private final ExecutorService executor;
    private final OkHttpClient client;

    private DownloadManager(Context context) {
        DownloadInfoDao openedDao = null;
        if (context != null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            try {
                openedDao = new DownloadInfoDao(appContext);
            } catch (RuntimeException e) {
                Log.w(TAG, "download database unavailable", e);
            }
        }
        dao = openedDao;

        final AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newFixedThreadPool(MAX_THREADS, runnable -> {
            Thread thread = new Thread(runnable, "download-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public DownloadTask addDownloadTask(DownloadTask task, IDownloadTaskListener listener) {
        if (task == null || TextUtils.isEmpty(task.getId()) || TextUtils.isEmpty(task.getUrl())
                || TextUtils.isEmpty(task.getSaveDirPath()) || TextUtils.isEmpty(task.getFileName())) {
            return null;
        }
        DownloadTask known;
        boolean alreadyDone;
        synchronized (this) {
            known = tasks.get(task.getId());
            if (known == null) {
                known = task;
                restore(known);
                tasks.put(known.getId(), known);
            } else if (!running.contains(known.getId()) && !samePlace(known, task)) {
                // Same id, another destination: start over there.
                known.setUrl(task.getUrl());
                known.setSaveDirPath(task.getSaveDirPath());
                known.setFileName(task.getFileName());
                reset(known);
            }
            if (listener != null) {
                listeners.put(known.getId(), listener);
            }
            // A finished file deleted since: download it again.
            if (known.getDownloadStatus() == DownloadTask.STATUS_COMPLETED && !targetFile(known).exists()) {
                reset(known);
            }
            alreadyDone = known.getDownloadStatus() == DownloadTask.STATUS_COMPLETED;
        }
        if (alreadyDone && listener != null) {
            try {
                listener.onAlreadyDownload();
            } catch (RuntimeException e) {
                Log.w(TAG, "listener failed", e);
            }
        }
        return known;
    }

    @Override
    public void resume(String taskId) {
        if (taskId == null) {
            return;
        }
        final DownloadTask task = tasks.get(taskId);
        if (task == null) {
            return;
        }
        synchronized (this) {
            if (running.contains(taskId)) {
                return;
            }
            if (task.getDownloadStatus() == DownloadTask.STATUS_COMPLETED && targetFile(task).exists()) {
                return;
            }
            running.add(taskId);
            task.setDownloadStatus(DownloadTask.STATUS_PREPARE);
        }
        save(task);
        IDownloadTaskListener listener = listeners.get(taskId);
        if (listener != null) {
            try {
                listener.onPrepare(task);
            } catch (RuntimeException e) {
                Log.w(TAG, "listener failed", e);
            }
        }
        executor.execute(() -> download(task));
    }

    /** Runs on a download thread. */
    private void download(DownloadTask task) {
        File dir = new File(task.getSaveDirPath());
        File target = new File(dir, task.getFileName());
        File temp = new File(dir, task.getFileName() + TEMP_SUFFIX);
        Response response = null;
        boolean writing = false;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                fail(task, IDownloadTaskListener.ERROR_FILE);
                return;
            }
            long offset = temp.isFile() ? temp.length() : 0;
            Request.Builder builder = new Request.Builder().url(task.getUrl());
            if (offset > 0) {
                builder.header("Range", "bytes=" + offset + "-");
            }
            response = client.newCall(builder.build()).execute();
            int code = response.code();
            // 416: nothing left past offset. Either the temp file already holds the whole file, or
            // it does not fit the server's file and is dropped so the next try starts over.
            if (code == 416 && offset > 0) {
                if (offset == task.getTotalSize()) {
                    finish(task, temp, target);
                } else {
                    if (!temp.delete()) {
                        Log.w(TAG, "cannot delete " + temp);
                    }
                    fail(task, IDownloadTaskListener.ERROR_HTTP);
                }
                return;
            }
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "HTTP " + code + " for " + task.getUrl());
                fail(task, IDownloadTaskListener.ERROR_HTTP);
                return;
            }
            // A 200 answer ignores the range: start the file again.
            boolean append = code == 206 && offset > 0;
            if (!append) {
                offset = 0;
            }
            long length = body.contentLength();
            long total = length >= 0 ? offset + length : -1;
            task.setTotalSize(total);
            task.setCompletedSize(offset);
            updatePercent(task);
            task.setDownloadStatus(DownloadTask.STATUS_DOWNLOADING);
            save(task);
            IDownloadTaskListener listener = listeners.get(task.getId());
            if (listener != null) {
                listener.onStart(task);
            }

            long lastNotify = System.nanoTime();
            try (InputStream in = body.byteStream(); OutputStream out = openOutput(temp, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    writing = true;
                    out.write(buffer, 0, read);
                    writing = false;
                    task.setCompletedSize(task.getCompletedSize() + read);
                    updatePercent(task);
                    long now = System.nanoTime();
                    if (now - lastNotify >= NOTIFY_INTERVAL_NANOS) {
                        lastNotify = now;
                        save(task);
                        listener = listeners.get(task.getId());
                        if (listener != null) {
                            listener.onDownloading(task);
                        }
                    }
                }
            }
            if (total >= 0 && task.getCompletedSize() < total) {
                // The body ended early; the bytes kept in the temp file are resumed next time.
                fail(task, IDownloadTaskListener.ERROR_NETWORK);
                return;
            }
            finish(task, temp, target);
        } catch (OutputOpenException e) {
            Log.w(TAG, "cannot write " + temp, e);
            fail(task, IDownloadTaskListener.ERROR_FILE);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + task.getUrl(), e);
            fail(task, writing ? IDownloadTaskListener.ERROR_FILE : IDownloadTaskListener.ERROR_NETWORK);
        } catch (RuntimeException e) {
            // Also catches listener failures, so the task never stays marked as running.
            Log.w(TAG, "download failed: " + task.getUrl(), e);
            fail(task, IDownloadTaskListener.ERROR_NETWORK);
        } finally {
            if (response != null) {
                response.close();
            }
            running.remove(task.getId());
        }
    }

    private OutputStream openOutput(File temp, boolean append) throws OutputOpenException {
        try {
            return new FileOutputStream(temp, append);
        } catch (IOException e) {
            throw new OutputOpenException(e);
        }
    }

    private void finish(DownloadTask task, File temp, File target) {
        if (target.exists() && !target.delete()) {
            fail(task, IDownloadTaskListener.ERROR_FILE);
            return;
        }
        if (!temp.renameTo(target)) {
            fail(task, IDownloadTaskListener.ERROR_FILE);
            return;
        }
        long size = target.length();
        task.setTotalSize(size);
        task.setCompletedSize(size);
        task.setPercent(100f);
        task.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
        save(task);
        running.remove(task.getId());
        IDownloadTaskListener listener = listeners.get(task.getId());
        if (listener != null) {
            try {
                listener.onCompleted(task);
            } catch (RuntimeException e) {
                Log.w(TAG, "listener failed", e);
            }
        }
    }

    private void fail(DownloadTask task, int errorCode) {
        task.setDownloadStatus(DownloadTask.STATUS_ERROR);
        save(task);
        running.remove(task.getId());
        IDownloadTaskListener listener = listeners.get(task.getId());
        if (listener != null) {
            try {
                listener.onError(task, errorCode);
            } catch (RuntimeException e) {
                Log.w(TAG, "listener failed", e);
            }
        }
    }

    /** Takes the stored progress of a task seen in an earlier run, or stores a new one. */
    private void restore(DownloadTask task) {
        DownloadInfo info = null;
        if (dao != null) {
            synchronized (dao) {
                info = dao.find(task.getId());
            }
        }
        if (info == null || !samePlace(info, task)) {
            reset(task);
            return;
        }
        int status = info.getDownloadStatus();
        if (status == DownloadTask.STATUS_DOWNLOADING || status == DownloadTask.STATUS_PREPARE) {
            // The app stopped during that download.
            status = DownloadTask.STATUS_PAUSE;
        }
        task.setTotalSize(info.getTotalSize());
        task.setCompletedSize(info.getCompletedSize());
        task.setDownloadStatus(status);
        if (status == DownloadTask.STATUS_COMPLETED) {
            task.setPercent(100f);
        } else {
            updatePercent(task);
        }
    }

    /** Back to nothing downloaded: status INIT and the temp file removed. */
    private void reset(DownloadTask task) {
        File temp = new File(task.getSaveDirPath(), task.getFileName() + TEMP_SUFFIX);
        if (temp.exists() && !temp.delete()) {
            Log.w(TAG, "cannot delete " + temp);
        }
        task.setTotalSize(0);
        task.setCompletedSize(0);
        task.setPercent(0f);
        task.setDownloadStatus(DownloadTask.STATUS_INIT);
        save(task);
    }

    private void save(DownloadTask task) {
        if (dao == null) {
            return;
        }
        synchronized (dao) {
            try {
                DownloadInfo info = dao.find(task.getId());
                if (info == null) {
                    info = new DownloadInfo();
                    info.setDownloadId(task.getId());
                }
                info.setUrl(task.getUrl());
                info.setSaveDirPath(task.getSaveDirPath());
                info.setFileName(task.getFileName());
                info.setTotalSize(task.getTotalSize());
                info.setCompletedSize(task.getCompletedSize());
                info.setDownloadStatus(task.getDownloadStatus());
                dao.update(info);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot store progress of " + task.getId(), e);
            }
        }
    }

    private static void updatePercent(DownloadTask task) {
        long total = task.getTotalSize();
        task.setPercent(total > 0 ? Math.min(100f, task.getCompletedSize() * 100f / total) : 0f);
    }

    private static File targetFile(DownloadTask task) {
        return new File(task.getSaveDirPath(), task.getFileName());
    }

    private static boolean samePlace(DownloadTask a, DownloadTask b) {
        return TextUtils.equals(a.getSaveDirPath(), b.getSaveDirPath())
                && TextUtils.equals(a.getFileName(), b.getFileName());
    }

    private static boolean samePlace(DownloadInfo info, DownloadTask task) {
        return TextUtils.equals(info.getSaveDirPath(), task.getSaveDirPath())
                && TextUtils.equals(info.getFileName(), task.getFileName());
    }

    /** Marks a failure to open the temp file, told apart from network errors. */
    private static final class OutputOpenException extends IOException {
        OutputOpenException(IOException cause) {
            super(cause);
        }
    }
}
