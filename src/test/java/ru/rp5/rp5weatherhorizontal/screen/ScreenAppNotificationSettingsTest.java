package ru.rp5.rp5weatherhorizontal.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenAppNotificationSettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<ScreenAppNotificationSettings> open(String... cities) throws Exception {
        for (int i = 0; i < cities.length; i++) {
            FeedReaderDbHelper.getInstance(app).insertNewPointId(2001 + i, cities[i]);
        }
        ActivityController<ScreenAppNotificationSettings> screen = Robolectric.buildActivity(
                ScreenAppNotificationSettings.class, new Intent(app, ScreenAppNotificationSettings.class)).setup();
        AppRunner.run(300);
        return screen;
    }

    private ListView rows(ActivityController<ScreenAppNotificationSettings> screen) {
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(R.id.preference_content);
        return fragment.getView().findViewById(android.R.id.list);
    }

    private void click(ListView list, int position) throws Exception {
        list.performItemClick(list.getChildAt(position), position, position);
        AppRunner.run(100);
    }

    @Test
    public void tickingTheBoxLetsAChosenCityBecomeTheTarget() throws Exception {
        ActivityController<ScreenAppNotificationSettings> screen = open("Moscow", "Kyiv");
        ListView list = rows(screen);
        Preference target = (Preference) list.getItemAtPosition(1);
        assertFalse(target.isEnabled());
        click(list, 0);
        assertTrue(PreferenceUtil.getInstance(app).isNotificationEnabled());
        assertTrue(target.isEnabled());
        assertEquals(0, PreferenceUtil.getInstance(app).getNotificationTargetId());
        click(list, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter cities = dialog.getListView().getAdapter();
        assertEquals("Kyiv", cities.getItem(0));
        assertEquals("Moscow", cities.getItem(1));
        cities.getView(0, null, dialog.getListView()).performClick();
        AppRunner.run(100);
        assertEquals(2002, PreferenceUtil.getInstance(app).getNotificationTargetId());
        AppRunner.png(screen.get(), new File(new File(getClass().getResource("/").toURI()).getParentFile(), "notification.png"));
        assertEquals("Kyiv", target.getSummary().toString());
        screen.pause();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aSingleSavedCityBecomesTheTargetWhenTicked() throws Exception {
        click(rows(open("Moscow")), 0);
        assertEquals(2001, PreferenceUtil.getInstance(app).getNotificationTargetId());
    }
}
