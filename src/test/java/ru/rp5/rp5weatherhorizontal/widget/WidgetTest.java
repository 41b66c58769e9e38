package ru.rp5.rp5weatherhorizontal.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.Client;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.screen.StartUp;
import ru.rp5.rp5weatherhorizontal.screen.WidgetSettings;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTest {

    /**
     * Indexed by cell count minus one: SIZES[0] is the 1-cell provider and SIZES[4] the 5-cell
     * one.
     */
    static final Class[] SIZES = {Rp5Widget1x1.class, Rp5Widget2x1.class, Rp5Widget3x1.class, Rp5Widget4x1.class, Rp5Widget5x1.class};
    final Context context = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    final ShadowAppWidgetManager widgets = shadowOf(manager);
    final SharedPreferences keys = context.getSharedPreferences(Rp5Widget.PREFS_NAME, 0);

    /** Saves a city as a tapped search result does, and fetches its archive as the main screen does. */
    public static void city(Context context, int id, String name) throws Exception {
        FeedReaderDbHelper.getInstance(context).insertNewPointId(id, name);
        // The client is made only to start the archive fetch for fields "a". The instance is not
        // kept.
        new Client<>(context, id, ArchiveResponse.class, "a");
        // Waits at most 50 rounds of AppRunner.run(100) for the archive. If it never arrives, this
        // returns quietly and later checks fail.
        for (int i = 0; i < 50 && FeedReaderDbHelper.getInstance(context).getPointWeatherByID(id, "a") == null; i++) {
            AppRunner.run(100);
        }
    }

    /** Places a widget of n cells (74 dp each, as the settings preview counts) with the keys WidgetSettings saves. */
    public static int widget(Context context, int n, int point, String style) {
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(SIZES[n - 1], R.layout.rp5_widget_medium);
        // commit() writes the keys before resize, because the widget is read right after the
        // options change and must already see them.
        context.getSharedPreferences(Rp5Widget.PREFS_NAME, 0).edit().putInt(Rp5Widget.POINT_ID + id, point).putString(Rp5Widget.WIDGET_STYLE + id, style).commit();
        // 74·n dp gives 74, 148, 222, 296 and 370, each inside the band cellCountFromWidth expects
        // for n cells.
        resize(context, id, 74 * n);
        return id;
    }

    /** The launcher reports the widget's width, as after placing or resizing it. */
    public static void resize(Context context, int id, int minWidth) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
    }

    public static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    void tap(int id, int button) {
        widgets.getViewFor(id).findViewById(button).performClick();
    }

    Drawable.ConstantState art(int drawable) {
        return context.getDrawable(drawable).getConstantState();
    }

    @Test
    public void widgetShowsItsPointInEverySize() throws Exception {
        city(context, 2001, "Moscow");
        // Main temperature text size for 1 to 5 cells. The 4- and 5-cell widgets share 42.
        float[] temperatureSizes = {25, 28, 32, 42, 42};
        // Rock drawables for 3, 4 and 5 cells, indexed by n − 3.
        int[] rock = {R.drawable.widget_m_xmedium, R.drawable.widget_m_large, R.drawable.widget_m_large};
        // Point 0 has no saved city, so this widget must show N/A.
        int id = widget(context, 4, 0, null);
        assertEquals("N/A", text(widgets.getViewFor(id), R.id.city));
        for (int n = 1; n <= 5; n++) {
            id = widget(context, n, 2001, n < 3 ? "black" : "rock");
            View view = widgets.getViewFor(id);
            // Only the 1-cell widget lays out vertically.
            assertEquals(n == 1, ((LinearLayout) view.findViewById(R.id.widget_background)).getOrientation() == LinearLayout.VERTICAL);
            assertEquals("Moscow", text(view, R.id.city));
            assertTrue(text(view, R.id.main_temp).matches("-?\\d+°"));
            assertTrue(text(view, R.id.feel_temp).matches("Feels like -?\\d+°"));
            assertEquals("at", text(view, R.id.v));
            assertTrue(text(view, R.id.time).matches("\\d\\d?:\\d\\d( [AP]M)?"));
            assertEquals(temperatureSizes[n - 1], ((TextView) view.findViewById(R.id.main_temp)).getTextSize(), 0.01);
            if (n < 3) {
                assertEquals(art(R.drawable.appwidget_black), view.findViewById(R.id.widget_background).getBackground().getConstantState());
            } else {
                assertEquals(art(rock[n - 3]), ((ImageView) view.findViewById(R.id.widget_background_image)).getDrawable().getConstantState());
            }
            png(view, 74 * n, "widget" + n + "x1.png");
        }
        // With its stored weather removed, the widget must go back to N/A on the next update of
        // all widgets.
        FeedReaderDbHelper.getInstance(context).removePointWeather(2001);
        Rp5Widget.allWidgetsUpdate(context);
        assertEquals("N/A", text(widgets.getViewFor(id), R.id.city));
        // After the loop, id holds the 5-cell widget, hence Rp5Widget5x1 as the receiver.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, Rp5Widget5x1.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting a widget must drop both of its keys.
        assertFalse(keys.contains(Rp5Widget.POINT_ID + id) || keys.contains(Rp5Widget.WIDGET_STYLE + id));
    }

    void png(View view, int width, String name) throws Exception {
        // The height is fixed at 100 px, so every size is drawn at the same height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 100);
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // PNGs go to the parent of the test class path root, outside the class path itself.
        File dir = new File(getClass().getResource("/").toURI()).getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void tapsOpenThePointAndThatWidgetsSettings() throws Exception {
        city(context, 2001, "Moscow");
        // Kyiv is saved too, so the 2001 in the open intent comes from the widget's own key, not
        // from 2001 being the only city.
        city(context, 2002, "Kyiv");
        int first = widget(context, 1, 2001, "black");
        int second = widget(context, 4, 2001, "black");
        tap(first, R.id.widgetSettingsButton);
        Intent settings = AppRunner.next();
        assertEquals(WidgetSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals(first, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Tapping the background must open StartUp with the widget's point.
        tap(second, R.id.widget_background);
        Intent open = AppRunner.next();
        assertEquals(StartUp.class.getName(), open.getComponent().getClassName());
        assertEquals(2001, open.getIntExtra("POINT_ID", 0));
        AppRunner.start(open, 500);
        assertEquals(2001, ScreenApp.POINT_ID);
    }

    @Test
    public void updateButtonRefetchesAndUpdatesWidgets() throws Exception {
        // The point is saved without weather, so the widget shows N/A until the button fetches it.
        FeedReaderDbHelper.getInstance(context).insertNewPointId(2002, "Kyiv");
        int id = widget(context, 3, 2002, "white");
        assertEquals("N/A", text(widgets.getViewFor(id), R.id.city));
        tap(id, R.id.widgetUpdateButton);
        shadowOf(Looper.getMainLooper()).idle();
        // The animated button shows while the fetch runs and must hide once the widget updates.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widgetUpdateButtonAnimated).getVisibility());
        AppRunner.run(2000);
        assertEquals("Kyiv", text(widgets.getViewFor(id), R.id.city));
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.widgetUpdateButtonAnimated).getVisibility());
    }

    @Test
    public void cellCountFromWidth() {
        int id = widgets.createWidget(Rp5Widget5x1.class, R.layout.rp5_widget_medium);
        // Pairs of min width in dp and expected cells. Up to 110 is 1 cell, then each further 70
        // dp adds one, capped at 5. A width of 0 still counts as 1 cell.
        int[][] widthCells = {{0, 1}, {110, 1}, {111, 2}, {180, 2}, {181, 3}, {250, 3}, {251, 4}, {320, 4}, {321, 5}, {1000, 5}};
        for (int[] c : widthCells) {
            resize(context, id, c[0]);
            tap(id, R.id.widgetSettingsButton);
            // The cell count reaches the settings screen as EXTRA_APPWIDGET_SIZE.
            assertEquals(c[1], AppRunner.next().getIntExtra(Rp5Widget.EXTRA_APPWIDGET_SIZE, 0));
            View background = widgets.getViewFor(id).findViewById(R.id.widget_background);
            assertEquals(c[1] == 1, ((LinearLayout) background).getOrientation() == LinearLayout.VERTICAL);
        }
    }

    @Test
    public void styleTable() {
        Map<String, Object> styles = Rp5Widget.getWidgetStyles(context);
        for (String style : context.getResources().getStringArray(R.array.style_values)) {
            assertTrue(style, styles.containsKey(style));
        }
        // Exactly 115 entries. widget_021 maps to four zeros and widget_115 is absent.
        assertEquals(21 + 94, styles.size());
        assertEquals(R.drawable.appwidget_transparent, styles.get("transparent"));
        // A multi-size style maps to four drawables, in the order small, medium, xmedium, large.
        assertArrayEquals(new int[]{R.drawable.widget_sob_small, R.drawable.widget_sob_medium,
                R.drawable.widget_sob_xmedium, R.drawable.widget_sob_large}, (int[]) styles.get("branch"));
        assertArrayEquals(new int[4], (int[]) styles.get("widget_021"));
        assertNull(styles.get("widget_115"));
    }

    @Test
    public void defaultStyleByMonth() {
        Map<String, Object> styles = Rp5Widget.getWidgetStyles(context);
        for (int month = 1; month <= 12; month++) {
            assertTrue(styles.containsKey(DefaultWidgetEnum.findByMonthNumber(month)));
        }
        assertEquals("crimson", DefaultWidgetEnum.findByMonthNumber(9));
        assertEquals("branch", DefaultWidgetEnum.findByMonthNumber(12));
        // Months outside 1–12, and null, give an empty string rather than a style.
        assertEquals("", DefaultWidgetEnum.findByMonthNumber(0));
        assertEquals("", DefaultWidgetEnum.findByMonthNumber(13));
        assertEquals("", DefaultWidgetEnum.findByMonthNumber(null));
    }
}
