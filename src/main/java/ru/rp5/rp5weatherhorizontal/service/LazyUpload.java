package ru.rp5.rp5weatherhorizontal.service;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget;

public class LazyUpload<T> extends Observable implements ResponseListener<T> {

    private static LazyUpload instance;
    private Thread lazyLoadThread;

    /**
     * Lazily creates the single shared instance with double-checked locking; the lock is the
     * FeedReaderDbHelper class object, not this class.
     */
    public static LazyUpload getInstance() {
        LazyUpload localInstance = instance;
        if (localInstance == null) {
            synchronized (FeedReaderDbHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new LazyUpload();
                }
            }
        }
        return localInstance;
    }

    /**
     * Requests the current city's visible param right away with this object as listener, then
     * refreshes every stored city on a low-priority background thread.
     */
    public void startLazyDownloading(final Context context, final Integer currentId, final boolean immediatelyUpdateWidget) {
        this.immediatelyUpdateWidget = immediatelyUpdateWidget;

        // The object cache is emptied before any request, so readers see fresh data.
        J.OBJECT_CACHE.clear();

        final String param = J.screen.getParam();

        // A null currentId skips the immediate request and only the background pass runs.
        if (currentId != null) {
            dataUpdate(context, currentId, param, true);
        }

        // Interrupts a pass that is still running before a new one replaces it; the old thread
        // only stops if its own code checks the interrupt.
        if (lazyLoadThread != null && lazyLoadThread.isAlive()) {
            lazyLoadThread.interrupt();
        }

        lazyLoadThread = new Thread() {
            @Override
            public void run() {
                // Each city gets "f6", "fall" and "a"; for the current city the param already
                // requested is removed so it is not fetched twice.
                Map<Integer, HashSet<String>> map = new HashMap<>();
                List<Integer> cityIds = FeedReaderDbHelper.getInstance(context).getPointIdList();
                for (Integer cityId : cityIds) {
                    HashSet<String> params = new HashSet<>();
                    params.add("f6");
                    params.add("fall");
                    params.add("a");
                    // the current city's param was already requested above
                    if (cityId.equals(currentId)) params.remove(param);
                    map.put(cityId, params);
                }
                for (Map.Entry<Integer, HashSet<String>> entry : map.entrySet()) {
                    for (String subEntry : entry.getValue()) {
                        dataUpdate(context, entry.getKey(), subEntry, false);
                    }
                }
                // Reads the field, not the parameter, so a later call may change whether this pass
                // updates widgets.
                if (immediatelyUpdateWidget) {
                    Rp5Widget.allWidgetsUpdate(context);
                }
            }
        };
        lazyLoadThread.setPriority(Thread.MIN_PRIORITY);
        lazyLoadThread.start();
    }

    /**
     * Records the param with DataVerifier before the request starts; the Client reports back to
     * this object only when withListener is true.
     */
    private void dataUpdate(Context context, int cityId, String param, boolean withListener) {
        new DataVerifier(context).addParam(cityId, param);
        // "a" requests the archive, every other param a forecast
        switch (param) {
            case "a":
                new Client<>(context, cityId, ArchiveResponse.class, param, withListener ? (ResponseListener) this : null, true);
                break;
            default:
                new Client<>(context, cityId, ForecastResponse.class, param, withListener ? (ResponseListener) this : null, true);
                break;
        }
    }

    /**
     * Any successful response marks this Observable changed and notifies observers without passing
     * the data.
     */
    @Override
    public void onDataReceived(T data) {
        setChanged();
        notifyObservers();
    }

    @Override
    public void errorListener() {
    }

    boolean immediatelyUpdateWidget = false;


    /**
     * Fetches only "fall" for a newly added city, but does nothing while another pass is still
     * running.
     */
    public void updateNewCityData(final Context context, final int newCityId){
        J.OBJECT_CACHE.clear();

        if (lazyLoadThread != null && lazyLoadThread.isAlive()) {
            return;
        }

        lazyLoadThread = new Thread() {
            @Override
            public void run() {
                Map<Integer, HashSet<String>> map = new HashMap<>();

                HashSet<String> params = new HashSet<>();
                params.add("fall");
                map.put(newCityId, params);

                for (Map.Entry<Integer, HashSet<String>> entry : map.entrySet()) {
                    for (String subEntry : entry.getValue()) {
                        dataUpdate(context, entry.getKey(), subEntry, false);
                    }
                }
            }
        };lazyLoadThread.start();
    }
}
