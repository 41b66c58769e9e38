package ru.rp5.rp5weatherhorizontal.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns the context with resources in the given language; the JVM default locale is left as
     * it is.
     */
    public static Context wrap(Context context, String language) {
        // Copies the current configuration so that only the locale differs.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        // The base context keeps its language; only the returned one uses the new one.
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
