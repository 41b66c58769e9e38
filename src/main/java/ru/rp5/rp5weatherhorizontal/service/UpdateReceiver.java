package ru.rp5.rp5weatherhorizontal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * When this package is replaced, it clears the per-city archive and forecast hashes and the global
 * stamp, so the next check starts from scratch.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Sent only to this app, when a new version of it is installed.
            if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())){

                Helper.l("_-------------- PACKAGE REPLACED!");

                SharedPreferences prefs = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
                List<Integer> pointList = FeedReaderDbHelper.getInstance(context).getPointIdList();

                for (Integer point : pointList) {
                    if(point !=null){
                        prefs.edit().remove("HASH_UPDATED").apply();
                        prefs.edit().remove(point + "_ARCHIVE_HASH").apply();
                        prefs.edit().remove(point + "_FORECAST_HASH").apply();
                    }
                }

                // Cleared here as well, so the stamp is removed even when the point list is empty.
                prefs.edit().remove("HASH_UPDATED").apply();

            }
        }catch (Exception ignored){ }

    }
}
