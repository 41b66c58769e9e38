package ru.rp5.rp5weatherhorizontal.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import ru.rp5.rp5weatherhorizontal.model.DF;

/**
 * Process-wide singleton that records request and response times in the "RP5_APP_SETTINGS"
 * preferences.
 */
public class Logger {
    private static Logger instance;
    private SharedPreferences preferences;
    private Context context;

    private static String RESPONSE = "RESPONSE_";
    private static String REQUEST = "REQUEST_";
    private static String LOG = "LOG_";

    public static synchronized Logger getInstance(Context context) {
        if(instance == null) {
            // Keeps the first context it is given, so an activity context passed first would be
            // held for the whole process.
            instance = new Logger(context);
        }
        return instance;
    }


    private Logger(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
    }

    public void addLOG(int id, String target, boolean request) {
        // "sp" is folded into "p", so both targets write the same key, for example REQUEST_12p for
        // id 12.
        if("sp".equals(target)) target = "p";
        String prefix = (request)? REQUEST : RESPONSE ;
        String message = getLOGMessage(target,request);
        // Each entry overwrites the previous one for the same id and target; apply() writes
        // asynchronously.
        preferences.edit().putString(prefix + id + target, getLOGTime(System.currentTimeMillis()) + " " + message).apply();
    }

    private String getLOGTime(long timestamp) {
        SimpleDateFormat sdf =  DF.HAH.get(context);
        // The formatter returned by DF.HAH is changed in place to the Moscow time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        return sdf.format(timestamp);
    }

    private String getLOGMessage(String target, boolean request) {
        // Unknown or null targets produce an empty message but still get a timestamped entry.
        if(target==null) return "";
        switch (target) {
            case "sp":
            case "p": return (request)? Re.VERIFY_REQUEST.getName():Re.VERIFY_RESPONSE.getName();
            case "a": return (request)? Re.ARCHIVE_REQUEST.getName():Re.ARCHIVE_RESPONSE.getName();
            case "f6": return (request)? Re.FORECAST_F6_REQUEST.getName():Re.FORECAST_F6_RESPONSE.getName();
            case "fall": return (request)? Re.FORECAST_FALL_REQUEST.getName():Re.FORECAST_FALL_RESPONSE.getName();
        }
        return "";
    }

}
