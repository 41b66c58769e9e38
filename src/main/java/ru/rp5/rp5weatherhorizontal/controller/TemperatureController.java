package ru.rp5.rp5weatherhorizontal.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;

/**
 * Computes the current and feels-like temperatures for a point, interpolating between
 * observations, and stores the last accepted values per point in preferences to reject jumps.
 */
public class TemperatureController {
    private final String CELSIUS = "°";
    private final String FAHRENHEIT = "°";
    /**
     * Values outside -94..71 °C are treated as invalid.
     */
    private final int UPPER_TEMPERATURE = 71;
    private final int LOWER_TEMPERATURE = -94;
    /**
     * A drop of more than 57 degrees from the last stored value is rejected. Rises are not
     * checked.
     */
    private final int DELTA_TEMPERATURE = 57;
    private final String LAST_SAVE = "LAST_TEMPERATURE_";
    private final String LAST_SAVE_FEEL = "LAST_FEEL_TEMPERATURE_";

    private int pointId;
    private boolean celsius = true;
    private SharedPreferences preferences;

    public TemperatureController(Context context, int pointId) {
        this.pointId = pointId;
        preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        String tempMeasure = preferences.getString("TEMPERATURE", "c");
        if (!tempMeasure.equals("c")) celsius = false;
    }

    /**
     * Returns null when no plausible temperature exists. The feels-like value stays null when it
     * equals the actual temperature. Both are converted to Fahrenheit when that unit is chosen.
     */
    public TemperatureHolder get(ArchiveResponse.ResponseObject row, long timeZonedDay) {
        TemperatureHolder temperatureHolder = new TemperatureHolder();

        Integer temperatureCelsius = getTemperature(row, timeZonedDay);

        if (temperatureCelsius != null) {
            Integer feelTemperature = getFeelTemperature(row, timeZonedDay, temperatureCelsius);

            if (feelTemperature == null || temperatureCelsius.equals(feelTemperature)) {
                temperatureHolder.feelTemperature = null;
            } else {
                if (celsius) {
                    temperatureHolder.feelTemperature = feelTemperature;
                    temperatureHolder.feelTemperatureText = feelTemperature + CELSIUS;
                } else {
                    temperatureHolder.feelTemperature = getFahrenheit(feelTemperature);
                    temperatureHolder.feelTemperatureText = getFahrenheit(feelTemperature) + FAHRENHEIT;
                }
            }

            if (celsius) {
                temperatureHolder.temperature = temperatureCelsius;
                temperatureHolder.temperatureText = temperatureCelsius + CELSIUS;
            } else {
                temperatureHolder.temperature = getFahrenheit(temperatureCelsius);
                temperatureHolder.temperatureText = getFahrenheit(temperatureCelsius) + FAHRENHEIT;
            }

            return temperatureHolder;
        }

        return null;
    }

    private Integer getTemperature(ArchiveResponse.ResponseObject row, long timeZonedDay) {
        // Times are compared in seconds; timeZonedDay is in milliseconds.
        long hourGmt = timeZonedDay / 1000;
        long gmt = row.getLast();
        int temperatureCelsius = (int) Math.round(row.getTemperature().getC());

        InterpolateDataHolder interpolate = getPeriodData(row, hourGmt);

        if (interpolate.pTime != 0 && gmt < interpolate.pTime) {
            // 2700 / 3 = 900 s. Within 15 minutes of the last observation its raw value is used as
            // is.
            if ((hourGmt - gmt) > (2700 / 3)) {
                temperatureCelsius = interpolate(
                        interpolate.pTemp, interpolate.nTemp, hourGmt, interpolate.pTime, interpolate.nTime
                );
            } else {
                temperatureCelsius = (int) Math.round(row.getTemperature().getC());
            }
        } else {
            if (interpolate.nTime != 0 && gmt < interpolate.nTime) {
                // Extrapolates toward the next point only if it lies within 180 minutes of the
                // last observation.
                long deltaNTime = (interpolate.nTime - gmt) / 60;
                if (deltaNTime <= 180) {
                    if ((hourGmt - gmt) > (2700 / 3)) {
                        temperatureCelsius = interpolate(
                                temperatureCelsius, interpolate.nTemp, hourGmt, gmt, interpolate.nTime
                        );
                    }
                }
            }
        }
        // Defaults to the new value, so the first reading has a delta of 0 and passes.
        int lastTemperature = preferences.getInt(LAST_SAVE + pointId, temperatureCelsius);
        int delta = lastTemperature - temperatureCelsius;

        if (temperatureCelsius > UPPER_TEMPERATURE || temperatureCelsius < LOWER_TEMPERATURE
                || delta > DELTA_TEMPERATURE || hourGmt < gmt) {
            return null;
        }

        // Only accepted values are stored, so a rejected reading never becomes the new baseline.
        preferences.edit().putInt(LAST_SAVE + pointId, temperatureCelsius).apply();
        return temperatureCelsius;
    }

