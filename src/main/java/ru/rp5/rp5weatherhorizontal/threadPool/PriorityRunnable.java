package ru.rp5.rp5weatherhorizontal.threadPool;

/**
 * A task with the priority the executor's queue orders by.
 */
public abstract class PriorityRunnable implements Runnable {

    /**
     * Fixed at construction, so a task's rank in the queue cannot change.
     */
    private final Priority priority;

    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }
}
