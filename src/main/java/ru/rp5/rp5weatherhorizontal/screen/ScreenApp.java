package ru.rp5.rp5weatherhorizontal.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.Future;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.ad.AdProcessor;
import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.controller.NavDrawer;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.controller.OnSwipeTouchListener;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.DF;
import ru.rp5.rp5weatherhorizontal.model.DisplayMetricsHolder;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.MainViewHolder;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;
import ru.rp5.rp5weatherhorizontal.service.LazyUpload;
import ru.rp5.rp5weatherhorizontal.simpleTooltip.SimpleTooltip;
import ru.rp5.rp5weatherhorizontal.threadPool.DefaultExecutorSupplier;
import ru.rp5.rp5weatherhorizontal.threadPool.Priority;
import ru.rp5.rp5weatherhorizontal.threadPool.PriorityRunnable;
import ru.rp5.rp5weatherhorizontal.utils.App;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.MyContextWrapper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.ArchiveView;
import ru.rp5.rp5weatherhorizontal.view.DigitalClockView;
import ru.rp5.rp5weatherhorizontal.view.ForecastView;
import ru.rp5.rp5weatherhorizontal.view.MainScreenSpinner;
import ru.rp5.rp5weatherhorizontal.view.SwipeRefreshLayoutView;

/**
 * Main weather screen. It rebuilds its whole layout on create, resume and configuration change,
 * and redraws the current screen when LazyUpload notifies it or the city spinner closes.
 */
public class ScreenApp extends Activity implements SwipeRefreshLayout.OnRefreshListener, Observer, MainScreenSpinner.OnSpinnerEventsListener {

    private View view;
    private ForecastView forecastView;
    public static ScreenApp instance;
    private MainViewHolder mv;

    private Context context;
    private Future future;

    public DrawerLayout drawerLayout;
    public NavDrawer navDrawer;

    public static SwipeRefreshLayoutView mSwipeRefreshLayout;

    public static final ThreadLocal<MainScreenSpinner> mainScreenSpinner = new ThreadLocal<>();

    public static boolean isJustAddedNewCity = false;

    public static boolean isRunning = false;
    public static int POINT_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes UTC the process-wide default zone. getTime then shifts by the point's GMT offset
        // itself, so formatters must not add a device offset on top of it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        ScreenApp.isRunning = true;

        context = Helper.setAppLocale(getApplicationContext(), Helper.getStingLocale(getApplicationContext()));
        // The locale-wrapped context is both stored here and published through App, so later
        // lookups of strings and preferences use the chosen language.
        App.setContext(context = MyContextWrapper.wrap(context, Helper.getStingLocale(context)));
        PreferenceUtil.getInstance(context);

        // Registered with the LazyUpload singleton until onDestroy.
        LazyUpload.getInstance().addObserver(this);

        // On first start the layout is built here. After recreation it is built only by onResume,
        // which always follows.
        if (savedInstanceState == null) {
            UI();
        }

        // Set after UI(), so during the first UI() call the static instance still holds the
        // previous activity or null.
        ScreenApp.instance = this;

        AdProcessor.initAd(ScreenApp.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is fully rebuilt so the theme, metrics and orientation stored in J are read
        // again.
        UI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also rebuilds, so on a cold start UI() runs twice: once in onCreate and once
        // here.
        UI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LazyUpload.getInstance().deleteObserver(this);
        System.gc();
    }

    @Override
    public void onSpinnerClosed(Spinner spinner) {
        int position = spinner.getSelectedItemPosition();
        PreferenceUtil.getInstance(context).changeCityPosition(position);
        // The point id comes from J.POSITION, not from the local position. This assumes
        // changeCityPosition has already updated J.POSITION.
        POINT_ID = mv.citiesView.points.get(J.POSITION).pointId;
        ImageView backgroundImageView = findViewById(R.id.backgroundImage);
        // Clearing the old image first keeps the previous city's photo from showing while the new
        // background loads.
        backgroundImageView.setImageDrawable(null);
        AdProcessor.uploadAd(ScreenApp.this, ScreenApp.POINT_ID);
        screen(null);
    }

