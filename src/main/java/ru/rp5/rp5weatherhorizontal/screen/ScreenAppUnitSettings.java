package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.MeasureEnum;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.view.ListPreferenceView;

/**
 * Settings screen for measurement units. It hosts AppUnitsFragment under the header and closes as
 * soon as it loses the foreground.
 */
public class ScreenAppUnitSettings extends AbstractActivity {

    boolean operated = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_app_unit_preferences);

        getFragmentManager()
                .beginTransaction()
                .add(R.id.preference_content, new AppUnitsFragment())
                .commit();

        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.preferences_units_title);

        // Tapping the header closes the screen the same way onPause does.
        findViewById(R.id.header_form).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        response();
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen always finishes it, so returning to the app never lands back on this
        // screen.
        response();
    }

    private void response() {
        finish();
    }

    /**
     * Each preference key is stored in "RP5_APP_SETTINGS" as the chosen value string. Its summary
     * shows the matching display name.
     */
    public static class AppUnitsFragment extends android.preference.PreferenceFragment {

        Context context;
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            context = getActivity();
            preferences = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
            editor = preferences.edit();

            addPreferencesFromResource(R.xml.rp5_app_unit_preferences);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            if (view != null) {
                ListView lv = view.findViewById(android.R.id.list);
                // Убираю отступы начального экрана
                lv.setPadding(0, 0, 0, 0);

                // Every key in getAppPreferences must have a ListPreferenceView with the same key
                // in rp5_app_unit_preferences. Otherwise findPreference returns null and the cast
                // or the screen assignment fails.
                for (Map.Entry<String, int[]> measure : getAppPreferences().entrySet()) {

                    int[] value = measure.getValue();
                    String preferenceKey = measure.getKey();
                    // When nothing is stored yet, the default comes from MeasureEnum for the same
                    // key. The summary is then correct on first launch.
                    String selectValue = preferences.getString(preferenceKey, MeasureEnum.findByProperty(preferenceKey));
                    Preference preference = findPreference(preferenceKey);

                    // value[0] is the values array and value[1] the names array. Helper maps
                    // selectValue to its name by position across the two.
                    if (value[0] != 0) {

                        preference.setSummary(
                                Helper.getNameByValueArray(
                                        selectValue,
                                        value[0],
                                        value[1],
                                        context
                                )
                        );
                    }
                    ((ListPreferenceView) findPreference(measure.getKey())).screen = this;
                }
            }

            return view;
        }


        /**
         * Called by a ListPreferenceView once the user picks an entry. It stores valueKey
         * synchronously and only then updates the summary. Keys that are not ListPreferenceView
         * are ignored, and nothing is written for them.
         */
        public void setSummary(String prefKey, String summary, String valueKey) {
            Preference preference = findPreference(prefKey);
            if (!(preference instanceof ListPreferenceView)) {
                return;
            }
            ListPreferenceView listPref = (ListPreferenceView) preference;
            editor.putString(prefKey, valueKey);
            editor.commit();
            listPref.setSummary(summary);
        }

        /**
         * A new map is built on every call. HashMap gives no iteration order, so the summaries are
         * filled in an arbitrary order.
         */
        public Map<String, int[]> getAppPreferences() {
            Map<String, int[]> mapSetting = new HashMap<>();

            int[] cloudCover = new int[]{R.array.cloud_cover_values, R.array.cloud_cover_names};
            int[] pressure = new int[]{R.array.pressure_values, R.array.pressure_names};
            int[] precipitation = new int[]{R.array.precipitation_values, R.array.precipitation_menu_names};
            int[] temperature = new int[]{R.array.temperature_values, R.array.temperature_names};
            int[] wind = new int[]{R.array.wind_values, R.array.wind_names};
            int[] horizontal_visibility = new int[]{R.array.horizontal_visibility_values, R.array.horizontal_visibility_names};

            mapSetting.put("CLOUD_COVER", cloudCover);
            mapSetting.put("PRESSURE", pressure);
            mapSetting.put("PRECIPITATION", precipitation);
            mapSetting.put("TEMPERATURE", temperature);
            mapSetting.put("WIND", wind);
            mapSetting.put("HORIZONTAL_VISIBILITY", horizontal_visibility);

            return mapSetting;
        }

    }

}
