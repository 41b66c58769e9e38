package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.rp5.rp5weatherhorizontal.utils.Helper;

public class DigitalClockView extends TextClockView {
    Calendar mCalendar;
    String mFormat;
    private long time;
    private SimpleDateFormat mDateFormat;
    private boolean mTickerStopped = false;
    private Runnable mTicker;
    private Handler mHandler;

    private static final String m12 = "h:mm aa";
    private static final String m24 = "H:mm";


    public DigitalClockView(Context context) {
        super(context);
        initClock(context, 0);
    }


    public DigitalClockView(Context context, long time) {
        super(context);
        initClock(context, time);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context, 0);
    }

    private void initClock(Context context, long time) {
        this.time = time;

        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        setFormat();
        // The pattern is fixed at construction, so a later change between 12 and 24 hour mode is
        // not picked up until the view is rebuilt.
        mDateFormat = new SimpleDateFormat(mFormat, new Locale(Helper.getStingLocale(context)));
    }

    @Override protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                // Stops the loop after detach.
                if (mTickerStopped) return;
                // The clock shows the time passed in, not the system time; it advances by 1000 ms
                // per tick, starting at 0 (the epoch) when no time is given.
                mCalendar.setTimeInMillis(time);
                setText(mDateFormat.format(time));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to a whole second of uptime, e.g. now=12345 gives
                // next=13000.
                long next = now + (1000 - now % 1000);
                time += 1000;
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Runs the first tick at once, showing the start time before the first one-second post.
        mTicker.run();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
    }

    private boolean get24HourMode(){
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private void setFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }

    @Override
    protected void onTimeChanged() {

    }
}
