/*
 * Offers an app update with its version and description, then downloads the APK through
 * AppDownloader into the app's files directory, showing integer percent progress. When the
 * download completes, the archive's signatures are compared with the installed app's. On a match
 * the APK is installed; otherwise the file is deleted and the buttons come back. The statu value
 * "false" makes the update optional: a skip button is shown and a successful install dismisses the
 * dialog. onCreate must run before any click, because initView binds every view and sets saveDir,
 * and downLoadApk uses both.
 */
package com.wx.scan.light.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wx.scan.light.R;
import com.wx.scan.light.util.ToastUtils;

import java.io.File;
import java.util.Arrays;

import appupdate.downloader.Cache.AppDownloader;

public class NewVersionDialogDD extends Dialog {

    public Activity context;
    public String version;
    public String description;
    public String apkUrl;
    public Window mDialogWindow;
    public TextView mBtUpdate;
    public TextView mBtNoUpdate;
    public TextView progressTextView;
    public File saveDir = null;
    public String mPath;
    /**
     * Only the exact string "false" counts as optional. Any other value, including null, hides the
     * skip button and keeps the dialog open after an install.
     */
    public String statu;

    public Linstener mLinstener;
    public ProgressBar numberProgressPar;

    public NewVersionDialogDD(Activity context, String version, String description, String apkUrl, String statu) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.version = version;
        this.description = description;
        this.statu = statu;
        this.apkUrl = apkUrl;
    }

    /**
     * Uses saveDir and the progress views set in initView, so it is only reached from the update
     * button after onCreate has run.
     */
    private void downLoadApk() {

        AppDownloader.with(context).url(apkUrl).saveTo(saveDir.getAbsolutePath()).
                callback(new AppDownloader.DownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void onLoading(long total, long current) {
                        // The percentage uses long arithmetic with the multiply done first, so
                        // whole numbers are kept. For example, 2,500,000 of 10,000,000 bytes gives
                        // 250,000,000 / 10,000,000 = 25, shown as "升级中(25%)".
                        progressTextView.setText("升级中(" + (int) (current * 100 / total) + "%)");
                        numberProgressPar.setProgress((int) (current * 100 / total));
                    }

                    @Override
                    public void onComplete(String path) {
                        progressTextView.setText("升级中(" + 100 + "%)");
                        numberProgressPar.setProgress(100);
                        // A failed signature check deletes the downloaded file and restores the
                        // buttons, so the user can tap update again.
                        if (!hasAppSignature(path)) {
                            new File(path).delete();
                            progressTextView.setText("");
                            numberProgressPar.setVisibility(View.GONE);
                            mLinearLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        AppDownloader.install(context, path, new AppDownloader.InstallCallback() {

                            @Override
                            public void onSuccess() {
                                // Optional updates close after a successful install. Forced ones
                                // reset to the button row, so the dialog stays up.
                                if ("false".equals(statu)) {
                                    dismiss();
                                } else {
                                    progressTextView.setText("");
                                    numberProgressPar.setVisibility(View.GONE);
                                    mLinearLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                System.out.println("错误信息: " + e.getMessage());
                                // The buttons come back so the user can retry.
                                progressTextView.setText("");
                                numberProgressPar.setVisibility(View.GONE);
                                mLinearLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A download failure swaps the progress bar back for the buttons. The
                        // progress text is left as it was.
                        numberProgressPar.setVisibility(View.GONE);
                        mLinearLayout.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    /**
     * Returns true only if the archive carries at least one signature and its signature array
     * equals the installed package's, element by element and in the same order. An unparsable
     * archive or a missing installed package gives false.
     */
    private boolean hasAppSignature(String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds the update and skip buttons. Every path shows it when the progress bar is hidden, and
     * hides it when the progress bar is shown.
     */
    public LinearLayout mLinearLayout;

    private void initView() {
        mBtUpdate = findViewById(R.id.bt_update);
        mBtNoUpdate = findViewById(R.id.bt_noupdate);
        TextView versionView = findViewById(R.id.tv_new_version);
        TextView descriptionView = findViewById(R.id.tv_new_description);
        progressTextView = findViewById(R.id.tv_updatedialog_msg);
        numberProgressPar = findViewById(R.id.number_progress_bar);
        mLinearLayout = findViewById(R.id.ll_button);
        versionView.setText("V" + version);
        descriptionView.setText(description);

        mBtNoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Takes the part after the last slash as the file name. For example,
        // ".../files/app-v2.apk" gives "app-v2.apk". A URL with no slash gives index -1, so the
        // whole string is used.
        int lastIndex = apkUrl.lastIndexOf("/");
        String apkName = apkUrl.substring(lastIndex + 1, apkUrl.length());
        File file = new File(Environment.getExternalStorageDirectory() + "/ntyy/" + apkName);
        // Clears any earlier copy with the same name under the external storage ntyy folder before
        // a new download starts.
        RecursionDeleteFile(file);
        // The APK goes to the app's own files, so it is saved whether or not the SD card is mounted.
        String saveDirPath = context.getFilesDir().getAbsolutePath() + "/ntyy/ntyy.apk";
        // Despite its name, saveDir is the full APK file path, and downLoadApk passes that path to
        // saveTo.
        saveDir = new File(saveDirPath);
        // 判断是否挂载了SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showShort("SDCard不存在或者写保护");
        }

        if ("false".equals(statu)) {
            mBtNoUpdate.setVisibility(View.VISIBLE);
        } else {
            mBtNoUpdate.setVisibility(View.GONE);
        }

        mBtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("开始下载");
                // Hiding the button row while downloading stops a second tap from starting another
                // download.
                numberProgressPar.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.GONE);
                downLoadApk();
            }
        });
    }

    /**
     * Deletes depth-first: children are removed before their directory, because File.delete only
     * removes empty directories. A path that does not exist is neither a file nor a directory, so
     * nothing happens. A null listFiles result, such as on an I/O error, is handled like an empty
     * directory.
     */
    public void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views after
        // setContentView.
        setContentView(R.layout.ps_dialog_new_version_sup);
        // Not cancelable, so the back key does not close the dialog. A forced update can only end
        // through the install flow.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }


    public void setDismissListener(Linstener listener) {
        mLinstener = listener;
    }

    public interface Linstener {
        void onClick(View mBtUpdate);
    }
}
