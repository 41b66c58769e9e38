package ru.rp5.rp5weatherhorizontal.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.FPeriod;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.J;

/** WeatherParser fills the server's observation and expected-weather templates in the chosen units. */
public class WeatherParserTest extends AppTest {

    /**
     * Observation time in seconds. The parser takes the local time in milliseconds, hence (LAST +
     * n) * 1000.
     */
    private static final long LAST = 1_700_000_000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * gusts sets the m/s gust value, where "-1" stands for no value, and more adds fields inside
     * "archive". In f_string, the two #t take the temperatures of the two data entries in order,
     * and each entry has one non-empty hint for the @ and # icons.
     */
    private static ArchiveResponse.ResponseObject archive(String archiveString, String gusts, String more) {
        return new Gson().fromJson("{\"response\":{\"last\":" + LAST + ",\"wind_velocity\":{\"ms\":3,\"mph\":7},"
                + "\"wind_gusts\":{\"ms\":\"" + gusts + "\",\"mph\":\"20\"},\"archive\":{\"archive_string\":\"" + archiveString + "\","
                + "\"temperature\":{\"c\":\"10.5\",\"f\":50.9},\"temperature_sea\":{\"c\":\"12\",\"f\":53.6}" + more + "},"
                + "\"f_string\":{\"string\":\"From #t to #t. @ #\",\"data\":[{\"hints\":{\"dt\":\"Heat\",\"dw\":\"\",\"dp\":\"\",\"df\":\"\"},"
                + "\"temperature\":{\"c\":\"+4 \u00b0C\",\"f\":\"+39 \u00b0F\"}},{\"hints\":{\"dt\":\"\",\"dw\":\"Gusts\",\"dp\":\"\",\"df\":\"\"},"
                + "\"temperature\":{\"c\":\"+10 \u00b0C\",\"f\":\"+50 \u00b0F\"}}]}}}", ArchiveResponse.class).getResponseObject();
    }

    /**
     * Markers: #t air temperature, #tw_sea sea temperature, #wv wind, #wg gusts, #br a blank line,
     * #vv horizontal visibility, #hv cloud base, #pr precipitation, #sss snow.
     */
    private static final String TEMPLATE = "temperature was #t, sea #tw_sea, wind #wv, gusts #wg.#brvisibility #vv, cloud base #hv, precipitation #pr, snow #sss.";
    private static final String FIELDS = ",\"temperatureAverage\":{\"c_min\":\"5\",\"c_max\":\"14\",\"f_min\":\"41\",\"f_max\":\"57\"},"
            + "\"horizontal_v\":{\"km\":10.0,\"miles\":6.2},\"vertical_v\":{\"m\":\"600 m\",\"ft\":\"1970 ft\"},"
            + "\"sss\":{\"mm\":\"0 mm\",\"inches\":\"0.0 in\"},\"pr\":{\"mm\":\"1.2 mm\",\"inches\":\"0.05 in\"}";

    private void units(String temperature, String wind, String visibility, String precipitation) {
        // Points J.APP_PREFS at the settings file before writing, so the parser reads these units.
        J.APP_PREFS = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        J.APP_PREFS.edit().putString("TEMPERATURE", temperature).putString("WIND", wind)
                .putString("HORIZONTAL_VISIBILITY", visibility).putString("PRECIPITATION", precipitation).commit();
    }

    @Test
    public void fillsObservationTemplateInChosenUnits() {
        ArchiveResponse.ResponseObject archive = archive(TEMPLATE, "9", FIELDS);
        // 1800 s after the observation reads "30 min ago", and temperatureAverage adds the range
        // "(+5...+14)". In the second call, 5460 s (91 min) reads "2 h ago".
        assertEquals("30 min ago temperature was +10.5 (+5...+14) \u00b0C, sea +12 \u00b0C, wind 3 m/s, gusts 9.\n\n"
                + "visibility 10.0 km, cloud base 600 m, precipitation 1.2 mm, snow 0 mm.",
                WeatherParser.getArchiveString(context, (LAST + 1800) * 1000, archive).toString());
        units("f", "mph", "miles", "inches");
        assertEquals("2 h ago temperature was +50.9 (+41...+57) \u00b0F, sea +53.6 \u00b0F, wind 7 mph, gusts 20.\n\n"
                + "visibility 6.2 mi, cloud base 1970 ft, precipitation 0.05 in, snow 0.0 in.",
                WeatherParser.getArchiveString(context, (LAST + 5460) * 1000, archive).toString());
    }

    @Test
    public void tidiesMissingFieldsAndSaysNowForFreshData() {
        ArchiveResponse.ResponseObject archive = archive("temperature was #t, #wg, wind #wv, .", "-1", "");
        // With the gust value "-1", "#wg, " is dropped and the trailing ", ." becomes ".". At 30 s
        // the text starts "Now" and "was" turns into "is".
        assertEquals("Now temperature is +10.5 \u00b0C, wind 3 m/s.", WeatherParser.getArchiveString(context, (LAST + 30) * 1000, archive).toString());
    }

    @Test
    public void seaMarkerBeforeTheAirOneKeepsBothTemperatures() {
        // "#tw_sea" begins with "#t", so filling #t must not eat the sea marker when it comes
        // first.
        ArchiveResponse.ResponseObject archive = archive("sea #tw_sea, temperature was #t.", "9", "");
        assertEquals("30 min ago sea +12 \u00b0C, temperature was +10.5 \u00b0C.",
                WeatherParser.getArchiveString(context, (LAST + 1800) * 1000, archive).toString());
    }

    @Test
    public void forecastStepWithoutSnowAmountsHintsItsRain() {
        ForecastResponse.Response step = new Gson().fromJson("{\"response\":[{\"phenomenon\":{\"pr_type\":\"rain\",\"pr_intensity\":1,"
                + "\"val_rain_mm\":2,\"val_rain_inch\":0.08}}]}", ForecastResponse.class).getResponse().get(0);
        // A one-hour step from LAST to LAST + 3600 with rain amounts only; the hint must give the
        // 2 mm for that hour.
        String hint = WeatherParser.getForecastPhenomenon(context, FPeriod.ONE_HOUR, LAST, LAST + 3600, step, true).hint;
        assertTrue(hint, hint.contains("2 mm in the hour from"));
    }

    @Test
    public void fillsExpectedWeatherWithWarningIcons() {
        SpannableString text = WeatherParser.getEWString(context, archive(TEMPLATE, "9", ""));
        assertEquals("From +4 \u00b0C to +10 \u00b0C. @ #", text.toString());
        for (int at : new int[]{text.toString().indexOf('@'), text.toString().indexOf('#')}) {
            assertEquals(1, text.getSpans(at, at + 1, ImageSpan.class).length);
            assertEquals(1, text.getSpans(at, at + 1, ClickableSpan.class).length);
        }
        // Switching temperature to Fahrenheit fills the same template with the "f" values.
        units("f", "ms", "km", "mm");
        assertEquals("From +39 \u00b0F to +50 \u00b0F. @ #", WeatherParser.getEWString(context, archive(TEMPLATE, "9", "")).toString());
    }
}
