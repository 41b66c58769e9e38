package ru.rp5.rp5weatherhorizontal.threadPool;

/**
 * Приоритеты потоков
 */
public enum Priority {
    /**
     * Declaration order is the ranking: the executor compares ordinals, so a constant added later
     * runs ahead of every earlier one.
     */
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
