package ru.rp5.rp5weatherhorizontal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppAbout;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppGallery;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppSearch;
import ru.rp5.rp5weatherhorizontal.screen.StartUp;
import ru.rp5.rp5weatherhorizontal.service.LazyUpload;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/** The drawer's rows on the main screen and the screens they open. */
public class DrawerTest extends AppTest {

    /**
     * Robolectric's application context; the connectivity shadow and the preferences these tests
     * read belong to it.
     */
    final Context app = RuntimeEnvironment.getApplication();
    ActivityController<ScreenApp> main;

    /** Saves the cities as ScreenAppSearch does when a result is tapped, then launches the app. */
    ScreenApp main(int... ids) throws Exception {
        for (int id : ids) {
            AppRunner.addCity(id, "City" + id);
        }
        // StartUp runs first from the launcher intent, and ScreenApp is built from the intent
        // StartUp started, so the main screen gets exactly the extras StartUp passes.
        Robolectric.buildActivity(StartUp.class, AppRunner.launcher()).setup();
        AppRunner.run(1000);
        main = Robolectric.buildActivity(ScreenApp.class, AppRunner.next()).setup();
        AppRunner.run(1500);
        return main.get();
    }

    /** Opens the drawer, taps the row and lets the drawer close; returns what then started. */
    Intent tap(int row) {
        // The drawer slides, and frames() advances it. The rows are then laid out and can be
        // clicked.
        main.get().findViewById(R.id.menu_image).performClick();
        frames();
        ListView list = main.get().findViewById(R.id.drawer);
        // The drawer rows are used by index: 0 search, 1 colours and background, 2 language, 3
        // units, 4 email, 5 about, 6 site.
        list.performItemClick(list.getChildAt(row), row, row);
        // The second run of frames lets the drawer finish closing, since the next screen is only
        // started once it has closed.
        frames();
        return AppRunner.next();
    }

