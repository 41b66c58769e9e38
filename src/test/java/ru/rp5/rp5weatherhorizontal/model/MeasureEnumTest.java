package ru.rp5.rp5weatherhorizontal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import ru.rp5.rp5weatherhorizontal.AppTest;
import ru.rp5.rp5weatherhorizontal.R;

/** MeasureEnum names the unit that the user chose, in the plural form a number takes. */
public class MeasureEnumTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes one unit choice to the settings file that MeasureEnum reads through J.APP_PREFS.
     */
    private void choose(String property, String value) {
        J.APP_PREFS = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        J.APP_PREFS.edit().putString(property, value).commit();
    }

    @Test
    public void namesTheChosenUnit() {
        // With no choice stored, the defaults are m/s, °C and mmHg. The number argument only
        // selects a plural form, so null is passed where none is needed.
        assertEquals("m/s", MeasureEnum.WIND.getName(context, null));
        assertEquals("\u00b0C", MeasureEnum.TEMPERATURE.getName(context, null));
        assertEquals("mmHg", MeasureEnum.PRESSURE.getName(context, null));
        choose("PRESSURE", "inhg");
        assertEquals("inHg", MeasureEnum.PRESSURE.getName(context, null));
        assertEquals("inches of mercury", MeasureEnum.PRESSURE.getFullName(context));
        choose("TEMPERATURE", "f");
        assertEquals("\u00b0F", MeasureEnum.TEMPERATURE.getName(context, null));
        choose("PRECIPITATION", "inches");
        assertEquals("in", MeasureEnum.PRECIPITATION.getName(context, null));
        // PRECIPITATION gives the short name, PRECIPITATION_MENU the full word.
        assertEquals("inches", MeasureEnum.PRECIPITATION_MENU.getName(context, null));
        choose("HORIZONTAL_VISIBILITY", "miles");
        assertEquals("mi", MeasureEnum.HORIZONTAL_VISIBILITY.getName(context, 3));
    }

    @Test
    public void unknownChoiceFallsBackToDefaultValue() {
        choose("WIND", "furlongs");
        // An unknown stored value gives the default value "ms", not a display name.
        assertEquals("ms", MeasureEnum.WIND.getName(context, 5));
        assertEquals("ms", MeasureEnum.WIND.getValue(context));
        assertEquals("mm", MeasureEnum.findByProperty("PRECIPITATION"));
        // findByProperty gives a property's default value, and null for an unknown property.
        assertNull(MeasureEnum.findByProperty("NONE"));
    }

    @Test
    public void milesPerHourAndKnotsTakeThePluralFormOfTheNumber() {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale("ru"));
        Context ru = context.createConfigurationContext(config);
        String[] mph = ru.getResources().getStringArray(R.array.mph_names);
        choose("WIND", "mph");
        // Russian plural forms: 21 takes form 0 (ends in 1, not 11), 23 takes form 1 (ends in 2 to
        // 4), 11 and 25 take form 2.
        assertEquals(mph[0], MeasureEnum.WIND.getName(ru, 21));
        assertEquals(mph[1], MeasureEnum.WIND.getName(ru, 23));
        assertEquals(mph[2], MeasureEnum.WIND.getName(ru, 11));
        assertEquals(mph[2], MeasureEnum.WIND.getName(ru, 25));
        choose("WIND", "knots");
        assertEquals(ru.getResources().getStringArray(R.array.knots_names)[0], MeasureEnum.WIND.getName(ru, 1));
    }
}
