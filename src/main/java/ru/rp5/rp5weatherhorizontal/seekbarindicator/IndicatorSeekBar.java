package ru.rp5.rp5weatherhorizontal.seekbarindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Three-step seek bar (0..2) reporting to an OnSeekChangeListener.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(2);
    }

    /**
     * Replaces any listener set before, since the bar holds only one OnSeekBarChangeListener.
     */
    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for drags and for setProgress alike. Listeners read getProgress themselves
                // because SeekParams carries nothing.
                listener.onSeeking(new SeekParams());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
