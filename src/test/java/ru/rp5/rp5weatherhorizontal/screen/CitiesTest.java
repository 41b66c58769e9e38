package ru.rp5.rp5weatherhorizontal.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.DataVerifier;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.MainScreenSpinner;

/** First launch, city search, nearby cities, removing cities and the return with saved cities. */
public class CitiesTest extends AppTest {

    private Context app;
    private FeedReaderDbHelper db;

    @Before
    public void database() {
        app = RuntimeEnvironment.getApplication();
        db = FeedReaderDbHelper.getInstance(app);
    }

    /** Saves the cities (the last one first in the list) as a past session left them. */
    private void saved(int position, int... ids) {
        // Inserted in order, so the last id shows first, as in "City 2004, ..., City 2001" below.
        for (int id : ids) db.insertNewPointId(id, "City " + id);
        J.POSITION = -1; // changeCityPosition skips a value equal to J.POSITION
        PreferenceUtil.getInstance(app).changeCityPosition(position);
    }

    private ScreenAppSearch search() throws Exception {
        ScreenAppSearch search = Robolectric.buildActivity(ScreenAppSearch.class).setup().get();
        AppRunner.run(800);
        return search;
    }

    private static void type(Activity search, String text) throws Exception {
        ((SearchView) search.findViewById(R.id.search_field)).setQuery(text, false);
        AppRunner.run(800);
    }

    private static View row(Activity search, int i) {
        return ((ListView) search.findViewById(R.id.search_results)).getChildAt(i);
    }

