package ru.rp5.rp5weatherhorizontal.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.controller.BitmapController;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.DisplayMetricsHolder;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.service.Foreground;
import ru.rp5.rp5weatherhorizontal.service.OnSyncListener;
import ru.rp5.rp5weatherhorizontal.service.Rp5Assistant;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.MyContextWrapper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Launch screen. It applies the locale, shows the splash, registers the selected point and starts
 * the service. After 200 ms it routes to the forecast screen or the search screen.
 */
public class StartUp extends Activity {

    private Bitmap bitmap;
    private Bitmap bitmapLogo;

	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context context = MyContextWrapper.wrap(
                getApplicationContext(),
                Helper.getStingLocale(getApplicationContext()));
        Helper.setAppLocale(context, Helper.getStingLocale(context));

        setContentView(R.layout.screen_app_prestart);
        int px = (int) Helper.convertDpToPixel(85, context);

        // The background is decoded with a 1×1 target size, while the logo is sized to 85 dp in
        // pixels. With density 2.0, 85 dp becomes 170 px.
        bitmap = BitmapController.decode(getResources(), R.drawable.background_start, 1,1);
        bitmapLogo = BitmapController.decode(getResources(), R.drawable.ic_boot_screen, px, px);

        ((ImageView) findViewById(R.id.background)).setImageBitmap(bitmap);
        ((ImageView) findViewById(R.id.logo)).setImageBitmap(bitmapLogo);

        // The global preferences and display metrics are set here before any other screen reads
        // them.
        J.APP_PREFS = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

        J.METRICS = DisplayMetricsHolder.getDisplayMetrics(this);
        // POINT_ID can be absent, in which case it is -1. A known id moves the saved city position
        // to its index in the point list, and an unknown id leaves the position as it was.
        Integer pointId = getIntent().getIntExtra("POINT_ID", -1);
        // J.POSITION is read before the change, so it can still hold the old index. The delayed
        // code uses it only when no POINT_ID was passed.
        J.POSITION = PreferenceUtil.getInstance(context).getCityPosition();
        if (pointId != -1){
            Integer correctPos =  FeedReaderDbHelper
                    .getInstance(context).getPointIdList().indexOf(pointId);
            if (correctPos != -1) {
                PreferenceUtil.getInstance(context).changeCityPosition(correctPos);
            }
        }


        // This guarantees a last-viewed screen is stored, with the archive screen as the default.
        if (PreferenceUtil.getInstance(context).getLastViewedScreen() == null) {
            PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.ARCHIVE_SCREEN);
        } else {
            PreferenceUtil.getInstance(context).changeLastViewedScreen(PreferenceUtil.getInstance(context).getLastViewedScreen());
        }

        if (!Rp5Assistant.isRunning){
            context.startService(new Intent(context, Rp5Assistant.class));
        }

        final ArrayList<Integer> points = FeedReaderDbHelper
                .getInstance(context).getPointIdList();


        // The point list is read before the delay. An empty list means no saved cities yet, so the
        // user goes to search or the app exits offline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!points.isEmpty()) {
                    final Intent intent = new Intent(context, ScreenApp.class);
                    // An existing ScreenApp is brought forward instead of being stacked again.
                    if (ScreenApp.isRunning) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    try {
                        // points.get can throw on a stale index. The catch still opens ScreenApp
                        // without the sync.
                        int checkId = pointId == -1 ? points.get(J.POSITION) : pointId;
                        OnSyncListener mListener = new OnSyncListener() {
                            @Override
                            public void onDone() {
                                // This verifier gets the raw pointId, which can be -1, and not
                                // checkId.
                                final DataVerifier verifier = new DataVerifier(
                                        context, pointId, null);
                                startActivity(intent);
                                finish();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Integer point : points) {
                                            if (!point.equals(checkId)) {
                                                new DataVerifier(context, point, null).check();
                                            }
                                        }
                                        verifier.dataUpdate();
                                    }
                                }).start();
                            }
                        };
                        new DataVerifier(context, checkId, mListener)
                                .check();
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(intent);
                        finish();
                    }


                } else {
                    if (!Network.getNetworkState(context)) {
                        Toast.makeText(context,
                                context.getString(R.string.internet_error), Toast.LENGTH_LONG)
                                .show();
                        finish();
                    } else {
                        Intent intent = new Intent(context, ScreenAppSearch.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FIRST_LAUNCH",true);
                        startActivity(intent);
                        finish();
                    }
                }
                // The foreground listener is added on every launch of this screen. Each return to
                // the foreground refreshes the network hash and the data.
                addForegroundListener(context);
            }
        }, 200);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled on destroy: a stopped splash can still come back on screen.
        bitmap.recycle();
        bitmapLogo.recycle();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before the wrap, so resources load in the
        // chosen language from the start.
        Context localeContext = Helper.setAppLocale(newBase, Helper.getStingLocale(newBase));
        super.attachBaseContext(MyContextWrapper.wrap(localeContext, Helper.getStingLocale(localeContext)));
    }

    private void addForegroundListener(final Context context){
        Foreground.Listener listener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Helper.hashUpdateNetWork(context);
                new DataVerifier(context).dataUpdate();
            }

            @Override
            public void onBecameBackground() {}
        };
        Foreground.get(getApplication()).addListener(listener);

    }
}
