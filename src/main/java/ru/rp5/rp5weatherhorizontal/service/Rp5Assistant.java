package ru.rp5.rp5weatherhorizontal.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget;

/**
 * Long-running service that refreshes widgets and data on the time tick, screen on and
 * connectivity changes, using receivers registered at runtime.
 */
public class Rp5Assistant extends Service {
    private FeedReaderDbHelper dbHelper;
    private Context context;

    BroadcastReceiver update, network;
    private DataVerifier verifier;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set to true in onCreate and never reset within this class.
     */
    public static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        dbHelper = FeedReaderDbHelper.getInstance(context);
        verifier = new DataVerifier(context);
        isRunning = true;

        // Runs about once a minute via ACTION_TIME_TICK and on ACTION_SCREEN_ON; exceptions are
        // swallowed so one failure does not stop later ticks.
        update = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                try{
                    Log.i(J.TAG, "----------------------- TIC-TAK");
                    Rp5Widget.allWidgetsUpdate(context);
                    hashUpdate();

                    verifier.dataUpdate();

                }catch (Exception ignored){ }
            }
        };

        network = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    Log.i(J.TAG, "----------------------- NET-NET");
                    if(Network.checkConnection(context)) {
                        Helper.hashUpdateNetWork(context);
                        new DataVerifier(context).dataUpdate();
                    }
                }catch (Exception ignored){ }
            }
        };

        // The same receiver object is registered twice with separate filters.
        registerReceiver(update, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(update, new IntentFilter(Intent.ACTION_SCREEN_ON));

        registerReceiver(network, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Both receivers must be unregistered here, or the service leaks them.
        unregisterReceiver(update);
        unregisterReceiver(network);
        super.onDestroy();
    }


    /**
     * Rechecks hashes only when the last stamp is older than J.UTIME milliseconds; a missing stamp
     * reads as 0, so the first run always checks.
     */
    private void hashUpdate(){

        SharedPreferences prefs = context.getSharedPreferences("RP5_APP_SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long valTime = prefs.getLong("HASH_UPDATED", 0);

        if(System.currentTimeMillis() - valTime > J.UTIME) {
            List<Integer> cityIds = dbHelper.getPointIdList();
            for (Integer cityId : cityIds) {
                DataVerifier verifier = new DataVerifier(context, cityId);
                verifier.check();
            }
            editor.putLong("HASH_UPDATED", System.currentTimeMillis()).apply();
        }
    }

}
