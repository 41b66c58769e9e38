package ru.rp5.rp5weatherhorizontal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the Rp5Assistant service from this broadcast; a failure to start is swallowed, so the
 * receiver never throws.
 */
public class Boot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Intent intentLocal = new Intent(context, Rp5Assistant.class);
            context.startService(intentLocal);
        }catch(Exception e){

        }
    }
}
