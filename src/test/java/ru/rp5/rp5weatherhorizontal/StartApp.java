package ru.rp5.rp5weatherhorizontal;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command (README): launches the manifest's launcher activity and shows what is then in front. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts from a fresh process, so what the launcher leads to depends only on stored data.
        AppRunner.freshProcess();
        // Whatever activity is in front after 3 s is reported and drawn.
        Activity front = AppRunner.start(AppRunner.launcher(), 3000);
        System.out.println("In front: " + front.getClass().getName());
        File png = new File("target/start.png");
        AppRunner.png(front, png);
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
