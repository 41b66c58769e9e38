package ru.rp5.rp5weatherhorizontal.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.rp5.rp5weatherhorizontal.utils.Helper;

public enum DF {
    DIM("d"),
    DIW("EE"),
    DFW("EEEE"),

    HAM("HH:mm"),
    HAZ("H:mm"),

    FUD("EEEE, d MMMM"),
    FED("EEEE, MMMM d"),

    DAM("d MMMM"),
    DEM("MMMM d"),

    HAH("d MMMM HH:mm:ss.SSS"),

    QWE("dd.MM.y");

    private String format;

    DF(String format) {
        this.format = format;
    }

    /**
     * A new formatter is built on every call, since SimpleDateFormat is not thread-safe. The
     * locale comes from the app's language setting.
     */
    public SimpleDateFormat get(Context context) {
        return new SimpleDateFormat(format, new Locale(Helper.getStingLocale(context)));
    }
}
