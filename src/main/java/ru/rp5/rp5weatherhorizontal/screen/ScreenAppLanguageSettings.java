package ru.rp5.rp5weatherhorizontal.screen;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.controller.Network;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.service.LazyUpload;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget1x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget2x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget3x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget4x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget5x1;

/**
 * Language picker; the choice is saved on every tap, and on leaving the screen the app is rebuilt
 * if the locale changed.
 */
public class ScreenAppLanguageSettings extends AbstractActivity {

    boolean isConnected = true;
    Context context;
    RadioGroup languagesGroup;
    SharedPreferences preferences;
    String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_language_preferences);
        context = getContext();
        preferences = context.getSharedPreferences(
                "RP5_APP_SETTINGS", Context.MODE_PRIVATE);

        languagesGroup = findViewById(R.id.languages_group);

        // The locale in use when the screen opened, compared with the new one in response().
        locale = Helper.getStingLocale(context);
        // Needs both a network and a successful ping; if either fails, every language button is
        // disabled.
        isConnected = Network.getNetworkState(context) && Network.ping();

        createView();

    }

    private void createView() {
        if (!isConnected) {
            getConnectionError();
        }

        String[] languageValues = context.getResources().getStringArray(R.array.lang_values);
        String[] languageNames = context.getResources().getStringArray(R.array.lang_names);
        for (int i = 0; i < languageValues.length; ++i) {
            RadioButton button = getLayoutInflater().inflate(R.layout.radio_item, languagesGroup, false)
                    .findViewById(R.id.radio_button);
            button.setEnabled(isConnected);
            button.setText(languageNames[i]);
            button.setTag(languageValues[i]);
            // The id doubles as the array index, so the click handler can read languageValues by
            // getId().
            button.setId(i);
            button.setOnClickListener(view -> {
                PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.locale, languageValues[button.getId()]);
                // Widgets are redrawn at once, off the main thread.
                widgetsUpdate();
            });
            if (locale.equals(languageValues[i])) {
                button.setChecked(true);
            }
            languagesGroup.addView(button);
        }
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.language);

        View listenerButton = findViewById(R.id.header_form);
        listenerButton.setOnClickListener(this::savePreferences);
    }


    public void savePreferences(View view) {
        response();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * response() calls finish() before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        response();
        super.onBackPressed();
    }

    /**
     * Runs on back or header tap. When the locale changed, points stored in another language are
     * removed; with none left it starts StartUp and closes the main screen (recreated, it would
     * fetch the removed point again), otherwise it opens the archive screen, starts a download for
     * the current point and recreates the main screen.
     */
    private void response() {
        J.LOCALE_CHANGED = true;
        String newLocale = Helper.getStingLocale(context);
        if (!locale.equals(newLocale)) {
            FeedReaderDbHelper.getInstance(context).removeAllPointsWithForeignLanguage(newLocale);
            Helper.setAppLocale(context, newLocale);
            if (FeedReaderDbHelper.getInstance(context).getPointIdList().isEmpty()) {
                final Intent intent = new Intent(context, StartUp.class);
                startActivity(intent);
                ScreenApp.instance.finish();
            } else {
                PreferenceUtil.getInstance(context).changeLastViewedScreen(ScreenEnum.ARCHIVE_SCREEN);
                LazyUpload.getInstance().startLazyDownloading(context, ScreenApp.POINT_ID, false);
                ScreenApp.instance.recreate();
            }
        }
        finish();
    }

    private void getConnectionError() {
        Helper.createToast(getApplicationContext(), getLayoutInflater(), getWindow().getDecorView().getRootView(),
                getApplicationContext().getString(R.string.internet_error));
    }

    private void widgetsUpdate() {
        // widget update
        new Thread(() -> {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

            // Each widget size is listed here; one that is left out would keep its old language
            // until its own update.
            Class[] classesForWidget = {
                    Rp5Widget1x1.class,
                    Rp5Widget2x1.class,
                    Rp5Widget3x1.class,
                    Rp5Widget4x1.class,
                    Rp5Widget5x1.class
            };

            for (Class classForWidget: classesForWidget) {
                final ComponentName componentName = new ComponentName(getApplicationContext(), classForWidget);
                final int[] ids = appWidgetManager.getAppWidgetIds(componentName);

                for (final int id : ids) {
                    Rp5Widget.updateAppWidget(getApplicationContext(), appWidgetManager, id);
                }
            }
        }).start();
    }
}
