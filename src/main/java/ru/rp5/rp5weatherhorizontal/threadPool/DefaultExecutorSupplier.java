package ru.rp5.rp5weatherhorizontal.threadPool;

import android.os.Process;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for background work; submit takes PriorityRunnable only.
 */
public class DefaultExecutorSupplier {

    private static DefaultExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForBackgroundTasks;

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultExecutorSupplier();
        }
        return sInstance;
    }

    private DefaultExecutorSupplier() {
        // Fixed pool of twice the processor count, e.g. 4 cores give 8 threads, core and maximum
        // alike.
        int threads = Runtime.getRuntime().availableProcessors() * 2;
        // Threads run at Android's background priority, so they yield to the UI thread.
        mForBackgroundTasks = new PriorityThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
    }

    public ThreadPoolExecutor forBackgroundTasks() {
        return mForBackgroundTasks;
    }
}
