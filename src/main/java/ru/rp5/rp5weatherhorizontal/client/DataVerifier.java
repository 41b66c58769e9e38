package ru.rp5.rp5weatherhorizontal.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.HttpGsonRequest;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.TopicalityResponse;
import ru.rp5.rp5weatherhorizontal.service.OnSyncListener;
import ru.rp5.rp5weatherhorizontal.utils.Link;

/**
 * Compares server hashes for a point with the stored ones and marks the out-of-date fields in
 * per-point preference sets, keyed by the point id as a string.
 */
public class DataVerifier extends HttpGsonRequest<TopicalityResponse> {

    private static final String CHECK_REQUEST = "CHECK_REQUEST";
    private Context context;
    private int pointId;
    private SharedPreferences preferences;
    private OnSyncListener onSyncListener;
    private boolean start = false;

    public DataVerifier(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        start = false;
    }

    public DataVerifier(Context context, int pointId) {
        this.context = context;
        this.pointId = pointId;
        preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        start = false;
    }

    public DataVerifier(Context context, int pointId, OnSyncListener onSyncListener) {
        this.context = context;
        this.pointId = pointId;
        this.onSyncListener = onSyncListener;
        preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        start = true;
    }

    /**
     * "sp" is sent when created with a sync listener, "p" otherwise.
     */
    public void check() {
        Link link = new Link(J.DEBUG ? J.TEST_SERVER : J.SERVER, J.SCRIPT, pointId);
        link.put("v", String.valueOf(J.SCRIPT_VER));
        if (start) {
            link.put("sp", "");
        } else {
            link.put("p", "");
        }
        Log.d(J.TAG, " REQUEST HASH TO UPDATE");
        Log.d(J.TAG, link.build());
        requestData(link.build(), context, TopicalityResponse.class, CHECK_REQUEST, pointId, start ? "sp" : "p");
    }

    /**
     * A changed or first-seen archive hash marks "a"; a changed forecast hash marks both "f6" and
     * "fall". The new hash is stored at once, so the mark is the only record of needed updates.
     */
    @Override
    protected void successListener(TopicalityResponse response) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

        //обновляем долгий архив
        if ((!sharedPreferences.getString(pointId + "_ARCHIVE_HASH", "").equals(response.getArchiveHash()))) {
            addParam(pointId, "a");
            sharedPreferences.edit().putString(pointId + "_ARCHIVE_HASH", response.getArchiveHash()).apply();
        }


        if (!sharedPreferences.getString(pointId + "_FORECAST_HASH", "").equals(response.getForecastHash())) {
            addParam(pointId, "f6");
            addParam(pointId, "fall");
            sharedPreferences.edit().putString(pointId + "_FORECAST_HASH", response.getForecastHash()).apply();
        }
        if (onSyncListener != null) {
            onSyncListener.onDone();
        }
    }

    @Override
    protected void errorListener() {
        if (onSyncListener != null) {
            onSyncListener.onDone();
        }
    }

    /**
     * The stored set is copied before changing it, as SharedPreferences sets must not be modified
     * in place.
     */
    public void addParam(Integer pointKey, String param) {
        Set<String> keys = preferences.getStringSet(String.valueOf(pointKey), null);
        if (keys == null) {
            keys = new HashSet<>();
        } else {
            keys = new HashSet<>(keys);
        }
        keys.add(param);
        preferences.edit().putStringSet(String.valueOf(pointKey), keys).apply();
    }

    /**
     * An empty stored set is dropped entirely; a param absent from the set leaves it untouched.
     */
    void removeParam(Integer pointKey, String param) {
        Set<String> keys = preferences.getStringSet(String.valueOf(pointKey), null);
        if (keys != null) {
            if (keys.isEmpty()) {
                preferences.edit().remove(String.valueOf(pointKey)).apply();
            } else {
                if (keys.contains(param)) {
                    keys = new HashSet<>(keys);
                    keys.remove(param);
                    preferences.edit().putStringSet(String.valueOf(pointKey), keys).apply();
                }
            }
        }
    }

    public void removePointId(Integer pointKey) {
        preferences.edit().remove(String.valueOf(pointKey)).apply();
    }

    /**
     * The returned set may be the live preference instance, so callers must not change it.
     */
    public Set<String> getParamsToUpdate(Integer pointKey) {
        Set<String> keys = preferences.getStringSet(String.valueOf(pointKey), null);
        if (keys == null) {
            return new HashSet<>();
        }
        return keys;
    }

    /**
     * Starts a Client per marked field of every stored point, then clears all marks of that point.
     * The Clients clear their own marks too, so a mark added while this runs may be lost.
     */
    public void dataUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FeedReaderDbHelper dbHelper = FeedReaderDbHelper.getInstance(context);
                List<Integer> pointList = dbHelper.getPointIdList();
                //обновляем данные по точкам и параметрам, помеченным к обновлению
                for (int i : pointList) {
                    Set<String> params = getParamsToUpdate(i);
                    List<String> paramList = new ArrayList<>(params);
                    for (int j = 0; j < paramList.size(); j++) {
                        String param = paramList.get(j);
                        // Reads the live set again, skipping fields a constructor already cleared.
                        if (params.contains(param)) {
                            if (!param.equals("a")) {
                                Log.d(J.TAG, i + " DATA FORECAST UPDATING" + param);
                                new Client<ForecastResponse>(context, i, ForecastResponse.class, param, null);
                            } else {
                                Log.d(J.TAG, i + " DATA ARCHIVE UPDATING " + param);
                                new Client<ArchiveResponse>(context, i, ArchiveResponse.class, param, null);
                            }
                        }
                    }
                    removePointId(i);
                }
            }
        }).start();
    }

}
