package ru.rp5.rp5weatherhorizontal.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;

/** The checks by which TemperatureController rejects an observation (null: ScreenApp then wipes the data). */
public class TemperatureControllerTest extends AppTest {

    private static final long LAST = 1_700_000_000L;

    /**
     * Builds an observation with one Celsius value and no interpolation points. A null holder
     * means rejected; time is in seconds.
     */
    private static Integer temperature(int point, String c, long time) {
        ArchiveResponse.ResponseObject row = new Gson().fromJson("{\"response\":{\"last\":" + LAST + ",\"temperature\":{\"c\":\"" + c
                + "\"},\"wind_velocity\":{\"ms\":0},\"interpolation_data\":[]}}", ArchiveResponse.class).getResponseObject();
        // A new controller per call still sees the last temperature accepted for the same point,
        // so tests use point 2 where point 1's history would interfere.
        TemperatureController.TemperatureHolder holder = new TemperatureController(RuntimeEnvironment.getApplication(), point).get(row, time * 1000);
        return holder == null ? null : holder.temperature;
    }

    @Test
    public void rejectsTemperaturesOutsideMinus94To71() {
        assertNull(temperature(1, "72", LAST + 60));
        assertNull(temperature(1, "-95", LAST + 60));
        assertEquals(71, (int) temperature(1, "71", LAST + 60));
        // Point 2 is used because, from point 1's accepted 71, a drop to -94 (165) would be
        // rejected.
        assertEquals(-94, (int) temperature(2, "-94", LAST + 60));
    }

    @Test
    public void rejectsDropOfMoreThan57FromLastAccepted() {
        assertEquals(30, (int) temperature(1, "30", LAST + 60));
        // A drop from 30 to -28 is 58, which is rejected; to -27 it is 57, which is accepted.
        assertNull(temperature(1, "-28", LAST + 60));
        assertEquals(-27, (int) temperature(1, "-27", LAST + 60));
        // A rise of 67 is accepted: only drops are limited.
        assertEquals(40, (int) temperature(1, "40", LAST + 60));
    }

    @Test
    public void fractionalObservationIsRoundedWithoutInterpolationPoints() {
        // 2.7 rounds to 3 and -2.7 rounds to -3.
        assertEquals(3, (int) temperature(1, "2.7", LAST + 60));
        assertEquals(-3, (int) temperature(2, "-2.7", LAST + 60));
    }

    @Test
    public void rejectsObservationLaterThanLocalTime() {
        // An observation one second later than local time is rejected; the same second is
        // accepted.
        assertNull(temperature(1, "10", LAST - 1));
        assertEquals(10, (int) temperature(1, "10", LAST));
    }
}