    private Integer getFeelTemperature(ArchiveResponse.ResponseObject row, long timeZonedDay, Integer temperatureCelsius) {
        long hourGmt = timeZonedDay / 1000;
        Integer windSpeedMs = row.getWindVelocity().getMs();
        Integer humidity = row.getHumidity();
        long gmt = row.getLast();

        InterpolateDataHolder interpolate = getPeriodData(row, hourGmt);

        // Values of 255 or more, or -1, mark missing data.
        if (windSpeedMs >= 255 || windSpeedMs == -1) windSpeedMs = null;
        if (humidity >= 255 || humidity == -1) humidity = null;

        if (interpolate.pTime != 0 && gmt < interpolate.pTime) {
            if ((hourGmt - gmt) > (2700 / 3)) {
                windSpeedMs = interpolate(
                        interpolate.pWindVelocity, interpolate.nWindVelocity, hourGmt, interpolate.pTime, interpolate.nTime
                );
                humidity = interpolate(
                        interpolate.pHumidity, interpolate.nHumidity, hourGmt, interpolate.pTime, interpolate.nTime
                );
            }
        } else {
            if (interpolate.nTime != 0 && gmt < interpolate.nTime) {
                long deltaNTime = (interpolate.nTime - gmt) / 60;
                if (deltaNTime <= 180) {
                    if ((hourGmt - gmt) > (2700 / 3)) {
                        if (windSpeedMs != null) {
                            windSpeedMs = interpolate(
                                    windSpeedMs, interpolate.nWindVelocity, hourGmt, gmt, interpolate.nTime
                            );
                        } else {
                            windSpeedMs = interpolate(
                                    interpolate.pWindVelocity, interpolate.nWindVelocity, hourGmt, interpolate.pTime, interpolate.nTime
                            );
                        }
                        if (humidity != null) {
                            humidity = interpolate(
                                    humidity, interpolate.nHumidity, hourGmt, gmt, interpolate.nTime
                            );
                        } else {
                            humidity = interpolate(
                                    interpolate.pHumidity, interpolate.nHumidity, hourGmt, interpolate.pTime, interpolate.nTime
                            );
                        }
                    }
                } else {
                    windSpeedMs = null;
                    humidity = null;
                }
            } else {
                // With no interpolation point after the observation, there is no feels-like value.
                return null;
            }
        }

        int feelTemperature = countFeelTemperature(temperatureCelsius, windSpeedMs, humidity);

        int lastFeelTemperature = preferences.getInt(LAST_SAVE_FEEL + pointId, feelTemperature);
        int delta = lastFeelTemperature - feelTemperature;

        if (feelTemperature > UPPER_TEMPERATURE || feelTemperature < LOWER_TEMPERATURE
                || delta > DELTA_TEMPERATURE || hourGmt < gmt) {
            return null;
        }

        preferences.edit().putInt(LAST_SAVE_FEEL + pointId, feelTemperature).apply();

        return feelTemperature;
    }

