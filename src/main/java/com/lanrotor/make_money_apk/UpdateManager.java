/*
 * Downloads a new APK and hands it to the system installer. downloadAPK swaps the update dialog
 * for a progress dialog that cannot be cancelled, then streams the file into the preload folder on
 * a worker thread. Each progress step is posted to the UI thread. After the download it closes the
 * dialog and opens the installer only if the download finished. The source URL and the target
 * folder are read from LaunchActivity's static fields at the moment the download starts.
 */
package com.lanrotor.make_money_apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//强制更新 下载并安装APK
public class UpdateManager {

    private final String TAG = "UpdateManager";

    private final Activity activity;
    private final Dialog updateDialog;
    private Dialog progressDialog;
    private ProgressBar progressBar;

    public UpdateManager(Activity activity, Dialog updateDialog) {
        this.activity = activity;
        this.updateDialog = updateDialog;
    }

    public void downloadAPK() {
        updateDialog.dismiss();

        // Created on every call and before the thread starts, so progressBar is set before the
        // first progress post.
        progressDialog = new Dialog(activity, R.style.MyDialog);
        progressDialog.setContentView(R.layout.dialog_downapk);
        progressDialog.setCancelable(false);
        progressBar = progressDialog.findViewById(R.id.updateApkProgressBar);
        progressDialog.show();

        final String apkUrl = LaunchActivity.DOWN_APK_URL;
        final File apkFile = new File(LaunchActivity.PRELOAD_PATH, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network I/O runs off the main thread, and the result goes back to
                // the UI thread, where the dialogs may be touched.
                final boolean downFinish = download(apkUrl, apkFile);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog closes on success and failure alike. On failure
                        // nothing more happens, and the update dialog stays dismissed.
                        progressDialog.dismiss();
                        if (downFinish) {
                            installAPK(apkFile);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String apkUrl, File apkFile) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            // Any status other than 200 ends the download as failed.
            if (conn.getResponseCode() != 200) {
                Log.e(TAG, "下载APK失败: " + conn.getResponseCode());
                return false;
            }
            // getContentLength returns -1 when the server sends no length.
            final int total = conn.getContentLength();
            // Creates the preload folder on first use. The result is not checked, so a failure
            // only shows when the file is opened.
            apkFile.getParentFile().mkdirs();
            try (InputStream is = conn.getInputStream(); OutputStream fos = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[1024 * 4];
                int loaded = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    loaded += len;
                    // Copies the running count into a final variable so each posted Runnable sees
                    // its own step, e.g. after three full 4 KB reads it holds 12288.
                    final int progress = loaded;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The maximum is set again on every post, to the length read before
                            // the loop.
                            progressBar.setMax(total);
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
            // Reached only after both streams have closed, so the file is complete before the
            // installer is opened.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                // Releases the connection on every path, including the early return on a bad
                // status.
                conn.disconnect();
            }
        }
    }

    //打开系统安装器
    private void installAPK(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK opens the installer as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
