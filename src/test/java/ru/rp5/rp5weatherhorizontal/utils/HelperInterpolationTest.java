package ru.rp5.rp5weatherhorizontal.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.J;

/** Helper's interpolation by time and its feels-like formulas (wind chill, heat index). */
public class HelperInterpolationTest extends AppTest {

    private static final long LAST = 1_700_000_000L;

    /** An observation at LAST and interpolation points given as {seconds after LAST, °C, humidity, wind m/s}. */
    private static ArchiveResponse archive(double c, int humidity, int wind, double[]... points) {
        StringBuilder data = new StringBuilder();
        for (double[] p : points) {
            data.append(data.length() == 0 ? "" : ",").append("{\"gmt\":").append(LAST + (long) p[0]).append(",\"temperature\":{\"c\":").append(p[1])
                    .append(",\"f\":").append(p[1] * 1.8 + 32).append("},\"humidity\":").append((int) p[2]).append(",\"wind_velocity\":{\"ms\":").append((int) p[3]).append("}}");
        }
        return new Gson().fromJson("{\"response\":{\"last\":" + LAST + ",\"temperature\":{\"c\":\"" + c + "\",\"f\":" + (c * 1.8 + 32)
                + "},\"feel_temperature\":{\"c\":\"" + c + "\"},\"humidity\":" + humidity + ",\"wind_velocity\":{\"ms\":" + wind
                + "},\"interpolation_data\":[" + data + "]}}", ArchiveResponse.class);
    }

    private static long at(long seconds) {
        return (LAST + seconds) * 1000;
    }

    private static void fahrenheit() {
        J.APP_PREFS = RuntimeEnvironment.getApplication().getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        J.APP_PREFS.edit().putString("TEMPERATURE", "f").commit();
    }

    @Test
    public void interpolatesLinearlyByTime() {
        assertEquals(3, Helper.interpolate(2, 6, 25, 0, 100));
        assertEquals(2, Helper.interpolate(2, 6, 25, 100, 100));
        ArchiveResponse response = archive(10, 50, 0, new double[]{3600, 16, 50, 0}, new double[]{7200, 10, 50, 0});
        assertEquals(13, Helper.interpolateTemperature(response, true, at(1800)));
        assertEquals(13, Helper.interpolateTemperature(response, true, at(5400)));
        assertEquals(16, Helper.interpolateTemperature(response, true, at(3600)));
        fahrenheit();
        assertEquals(55, Helper.interpolateTemperature(archive(10, 50, 0, new double[]{3600, 15.9, 50, 0}), false, at(1800)));
    }

    @Test
    public void feelsLikeUsesWindChillOrHeatIndex() {
        assertEquals(-5, (int) Helper.getFeelTemperature(archive(0, 60, 5, new double[]{3600, 0, 60, 5}), true, at(1800)));
        assertEquals(32, (int) Helper.getFeelTemperature(archive(30, 60, 0, new double[]{3600, 30, 60, 0}), true, at(1800)));
        assertEquals(20, (int) Helper.getFeelTemperature(archive(20, 60, 5, new double[]{3600, 20, 60, 5}), true, at(1800)));
        fahrenheit();
        assertEquals(23, (int) Helper.getFeelTemperature(archive(0, 60, 5, new double[]{3600, 0, 60, 5}), false, at(1800)));
    }
}
