// Stand-in for the app-update downloader appupdate.downloader.Cache.AppDownloader: only what the
// app calls. Java, because its caller (dialog/NewVersionDialogDD.java) needs statics.
package appupdate.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class Cache {

    private Cache() {
    }

    /**
     * Downloads a file (an APK) with OkHttp on a worker thread and hands it to the system installer.
     * Every callback runs on the main thread.
     */
    public static final class AppDownloader {

        public interface DownloadCallback {
            void onStart();

            /** The download stopped because the activity that started it is finishing. */
            void cancle();

            /** Only called when the server tells the length, once per whole percent. */
            void onLoading(long total, long current);

            void onComplete(String path);

            void onFail(Exception e);
        }

        public interface InstallCallback {
            void onSuccess();

            void onFail(Exception e);
        }

        private static final OkHttpClient CLIENT = new OkHttpClient();

        private final Context context;
        private String url;
        private String savePath;
        private DownloadCallback callback;

        private AppDownloader(Context context) {
            this.context = context;
        }

        public static AppDownloader with(Context context) {
            return new AppDownloader(context);
        }

        public AppDownloader url(String url) {
            this.url = url;
            return this;
        }

        /** The file to write; an existing directory gets the file named as the URL's last segment. */
        public AppDownloader saveTo(String path) {
            this.savePath = path;
            return this;
        }

        public AppDownloader callback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            final DownloadCallback cb = callback;
            if (cb == null) {
                throw new IllegalStateException("callback(...) first");
            }
            post(cb::onStart);
            new Thread(() -> download(cb), "app-downloader").start();
        }

        private void download(DownloadCallback cb) {
            File part = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                File target = new File(savePath);
                if (target.isDirectory()) {
                    target = new File(target, Uri.parse(url).getLastPathSegment());
                }
                File dir = target.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                part = new File(target.getPath() + ".part");
                final long total = body.contentLength();
                long current = 0;
                long shown = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            part.delete();
                            post(cb::cancle);
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        if (total > 0 && current * 100 / total != shown) {
                            shown = current * 100 / total;
                            final long done = current;
                            post(() -> cb.onLoading(total, done));
                        }
                    }
                }
                if (target.exists() && !target.delete() || !part.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                final String path = target.getAbsolutePath();
                post(() -> cb.onComplete(path));
            } catch (Exception e) {
                if (part != null) {
                    part.delete();
                }
                post(() -> cb.onFail(e));
            }
        }

        /**
         * Opens the system installer on the APK through the app's FileProvider; success means the
         * installer was started.
         */
        public static void install(Context context, String path, InstallCallback callback) {
            try {
                File apk = new File(path);
                if (!apk.isFile()) {
                    throw new FileNotFoundException(path);
                }
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFail(e);
            }
        }

        private static void post(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
