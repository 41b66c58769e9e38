package ru.rp5.rp5weatherhorizontal.seekbarindicator;

/**
 * Callbacks from IndicatorSeekBar; the bar passed is the one being touched.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
