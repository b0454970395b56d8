/*
 * Turns a video or audio URL into a DownloadTask and starts it through DownloadManager. Each URL
 * maps to a fixed file name by hashing the URL joined with the package string, so the task
 * builders and the save-path methods agree on one path. The check methods look for that path
 * before any task is built. downloadUrl and downloadAudioUrl skip empty URLs and report files
 * already on disk to the listener. Otherwise they register the task with the manager and resume it
 * unless it has already completed.
 */
package com.wx.scan.light.download;

import android.os.Environment;
import android.text.TextUtils;

import com.wx.scan.light.app.QSMMyApplication;

import java.io.File;

public class DownloadHelper {

    /**
     * Resolves to "/qsm/video/" and is appended to the external storage root.
     */
    public static final String VIDEO_SAVE_PATH = File.separator + "qsm" + File.separator + "video" + File.separator;
    public static final String RING_SAVE_PATH = File.separator + "qsm" + File.separator + "Ring" + File.separator;

    /**
     * True only for a non-empty URL whose ".mp4" file exists at the getVideoSavePath location.
     * Only existence is checked, not size or content.
     */
    public static boolean checkAppDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String videoSavePath = getVideoSavePath(url);
        File file = new File(videoSavePath);
        return file.exists();
    }

    public static boolean checkAudioDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String ringSavePath = getRingSavePath(url);
        File file = new File(ringSavePath);

        return file.exists();
    }

    /**
     * Returns null for an empty URL, for an audio file already on disk (after onAlreadyDownload is
     * called), or when any exception is swallowed. Otherwise it returns the task held by the
     * manager. That task is resumed unless its status is STATUS_COMPLETED.
     */
    public static DownloadTask downloadAudioUrl(String url, IDownloadTaskListener listener) {
        DownloadTask downloadTask = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return downloadTask;
            }

            if (checkAudioDownload(url)) {
                listener.onAlreadyDownload();
                return downloadTask;
            }

            downloadTask = getAudioDownloadTask(url);
            if (downloadTask == null) {
                return downloadTask;
            }

            // The manager is fetched from the application context on each call.
            IDownloadManager downloadManager = DownloadManager.getInstance(QSMMyApplication.Companion.getCONTEXT());
            // The manager can hand back a task other than the one passed in, and that returned
            // task is the one used and resumed. If it returns null, the locally built,
            // unregistered task is returned instead.
            DownloadTask managedTask = downloadManager.addDownloadTask(downloadTask, listener);
            if (managedTask != null) {
                if (managedTask.getDownloadStatus() != DownloadTask.STATUS_COMPLETED) {
                    downloadTask = managedTask;
                    downloadManager.resume(downloadTask.getId());
                } else {
                    downloadTask = managedTask;
                }
            }

        } catch (Exception e) {
        }

        return downloadTask;
    }

    /**
     * 开始下载
     */
    public static DownloadTask downloadUrl(String url, IDownloadTaskListener listener) {

        // Follows the same steps as downloadAudioUrl, but uses the video check and a ".mp4" task.
        DownloadTask downloadTask = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return downloadTask;
            }

            if (checkAppDownload(url)) {
                // The listener is used only here. A null listener at this point throws, the
                // exception is swallowed, and null is returned.
                listener.onAlreadyDownload();
                return downloadTask;
            }

            downloadTask = getDownloadTask(url);
            if (downloadTask == null) {
                return downloadTask;
            }

            IDownloadManager downloadManager = DownloadManager.getInstance(QSMMyApplication.Companion.getCONTEXT());
            DownloadTask managedTask = downloadManager.addDownloadTask(downloadTask, listener);
            if (managedTask != null) {
                if (managedTask.getDownloadStatus() != DownloadTask.STATUS_COMPLETED) {
                    downloadTask = managedTask;
                    downloadManager.resume(downloadTask.getId());
                } else {
                    downloadTask = managedTask;
                }
            }

        } catch (Exception e) {
        }

        // After a swallowed exception this returns whatever downloadTask held at that moment:
        // null, the built task, or the managed task.
        return downloadTask;
    }

    /**
     * 获取下载任务DownloadTask对象
     */
    public static DownloadTask getDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The hash doubles as the task id and the file name stem. The same URL always gives the
        // same id, so repeated calls refer to the same task and file.
        String id = MD5.md5(url + "com.wx.scan.light");
        String fileName = id + ".mp4";
        // For example, the file ends up at "<external storage>/qsm/video/<id>.mp4".
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + VIDEO_SAVE_PATH;

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setFileName(fileName);
        downloadTask.setSaveDirPath(saveDirPath);
        downloadTask.setId(id);
        downloadTask.setUrl(url);

        return downloadTask;
    }

    public static DownloadTask getAudioDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String id = MD5.md5(url + "com.wx.scan.light");
        // Audio uses the same id scheme, but with ".aac" in the "/qsm/Ring/" folder.
        String fileName = id + ".aac";
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + RING_SAVE_PATH;

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setFileName(fileName);
        downloadTask.setSaveDirPath(saveDirPath);
        downloadTask.setId(id);
        downloadTask.setUrl(url);

        return downloadTask;
    }

    /**
     * 下载时文件路径
     */
    public static String getVideoSavePath(String url) {
        // Must build the same directory and name as getDownloadTask. Otherwise checkAppDownload
        // would not find finished files.
        String fileName = MD5.md5(url + "com.wx.scan.light") + ".mp4";
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + VIDEO_SAVE_PATH;
        return saveDirPath + fileName;
    }

    public static String getRingSavePath(String url) {
        String fileName = MD5.md5(url + "com.wx.scan.light") + ".aac";
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + RING_SAVE_PATH;
        return saveDirPath + fileName;
    }
}
