package ru.rp5.rp5weatherhorizontal.service;

/**
 * Callback with a single method, called when a sync has finished.
 */
public interface OnSyncListener {
    void onDone();
}
