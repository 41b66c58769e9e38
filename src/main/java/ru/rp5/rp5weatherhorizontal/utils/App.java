package ru.rp5.rp5weatherhorizontal.utils;

import android.content.Context;

/**
 * Holds the localized context that ScreenApp publishes for code without one of its own.
 */
public class App {

    /**
     * Null until setContext runs; callers before that get null.
     */
    private static Context context;

    public static void setContext(Context context) {
        App.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
