package ru.rp5.rp5weatherhorizontal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.List;

import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * On a connectivity change with a live connection, refreshes hashes and data on a new thread so
 * onReceive returns quickly.
 */
public class NetworkState extends BroadcastReceiver {
    private Context context;
    private SharedPreferences preferences;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

        // The connection is already checked here, so the inner else branch that logs OFF never
        // runs.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && Network.checkConnection(context)) {
            if(Network.checkConnection(context)) {
                Helper.l("Connectivity changed ON");
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            hashUpdate();
                            new DataVerifier(context).dataUpdate();
                        }
                    }).start();
                }catch (Exception ignored){ }
            } else {
                Helper.l("Connectivity changed OFF");
            }
        }
    }

    /**
     * Checks every stored city, then stamps HASH_UPDATED with the current time; unlike
     * Rp5Assistant, there is no age check first.
     */
    private void hashUpdate() {
        List<Integer> cityIds = FeedReaderDbHelper.getInstance(context).getPointIdList();
        for (Integer cityId : cityIds) {
            DataVerifier verifier = new DataVerifier(context, cityId);
            verifier.check();
        }
        preferences.edit().putLong("HASH_UPDATED", System.currentTimeMillis()).apply();
    }
}
