package ru.rp5.rp5weatherhorizontal.threadPool;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    PriorityThreadPoolExecutor(
            int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            ThreadFactory threadFactory) {

        // The queue is unbounded, so the pool never grows past corePoolSize and maximumPoolSize
        // has no effect.
        super(corePoolSize, maximumPoolSize, keepAliveTime,
                unit, new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Only accepts PriorityRunnable; any other Runnable throws ClassCastException here. Plain
        // execute() skips this wrapper, and then the queue cannot compare the task.
        PriorityFutureTask priorityFutureTask = new PriorityFutureTask((PriorityRunnable) task);
        execute(priorityFutureTask);
        return priorityFutureTask;
    }

    private static final class PriorityFutureTask extends FutureTask<PriorityRunnable>
            implements Comparable<PriorityFutureTask> {

        private final PriorityRunnable priorityRunnable;

        PriorityFutureTask(PriorityRunnable priorityRunnable) {
            super(priorityRunnable, null);
            this.priorityRunnable = priorityRunnable;
        }

        @Override
        public int compareTo(PriorityFutureTask another) {
            Priority myPriority = priorityRunnable.getPriority();
            Priority anotherPriority = another.priorityRunnable.getPriority();
            // Higher ordinal sorts first, so the priority queue hands out IMMEDIATE before LOW.
            // Ordinals are at most 3, so the subtraction cannot overflow.
            return anotherPriority.ordinal() - myPriority.ordinal();
        }
    }
}
