package ru.rp5.rp5weatherhorizontal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.rp5.rp5weatherhorizontal.screen.ScreenAppSearch;
import ru.rp5.rp5weatherhorizontal.screen.StartUp;

public class StartUpTest extends AppTest {

    @Test
    public void firstLaunchWithNetworkOpensSearch() throws Exception {
        // With no saved cities and a network, StartUp hands over to search with FIRST_LAUNCH set,
        // and finishes itself.
        StartUp startUp = Robolectric.buildActivity(StartUp.class, AppRunner.launcher()).setup().get();
        AppRunner.run(300);
        Intent next = AppRunner.next();
        assertEquals(ScreenAppSearch.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FIRST_LAUNCH", false));
        assertTrue(startUp.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashLeftAndReopenedWithinItsDelayIsDrawn() throws Exception {
        ActivityController<StartUp> startUp = Robolectric.buildActivity(StartUp.class, AppRunner.launcher()).setup();
        // The splash is left and resumed before its delay ends; drawing it must still succeed.
        startUp.pause().stop().restart().start().resume();
        AppRunner.png(startUp.get(), new File("target/splash-again.png"));
    }

    @Test
    public void firstLaunchOfflineShowsErrorAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline on first launch, StartUp only shows the internet-error toast and finishes,
        // starting nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartUp startUp = Robolectric.buildActivity(StartUp.class, AppRunner.launcher()).setup().get();
        AppRunner.run(300);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertTrue(startUp.isFinishing());
        assertNull(AppRunner.next());
    }
}
