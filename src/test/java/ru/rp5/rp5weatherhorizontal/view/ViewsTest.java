package ru.rp5.rp5weatherhorizontal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.model.DisplayMetricsHolder;
import ru.rp5.rp5weatherhorizontal.model.J;

/** The app's own views when made in code, as a screen would make them. */
public class ViewsTest extends AppTest {

    private Activity activity;

    @Before
    public void window() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any view is made, since the tests size their views by J.METRICS.widthInPx.
        J.METRICS = DisplayMetricsHolder.getDisplayMetrics(activity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longCityNameWithNoLineLimitDraws() {
        // The 30 NUL characters each become "Novaya Derevnya ", so after trim the name has 30 × 16
        // − 1 = 479 characters.
        String name = new String(new char[30]).replace("\0", "Novaya Derevnya ").trim();
        CityNameTextView view = new CityNameTextView(activity);
        view.setText(name);
        // The width is exactly the screen's, but the height is unspecified, so the view may grow
        // as tall as its lines need.
        view.measure(View.MeasureSpec.makeMeasureSpec(J.METRICS.widthInPx, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, J.METRICS.widthInPx, view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(J.METRICS.widthInPx, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(name, view.getText().toString());
    }

    @Test
    public void pullWithSlightSidewaysDriftRefreshes() {
        SwipeRefreshLayoutView swipe = new SwipeRefreshLayoutView(activity);
        swipe.addView(new View(activity));
        long t = SystemClock.uptimeMillis();
        // A down, then a move 1 px sideways and 200 px down within 50 ms, must still be
        // intercepted as a pull. The result of the down event is not checked.
        swipe.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(swipe.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 101, 300, 0)));
    }

    @Test
    public void clockAttachedAgainKeepsOneTickASecond() {
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        DigitalClockView moved = new DigitalClockView(activity, 0);
        DigitalClockView still = new DigitalClockView(activity, 0);
        box.addView(moved);
        box.addView(still);
        box.removeView(moved);
        // The same clock is detached and attached again. After 45 idle seconds on the main looper
        // it must show what the untouched clock shows.
        box.addView(moved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(still.getText().toString(), moved.getText().toString());
    }
}