    @Override
    public void onRefresh() {
        // Runs on the main-thread Handler. On success the spinner is stopped later in update().
        // Without a connection it is stopped here, or it would spin forever.
        new Handler().post(() -> {
            if(Network.checkConnection(context)){
                LazyUpload.getInstance().startLazyDownloading(context, POINT_ID, false);
            }else{
               mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void UI() {
        // These J globals must be set before setTheme and setContentView, because the layout and
        // the later screen code read them.
        J.METRICS = DisplayMetricsHolder.getDisplayMetrics(this);
        J.THEME = ThemeEnum.getCurrentTheme();
        setTheme(J.THEME);
        setContentView(R.layout.screen_app_weather);

        mv = new MainViewHolder(findViewById(android.R.id.content));

        findViewById(R.id.search).setOnClickListener(view -> startActivity(new Intent(context, ScreenAppSearch.class)));

        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0c2a5c"));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        ListView mDrawerList = findViewById(R.id.drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        navDrawer = new NavDrawer(context, drawerLayout, mDrawerList);

        // ThreadLocal: get() returns this spinner only on the thread that set it, which is the UI
        // thread here.
        mainScreenSpinner.set(mv.citiesView);
        mv.citiesView.setSpinnerEventsListener(ScreenApp.this);
        mv.citiesView.updateSpinner();

        // Drop-down width is the display width minus 20 dp. For example, 1080 px at 3.0 density
        // gives 1080 - 60 = 1020 px.
        mv.citiesView.setDropDownWidth(J.METRICS.widthInPx - (int) Helper.convertDpToPixel(20, context));
        mv.spinnerContainer.setOnClickListener(view -> mv.citiesView.performClick());

        J.ORIENTATION = getResources().getConfiguration().orientation;

        AdProcessor.uploadAd(ScreenApp.this, ScreenApp.POINT_ID);

        navDrawer.menu();
        screen(null);
    }

    //Вспомогательный метод для получения времени, что-бы показывать локальное время
    private void getTime() {
        // Every call adds a new request. On response the time block is cleared first, so only one
        // clock remains even if several responses arrive.
        new Client<>(context, POINT_ID, ArchiveResponse.class, "a", new ResponseListener<ArchiveResponse>() {

            @Override
            public void onDataReceived(ArchiveResponse response) {

                ContextThemeWrapper ctw = new ContextThemeWrapper(context, J.THEME);
                RelativeLayout relativeLayout = findViewById(R.id.time_block);
                // The view can be gone if the layout was rebuilt or the activity closed before the
                // response arrived.
                if (relativeLayout == null) {
                    return;
                }
                relativeLayout.removeAllViews();

                // Local time of the point. Subtract the server delta, then add gmtAdd, which is in
                // seconds. For example, gmtAdd = 10800 adds 10,800,000 ms, which is 3 h.
                long current = System.currentTimeMillis() - response.getResponseObject().getDelta() + (response.getResponseObject().getGmtAdd() * 1000L);

                if("en".equals(Helper.getStingLocale(context))){
                    ((TextView)findViewById(R.id.text_date)).setText(", "+DF.FED.get(context).format(current));
                }else{
                    ((TextView)findViewById(R.id.text_date)).setText(", "+DF.FUD.get(context).format(current));

                }

                DigitalClockView digitalClockView = new DigitalClockView(ctw, current);
                digitalClockView.setTextAppearance(ctw, R.style.fontMainLight);
                digitalClockView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                relativeLayout.addView(digitalClockView, 0);
            }

            @Override
            public void errorListener() {
            }
        });
    }

    private void setBackGround() throws Exception {
        // Background photos apply only in the photo theme. Other themes skip this whole step.
        if (J.THEME == ThemeEnum.PHOTO_THEME.getTheme()) {
            findViewById(R.id.backgroundShadow).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_shadow).setVisibility(View.VISIBLE);

        String url = PreferenceUtil.getInstance(context).getBackgroundByPointId(ScreenApp.POINT_ID);
        // A cached URL is reused unless the standard photo option is set. With an empty URL or the
        // standard option, the list is fetched from the server again.
        if(!url.equals("") && !PreferenceUtil.getInstance(context).isStandardPhoto()){
            Picasso.get().load(url).into(findViewById(R.id.backgroundImage), new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }else{
            getBackgroundsForecast();
        }
        }
    }

    //Вспомогательный метод для получения всех доступных фотографий для данной локации
    private void getBackgroundsForecast() {
        new Client<>(context, ScreenApp.POINT_ID, ArchiveResponse.class, "a", new ResponseListener<ArchiveResponse>() {

            @Override
            public void onDataReceived(ArchiveResponse response) {

                ArrayList<String> bg = response.getResponseObject().getBackgrounds().getDay();

                // Highest index among the saved cities. It is -1 when none are saved, which ends
                // the method early.
                int total = FeedReaderDbHelper.getInstance(context).getAllPointWeatherNames().entrySet().size()-1;

                if (bg.isEmpty() || total<0) {
                    return;
                }

                // The list is walked from the end by city position. Helper.keyRestrict maps that
                // index into bg.
                String backgroundUrl = bg.get(Helper.keyRestrict(bg, (total - J.POSITION)));

                // The chosen URL is cached per point, so setBackGround can reuse it next time.
                PreferenceUtil.getInstance(context).setBackgroundToPointId(ScreenApp.POINT_ID, backgroundUrl);

                Picasso.get().load(backgroundUrl).into(findViewById(R.id.backgroundImage), new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            }

            @Override
            public void errorListener() {
            }
        });
    }

    private void screen(String day) {

        long st = System.currentTimeMillis();

        SimpleTooltip.dismissShownTooltip();
        getTime();

        // Failures in the background or the bottom menu are swallowed, so the main view is still
        // rebuilt.
        try {
            setBackGround();
        } catch (Exception ignored) {

        }

        try {
            menu();
        } catch (Exception ignored) {

        }

        // A pending build for an earlier request is cancelled, so a stale view cannot replace the
        // current one.
        if (future != null) {
            future.cancel(true);
        }

        // Fades the old content out over 100 ms while the new view is built in the background.
        mv.mainView.setAlpha(1f);
        mv.mainView.animate().setDuration(100).setStartDelay(0).alpha(0f);

        future = DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .submit(new PriorityRunnable(Priority.MEDIUM) {

                    public void run() {
                        // Both views are built on the UI thread (a view may start animations).
                        // Both posts go to the main queue in order, so view is assigned before
                        // the attach block below reads it.
                        if (J.screen == ScreenEnum.ARCHIVE_SCREEN) {
                            runOnUiThread(() -> {
                                view = new ArchiveView(context, ScreenApp.POINT_ID);

                                // Corrupt data means the stored data is wiped and the app restarts
                                // through StartUp. The attach block queued after this still runs
                                // with the new view.
                                if(PreferenceUtil.getInstance(context).isCorruptData()){
                                    PreferenceUtil.getInstance(context).resetCorruptData();
                                    FeedReaderDbHelper.getInstance(context).removeAllData();

                                    Intent mStartActivity = new Intent(context, StartUp.class);
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(mStartActivity);
                                    finish();
                                }
                                else{
                                    view.setOnTouchListener(new OnSwipeTouchListener(context) {
                                        public void onSwipeLeft() {
                                            PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.SIX_DAYS_FORECAST_SCREEN);
                                            screen(null);
                                        }
                                    });

                                    // The archive layout may lack these buttons. A missing one is
                                    // ignored along with the rest of this block.
                                    try {
                                        view.findViewById(R.id.archive_screen_one).setOnClickListener(view -> {
                                            PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.SIX_DAYS_FORECAST_SCREEN);
                                            screen(null);
                                        });

                                        view.findViewById(R.id.expected_screen_one).setOnClickListener(view -> {
                                            PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.SIX_DAYS_FORECAST_SCREEN);
                                            screen(null);
                                        });

                                    } catch (Exception ignored) {
                                    }
                                }

                            });
                        } else {
                            runOnUiThread(() -> view = forecastView = new ForecastView(context, ScreenApp.POINT_ID, J.screen.getParam(), day));
                        }

                        runOnUiThread(() -> {
                            mv.citiesView.updateSpinner();
                            navDrawer.menu();
                            mv.mainView.removeAllViews();
                            mv.mainView.addView(view);

                            mv.mainView.setAlpha(0f);
                            mv.mainView.animate()
                                    .setDuration(100)
                                    .setStartDelay(0)
                                    .alpha(1f)
                                    .withEndAction(() -> {

                                        Log.d("----SCREEN ON SHOW: ", (System.currentTimeMillis() - st) + " ms");

                                        // Opens the drawer once only after the fade-in ends. The
                                        // one-shot flag is cleared first.
                                        if (J.OPEN_DRAWER) {
                                            J.OPEN_DRAWER = false;
                                            drawerLayout.openDrawer(GravityCompat.START);
                                        }
                                    });

                            RelativeLayout photoBlackout = findViewById(R.id.photoBlackout);
                            // The photo blackout overlay is faded in only for forecast screens in
                            // the photo theme. Every other screen hides it at once.
                            if (J.screen == ScreenEnum.SIX_DAYS_FORECAST_SCREEN || J.screen == ScreenEnum.ALL_HOURS_FORECAST_SCREEN) {
                                if (J.THEME == ThemeEnum.PHOTO_THEME.getTheme()) {
                                    photoBlackout.animate()
                                            .setDuration(100)
                                            .setStartDelay(0)
                                            .alpha(1f);
                                }
                            } else {
                                photoBlackout.setAlpha(0f);
                            }

                        });
                    }
                });
    }

    private void menu() {
        TextView now = findViewById(R.id.now);
        now.setOnClickListener(view -> {
            PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.ARCHIVE_SCREEN);
            screen(null);

        });
        TextView sixDays = findViewById(R.id.sixDays);
        sixDays.setTag(ScreenEnum.SIX_DAYS_FORECAST_SCREEN);
        TextView sixDayMoreInfo = findViewById(R.id.sixDayMoreInfo);
        sixDayMoreInfo.setTag(ScreenEnum.ALL_HOURS_FORECAST_SCREEN);
        ImageView menuImage = findViewById(R.id.menu_image);

        // Every tab is reset to the disabled style first. Then only the active one is highlighted
        // below.
        for (TextView t : Arrays.asList(now, sixDays, sixDayMoreInfo)) {

            TextViewCompat.setTextAppearance(t, R.style.bottomBarButtonDisabled);
            t.setBackground(Helper.getThemeDrawable(context, R.attr.layBottomBorder));
        }

        View.OnClickListener onClickListener = view -> {

            ScreenEnum screenEnum = PreferenceUtil.getInstance(context).getLastViewedScreen();
            // The current day is carried over only when switching between the two forecast
            // screens, which keeps the same day in view.
            boolean needToScroll = screenEnum == ScreenEnum.ALL_HOURS_FORECAST_SCREEN || screenEnum == ScreenEnum.SIX_DAYS_FORECAST_SCREEN;

            PreferenceUtil.getInstance(context).changeLastViewedScreen((ScreenEnum) view.getTag());
            screen(needToScroll && forecastView!=null ? forecastView.getCurrentDay() : null);
        };

        sixDays.setOnClickListener(onClickListener);

        sixDayMoreInfo.setOnClickListener(onClickListener);

        menuImage.setOnClickListener(v -> {
            SimpleTooltip.dismissShownTooltip();
            drawerLayout.openDrawer(GravityCompat.START);
        });

        if (J.screen == ScreenEnum.ALL_HOURS_FORECAST_SCREEN) {
            TextViewCompat.setTextAppearance(sixDayMoreInfo, R.style.bottomBarButton);
            sixDayMoreInfo.setBackgroundColor(getResources().getColor(R.color.c_transparent));

        }else if (J.screen == ScreenEnum.SIX_DAYS_FORECAST_SCREEN) {
            TextViewCompat.setTextAppearance(sixDays, R.style.bottomBarButton);
            sixDays.setBackgroundColor(getResources().getColor(R.color.c_transparent));
        } else {
            TextViewCompat.setTextAppearance(now, R.style.bottomBarButton);
            now.setBackgroundColor(getResources().getColor(R.color.c_transparent));
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // LazyUpload may notify from any thread, so all UI work is moved to the main thread.
        runOnUiThread(() -> {
            AdProcessor.uploadAd(ScreenApp.this, POINT_ID);
            screen(null);
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void onBackPressed() {
        SimpleTooltip.dismissShownTooltip();
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale is applied to the base context so resources load in the chosen language from
        // the start.
        newBase = Helper.setAppLocale(newBase, Helper.getStingLocale(newBase));

        super.attachBaseContext(MyContextWrapper.wrap(newBase, Helper.getStingLocale(newBase)));

    }
}
