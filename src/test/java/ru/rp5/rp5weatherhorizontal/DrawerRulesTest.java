package ru.rp5.rp5weatherhorizontal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.MyContextWrapper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/** The rules the drawer's screens rest on. */
public class DrawerRulesTest extends AppTest {

    /**
     * The Robolectric application, set up for each test.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void themeFollowsTheSavedStyleAndUnknownStylesGetThePhotoTheme() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        String[] styles = {"WhiteTheme", "BlueTheme", "DarkBlueTheme", "BlackTheme", "PhotoTheme", "Sepia"};
        // Parallel to styles: the unknown "Sepia" maps to PhotoTheme.
        int[] themes = {R.style.WhiteTheme, R.style.BlueTheme, R.style.DarkBlueTheme, R.style.BlackTheme, R.style.PhotoTheme, R.style.PhotoTheme};
        for (int i = 0; i < styles.length; i++) {
            prefs.changePreference(PreferenceUtil.backgroundStyle, styles[i]);
            assertEquals(styles[i], themes[i], ThemeEnum.getCurrentTheme());
            // The first four styles are solid colours; the rest are images.
            assertEquals(i < 4 ? R.string.background_is_solid_color : R.string.background_is_image, ThemeEnum.getCurrentStyleName());
        }
        // With no saved style at all, PhotoTheme is chosen.
        app.getSharedPreferences(J.PREFS_NAME, 0).edit().clear().commit();
        assertEquals(R.style.PhotoTheme, ThemeEnum.getCurrentTheme());
    }

    @Test
    public void languageIsTheSavedOneElseTheSystemOneWhenOfferedElseEnglish() {
        String[] system = {"uk", "tr", "de"};
        String[] chosen = {"uk", "tr", "en"};
        for (int i = 0; i < system.length; i++) {
            // Cleared each round so that the language comes from the system locale alone.
            app.getSharedPreferences(J.PREFS_NAME, 0).edit().clear().commit();
            // An offered system language is kept; "de" is not offered, so "en" is chosen.
            Locale.setDefault(new Locale(system[i]));
            assertEquals(chosen[i], Helper.getStingLocale(app));
            // Under a different system locale the result must not change, showing that the first
            // call saved its choice.
            Locale.setDefault(new Locale("ru"));
            assertEquals("saved", chosen[i], Helper.getStingLocale(app));
        }
    }

    @Test
    public void pointsWithoutTheNewLanguageAreRemovedAndTheSelectionFollows() {
        FeedReaderDbHelper db = FeedReaderDbHelper.getInstance(app);
        // Point 2001 offers ru and en, point 2002 only en, and point 2003 only ru.
        String[] locales = {"\"ru\",\"en\"", "\"en\"", "\"ru\""};
        for (int i = 0; i < locales.length; i++) {
            db.insertNewPointId(2001 + i, "");
            ArchiveResponse archive = new Gson().fromJson("{\"response\":{\"where\":\"P\",\"locales\":[" + locales[i] + "]}}", ArchiveResponse.class);
            db.savePointWeatherData(2001 + i, archive, "a");
        }
        // Selects position 1 before the removal. Afterwards the selection must be position 0,
        // point 2003.
        PreferenceUtil.getInstance(app).changeCityPosition(1);
        db.removeAllPointsWithForeignLanguage("ru");
        assertEquals(Arrays.asList(2003, 2001), db.getPointIdList());
        assertEquals(0, J.POSITION);
        assertEquals(2003, ScreenApp.POINT_ID);
        // No point offers tr, so every point is removed.
        db.removeAllPointsWithForeignLanguage("tr");
        assertTrue(db.getPointIdList().isEmpty());
    }

    @Test
    public void unitListLabelsMapToTheirStoredValuesInEveryLanguage() {
        int[][] lists = {{R.array.temperature_names, R.array.temperature_values},
                {R.array.precipitation_menu_names, R.array.precipitation_values}, {R.array.wind_names, R.array.wind_values},
                {R.array.pressure_names, R.array.pressure_values}, {R.array.cloud_cover_names, R.array.cloud_cover_values},
                {R.array.horizontal_visibility_names, R.array.horizontal_visibility_values}};
        // Checks each language listed in lang_values.
        for (String language : app.getResources().getStringArray(R.array.lang_values)) {
            Context context = MyContextWrapper.wrap(app, language);
            for (int[] list : lists) {
                CharSequence[] labels = context.getResources().getTextArray(list[0]);
                CharSequence[] values = context.getResources().getTextArray(list[1]);
                for (int i = 0; i < labels.length; i++) {
                    // Each label must map to the value at its own index.
                    assertEquals(language + " " + labels[i], values[i], Helper.getNameByValueArray(labels[i].toString(), labels, values));
                }
                // A label found in no list comes back unchanged.
                assertEquals("?", Helper.getNameByValueArray("?", labels, values));
            }
        }
    }
}
