package ru.rp5.rp5weatherhorizontal.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.WeatherParser;
import ru.rp5.rp5weatherhorizontal.controller.TemperatureController;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.ForecastView;
import ru.rp5.rp5weatherhorizontal.view.MainScreenSpinner;
import ru.rp5.rp5weatherhorizontal.view.ObservableHScrollView;

public class ScreenAppTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves the cities as a tapped search result does, then launches the app. */
    private ScreenApp open(int... ids) throws Exception {
        for (int id : ids) {
            AppRunner.addCity(id, "City " + id);
        }
        return (ScreenApp) AppRunner.start(AppRunner.launcher(), 2000);
    }

    private static String page(ScreenApp app, int index) {
        ViewPager pager = app.findViewById(R.id.archive_pager);
        return ((TextView) ((ViewGroup) ((ViewGroup) pager.getChildAt(index)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private void assertNow(ScreenApp app, int id) throws Exception {
        ArchiveResponse.ResponseObject archive = FeedReaderDbHelper.getInstance(context).getArchive(id).getResponseObject();
        double t = archive.getArchive().getTemperature().getC();
        assertTrue(page(app, 0).contains(" " + (t > 0 ? "+" : "") + (t % 1 == 0 ? "" + (int) t : "" + t) + " ("));
        assertEquals(WeatherParser.getEWString(context, archive).toString(), page(app, 1));
        TemperatureController.TemperatureHolder holder = new TemperatureController(context, id)
                .get(archive, FeedReaderDbHelper.getInstance(context).getArchive(id).getCurrentTime());
        assertEquals(holder.temperatureText, ((TextView) app.findViewById(R.id.wt)).getText().toString());
    }

    private static View main(ScreenApp app) {
        return ((ViewGroup) app.findViewById(R.id.main)).getChildAt(0);
    }

    @Test
    public void nowShowsServerTemperatureAndObservationText() throws Exception {
        ScreenApp app = open(2001);
        assertNow(app, 2001);
        ViewPager pager = app.findViewById(R.id.archive_pager);
        app.findViewById(R.id.arrow_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, app.findViewById(R.id.arrow_left).getVisibility());
        assertTrue(((TextView) ((ViewGroup) app.findViewById(R.id.time_block)).getChildAt(0)).getText().length() > 0);
        assertTrue(((ViewGroup) app.findViewById(R.id.adViewHolder)).getChildAt(0).getClass().getName().endsWith("BannerAdView"));
    }

    @Test
    public void sixDaysAndAllHoursShowForecastSteps() throws Exception {
        ScreenApp app = open(2001);
        app.findViewById(R.id.archive_screen_one).performClick();
        AppRunner.run(1500);
        assertEquals(ScreenEnum.SIX_DAYS_FORECAST_SCREEN, J.screen);
        assertSteps(app, "f6");
        TableRow pressure = main(app).findViewById(R.id.pressure);
        pressure.getChildAt(1).performClick();
        assertTrue(((TextView) app.findViewById(R.id.tv_text)).getText().length() > 0);
        pressure.getChildAt(0).performClick();
        assertTrue(((TextView) app.findViewById(R.id.tv_text)).getText().toString()
                .startsWith(context.getResources().getStringArray(R.array.table_title_tooltip)[5]));
        String title = ((TextView) ((TableRow) main(app).findViewById(R.id.days)).getChildAt(1)).getText().toString();
        String day = title.substring(title.lastIndexOf(", ") + 2);
        ((ObservableHScrollView) main(app).findViewById(R.id.forecastScrollView)).scroll(day);
        app.findViewById(R.id.sixDayMoreInfo).performClick();
        AppRunner.run(1500);
        assertEquals(ScreenEnum.ALL_HOURS_FORECAST_SCREEN, J.screen);
        assertSteps(app, "fall");
        assertEquals(day, ((ForecastView) main(app)).getCurrentDay());
        assertNotEquals(((TextView) app.findViewById(R.id.now)).getCurrentTextColor(),
                ((TextView) app.findViewById(R.id.sixDayMoreInfo)).getCurrentTextColor());
    }

    @Test
    public void dayTitlesShowAgainAfterScrollingBackToTheFirstDay() throws Exception {
        ScreenApp app = open(2001);
        app.findViewById(R.id.archive_screen_one).performClick();
        AppRunner.run(1500);
        ObservableHScrollView forecast = main(app).findViewById(R.id.forecastScrollView);
        TableRow days = main(app).findViewById(R.id.days);
        forecast.scrollTo(days.getWidth(), 0);
        AppRunner.run(100);
        String title = ((TextView) days.getChildAt(1)).getText().toString();
        forecast.scroll(title.substring(title.lastIndexOf(", ") + 2));
        AppRunner.run(100);
        int shown = 0;
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            if ("sticky".equals(day.getTag()) && day.getLeft() > forecast.getScrollX()) {
                assertEquals(View.VISIBLE, day.getVisibility());
                shown++;
            }
        }
        assertTrue(shown > 1);
    }

    private void assertSteps(ScreenApp app, String field) {
        ForecastResponse forecast = (ForecastResponse) FeedReaderDbHelper.getInstance(context).getPointWeatherByID(2001, field);
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        long now = Helper.getLocalTime(context, 2001);
        for (ForecastResponse.Response step : forecast.getResponse()) {
            if (step.getGmt() >= now) expected.add(step.getGmtString().replace(":00", ""));
        }
        TableRow steps = main(app).findViewById(R.id.timeStep);
        for (int i = 1; i < steps.getChildCount() - 1; i++) shown.add(((TextView) steps.getChildAt(i)).getText().toString());
        assertEquals(expected, shown);
        TableRow feel = main(app).findViewById(R.id.feeltemperature);
        assertTrue(feel.getVisibility() == View.GONE || feel.getChildCount() == steps.getChildCount());
    }

    @Test
    public void cityDropDownShowsTheOtherCity() throws Exception {
        ScreenApp app = open(2007, 2001);
        MainScreenSpinner cities = app.findViewById(R.id.cities);
        cities.performClick();
        cities.setSelection(1);
        cities.onWindowFocusChanged(true);
        AppRunner.run(1000);
        assertEquals(2007, ScreenApp.POINT_ID);
        assertEquals("Murmansk", cities.getSelectedItem());
        assertEquals(1, (int) PreferenceUtil.getInstance(context).getCityPosition());
        assertNow(app, 2007);
    }

    @Test
    public void refreshRefetchesAndStopsTheSpinner() throws Exception {
        ScreenApp app = open(2001);
        long before = FeedReaderDbHelper.getInstance(context).getArchive(2001).getResponseObject().getLocalTime();
        View shown = main(app);
        Thread.sleep(1100);
        ScreenApp.mSwipeRefreshLayout.setRefreshing(true);
        app.onRefresh();
        AppRunner.run(1500);
        assertFalse(ScreenApp.mSwipeRefreshLayout.isRefreshing());
        assertTrue(FeedReaderDbHelper.getInstance(context).getArchive(2001).getResponseObject().getLocalTime() > before);
        assertNotSame(shown, main(app));
        app.findViewById(R.id.sixDays).performClick();
        AppRunner.run(1500);
        main(app).findViewById(R.id.manualRefreshArea).performClick();
        AppRunner.run(100);
        assertTrue(ScreenApp.mSwipeRefreshLayout.isRefreshing());
        AppRunner.run(2500);
        assertFalse(ScreenApp.mSwipeRefreshLayout.isRefreshing());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ScreenApp.mSwipeRefreshLayout.setRefreshing(true);
        app.onRefresh();
        AppRunner.run(300);
        assertFalse(ScreenApp.mSwipeRefreshLayout.isRefreshing());
    }
}
