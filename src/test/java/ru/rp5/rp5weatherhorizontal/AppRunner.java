package ru.rp5.rp5weatherhorizontal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import stub.WeatherServer;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.time.Duration;

/** Runs the app as Android would: starts each activity that is asked for and lets the main looper run. */
public class AppRunner {

    private static WeatherServer server;

    /** Starts the weather server stand-in once, and points the app's setting J.SERVER at it. */
    public static WeatherServer server() throws IOException {
        // One server for the whole run. J.SERVER is set on every call, so a test that changed it
        // points back at the server.
        if (server == null) {
            server = WeatherServer.start();
        }
        J.SERVER = server.url();
        return server;
    }

    /** Clears the app's static state (singletons and flags), as a new process starts with it: tests share one class loader. */
    public static void freshProcess() throws Exception {
        // Each pair is a class under the app's package and one of its static fields, reset to its
        // type's default.
        String[][] fields = {{"db.FeedReaderDbHelper", "instance"}, {"utils.PreferenceUtil", "sSoleInstance"},
                {"service.LazyUpload", "instance"}, {"service.Foreground", "instance"}, {"http.Logger", "instance"},
                {"http.HttpGsonRequest", "queue"}, {"simpleTooltip.SimpleTooltip", "shown"}, {"screen.ScreenApp", "instance"},
                {"screen.ScreenApp", "mSwipeRefreshLayout"}, {"screen.ScreenApp", "isJustAddedNewCity"},
                {"screen.ScreenApp", "isRunning"}, {"screen.ScreenApp", "POINT_ID"}, {"screen.WidgetSettings", "localPointId"},
                {"screen.WidgetSettings", "lastChosenWidgetStyle"}, {"service.Rp5Assistant", "isRunning"}, {"utils.App", "context"}};
        for (String[] field : fields) {
            java.lang.reflect.Field f = Class.forName("ru.rp5.rp5weatherhorizontal." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            // false for boolean, 0 for int, null otherwise, so only boolean, int and reference
            // fields may be listed.
            f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? (Object) 0 : null);
        }
        java.lang.reflect.Field connected = Class.forName("ru.rp5.rp5weatherhorizontal.screen.ScreenAppSearch").getDeclaredField("isConnected");
        connected.setAccessible(true);
        // isConnected starts true, unlike the fields reset above.
        connected.set(null, true);
        J.APP_PREFS = null;
        J.POSITION = 0;
        J.POSITION_ARCHIVE = 0;
        J.screen = ru.rp5.rp5weatherhorizontal.model.ScreenEnum.ARCHIVE_SCREEN;
        J.OBJECT_CACHE.clear();
        J.LOCALE_CHANGED = false;
        J.OPEN_DRAWER = false;
        J.THEME = R.style.BlackTheme;
        J.drawerIntent = null;
        J.METRICS = null;
        ScreenApp.mainScreenSpinner.remove();
        // Android creates the manifest's content providers (Picasso's) as the process starts; Robolectric does not.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server();
    }

    /** Saves a city as ScreenAppSearch.addNewCity does when a result is tapped, and waits until its archive is stored. */
    public static void addCity(int id, String name) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil.getInstance(context).changeCityPosition(0);
        ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil.getInstance(context).changeLastViewedScreen(ru.rp5.rp5weatherhorizontal.model.ScreenEnum.ARCHIVE_SCREEN);
        ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper.getInstance(context).insertNewPointId(id, name);
        ru.rp5.rp5weatherhorizontal.service.LazyUpload.getInstance().updateNewCityData(context, id);
        // Polls up to 50 times at 100 ms, about 5 s, for the point's "a" entry. Running out of
        // tries is not an error.
        for (int i = 0; i < 50 && ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper.getInstance(context).getPointWeatherByID(id, "a") == null; i++) {
            run(100);
        }
        // Extra time for work queued after the save.
        run(300);
    }

    /** Lets the main looper run for about ms milliseconds of both its clock and real time (for background threads). */
    public static void run(long ms) throws InterruptedException {
        // Advances the looper clock and real time together in 50 ms steps, giving background
        // threads time between looper runs. For example, 120 ms runs three steps, 150 ms in all.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs whatever has fallen due after the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the intent's activity, then every activity it starts in turn; returns the one left in front. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent, long ms) throws Exception {
        Activity front = null;
        while (intent != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            run(ms);
            // A finishing activity is kept only while nothing else is in front, so one that starts
            // another and finishes yields to it.
            if (!started.isFinishing() || front == null) {
                front = started;
            }
            // The activity the last one asked for; null ends the loop.
            intent = next();
        }
        return front;
    }

    /** The next activity that the app asked to start, with its component resolved as the manifest does. */
    public static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component gets its target from the package manager, as the system
        // would resolve it.
        if (intent != null && intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        return intent;
    }

    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Draws the activity's window into a PNG file. */
    public static void png(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The view is measured and laid out at exactly the display size before drawing.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates missing parent directories; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
