package ru.rp5.rp5weatherhorizontal.screen;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.db.DataBaseFieldsEnum;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.DisplayMetricsHolder;
import ru.rp5.rp5weatherhorizontal.seekbarindicator.IndicatorSeekBar;
import ru.rp5.rp5weatherhorizontal.seekbarindicator.OnSeekChangeListener;
import ru.rp5.rp5weatherhorizontal.seekbarindicator.SeekParams;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;
import ru.rp5.rp5weatherhorizontal.view.ListPreferenceView;
import ru.rp5.rp5weatherhorizontal.widget.DefaultWidgetEnum;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget1x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget2x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget3x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget4x1;
import ru.rp5.rp5weatherhorizontal.widget.Rp5Widget5x1;

/***
 * Экран настройки виджета
 */
public class WidgetSettings extends AbstractActivity implements
        OnSeekChangeListener {

    private static Integer localPointId = null;
    private WidgetSettingsFragment widgetSettingsFragment;
    ArrayList<TextView> textViews;
    IndicatorSeekBar seekBar;
    private static String lastChosenWidgetStyle;
    Intent resultValue;

    static SharedPreferences
            preferences;

    static int widgetID;
    static int layoutSize;
    static Activity activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastChosenWidgetStyle = null;
        setContentView(R.layout.rp5_widget_preferences);

        setSystemPaddings();

        // An empty point list means there is nothing to show.
        if (FeedReaderDbHelper.getInstance(getApplicationContext()).getPointIdList().isEmpty()) {
            Helper.createToast(getApplicationContext(), (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getWindow().getDecorView().getRootView(), getApplicationContext().getString(R.string.no_cities_found));
            finish();
            return;
        }

        preferences = getApplicationContext().getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);

        textViews = new ArrayList<>();
        textViews.add(findViewById(R.id.text_size_0));
        textViews.add(findViewById(R.id.text_size_1));
        textViews.add(findViewById(R.id.text_size_2));
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekChangeListener(this);
        // Progress is restored from the saved font size before the labels are coloured, so the
        // stored value 0..2 selects the highlighted labels.
        seekBar.setProgress(PreferenceUtil.getInstance(getApplicationContext()).getWidgetFontSize());
        // Called by hand so the label colours and the preview match the restored size without a
        // user touch.
        onStopTrackingTouch(seekBar);

        Helper.setAppLocale(getApplicationContext(), Helper.getStingLocale(getApplicationContext()));

        widgetSettingsFragment = new WidgetSettingsFragment();
        // The fragment reads views through this static reference, so it must be set before the
        // fragment is added and its view is created.
        activityContext = this;
        // After a configuration change the fragment manager already holds a restored fragment;
        // adding another would stack two copies in the same container, so that one is used.
        if (getFragmentManager().findFragmentById(R.id.preference_content) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.preference_content, widgetSettingsFragment)
                    .commit();
        } else {
            widgetSettingsFragment = (WidgetSettingsFragment) getFragmentManager().findFragmentById(R.id.preference_content);
        }

        Bundle extras = getIntent().getExtras();
        layoutSize = Rp5Widget.WIDGET_LAYOUT_SIZE; //значение по-умолчанию
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // With no valid widget id there is nothing to configure.
            if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            }
            layoutSize = extras.getInt("EXTRA_APPWIDGET_SIZE", Rp5Widget.WIDGET_LAYOUT_SIZE);
        }

        // The stored -1 marks "no point chosen"; it is mapped to null so the fragment falls back
        // to the first point in the list.
        localPointId = getApplicationContext().getSharedPreferences("RP5_WIDGET_SETTINGS",
                Context.MODE_PRIVATE).getInt("POINT_ID_" + widgetID, -1);
        if (localPointId == -1) {
            localPointId = null;
        }
        // A size of 0 from the extras is treated as width 4, which also keeps the preview width
        // and the background index from being zero.
        if (layoutSize == 0) {
            layoutSize = Rp5Widget.WIDGET_LAYOUT_SIZE;
        }

        // The result is set to cancelled up front so that leaving with Back tells the launcher not
        // to place the widget.
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_CANCELED, resultValue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityContext == this) activityContext = null;
    }

    /***
     * клик по кнопке сохранения настроек
     * @param view элемент интерфейса
     */
    public void saveSharedPreferences(View view) {

        // localPointId is unboxed here; if it is still null the put throws, so a point must have
        // been resolved by the fragment first.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("RP5_WIDGET_SETTINGS", Context.MODE_PRIVATE).edit();
        editor.putInt("POINT_ID_" + widgetID, localPointId);
        editor.putString("WIDGET_STYLE_" + widgetID, lastChosenWidgetStyle);
        editor.apply();

        // All widgets of every size are redrawn, not only this one, because updateAppWidget reads
        // data from the database and is kept off the UI thread.
        new Thread() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Class<?>[] WIDGET_CLASSES = new Class[]{
                        Rp5Widget1x1.class,
                        Rp5Widget2x1.class,
                        Rp5Widget3x1.class,
                        Rp5Widget4x1.class,
                        Rp5Widget5x1.class
                };

                for (Class<?> widgetClass : WIDGET_CLASSES) {
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));

                    for (int appWidgetId : appWidgetIds) {
                        // Обновляем виджет
                        Rp5Widget.updateAppWidget(context, appWidgetManager, appWidgetId);
                    }
                }
            }
        }.start();

        // RESULT_OK with the widget id confirms placement; it is sent after the settings are
        // applied so the first update sees them.
        setResult(RESULT_OK, resultValue);
        finishAndRemoveTask();
    }

    private void setSystemPaddings() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The root takes the system bar insets as padding so content is not drawn under
                // the status or navigation bar.
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            }
        });
    }

    /**
     * Any view other than the first two labels selects the largest size, 2.
     */
    public void onTextSizeViewClick(View view) {
        if (view.getId() == R.id.text_size_0) {
            seekBar.setProgress(0);
        } else if (view.getId() == R.id.text_size_1) {
            seekBar.setProgress(1);
        } else {
            seekBar.setProgress(2);
        }
        onStopTrackingTouch(seekBar);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
        int progress = indicatorSeekBar.getProgress();
        // Labels up to and including the current step are highlighted; e.g. progress 1 colours
        // labels 0 and 1 and greys label 2.
        for (int i = 0; i < textViews.size(); i++) {
            if (i <= progress) {
                textViews.get(i).setTextColor(getApplicationContext().getResources().getColor(R.color.c_1899fe));
            } else {
                textViews.get(i).setTextColor(getApplicationContext().getResources().getColor(R.color.c_808080));
            }
        }
        PreferenceUtil.getInstance(getApplicationContext()).setWidgetFontSize(progress);

        // The fragment is null while onCreate restores the seek bar, so the preview is redrawn
        // only once the fragment exists.
        if (widgetSettingsFragment != null) {
            String style = widgetSettingsFragment.getWidgetStyle();
            widgetSettingsFragment.getWidgetPreview(style);
        }
    }

    /***
     * Фрагмент с настройками
     */
    public static class WidgetSettingsFragment extends PreferenceFragment {

        Context context;
        ListPreferenceView preferencePoint;
        ListPreferenceView preferenceStyle;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = getActivity();
            addPreferencesFromResource(R.xml.rp5_widget_preferences);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View content = super.onCreateView(inflater, container, savedInstanceState);
            if (content != null) {
                ListView list = content.findViewById(android.R.id.list);
                list.setPadding(0, 0, 0, 0);
                populatePointIdPrefControl();
                preferenceStyle = (ListPreferenceView) findPreference(PreferenceUtil.style);
                int[] styleArrays = {R.array.style_values, R.array.style_names};
                // The style is read before the summary is set, so a style held from the session
                // wins over the stored one.
                lastChosenWidgetStyle = getWidgetStyle();
                // The stored style is a value; it is turned into its display name here, and
                // updateWidgetPreviewAndSummary turns it back.
                updateWidgetPreviewAndSummary(getNameByValueArray(lastChosenWidgetStyle, styleArrays[0], styleArrays[1]));
                preferenceStyle.screen = this;
            }
            return content;
        }

        /***
         * Предустановка preferencePoint (все города, что есть у пользователя)
         */
        private void populatePointIdPrefControl() {
            preferencePoint = (ListPreferenceView) findPreference(PreferenceUtil.pointId);

            String[] pointIdList = FeedReaderDbHelper.getInstance(context).getAllPointWeatherNamesInArray();
            String[] pointList = FeedReaderDbHelper.getInstance(context).getAllPointWeatherNames().values().toArray(new String[0]);

            preferencePoint.setEntries(pointList);
            preferencePoint.setEntryValues(pointIdList);

            // With no saved point or no match, the first entry is chosen.
            int selectedIndex = 0;
            if (localPointId != null) {
                for (int i = 0; i < pointIdList.length; i++) {
                    if (pointIdList[i]
                            .equals(localPointId.toString())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            // An empty list leaves localPointId untouched; the activity has already started
            // closing in that case.
            if (pointIdList.length != 0) {
                preferencePoint.setValue(pointIdList[selectedIndex]);
                // Entry values hold point ids as strings, so the parse yields the id saved with
                // the widget.
                localPointId = Integer.parseInt(pointIdList[selectedIndex]);
                preferencePoint.setSummary(pointList[selectedIndex]);
                preferencePoint.screen = this;

                // Runs the same path as a user choice so the summary and preview show the chosen
                // point at once.
                onSharedPreferenceChanged(PreferenceUtil.pointId, pointList[selectedIndex]);
            }

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * The first argument is the preference key and the second is the chosen entry's display
         * name.
         */
        public void onSharedPreferenceChanged(String key,
                                              Object entryName) {
            Preference pointPreference = findPreference("POINT_ID");
            // Set summary to be the user-description for the selected point
            if (key.equals("POINT_ID")) {
                pointPreference.setSummary(entryName.toString());
                // The point id is looked up again from the displayed name.
                localPointId = FeedReaderDbHelper.getInstance(context).getPointWeatherID(entryName.toString());
                getWidgetPreview(getWidgetStyle());
            } else {
                updateWidgetPreviewAndSummary(entryName.toString());
            }
        }

        /***
         * Перерисовка виджета
         * @param widgetSummary имя стиля виджета
         */
        private void updateWidgetPreviewAndSummary(String widgetSummary) {
            int[] styleArrays = {R.array.style_values, R.array.style_names};
            preferenceStyle.setSummary(widgetSummary);
            // The summary holds a display name; it is mapped back to the style value that is saved
            // and used for the background.
            lastChosenWidgetStyle = getNameByValueArray(widgetSummary, styleArrays[1], styleArrays[0]);
            getWidgetPreview(lastChosenWidgetStyle);
        }

        /**
         * Maps an entry of one string array to the entry at the same index in the other; an entry
         * not found is returned unchanged.
         */
        private String getNameByValueArray(String entry, int valuesArrayId, int replacementsArrayId) {
            String[] values = getResources().getStringArray(valuesArrayId);
            String[] valueReplacements = getResources().getStringArray(replacementsArrayId);

            String returnObj = entry;
            for (String value : values) {
                if (value.equals(entry)) {
                    returnObj = valueReplacements[Arrays.asList(values).indexOf(entry)];
                }
            }

            return returnObj;
        }

        /***
         * Переопределение виджета в окне
         * @param style - текущий стиль
         */
        private void getWidgetPreview(String style) {
            // The preview layout is rebuilt on every redraw, so the text and background below are
            // applied to fresh views.
            resizeWidgetPreview();
            ArchiveResponse responseForPoint = (ArchiveResponse) FeedReaderDbHelper.getInstance(context).getPointWeatherByID(localPointId, DataBaseFieldsEnum.ARCHIVE.getFieldName());

            long currentTime = responseForPoint.getCurrentTime();
            TextView tempTextView = activityContext.findViewById(R.id.main_temp);
            TextView feelTempTextView = activityContext.findViewById(R.id.feel_temp);
            setTemperature(responseForPoint, currentTime, tempTextView, feelTempTextView);

            TextView headerTextView = activityContext.findViewById(R.id.city);
            TextView dateTextView = activityContext.findViewById(R.id.v);
            TextView timeTextView = activityContext.findViewById(R.id.time);
            setCityAndTime(responseForPoint, currentTime, headerTextView, dateTextView, timeTextView);
            // The width is passed as a zero-based index into the style's background array.
            setWidgetColor(layoutSize - 1, style);

            Rp5Widget.changedFontSize(
                    context, headerTextView, dateTextView, timeTextView, feelTempTextView, tempTextView);
        }

        private void resizeWidgetPreview() {
            LinearLayout previewLayout = activityContext.findViewById(R.id.preview);

            RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            int displayWidth = DisplayMetricsHolder.getDisplayMetrics(activityContext).widthInPx;

            // Each width unit counts as 74 dp; e.g. size 4 gives 296 dp before conversion to
            // pixels.
            int widgetWidthInDp = layoutSize * 74;
            int widgetWidthInPixels = Math.round(Helper.convertDpToPixel(widgetWidthInDp, context));
            int newWidth = displayWidth - widgetWidthInPixels;
            // если виджет почти не помещается на экран, превью растягивается на всю ширину
            if (newWidth < 74) {
                widgetWidthInPixels = displayWidth;
            }
            previewLayoutParams.width = (widgetWidthInPixels);

            FrameLayout widgetLayout = (FrameLayout) activityContext.getLayoutInflater().inflate(
                    (layoutSize == 1) ? R.layout.rp5_widget_small : R.layout.rp5_widget_medium,
                    null
            );
            widgetLayout.setLayoutParams(previewLayoutParams);

            previewLayout.removeAllViews();
            previewLayout.addView(widgetLayout);
        }

        private void setTemperature(ArchiveResponse responseForPoint, long currentTime, TextView temperatureTextView, TextView feelTemperatureTextView) {

            int temperature = Helper.interpolateTemperature(responseForPoint, false, currentTime);
            temperatureTextView.setText(temperature + "°");
            Integer feelTemperature = Helper.getFeelTemperature(responseForPoint, false, currentTime);
            // The feel-like line is shown only when it differs from the air temperature; otherwise
            // it is cleared.
            if (feelTemperature != null && temperature != feelTemperature) {
                feelTemperatureTextView.setText(context.getString(R.string.feel_like) + " " + feelTemperature + "°");
            } else {
                feelTemperatureTextView.setText("");
            }
        }

        private void setCityAndTime(ArchiveResponse responseForPoint, long currentTime, TextView headerTextView, TextView dateTextView, TextView timeTextView) {
            headerTextView.setText(responseForPoint.getResponseObject().getWhere());
            dateTextView.setText(context.getString(R.string.in_time));
            String timeFormat = context.getString(R.string.widget_time_24);
            if (!DateFormat.is24HourFormat(context)) {
                timeFormat = context.getString(R.string.widget_time_12);
            }
            // The time pattern follows the system 12/24-hour setting and the app's language, not
            // the device locale.
            SimpleDateFormat format = new SimpleDateFormat(timeFormat, new Locale(Helper.getStingLocale(context)));
            timeTextView.setText(format.format(new Date(currentTime)));
        }

        private void setWidgetColor(int backgroundIndex, String style) {
            // Widths past 4 reuse the last background, index 3, so the array lookup stays in
            // range.
            if (backgroundIndex > 3) {
                backgroundIndex = 3;
            }
            ViewGroup widgetBackground = activityContext.findViewById(R.id.preview).findViewById(R.id.widget_background);
            int padding = (int) Helper.convertDpToPixel(8, context);

            if (widgetBackground != null) {

                // The old background is cleared before the new one is set.
                widgetBackground.setBackgroundResource(0);
                switch (style) {
                    case "black":
                        widgetBackground.setBackgroundResource(R.drawable.appwidget_black);
                        widgetBackground.setPadding(padding, padding, padding, padding);
                        break;
                    case "white":
                        widgetBackground.setBackgroundResource(R.drawable.appwidget_white);
                        widgetBackground.setPadding(padding, padding, padding, padding);
                        break;
                    case "transparent":
                        widgetBackground.setBackgroundResource(R.drawable.appwidget_transparent);
                        widgetBackground.setPadding(padding, padding, padding, padding);
                        break;
                    case "clear":
                        widgetBackground.setBackgroundResource(R.drawable.appwidget_clear);
                        widgetBackground.setPadding(padding, padding, padding, padding);
                        break;
                    default:
                        // Any other style is looked up in the widget style table and picks the
                        // drawable for this width.
                        widgetBackground.setBackgroundResource(((int[]) Rp5Widget.getWidgetStyles(activityContext).get(style))[backgroundIndex]);
                        widgetBackground.setPadding(padding, padding, padding, padding);
                        break;
                }
            }
        }

        /***
         * Получение текущего стиля виджета
         * @return текущий стиль
         */
        private String getWidgetStyle() {
            // A style chosen in this session takes precedence over the saved one.
            if (lastChosenWidgetStyle != null && !lastChosenWidgetStyle.isEmpty()) {
                return lastChosenWidgetStyle;
            }

            String style = context.getSharedPreferences("RP5_WIDGET_SETTINGS", Context.MODE_PRIVATE).getString("WIDGET_STYLE_" + widgetID, "");
            if (style == null || style.isEmpty()) {
                // With no saved style, the default style depends on the current month; Calendar
                // months start at 0, so 1 is added to get 1..12.
                Calendar calendar = Calendar.getInstance();
                int monthOfYear = calendar.get(Calendar.MONTH) + 1;

                return DefaultWidgetEnum.findByMonthNumber(monthOfYear);
            } else {
                return style;
            }
        }
    }
}
