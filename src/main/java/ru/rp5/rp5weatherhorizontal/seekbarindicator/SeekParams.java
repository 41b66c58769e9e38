package ru.rp5.rp5weatherhorizontal.seekbarindicator;

/**
 * Passed to OnSeekChangeListener.onSeeking on every progress change; the app reads nothing from
 * it (the progress is read from the bar itself).
 */
public class SeekParams {
}
