package ru.rp5.rp5weatherhorizontal.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ru.rp5.rp5weatherhorizontal.AppRunner;
import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenOldAppTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(String png) throws Exception {
        Activity screen = AppRunner.start(new Intent(app, ScreenOldApp.class), 300);
        AppRunner.png(screen, new File(new File(getClass().getResource("/").toURI()).getParentFile(), png));
        return screen;
    }

    private ViewGroup content(Activity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void installedOldAppIsOfferedToOpen() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "ru.rp5.rp5weather";
        shadowOf(app.getPackageManager()).installPackage(info);
        Activity screen = open("old-installed.png");
        assertEquals(app.getString(R.string.open_old_app), ((TextView) screen.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(1, content(screen).getChildCount());
        View header = screen.findViewById(R.id.header_form);
        assertEquals(40 * app.getResources().getDisplayMetrics().density, header.getHeight(), 1);
        header.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w200dp")
    public void missingOldAppOffersDownloadsUnderWrappedTitle() throws Exception {
        Activity screen = open("old-not-installed.png");
        assertEquals(app.getString(R.string.load_old_app), ((TextView) screen.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(48 * app.getResources().getDisplayMetrics().density, screen.findViewById(R.id.header_form).getHeight(), 1);
        content(screen).getChildAt(1).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("ru.rp5.rp5weather", store.getData().getQueryParameter("id"));
        content(screen).getChildAt(2).performClick();
        Uri apk = shadowOf(screen).getNextStartedActivity().getData();
        assertTrue(apk.getPath().endsWith(".apk"));
        assertEquals("https", apk.getScheme());
    }
}
