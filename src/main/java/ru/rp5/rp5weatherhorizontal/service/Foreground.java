package ru.rp5.rp5weatherhorizontal.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks started activities. It is made from a running activity, so the app counts as in the
 * foreground from then on: it goes to the background when the last started activity stops (not
 * for a configuration change) and comes back when one starts again.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    /**
     * Copy-on-write, so adding a listener during a notification loop raises no
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    /**
     * Starts true because get is called from a running activity, so the first start sends no
     * onBecameForeground.
     */
    private boolean foreground = true;

    /**
     * Registers the callbacks once per process; later calls return the same instance whatever
     * Application is passed.
     */
    public static synchronized Foreground get(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
        // Only the switch back from the background notifies; a second started activity does not.
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before registration is not in the set and is ignored.
        if (started.remove(activity) && started.isEmpty() && !activity.isChangingConfigurations()) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
