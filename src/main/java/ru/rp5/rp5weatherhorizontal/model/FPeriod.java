package ru.rp5.rp5weatherhorizontal.model;

import android.content.Context;
import android.content.SharedPreferences;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.client.PhenomenonIconsEnum;

public enum FPeriod {

    ONE_HOUR(
            R.string.forecast_phenomenon_add_hint_water_one,
            R.string.forecast_phenomenon_add_hint_snow_one,
            R.string.forecast_phenomenon_add_hint_water_snow_one,
            R.string.forecast_phenomenon_add_hint_snow_water_one,
            3600,
            1),
    THREE_HOUR_FORECAST_SCREEN(
            R.string.forecast_phenomenon_add_hint_water,
            R.string.forecast_phenomenon_add_hint_snow,
            R.string.forecast_phenomenon_add_hint_water_snow,
            R.string.forecast_phenomenon_add_hint_snow_water,
            10800,
            3),
    SIX_HOUR_FORECAST_SCREEN(
            R.string.forecast_phenomenon_add_hint_water,
            R.string.forecast_phenomenon_add_hint_snow,
            R.string.forecast_phenomenon_add_hint_water_snow,
            R.string.forecast_phenomenon_add_hint_snow_water,
            21600,
            6);

    private int water;
    private int snow;
    private int waterSnow;
    private int snowWater;
    /**
     * The period length in seconds, e.g. 10800 equals 3 h × 3600.
     */
    private int delta;
    private Integer hourPeriod;

    /**
     * Matches on hours per period; an unknown or null range falls back to ONE_HOUR.
     */
    public static FPeriod findByHoursRange(Integer hourRange) {
        for (FPeriod fPeriod : FPeriod.values()) {
            if (fPeriod.getHourPeriod().equals(hourRange)) {
                return fPeriod;
            }
        }
        return ONE_HOUR;
    }

    FPeriod(int water, int snow, int waterSnow, int snowWater, int delta, Integer hourPeriod) {
        this.water = water;
        this.snow = snow;
        this.waterSnow = waterSnow;
        this.snowWater = snowWater;
        this.delta = delta;
        this.hourPeriod = hourPeriod;
    }

    /**
     * Builds the hint from a template string by replacing placeholders. startHour and endHour are
     * epoch seconds, so they are multiplied by 1000 for formatting. Returns an empty string when
     * there is no rain or snow; a missing amount counts as 0.
     */
    public String getPhenomenonHintString(Context context, ForecastPhenomenon forecastPhenomenon, long startHour, long endHour) {
        String phenomenonCode = forecastPhenomenon.getType();
        double precipitationWater = forecastPhenomenon.getPrecipitationWater() == null ? 0 : forecastPhenomenon.getPrecipitationWater();
        double precipitationSnow = forecastPhenomenon.getPrecipitationSnow() == null ? 0 : forecastPhenomenon.getPrecipitationSnow();

        if (precipitationWater == 0 && precipitationSnow == 0) {
            return "";
        }

        String countWater = getPhenomenonPrecipitation(context, precipitationWater, false);
        String countSnow = getPhenomenonPrecipitation(context, precipitationSnow, true);

        String str;
        // SNOW_RAIN and RAIN_SNOW templates use separate #countWater and #countSnow tokens.
        // replaceFirst treats the replacement as a regex replacement, so a "$" or "\" in a count
        // would be misread.
        if (PhenomenonIconsEnum.SNOW.getPhenomenonCode().equals(phenomenonCode)) {
            str = context.getString(getSnow())
                    .replaceFirst("#count", countSnow);
        } else if (PhenomenonIconsEnum.SNOW_RAIN.getPhenomenonCode().equals(phenomenonCode)) {
            str = context.getString(getSnowWater())
                    .replaceFirst("#countWater", countWater)
                    .replaceFirst("#countSnow", countSnow);
        } else if (PhenomenonIconsEnum.RAIN_SNOW.getPhenomenonCode().equals(phenomenonCode)) {
            str = context.getString(getWaterSnow())
                    .replaceFirst("#countWater", countWater)
                    .replaceFirst("#countSnow", countSnow);
        } else {
            str = context.getString(getWater())
                    .replaceFirst("#count", countWater);
        }

        str = str.replaceFirst("#t1", DF.HAM.get(context).format(startHour*1000))
                 .replaceFirst("#t2", DF.HAM.get(context).format(endHour*1000));

        // Freezing rain is worded with the water template, then gets an extra suffix paragraph.
        if (PhenomenonIconsEnum.RAIN_FREEZE.getPhenomenonCode().equals(phenomenonCode)) {
            str = str + "\n\n" + context.getString(R.string.forecast_phenomenon_rain_freeze_suffix);
        }
        return str;
    }

    /**
     * Reads the unit straight from SharedPreferences rather than MeasureEnum. Whole numbers drop
     * the decimal, so 2.0 prints as "2" but 2.5 stays "2.5". In mm mode, snow switches to the
     * R.string.sm unit.
     */
    private String getPhenomenonPrecipitation(Context context, double precipitation, boolean isSnow) {
        String result;
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

        String sMM = sharedPreferences.getString("PRECIPITATION", "mm");

        String units = MeasureEnum.PRECIPITATION.getName(context, -1);
        if ("mm".equals(sMM)) {
            if (isSnow) {
                units = context.getString(R.string.sm);
            }
            double rem = precipitation % 1;
            if (rem == 0) {
                result = ((int) precipitation) + " " + units;
            } else {
                result = precipitation + " " + units;
            }
        } else {
            result = precipitation + " " + context.getString(R.string.inch_name);
        }
        return result;
    }

    public int getWater() {
        return water;
    }

    public int getSnow() {
        return snow;
    }

    public int getWaterSnow() {
        return waterSnow;
    }

    public int getSnowWater() {
        return snowWater;
    }

    public int getDelta() {
        return delta;
    }

    public Integer getHourPeriod() {
        return hourPeriod;
    }
}