    /** Robolectric draws no frames: drives the drawer's slide as they would. */
    void frames() {
        // 40 steps of 16 ms, 640 ms in all, roughly one per 60 Hz frame. That is long enough for
        // the open or close slide to end.
        for (int i = 0; i < 40; i++) {
            main.get().drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The user is back on the main screen (which reopens its drawer) and closes the drawer. */
    ScreenApp back() throws Exception {
        // This is the lifecycle a covered activity goes through when the user comes back to it.
        // The main screen reopens its drawer on return, hence closeDrawers.
        main.pause().stop().restart().start().resume();
        AppRunner.run(1500);
        main.get().drawerLayout.closeDrawers();
        frames();
        return main.get();
    }

    String desc(int row) {
        ListView list = main.get().findViewById(R.id.drawer);
        return ((TextView) list.getChildAt(row).findViewById(R.id.nav_desc)).getText().toString();
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line. Any other
     * leaf view adds nothing.
     */
    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * A null active network is how the app sees no connection.
     */
    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The toast carries its own layout, so its text is read from R.id.text inside that view. This
     * fails with a NullPointerException if no toast was shown.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void searchRowOpensSearchOnceTheDrawerHasClosed() throws Exception {
        main(2001);
        Intent intent = tap(0);
        // The drawer must already be closed when the search intent is taken.
        assertFalse(main.get().drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(ScreenAppSearch.class.getName(), intent.getComponent().getClassName());
        // Search stays open when reached from the drawer with a saved city.
        assertFalse(AppRunner.start(intent, 500).isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourButtonsSetTheirThemesAndTheMainScreenIsRedrawn() throws Exception {
        main(2001);
        Activity settings = AppRunner.start(tap(1), 300);
        // Buttons and themes pair by index. The last click, Blue, leaves DarkBlueTheme, which is
        // what the main screen is checked for.
        int[] buttons = {R.id.buttonWhite, R.id.buttonLightBlue, R.id.buttonBlack, R.id.buttonBlue};
        int[] themes = {R.style.WhiteTheme, R.style.BlueTheme, R.style.BlackTheme, R.style.DarkBlueTheme};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            assertEquals(themes[i], ThemeEnum.getCurrentTheme());
        }
        // The header closes the settings screen.
        settings.findViewById(R.id.header_form).performClick();
        assertTrue(settings.isFinishing());
        ScreenApp screen = back();
        assertEquals(R.style.DarkBlueTheme, J.THEME);
        // A solid-colour theme shows no background image.
        assertNull(((ImageView) screen.findViewById(R.id.backgroundImage)).getDrawable());
        assertEquals(app.getString(R.string.background_is_solid_color), desc(1));
        AppRunner.png(screen, new File("target-i6/main-darkblue.png"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoZoneShowsTheStandardPhotoOrTheOnePickedInTheGalleryPerCity() throws Exception {
        // The photos are served by the test server under /img/.
        String images = AppRunner.server().url() + "/img/";
        main(2001, 2002);
        // With saved cities and no colour chosen, the theme is the photo one, and each city starts
        // with its standard photo (2002 gets d2.png).
        assertEquals(R.style.PhotoTheme, J.THEME);
        assertEquals(images + "d2.png", PreferenceUtil.getInstance(app).getBackgroundByPointId(2002));
        Activity settings = AppRunner.start(tap(1), 300);
        CheckBox standard = settings.findViewById(R.id.standard_check_box);
        assertTrue(standard.isChecked());
        // The gallery button stays disabled while the standard-photo box is ticked; unticking it
        // enables the button.
        assertFalse(settings.findViewById(R.id.choose_from_gallery).isEnabled());
        standard.performClick();
        settings.findViewById(R.id.choose_from_gallery).performClick();
        Activity gallery = AppRunner.start(AppRunner.next(), 1500);
        assertTrue(gallery instanceof ScreenAppGallery);
        GridView grid = gallery.findViewById(R.id.gallery);
        assertEquals(4, grid.getCount());
        // The spinner starts on city 2002, so photo 0 (d1.png) goes to 2002. After switching the
        // spinner to index 1 (city 2001), photo 3 gives 2001 d4.png.
        grid.getAdapter().getView(0, null, grid).performClick();
        ((Spinner) gallery.findViewById(R.id.cities)).setSelection(1);
        AppRunner.run(1500);
        grid.getAdapter().getView(3, null, grid).performClick();
        assertEquals(images + "d1.png", PreferenceUtil.getInstance(app).getBackgroundByPointId(2002));
        assertEquals(images + "d4.png", PreferenceUtil.getInstance(app).getBackgroundByPointId(2001));
        gallery.findViewById(R.id.header_form).performClick();
        settings.findViewById(R.id.header_form).performClick();
        ScreenApp screen = back();
        // This gives the photo of city 2001 time to load.
        AppRunner.run(1000);
        assertEquals(2001, ScreenApp.POINT_ID);
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.backgroundImage)).getDrawable();
        // The pixel must have this exact colour, so a different photo, or none, fails the test.
        assertEquals(java.awt.Color.getHSBColor(0.8f, 0.5f, 0.85f).getRGB(), photo.getBitmap().getPixel(5, 5));
        assertEquals(app.getString(R.string.background_is_image), desc(1));
        AppRunner.png(screen, new File("target-i6/main-photo.png"));
        // Offline, the gallery button only shows the lost-connection toast and starts no screen.
        offline();
        settings = AppRunner.start(tap(1), 300);
        settings.findViewById(R.id.choose_from_gallery).performClick();
        assertEquals(app.getString(R.string.background_lost_connection_message), toast());
        assertNull(AppRunner.next());
    }

    @Test
    public void galleryRestoredInANewProcessShowsItsPhotos() throws Exception {
        AppRunner.addCity(2001, "City2001");
        // A non-null saved-state Bundle makes this a restore, as after the process was killed; the
        // gallery must still load its 4 photos.
        Activity gallery = Robolectric.buildActivity(ScreenAppGallery.class).setup(new Bundle()).get();
        AppRunner.run(1500);
        assertEquals(4, ((GridView) gallery.findViewById(R.id.gallery)).getCount());
    }

    @Test
    public void languageChoiceRefetchesTheDataAndRebuildsTheMainScreenInIt() throws Exception {
        ScreenApp before = main(2001);
        Activity language = AppRunner.start(tap(2), 300);
        RadioGroup group = language.findViewById(R.id.languages_group);
        assertEquals(4, group.getChildCount());
        // Child 0 is Russian. The choice is applied when the screen is left with Back.
        group.getChildAt(0).performClick();
        language.onBackPressed();
        assertEquals("ru", Locale.getDefault().getLanguage());
        AppRunner.run(2000);
        // Exactly one observer remains, so the rebuilt main screen has not left the old one
        // registered.
        assertEquals(1, LazyUpload.getInstance().countObservers());
        assertEquals("ru", Helper.getStingLocale(app));
        // The city name is fetched again in the new language.
        assertEquals("Москва", FeedReaderDbHelper.getInstance(app).getAllPointWeatherNames().get(2001));
        // The main screen is recreated, not just relabelled.
        assertNotSame(before, ScreenApp.instance);
        assertEquals("Сейчас", ((TextView) ScreenApp.instance.findViewById(R.id.now)).getText().toString());
        assertEquals("Русский", desc(2));
    }

    @Test
    public void languageThatNoPointHasRemovesThemAllAndOpensStartUp() throws Exception {
        ScreenApp before = main(2001);
        FeedReaderDbHelper db = FeedReaderDbHelper.getInstance(app);
        ArchiveResponse archive = db.getArchive(2001);
        // With "ru" taken out of the stored locales, no saved point offers Russian.
        archive.getResponseObject().getLocales().remove("ru");
        db.savePointWeatherData(2001, archive, "a");
        Intent intent = tap(2);
        // The main screen is stopped, as it would be once the language screen covers it. It is
        // then finished while stopped.
        main.pause().stop();
        Activity language = AppRunner.start(intent, 300);
        ((RadioGroup) language.findViewById(R.id.languages_group)).getChildAt(0).performClick();
        language.onBackPressed();
        AppRunner.run(1000);
        // All points are removed, the main screen finishes, and the app goes on to search.
        assertTrue(db.getPointIdList().isEmpty());
        assertTrue(before.isFinishing());
        assertTrue(AppRunner.start(AppRunner.next(), 500) instanceof ScreenAppSearch);
    }

    @Test
    public void languageChoiceKeepsAPointWhoseArchiveIsNotStoredYet() throws Exception {
        main(2001);
        FeedReaderDbHelper db = FeedReaderDbHelper.getInstance(app);
        // 2002 has a name but no stored archive yet; the language change must keep it.
        db.insertNewPointId(2002, "Kyiv");
        Activity language = AppRunner.start(tap(2), 300);
        ((RadioGroup) language.findViewById(R.id.languages_group)).getChildAt(0).performClick();
        language.onBackPressed();
        AppRunner.run(1000);
        assertEquals("ru", Helper.getStingLocale(app));
        assertTrue(db.getPointIdList().contains(2002));
    }

    @Test
    public void languageScreenOfflineDisablesItsButtons() throws Exception {
        main(2001);
        offline();
        RadioGroup group = AppRunner.start(tap(2), 300).findViewById(R.id.languages_group);
        // Offline, every language button is disabled and the internet-error toast is shown.
        for (int i = 0; i < group.getChildCount(); i++) {
            assertFalse(group.getChildAt(i).isEnabled());
        }
        assertEquals(app.getString(R.string.internet_error), toast());
    }

    @Test
    public void unitChoicesAreSavedAndShownInSummaryDrawerAndMainScreen() throws Exception {
        main(2001);
        Activity units = AppRunner.start(tap(3), 300);
        ListView prefs = units.findViewById(android.R.id.list);
        // Each unit preference opens a dialog, and entry 1 is picked in every one. For wind that
        // is "kmh", shown as "km/h" in the summary at position 2.
        for (int i = 0; i < prefs.getCount(); i++) {
            prefs.performItemClick(prefs.getChildAt(i), i, i);
            ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            entries.getAdapter().getView(1, null, entries).performClick();
        }
        assertEquals("kmh", app.getSharedPreferences(J.PREFS_NAME, 0).getString("WIND", ""));
        assertEquals("km/h", ((android.preference.Preference) prefs.getItemAtPosition(2)).getSummary());
        units.findViewById(R.id.header_form).performClick();
        ScreenApp screen = back();
        // The drawer's units row lists the six choices in preference order.
        assertEquals("°F, inches, km/h, hPa, tenths, mi", desc(3));
        String shown = text(screen.findViewById(R.id.main));
        // The shown text is the assertion message, so a failure prints what the screen actually
        // showed.
        assertTrue(shown, shown.contains("°F") && shown.contains("km/h") && shown.contains(" mi"));
    }

    @Test
    public void emailRowStartsTheSupportEmailChooser() throws Exception {
        main(2001);
        Intent chooser = tap(4);
        // The chooser wraps the send intent, found in EXTRA_INTENT, which carries the contact
        // address, the version in the subject and the city name in the body.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{J.CONTACT}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(J.VERSION));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Moscow"));
    }

    @Test
    public void aboutShowsVersionLinksAndEmailButton() throws Exception {
        main(2001);
        Activity about = AppRunner.start(tap(5), 300);
        assertTrue(about instanceof ScreenAppAbout);
        assertEquals(app.getString(R.string.version) + " " + J.VERSION, ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(1, ((TextView) about.findViewById(R.id.rate)).getUrls().length);
        assertEquals(1, ((TextView) about.findViewById(R.id.privatePolicyTitle)).getUrls().length);
        ViewGroup content = about.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // The last child of the about layout is the email button.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(Intent.ACTION_CHOOSER, AppRunner.next().getAction());
    }

    @Test
    public void siteRowOpensTheCityPageWithUaForUkrainian() throws Exception {
        PreferenceUtil.getInstance(app).changePreference(PreferenceUtil.locale, "uk");
        main(2001);
        Intent site = tap(6);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // For Ukrainian the page path ends in "ua", not "uk".
        assertTrue(site.getDataString().endsWith("/2001/ua?source=desktop"));
    }
}
