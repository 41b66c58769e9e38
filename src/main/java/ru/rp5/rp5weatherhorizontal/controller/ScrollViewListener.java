package ru.rp5.rp5weatherhorizontal.controller;

import ru.rp5.rp5weatherhorizontal.view.ObservableHScrollView;
import ru.rp5.rp5weatherhorizontal.view.ObservableScrollView;

/**
 * Callbacks for both vertical and horizontal observable scroll views, so one listener can keep the
 * two in step.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
    void onScrollChanged(ObservableHScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