    private static List<String> rows(Activity search) {
        List<String> rows = new ArrayList<>();
        ListView list = search.findViewById(R.id.search_results);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.innerText);
            // Grey rows are nearby suggestions, marked "~"; the other rows are saved cities.
            rows.add((text.getCurrentTextColor() == Color.GRAY ? "~" : "") + text.getText());
        }
        return rows;
    }

    private static void touch(View view, float... xs) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is ACTION_DOWN, the last ACTION_UP, and any between are ACTION_MOVE, 20
            // ms apart at mid-height. A single x sends only ACTION_DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], view.getHeight() / 2f, 0));
        }
        AppRunner.run(800);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void firstLaunchSearchAndAdd() throws Exception {
        Activity search = AppRunner.start(AppRunner.launcher(), 500);
        assertTrue(search instanceof ScreenAppSearch);
        // Two letters list matching cities, and one letter lists none.
        type(search, "Mo");
        assertEquals(Arrays.asList("Moscow"), rows(search));
        type(search, "M");
        assertEquals(0, rows(search).size());
        type(search, "Mo");
        touch(row(search, 0), 10, 10);
        // A tapped result becomes the only point at position 0, and search finishes and opens the
        // main screen on it.
        assertEquals(Arrays.asList(2001), db.getPointIdList());
        assertEquals(0, J.POSITION);
        assertTrue(search.isFinishing());
        Activity main = AppRunner.start(AppRunner.next(), 2000);
        assertTrue(main instanceof ScreenApp);
        assertEquals(2001, ScreenApp.POINT_ID);
        assertNotNull(db.getPointWeatherByID(2001, "fall"));
        assertEquals("Moscow", db.getPointWeatherName(2001));
    }

    @Test
    public void searchRulesAndErrors() throws Exception {
        saved(0, 2007);
        ScreenAppSearch search = search();
        assertEquals("Saved locations: 1 of 5", ((TextView) search.findViewById(R.id.traffic)).getText().toString());
        type(search, "Lo");
        assertEquals(Arrays.asList("London"), rows(search));
        type(search, "L");
        // With a saved city, one letter shows the saved list instead.
        assertEquals(Arrays.asList("City 2007"), rows(search));
        type(search, "Xyz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results).getVisibility());
        assertEquals(0, rows(search).size());

        // Four more make 5 of 5. Opening search then shows the limit toast and keeps the field
        // collapsed.
        saved(0, 2001, 2002, 2003, 2004);
        search = search();
        assertEquals(app.getString(R.string.cities_count_error), toast());
        assertEquals("Saved locations: 5 of 5", ((TextView) search.findViewById(R.id.traffic)).getText().toString());
        SearchView field = search.findViewById(R.id.search_field);
        assertTrue(field.isIconified());
        // The toast is reset, so the next assertion proves that expanding the field shows the
        // toast again.
        ShadowToast.reset();
        field.setIconified(false);
        assertEquals(app.getString(R.string.cities_count_error), toast());

        // Back to 4 cities but offline: search shows the internet error and keeps the field
        // collapsed.
        db.removePointWeather(2004);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search = search();
        assertEquals(app.getString(R.string.internet_error), toast());
        assertTrue(((SearchView) search.findViewById(R.id.search_field)).isIconified());
    }

    /** A device has one last known location; Robolectric keeps one per context, and the app asks through new contexts. */
    @Implements(LocationManager.class)
    public static class SystemLocation extends ShadowLocationManager {
        @RealObject
        private LocationManager real;

        @Implementation
        protected Location getLastKnownLocation(String provider) {
            LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // The application's own manager answers from its stored location. Any other manager
            // asks the application's one, so the location set below is seen from every context.
            return system == real ? super.getLastKnownLocation(provider) : system.getLastKnownLocation(provider);
        }
    }

    @Test
    @Config(shadows = SystemLocation.class)
    public void nearbyCities() throws Exception {
        saved(1, 2007, 2005);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(46.5);
        here.setLongitude(30.7);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        ScreenAppSearch search = search();
        // Three grey nearby cities come first, then the saved ones, last saved first.
        assertEquals(Arrays.asList("~Istanbul", "~Kyiv", "~Odesa", "City 2005", "City 2007"), rows(search));
        // Tapping row 2 adds no point but moves to position 0. Tapping Kyiv afterwards puts 2002
        // in front and finishes search.
        touch(row(search, 2), 10, 10);
        assertEquals(Arrays.asList(2005, 2007), db.getPointIdList());
        assertEquals(0, J.POSITION);
        search = search();
        touch(row(search, 1), 10, 10);
        assertEquals(Arrays.asList(2002, 2005, 2007), db.getPointIdList());
        assertEquals(0, J.POSITION);
        assertTrue(search.isFinishing());
    }

    @Test
    public void removeCities() throws Exception {
        saved(1, 2001, 2002, 2003, 2004);
        ScreenAppSearch search = search();
        assertEquals(Arrays.asList("City 2004", "City 2003", "City 2002", "City 2001"), rows(search));
        // A 150 px rightward drag (10 to 160) removes row 3, City 2001. The list stays enabled and
        // the position stays 1.
        touch(row(search, 3), 10, 160, 160);
        assertEquals(Arrays.asList(2004, 2003, 2002), db.getPointIdList());
        assertTrue(search.findViewById(R.id.search_results).isEnabled());
        assertEquals(1, J.POSITION);
        // Deleting the row at index 0 (2004) shifts the saved position from 1 to 0.
        row(search, 0).findViewById(R.id.delete).performClick();
        AppRunner.run(800);
        assertEquals(Arrays.asList(2003, 2002), db.getPointIdList());
        assertEquals(0, J.POSITION);
        assertEquals(Arrays.asList("City 2003", "City 2002"), rows(search));
        assertEquals("Saved locations: 2 of 5", ((TextView) search.findViewById(R.id.traffic)).getText().toString());

        // No new ids, only position 1: the main screen opens on 2002, the second of [2003, 2002].
        saved(1);
        ScreenApp main = (ScreenApp) AppRunner.start(AppRunner.launcher(), 2000);
        assertEquals(2002, ScreenApp.POINT_ID);
        MainScreenSpinner spinner = main.findViewById(R.id.cities);
        // Deleting 2003 from the drop-down leaves 2002 at position 0 and on screen. Deleting the
        // last city empties the list and opens search.
        dropDownDelete(spinner, 0);
        spinner.onWindowFocusChanged(true);
        AppRunner.run(500);
        assertEquals(Arrays.asList(2002), db.getPointIdList());
        assertEquals(0, J.POSITION);
        assertEquals(2002, ScreenApp.POINT_ID);
        dropDownDelete(spinner, 0);
        assertTrue(db.getPointIdList().isEmpty());
        assertEquals(ScreenAppSearch.class.getName(), AppRunner.next().getComponent().getClassName());
    }

    /** Opens the city drop-down and touches a row's right-hand delete icon (Robolectric keeps no popup open, so the row is laid out here). */
    private static void dropDownDelete(MainScreenSpinner spinner, int i) throws Exception {
        spinner.performClick();
        ListView list = new ListView(spinner.getContext());
        View row = spinner.getAdapter().getDropDownView(i, null, list);
        // Exactly 300 px wide with natural height, so the touch at x = 296, 4 px from the right
        // edge, lands on the delete icon.
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 300, row.getMeasuredHeight());
        touch(row, 296);
    }

    @Test
    public void returnWithSavedCities() throws Exception {
        saved(0, 2001, 2003);
        // Old hashes for city 2001 make its stored data out of date.
        app.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE).edit().putString("2001_ARCHIVE_HASH", "old")
                .putString("2001_FORECAST_HASH", "old").commit();
        // A launcher intent with POINT_ID, as a widget sends it, opens 2001, which is at position
        // 1 in [2003, 2001].
        Intent widget = AppRunner.launcher().putExtra("POINT_ID", 2001);
        Activity main = AppRunner.start(widget, 3000);
        assertTrue(main instanceof ScreenApp);
        assertEquals(1, J.POSITION);
        assertEquals(2001, ScreenApp.POINT_ID);
        // After the update the forecast hash is replaced, nothing is left to update, and the f6,
        // fall and a data and the REQUEST_2001p key are stored.
        assertFalse("old".equals(app.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE).getString("2001_FORECAST_HASH", "old")));
        assertTrue(new DataVerifier(app).getParamsToUpdate(2001).isEmpty());
        assertNotNull(db.getPointWeatherByID(2001, "f6"));
        assertNotNull(db.getPointWeatherByID(2001, "fall"));
        assertNotNull(db.getPointWeatherByID(2001, "a"));
        assertTrue(app.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE).contains("REQUEST_2001p"));
    }
}
