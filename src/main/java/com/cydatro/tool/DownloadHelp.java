/*
 * Downloads a URL to a file on a background thread and can open the system package installer once
 * the file is complete. doInBackground writes to path plus ".part" and renames that file to path
 * only when the copy ends without error; on an I/O error it deletes the partial file.
 * onPostExecute then starts the install on the main thread. The static downloadTotal and
 * downloadProgress are reset at the start of each download, so readers on other threads can poll
 * them.
 */
package com.cydatro.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelp extends AsyncTask<String, Integer, Boolean> {

    /**
     * Volatile so that threads other than the download thread see the latest values.
     */
    public static volatile long downloadTotal = 0;
    public static volatile long downloadProgress = 0;

    private Activity activity;
    private String path;
    private boolean install;

    public DownloadHelp(Activity activity, String url, String path, boolean install) {
        this.activity = activity;
        this.path = path;
        this.install = install;
    }

    // url 下载到 path 的临时文件, 成功后才改名, 失败不留文件
    @Override
    protected Boolean doInBackground(String... urls) {
        File part = new File(path + ".part");
        try {
            // Both counters are cleared before connecting, so a poll never mixes totals from an
            // earlier download.
            downloadProgress = downloadTotal = 0;
            // The address comes from the first argument passed to execute.
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // This is the Content-Length header, or -1 when the server sends none; a
                // 20000-byte body gives 20000.
                downloadTotal = conn.getContentLengthLong();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    // After a 20000-byte body this equals downloadTotal, so a reader sees 20000 of
                    // 20000.
                    downloadProgress += n;
                }
            } finally {
                conn.disconnect();
            }
            // The task's result is the rename's result, so a failed rename also counts as a failed
            // download.
            return part.renameTo(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever part was written, so a failed download leaves no file behind.
            part.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // doInBackground returns only true or false, so unboxing done cannot meet null.
        if (done && install) {
            installApk(path, activity);
        }
    }

    public static boolean isWifi(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the answer is false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getPath(Activity activity) {
        // The app's own downloads directory on external storage, created on first use.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public static void installApk(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
