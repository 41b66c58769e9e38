package ru.rp5.rp5weatherhorizontal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.screen.StartUp;
import ru.rp5.rp5weatherhorizontal.widget.WidgetTest;

public class BackgroundTest extends AppTest {

    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences settings = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

    void broadcast(Intent intent, long ms) throws Exception {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        AppRunner.run(ms);
    }

    @Test
    public void serviceTicksUpdateWidgetsCheckEverySevenHoursAndFetch() throws Exception {
        FeedReaderDbHelper.getInstance(context).insertNewPointId(2003, "London");
        int id = WidgetTest.widget(context, 4, 2003, "black");
        Robolectric.buildService(Rp5Assistant.class).create().startCommand(0, 1);
        broadcast(new Intent(Intent.ACTION_TIME_TICK), 1000);
        long checked = settings.getLong("HASH_UPDATED", 0);
        assertTrue(checked > 0);
        assertFalse(settings.getString("2003_ARCHIVE_HASH", "").isEmpty());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON), 1500);
        assertEquals(checked, settings.getLong("HASH_UPDATED", 0));
        assertNotNull(FeedReaderDbHelper.getInstance(context).getPointWeatherByID(2003, "a"));
        broadcast(new Intent(Intent.ACTION_TIME_TICK), 300);
        assertEquals("London", WidgetTest.text(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id), R.id.city));
    }

    @Test
    public void bootStartsTheService() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(Rp5Assistant.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectivityChangeChecksAndFetches() throws Exception {
        FeedReaderDbHelper.getInstance(context).insertNewPointId(2003, "London");
        new DataVerifier(context).addParam(2003, "a");
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 2000);
        assertTrue(settings.getLong("HASH_UPDATED", 0) > 0);
        assertFalse(settings.getString("2003_FORECAST_HASH", "").isEmpty());
        assertNotNull(FeedReaderDbHelper.getInstance(context).getPointWeatherByID(2003, "a"));
    }

    @Test
    public void packageReplacedClearsHashes() throws Exception {
        FeedReaderDbHelper.getInstance(context).insertNewPointId(2003, "London");
        settings.edit().putLong("HASH_UPDATED", 1).putString("2003_ARCHIVE_HASH", "a").putString("2003_FORECAST_HASH", "f").commit();
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()), 0);
        assertFalse(settings.contains("HASH_UPDATED") || settings.contains("2003_ARCHIVE_HASH") || settings.contains("2003_FORECAST_HASH"));
    }

    @Test
    public void returnToForegroundChecksAndFetches() throws Exception {
        WidgetTest.city(context, 2001, "Moscow");
        Robolectric.buildActivity(StartUp.class, AppRunner.launcher()).setup();
        AppRunner.run(500);
        ActivityController<ScreenApp> app = Robolectric.buildActivity(ScreenApp.class, AppRunner.next()).setup();
        AppRunner.run(1000);
        app.pause().stop();
        assertEquals(0, settings.getLong("HASH_UPDATED", 0));
        new DataVerifier(context).addParam(2001, "fall");
        app.restart().resume();
        AppRunner.run(1000);
        assertTrue(settings.getLong("HASH_UPDATED", 0) > 0);
        assertTrue(new DataVerifier(context).getParamsToUpdate(2001).isEmpty());
    }
}
