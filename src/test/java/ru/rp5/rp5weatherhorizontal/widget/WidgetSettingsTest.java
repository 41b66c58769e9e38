package ru.rp5.rp5weatherhorizontal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.screen.WidgetSettings;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetSettingsTest extends AppTest {

    final Context context = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);

    /** The launcher's configure request for a new widget. */
    Intent configure(int id) {
        // The intent names WidgetSettings by class, so it starts the screen directly, as the
        // launcher's configure step would.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, WidgetSettings.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** Opens a preference row's list dialog and taps the entry. */
    void choose(Activity settings, int row, String entry) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preference_content);
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        // A fresh row view is built only to pass to performItemClick, which opens that
        // preference's dialog.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Every entry with that label is clicked. If none matches, nothing is clicked and only
            // the later checks fail.
            if (entry.equals(items.getItem(i).toString())) items.getView(i, null, list).performClick();
        }
        // Lets the chosen value reach the preference and the preview.
        shadowOf(Looper.getMainLooper()).idle();
    }

    float preview(Activity settings, int id) {
        return ((TextView) settings.findViewById(R.id.preview).findViewById(id)).getTextSize();
    }

    @Test
    public void savesTheChoicesOfANewWidget() throws Exception {
        WidgetTest.city(context, 2001, "Moscow");
        WidgetTest.city(context, 2002, "Kyiv");
        int id = shadowOf(manager).createWidget(Rp5Widget4x1.class, R.layout.rp5_widget_medium);
        // 296 dp falls in the 251–320 band of cellCountFromWidth, so the settings see 4 cells,
        // matching Rp5Widget4x1.
        WidgetTest.resize(context, id, 296);
        Activity settings = Robolectric.buildActivity(WidgetSettings.class, configure(id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 lists cities and row 1 lists styles, as the checks after each choice show.
        choose(settings, 0, "Kyiv");
        assertEquals("Kyiv", WidgetTest.text(settings.findViewById(R.id.preview), R.id.city));
        choose(settings, 1, "Rock");
        // Rock at 4 cells uses widget_m_large, as in WidgetTest's rock table.
        assertEquals(settings.getDrawable(R.drawable.widget_m_large).getConstantState(),
                settings.findViewById(R.id.preview).findViewById(R.id.widget_background).getBackground().getConstantState());
        float small = preview(settings, R.id.main_temp);
        settings.findViewById(R.id.text_size_2).performClick();
        // text_size_2 must scale the main temperature by 48/42, e.g. 42 px to 48 px.
        assertEquals(48 / 42f * small, preview(settings, R.id.main_temp), 0.01);
        ViewGroup root = settings.findViewById(R.id.root_layout);
        // The last child of root_layout is taken as the save control, so a view added after it
        // breaks this test.
        root.getChildAt(root.getChildCount() - 1).performClick();
        SharedPreferences keys = context.getSharedPreferences(Rp5Widget.PREFS_NAME, 0);
        // Keys are the key name plus the widget id. The saved point is Kyiv's, 2002.
        assertEquals(2002, keys.getInt(Rp5Widget.POINT_ID + id, 0));
        assertEquals("rock", keys.getString(Rp5Widget.WIDGET_STYLE + id, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(settings.isFinishing());
        // The placed widget is read only after AppRunner.run. It must carry the same city and
        // scaled size as the preview did.
        AppRunner.run(300);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Kyiv", WidgetTest.text(widget, R.id.city));
        assertEquals(48 / 42f * small, ((TextView) widget.findViewById(R.id.main_temp)).getTextSize(), 0.01);
    }

    @Test
    public void fontSizeRedrawsThePreviewAfterRotation() throws Exception {
        WidgetTest.city(context, 2001, "Moscow");
        int id = shadowOf(manager).createWidget(Rp5Widget4x1.class, R.layout.rp5_widget_medium);
        ActivityController<WidgetSettings> controller = Robolectric.buildActivity(WidgetSettings.class, configure(id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating stands for a rotation. The size button on the new activity must still redraw
        // the preview.
        Activity settings = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        float small = preview(settings, R.id.main_temp);
        settings.findViewById(R.id.text_size_2).performClick();
        assertEquals(48 / 42f * small, preview(settings, R.id.main_temp), 0.01);
    }

    @Test
    public void finishesAtOnceWithoutWidgetOrCity() throws Exception {
        // No city is saved yet and widget 5 was never created, so the screen must show
        // no_cities_found and finish.
        Activity settings = Robolectric.buildActivity(WidgetSettings.class, configure(5)).setup().get();
        AppRunner.run(100);
        assertEquals(context.getString(R.string.no_cities_found),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(settings.isFinishing());
        // With a city saved, an invalid widget id alone must still make the screen finish with
        // RESULT_CANCELED.
        WidgetTest.city(context, 2001, "Moscow");
        settings = Robolectric.buildActivity(WidgetSettings.class, configure(AppWidgetManager.INVALID_APPWIDGET_ID)).setup().get();
        AppRunner.run(100);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }
}
