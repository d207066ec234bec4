/*
 * Robolectric tests of downloading through Helper, using a local server at /game.apk and a
 * game.apk in the app's download directory that is deleted before each test. A finished download
 * must leave a file of full length, report progress "20000,20000" and start the installer intent.
 * A failed request must leave the directory empty and start nothing. Helper.isWifi must answer "1"
 * only when the active network is Wi-Fi.
 */
package com.cydatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.cydatro.tool.DownloadHelp;
import com.cydatro.tool.Helper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DownloadTest extends RunningProgram {
    /**
     * Only the body's length of 20000 bytes matters to these tests.
     */
    private static final byte[] APK = new byte[20000];
    private String url;
    private File apk;

    @Before
    public void serveApk() throws Exception {
        url = serve("/game.apk", exchange -> reply(exchange, APK));
        apk = new File(DownloadHelp.getPath(activity), "game.apk");
        // Deleting the file first makes isFileExit answer "0" at the start of each test.
        apk.delete();
    }

    /** Lets Helper start the download, then waits until it is done and its result is back on the main thread. */
    private static void finishDownloads() throws InterruptedException {
        // The first idle lets Helper start the task from the main looper.
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countDown runs only after
        // doInBackground has returned.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The second idle runs onPostExecute, which starts the install.
        idle();
    }

    @Test
    public void downloadThenInstall() throws Exception {
        assertEquals("0", Helper.isFileExit(apk.getPath()));
        Helper.download(url);
        finishDownloads();

        assertEquals(APK.length, apk.length());
        // The answer has the form "progress,total".
        assertEquals("20000,20000", Helper.getDownloadProgress());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // with the file there, it is installed at once
        assertEquals("1", Helper.isFileExit(apk.getPath()));
        Helper.download(url);
        idle();
        assertEquals(Uri.fromFile(apk), nextStarted().getData());
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        assertEquals("0", Helper.isFileExit(apk.getPath()));
        // Requests /missing.apk, a path the server has no handler for, so the download fails.
        Helper.download(url.replace("game", "missing"));
        finishDownloads();

        assertFalse(apk.exists());
        // The directory must be empty, which also rules out a leftover .part file.
        assertEquals(0, new File(apk.getParent()).list().length);
        assertNull(nextStarted());
    }

    @Test
    public void wifiIsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network answers "0".
        assertEquals("0", Helper.isWifi(activity));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", Helper.isWifi(activity));
    }
}
