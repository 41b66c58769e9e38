package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * A TextView that calls onTimeChanged on each whole second while it is attached. By default it
 * shows the current time.
 */
public class TextClockView extends TextView {

    private final Runnable mTicker = new Runnable() {
        public void run() {
            onTimeChanged();
            long now = SystemClock.uptimeMillis();
            // Delays to the next whole second of uptime so ticks do not drift; e.g. now 12345
            // waits 655 ms.
            postDelayed(this, 1000 - now % 1000);
        }
    };

    public TextClockView(Context context) {
        super(context);
    }

    public TextClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any pending tick first so reattaching never runs two tickers.
        removeCallbacks(mTicker);
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No tick runs while detached.
        removeCallbacks(mTicker);
    }

    protected void onTimeChanged() {
        setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
    }
}
