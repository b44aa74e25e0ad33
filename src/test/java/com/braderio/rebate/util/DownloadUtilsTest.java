/*
 * Checks that DownloadUtils reports a failed download. A local HTTP server answers 404 for the
 * requested path; the test starts the download, sets a listener that records progress and failure,
 * then idles the main looper until failure, full progress or a time limit.
 */
package com.braderio.rebate.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The update download's failure report (the download itself is taken from the update dialog in MainActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    private HttpServer server;
    private Activity activity;
    private final List<Integer> progress = new ArrayList<>();
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/missing.apk", exchange -> {
            // A length of -1 sends the 404 with no body.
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
    public void downloadReportsAFailedDownload() throws Exception {
        download("/missing.apk");

        assertTrue(failed);
        assertFalse(progress.contains(100));
        // No partial file is left in the downloads directory.
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").exists());
    }

    private void download(String path) throws InterruptedException {
        DownloadUtils downloader = new DownloadUtils(activity, "返利", "下载中");
        downloader.download("http://127.0.0.1:" + server.getAddress().getPort() + path, "update.apk");
        downloader.setListener(new DownloadUtils.DownloadListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onFailed() {
                failed = true;
            }
        });
        // At most 400 rounds of 10 ms, about 4 seconds, each one idling the main looper so posted
        // callbacks run.
        for (int i = 0; i < 400 && !failed && !progress.contains(100); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
