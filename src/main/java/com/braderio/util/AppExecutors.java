/*
 * Groups three executors so callers choose where work runs: one background thread for disk tasks,
 * a fixed pool for network tasks, and the main thread. Each instance creates its executors once,
 * and the getters hand them out unchanged.
 */
package com.braderio.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * Caps the network pool at three threads; further concurrent tasks wait in the pool's queue.
     */
    private static final int THREAD_COUNT = 3;

    private final Executor diskExecutor;

    private final Executor networkExecutor;

    private final Executor mainThreadExecutor;

    /**
     * Lets tests supply their own executors, for example ones that run commands inline.
     */
    @VisibleForTesting
    AppExecutors(Executor diskExecutor, Executor networkExecutor, Executor mainThreadExecutor) {
        this.diskExecutor = diskExecutor;
        this.networkExecutor = networkExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    public AppExecutors() {
        this(
                new DiskExecutor(),
                Executors.newFixedThreadPool(THREAD_COUNT),
                new MainThreadExecutor()
        );
    }

    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * Has one worker thread, so disk tasks run one at a time in submission order.
     */
    private static class DiskExecutor implements Executor {

        private final Executor executor = Executors.newSingleThreadExecutor();

        @Override
        public void execute(@NonNull Runnable command) {
            executor.execute(command);
        }
    }

    /**
     * Posts to the main looper's queue, so the command runs later on the main thread, even when
     * execute is called from that thread.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }
}
