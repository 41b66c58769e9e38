package ru.rp5.rp5weatherhorizontal.threadPool;

import java.util.concurrent.ThreadFactory;

import ru.rp5.rp5weatherhorizontal.utils.Helper;

class PriorityThreadFactory implements ThreadFactory {

    private final int mThreadPriority;

    PriorityThreadFactory(int threadPriority) {
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(mThreadPriority);
                } catch (Throwable t) {
                    Helper.e(t.getMessage());
                }
                r.run();
            }
        };
        // The priority is set inside the new thread on its first run, because it only affects the
        // calling thread; a failure is logged and the task still runs.
        return new Thread(runnable);
    }
}
