package ru.rp5.rp5weatherhorizontal.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.CheckBoxPreferenceView;
import ru.rp5.rp5weatherhorizontal.view.ListPreferenceView;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget;

/**
 * Hosts NotificationSettingsFragment in the preference_content container. Tapping the header or
 * any pause closes the screen.
 */
@SuppressWarnings("deprecation")
public class ScreenAppNotificationSettings extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_app_notification_preferences);

        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.preference_content, new NotificationSettingsFragment());
        transaction.commit();

        ((TextView)findViewById(R.id.headerTitle)).setText(R.string.preferences_notification_title);


        findViewById(R.id.header_form).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finishScreen();}});

    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means this screen never stays in the back stack, and each visit
        // starts with a fresh fragment.
        finishScreen();
    }

    private void finishScreen(){
        finish();
    }

    /**
     * Keeps the notification checkbox, the target station list and the stored target id
     * consistent. The target list can only be edited while notifications are on.
     */
    public static class NotificationSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        Context context;

        CheckBoxPreferenceView statusPreference;
        ListPreferenceView targetPreference;
        static LinkedTreeMap<Integer, String> targetEntries;
        static SharedPreferences sharedPrefs;
        /**
         * A stored id of 0 means no target has been chosen. With exactly one station, that station
         * is shown but not saved. While the id stays 0 the summary is left as it is. Widgets are
         * refreshed on every call.
         */
        public void updateSummary()
        {
            Integer stID = PreferenceUtil.getInstance(context).getNotificationTargetId();

            if(stID==0 && (targetEntries.size() == 1))
            {
                //Если станция еще не задана и вариант станции только один, показываем эту станцию
                Map.Entry<Integer, String> entry = targetEntries.entrySet().iterator().next();
                stID = entry.getKey();
            }
            if(stID != 0)
                targetPreference.setSummary(targetEntries.get(stID));

            Rp5Widget.allWidgetsUpdate(context);
        }
        /**
         * Looks the station up by its display name, and the last match wins. If no name matches, 0
         * is stored, which reads as "not chosen".
         */
        public void selectTarget(String _stName)
        {
            Integer _stID = 0;
            for (Map.Entry<Integer, String> entry : targetEntries.entrySet()) {
                if(entry.getValue().equals(_stName)){_stID = entry.getKey();}
            }
            PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.KEY_NOTIFICATION_TARGET_ID, _stID);
            updateSummary();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = getActivity();
            sharedPrefs = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

            addPreferencesFromResource(R.xml.rp5_app_notification_preferences);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                ListView list = view.findViewById(android.R.id.list);
                // Clears the default list padding so the rows rely on their own 16dp inset.
                list.setPadding(0, 0, 0, 0);

                targetPreference = (ListPreferenceView) findPreference("NOTIFICATION_TARGET_ID");
                statusPreference = (CheckBoxPreferenceView)findPreference("NOTIFICATION_STATUS");

                boolean status = sharedPrefs.getBoolean(PreferenceUtil.KEY_NOTIFICATION_STATUS, false);
                // This is the same enabled rule that onSharedPreferenceChanged applies when the
                // checkbox changes.
                targetPreference.setEnabled(status);
                statusPreference.setChecked(status);

                LinkedTreeMap<Integer, String> vals = FeedReaderDbHelper.getInstance(context).getAllPointWeatherNames();
                targetEntries = vals;
                // Labels come from values() and ids from keySet(). The nth label pairs with the
                // nth id only if both iterate in the same order.
                targetPreference.setEntries(vals.values().toArray(new String[0]));

                ArrayList<String> keysArray = new ArrayList<>();
                for (Integer key: vals.keySet()) {
                    keysArray.add(key.toString());
                }

                targetPreference.setEntryValues(keysArray.toArray(new String[0]));
                String summary = FeedReaderDbHelper.getInstance(context).getPointWeatherName(ScreenApp.POINT_ID);
                // The initial value and summary come from the point on show, not the
                // stored target. onResume runs afterwards and replaces the summary when a target
                // is stored.
                targetPreference.setValue(String.valueOf(ScreenApp.POINT_ID));
                targetPreference.setSummary(summary);
                // Gives the list preference a reference back to this fragment.
                targetPreference.screen = this;
            }
            return view;
        }

        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        public void onResume() {
            super.onResume();
            Helper.l("------ NOTS onResume");
            // The listener is only active between onResume and onPause. The target key is replayed
            // once so the summary reflects changes made while paused.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(sharedPrefs, "NOTIFICATION_TARGET_ID");
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Helper.l("------ NOTS onSharedPreferenceChanged");
            if (key.equals("NOTIFICATION_STATUS")) {
                ListPreferenceView targetP = (ListPreferenceView) findPreference("NOTIFICATION_TARGET_ID");
                if(prefs.getBoolean("NOTIFICATION_STATUS", false))
                {
                    targetP.setEnabled(true);
                }
                else
                {
                    targetP.setEnabled(false);
                }


                // The checkbox writes to the preference screen's store, so its value is copied
                // into PreferenceUtil's store under its own key.
                PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.KEY_NOTIFICATION_STATUS, prefs.getBoolean("NOTIFICATION_STATUS", false));


                Integer stID = PreferenceUtil.getInstance(context).getNotificationTargetId();
                if (PreferenceUtil.getInstance(context).isNotificationEnabled()) {
                    if (stID.equals(0)) {
                        // When notifications are on, no target is set and only one station exists,
                        // that station is saved. updateSummary only displays it in the same case.
                        if (PreferenceUtil.getInstance(context).getNotificationTargetId() == 0 && (targetEntries.size() == 1)) {
                            //Если станция еще не задана и вариант станции только один, устанавливаем эту станцию
                            Map.Entry<Integer, String> entry = targetEntries.entrySet().iterator().next();
                            PreferenceUtil.getInstance(context).changePreference(PreferenceUtil.KEY_NOTIFICATION_TARGET_ID, entry.getKey());
                        }
                    }
                }

                Rp5Widget.allWidgetsUpdate(context);
            }
            else if (key.equals("NOTIFICATION_TARGET_ID")) {
                updateSummary();
            }
        }
    }

}
