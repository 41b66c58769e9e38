package ru.rp5.rp5weatherhorizontal.widget;

/**
 * Maps a calendar month number (1 = January to 12 = December) to the name of the widget used by
 * default in that month.
 */
public enum DefaultWidgetEnum {
    MONTH_1(1, "widget_083"),
    MONTH_2(2, "widget_096"),
    MONTH_3(3, "widget_104"),
    MONTH_4(4, "widget_101"),
    MONTH_5(5, "widget_102"),
    MONTH_6(6, "widget_111"),
    MONTH_7(7, "widget_048"),
    MONTH_8(8, "widget_114"),
    MONTH_9(9, "crimson"),
    MONTH_10(10, "widget_072"),
    MONTH_11(11, "widget_075"),
    MONTH_12(12, "branch");

    private Integer monthNumber;
    private String widgetName;

    DefaultWidgetEnum(Integer monthNumber, String widgetName) {
        this.monthNumber = monthNumber;
        this.widgetName = widgetName;
    }

    public Integer getMonthNumber() {
        return monthNumber;
    }

    public String getWidgetName() {
        return widgetName;
    }

    /**
     * Matches with equals, so a null or out-of-range month such as 0 or 13 finds nothing; the
     * result is then an empty string, never null.
     */
    public static String findByMonthNumber(Integer monthNumber) {
        for (DefaultWidgetEnum dwe : DefaultWidgetEnum.values()) {
            if (dwe.getMonthNumber().equals(monthNumber)) {
                return dwe.getWidgetName();
            }
        }
        return "";
    }

}
