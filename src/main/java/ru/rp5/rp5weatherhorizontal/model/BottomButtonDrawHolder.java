package ru.rp5.rp5weatherhorizontal.model;

import java.util.Calendar;

public class BottomButtonDrawHolder {

    public Integer startWeekDay;
    public boolean isShouldDrawTodayButton;
    public Integer totalCountDays;

    public BottomButtonDrawHolder(
            Integer startWeekDay,
            boolean isShouldDrawTodayButton,
            Integer totalCountDays
    ) {
        this.startWeekDay = startWeekDay;
        this.isShouldDrawTodayButton = isShouldDrawTodayButton;
        this.totalCountDays = totalCountDays;
    }

    /**
     * Defaults to today's Calendar weekday (1 for Sunday through 7 for Saturday), a 7-day span and
     * the today button shown.
     */
    public static BottomButtonDrawHolder getDefault() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        int totalDays = ForecastBottomNavigation.COUNT_DAYS_IS_7.getDaysCount();
        return new BottomButtonDrawHolder(dayOfWeek, true, totalDays);
    }
}