    private int countFeelTemperature(int temperatureCelsius, Integer windSpeedMs, Integer humidity) {
        // Wind chill, wind speed in km/h
        if (windSpeedMs != null && temperatureCelsius <= 10 && windSpeedMs > 0) {
            Integer windSpeed = (int) Math.round(windSpeedMs * 3.6);
            return (int) Math.round(
                    13.12 + 0.6215 * temperatureCelsius - 11.37 * Math.pow(windSpeed, 0.16) +
                            0.3965 * temperatureCelsius * Math.pow(windSpeed, 0.16)
            );
        }

        // Heat index applies only from 27 °C at 40 % humidity or more; otherwise the air
        // temperature is returned.
        if (humidity == null || temperatureCelsius < 27 || humidity < 40) {
            return temperatureCelsius;
        }

        // Heat index, computed in Fahrenheit
        int temperatureFahrenheit = (int) Math.round((temperatureCelsius * 1.8) + 32);
        double c1 = Math.pow(10, -3) * -6.838;
        double c2 = Math.pow(10, -2) * -5.482;
        double c3 = Math.pow(10, -3) * 1.228;
        double c4 = Math.pow(10, -4) * 8.528;
        double c5 = Math.pow(10, -6) * -1.99;
        int feelTfl = (int) Math.round(
                -42.38 + 2.049 * temperatureFahrenheit + 10.14 * humidity - 0.2248 * temperatureFahrenheit * humidity
                        + c1 * Math.pow(temperatureFahrenheit, 2)
                        + c2 * Math.pow(humidity, 2) + c3 * Math.pow(temperatureFahrenheit, 2) * humidity +
                        c4 * temperatureFahrenheit * Math.pow(humidity, 2) + c5 * Math.pow(temperatureFahrenheit, 2) * Math.pow(humidity, 2)
        ) - 32;
        // Converts back from Fahrenheit; 32 has already been subtracted.
        return (int) Math.round(feelTfl / 1.8);
    }

    /**
     * nTime gets the first point after the given time; pTime gets the last point at or before it,
     * if the list is ordered. Zero means none. Errors leave what was found so far.
     */
    private InterpolateDataHolder getPeriodData(ArchiveResponse.ResponseObject row, long timeZonedDay) {
        InterpolateDataHolder interpolate = new InterpolateDataHolder();

        try {

            for (ArchiveResponse.ResponseObject.InterpolationData interpolationData : row.getInterpolationData()) {
                long gmt = interpolationData.getGmt();

                if (gmt > timeZonedDay) {
                    if (interpolate.nTime == 0) {
                        interpolate.nTime = gmt;
                        interpolate.nTemp = (int) interpolationData.getTemperature().getC();
                        interpolate.nHumidity = interpolationData.getHumidity();
                        interpolate.nWindVelocity = interpolationData.getWindVelocity().getMs();
                    }
                } else {
                    interpolate.pTime = gmt;
                    interpolate.pTemp = (int) interpolationData.getTemperature().getC();
                    interpolate.pHumidity = interpolationData.getHumidity();
                    interpolate.pWindVelocity = interpolationData.getWindVelocity().getMs();
                }
            }
        } catch (Exception e) {

        }
        return interpolate;
    }

    private Integer getFahrenheit(Integer temperature) {
        return (int) Math.round((temperature * 1.8) + 32);
    }

    /**
     * Linear interpolation by time. Example: 10 to 16 over 0..3600 s at x=1200 gives 12. When the
     * times match or the target is before the start, the first value is returned.
     */
    private int interpolate(int firstParameter, int secondParameter, long hourGmt, long pTime, long nTime) {
        int a = secondParameter - firstParameter;
        int f = (int) nTime - (int) pTime;
        int x = (int) hourGmt - (int) pTime;
        if (f == 0 || x < 0) return firstParameter;
        return (int) Math.round(firstParameter + new BigDecimal((float) a / f).multiply(new BigDecimal(x)).doubleValue());
    }

    private class InterpolateDataHolder {
        long nTime = 0;
        long pTime = 0;
        int nHumidity = 0;
        int nWindVelocity = 0;
        int nTemp = 0;
        int pHumidity = 0;
        int pWindVelocity = 0;
        int pTemp = 0;
    }

    public class TemperatureHolder {
        public Integer temperature = 0;
        public Integer feelTemperature = 0;
        public String temperatureText = "";
        public String feelTemperatureText = "";
    }
}
