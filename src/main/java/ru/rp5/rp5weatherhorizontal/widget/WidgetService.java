package ru.rp5.rp5weatherhorizontal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.rp5.rp5weatherhorizontal.service.LazyUpload;

/**
 * The widgets' update button: shows the sync animation and downloads every point again; the pass
 * ends with all widgets updated.
 */
public class WidgetService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored. The sync animation is shown before downloading so feedback
        // is immediate.
        if (Rp5Widget.updateAction.equals(intent.getAction())) {
            Rp5Widget.showSyncVision(context);
            LazyUpload.getInstance().startLazyDownloading(context, null, true);
        }
    }
}
