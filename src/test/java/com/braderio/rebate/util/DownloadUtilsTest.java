package com.braderio.rebate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The update download: progress up to 100 and the installer, or a failure report.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    private static final int APK_SIZE = 100_000;

    private HttpServer server;
    private Activity activity;
    private final List<Integer> progress = new ArrayList<>();
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK_SIZE);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[APK_SIZE]);
            }
        });
        server.createContext("/missing.apk", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadReportsProgressSavesTheApkAndOpensTheInstaller() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        download("/app.apk");

        assertFalse(failed);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertEquals(APK_SIZE, apk.length());
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void downloadReportsAFailedDownload() throws Exception {
        download("/missing.apk");

        assertTrue(failed);
        assertFalse(progress.contains(100));
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").exists());
    }

    private void download(String path) throws InterruptedException {
        DownloadUtils downloader = new DownloadUtils(activity, "返利", "下载中");
        downloader.download("http://127.0.0.1:" + server.getAddress().getPort() + path, "update.apk");
        downloader.setListener(new DownloadUtils.DownloadListener2() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onFailed() {
                failed = true;
            }
        });
        for (int i = 0; i < 400 && !failed && !progress.contains(100); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
