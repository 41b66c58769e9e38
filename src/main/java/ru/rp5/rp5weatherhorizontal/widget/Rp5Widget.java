package ru.rp5.rp5weatherhorizontal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.controller.TemperatureController;
import ru.rp5.rp5weatherhorizontal.db.DataBaseFieldsEnum;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.screen.StartUp;
import ru.rp5.rp5weatherhorizontal.screen.WidgetSettings;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.MyContextWrapper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Реализация виджета
 */
public class Rp5Widget extends AppWidgetProvider {

    /**
     * Single preferences file shared by every widget instance; the per-widget keys below get the
     * widget id appended.
     */
    public static final String PREFS_NAME = "RP5_WIDGET_SETTINGS";

    /**
     * Prefix for the stored point id, e.g. "POINT_ID_17" for widget 17; a stored value of 0 means
     * no point is set.
     */
    public static final String POINT_ID = "POINT_ID_";

    public static final String EXTRA_APPWIDGET_SIZE = "EXTRA_APPWIDGET_SIZE";

    public static final String WIDGET_VIEW = "WIDGET_VIEW_";

    public static final String WIDGET_STYLE = "WIDGET_STYLE_";

    /**
     * Cell count used for the font sizes in changedFontSize, which has no real widget to measure.
     */
    public static int WIDGET_LAYOUT_SIZE = 4;

    /**
     * Built once when the class loads; applyFontSize and changedFontSize only ever read it.
     */
    private static HashMap<KeySize, Float> fontSizeHashMap = getFontSizeHashMap();

    /**
     * Action set on the update-button broadcast, so WidgetService can tell that press apart from
     * other intents.
     */
    public static String updateAction = "com.example.myApp.SOME_BUTTON_PRESSED";

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // Each id gets a full rebuild, so one widget's state never depends on another's.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the three per-widget keys so a later widget reusing the id starts with no point
        // and no style.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (int widgetId : appWidgetIds) {
            editor.remove(POINT_ID + widgetId);
            editor.remove(WIDGET_VIEW + widgetId);
            editor.remove(WIDGET_STYLE + widgetId);
        }
        // apply() writes in the background, so the cleanup does not block the broadcast.
        editor.apply();
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // Shows the layout that matches the new width at once, before the slower full update
        // below.
        RemoteViews rv = getRemoteViews(context, minWidth);
        appWidgetManager.updateAppWidget(appWidgetId, rv);

        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);

        // Full rebuild after the bare layout, restoring data, style and click handlers for the new
        // size.
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * One cell gets the small layout; anything wider gets the medium one.
     */
    private RemoteViews getRemoteViews(Context context, int minWidth) {
        if (getCellsForSize(minWidth) == 1) {
            return new RemoteViews(context.getPackageName(),
                    R.layout.rp5_widget_small);
        }

        return new RemoteViews(context.getPackageName(),
                R.layout.rp5_widget_medium);
    }

    /**
     * Every provider class has to be listed here, since ids are looked up per component. A class
     * left out keeps stale data.
     */
    public static void allWidgetsUpdate(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Must stay in step with the list in showSyncVision.
        Class[] widgetList = new Class[]{
                Rp5Widget1x1.class,
                Rp5Widget2x1.class,
                Rp5Widget3x1.class,
                Rp5Widget4x1.class,
                Rp5Widget5x1.class
        };
        for (Class cls: widgetList){
            ComponentName componentName = new ComponentName(context, cls);
            int ids[] = appWidgetManager.getAppWidgetIds(componentName);
            for (int widgetId : ids) {
                updateAppWidget(context, appWidgetManager, widgetId);
            }
        }
    }

    /**
     * Swaps the static update button for the animated one on every widget while a sync runs.
     * updateAppWidget swaps them back, so a sync should end with a call to allWidgetsUpdate.
     */
    public static void showSyncVision(Context context){

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Class[] widgetList = new Class[]{
                Rp5Widget1x1.class,
                Rp5Widget2x1.class,
                Rp5Widget3x1.class,
                Rp5Widget4x1.class,
                Rp5Widget5x1.class,
        };
        for (Class cls: widgetList){
            ComponentName componentName = new ComponentName(context, cls);
            int ids[] = appWidgetManager.getAppWidgetIds(componentName);
            for (int widgetId : ids) {
                String layoutName = getWidgetStyleName(appWidgetManager, widgetId);
                Resources resources = context.getResources();
                // Layout chosen by name at runtime; getIdentifier returns 0 if no resource has
                // that name.
                int resId = resources.getIdentifier(layoutName, "layout", context.getPackageName());
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        resId);
                views.setViewVisibility(R.id.widgetUpdateButton, View.INVISIBLE);
                views.setViewVisibility(R.id.widgetUpdateButtonAnimated, View.VISIBLE);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }


    /**
     * Rebuilds one widget from scratch: style, click handlers, data and font sizes, in that order,
     * then pushes it. RemoteViews are replaced whole, so anything not set here is lost.
     */
    public static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager, int widgetId) {

        String layoutName = getWidgetStyleName(appWidgetManager, widgetId);
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(layoutName, "layout", context.getPackageName());
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty or unknown style name matches no entry below, and the layout's default
        // background stays.
        String styleName = prefs.getString(WIDGET_STYLE + widgetId, "");

        RemoteViews views = new RemoteViews(context.getPackageName(),
                resId);

        Map<String, Object> widgetStyles = getWidgetStyles(context);
        // At most one entry can match, because map keys are unique.
        for (Map.Entry<String, Object> entry : widgetStyles.entrySet()) {

            if (styleName.equals(entry.getKey())) {
                // Clears both background slots first, so a solid colour and an image never show
                // together after the style changes.
                views.setInt(R.id.widget_background, "setBackgroundResource", 0);
                views.setImageViewResource(R.id.widget_background_image, 0);
                // 8 dp converted to pixels for the current screen density.
                int padding = (int) Helper.convertDpToPixel(8, context);

                // These four styles map to a single drawable id; every other style maps to an
                // int[4] of sizes.
                if (entry.getKey().equals("clear") || entry.getKey().equals("transparent") || entry.getKey().equals("white") || entry.getKey().equals("black")) {
                    views.setInt(R.id.widget_background, "setBackgroundResource", (int) entry.getValue());
                } else {
                    // getWidgetSize returns 1 to 5, so this is 0 to 4. For example, 5 cells gives
                    // 4, which is then capped to 3, the last index of the four-size array.
                    int widgetSize = getWidgetSize(appWidgetManager, widgetId)-1;

                    if (widgetSize > 3) {
                        widgetSize = 3;
                    }
                    views.setImageViewResource(R.id.widget_background_image, ((int[]) entry.getValue())[widgetSize]);
                }
                views.setViewPadding(R.id.widget_background, padding, padding, padding, padding);
            }
        }

        // Default 0 stands for "no point chosen" and is checked in updateView.
        int pointId = prefs.getInt(POINT_ID + widgetId, 0);

        Intent intent = new Intent(context, StartUp.class);
        intent.putExtra("POINT_ID", pointId);
        intent.putExtra("WIDGET", widgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The point id is the request code. Widgets showing the same point share this
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of the widget
        // updated last.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                pointId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_background, pendingIntent);

        Intent widgetSettings = new Intent(context, WidgetSettings.class);
        widgetSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        widgetSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        widgetSettings.putExtra(EXTRA_APPWIDGET_SIZE, getWidgetSize(appWidgetManager, widgetId));
        // The widget id is the request code, so each widget's button opens its own settings.
        PendingIntent pendingIntentWidgetSettings = PendingIntent.getActivity(
                context,
                widgetId,
                widgetSettings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetSettingsButton, pendingIntentWidgetSettings);

        Intent updateWidgetService = new Intent(context, WidgetService.class);
        updateWidgetService.setAction(updateAction);
        // Request code 0 and the same intent for all widgets, so every update button shares one
        // broadcast.
        PendingIntent pendingIntentServiceSettings = PendingIntent.getBroadcast(context,
                0,
                updateWidgetService,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetUpdateButton, pendingIntentServiceSettings);
        // Resets the buttons that showSyncVision swapped, ending the sync animation.
        views.setViewVisibility(R.id.widgetUpdateButton, View.VISIBLE);
        views.setViewVisibility(R.id.widgetUpdateButtonAnimated, View.INVISIBLE);


        // Fills the text and sizes into the same views object before the single push below.
        updateView(appWidgetManager, views, context, widgetId);

        appWidgetManager.updateAppWidget(widgetId, views);

    }


    public static void updateView(AppWidgetManager appWidgetManager,
                                  RemoteViews views, Context context, int widgetId) {

        // Sets the JVM-wide default zone to UTC. Every later Date or format call in the process is
        // affected, including the time shown in populateWidgetData.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        TimeZone.setDefault(timeZone);

        // Locale is applied before any string resource is read for the texts.
        Helper.setAppLocale(context, Helper.getStingLocale(context));

        boolean isPopulate = false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int pointId = prefs.getInt(POINT_ID + widgetId, 0);

        // A point id left in preferences may no longer be in the database. It is only used if it
        // is still listed.
        List<Integer> integerList = FeedReaderDbHelper.getInstance(context).getPointIdList();
        Boolean isPointExisting = false;
        for (Integer point: integerList){
            // Integer is compared with int here, so the Integer is unboxed and the values are
            // compared, not the references.
            if (point==pointId) isPointExisting = true;
        }

        if (pointId != 0 && isPointExisting) {
            isPopulate = populateWidgetData(context, pointId, views);
        }

        // No point, a deleted point, or no cached archive all lead to the same placeholder texts.
        if (!isPopulate) {
            setTextAndAttribute(context, views, R.id.main_temp, "N/A");
            setTextAndAttribute(context, views, R.id.feel_temp, "");
            setTextAndAttribute(context, views, R.id.city, "N/A");
            setTextAndAttribute(context, views, R.id.v, "");
            setTextAndAttribute(context, views, R.id.time, "");
        }

        // Runs on both paths, so the placeholder texts get sized too.
        applyFontSize(context, appWidgetManager, views, widgetId);


    }

    /**
     * Returns true only when a cached archive with a response object exists; otherwise it leaves
     * the views untouched.
     */
    private static boolean populateWidgetData(final Context context, final int pointId, final RemoteViews views) {
        String formatterString = context.getString(R.string.widget_time_24);
        // Follows the device 12/24-hour setting, not the app locale.
        if (!DateFormat.is24HourFormat(context)) {
            formatterString = context.getString(R.string.widget_time_12);
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat(formatterString, new Locale(Helper.getStingLocale(context)));
        FeedReaderDbHelper dbHelper = FeedReaderDbHelper.getInstance(context);
        ArchiveResponse currentResponse = (ArchiveResponse) dbHelper.getPointWeatherByID(pointId, DataBaseFieldsEnum.ARCHIVE.getFieldName());

        if (currentResponse != null && currentResponse.getResponseObject() != null) {
            String where = currentResponse.getResponseObject().getWhere();
            // Formatted with the default zone, which updateView has set to UTC.
            long currTime = currentResponse.getCurrentTime();
            String mTime = timeFormat.format(new Date(currTime));

            TemperatureController temperatureController = new TemperatureController(context, pointId);
            TemperatureController.TemperatureHolder temperatureHolder = temperatureController.get(currentResponse.getResponseObject(), currTime);
            String temperature = "";
            // Either temperature can be missing on its own; a missing value becomes an empty
            // string, not "null".
            if (temperatureHolder != null && temperatureHolder.temperature != null) {
                temperature = temperatureHolder.temperatureText;
            }
            String feels_like = "";
            if (temperatureHolder != null && temperatureHolder.feelTemperature != null) {
                // Uses the localized context so the label matches the app language, not the system
                // language.
                feels_like = getContext(context).getString(R.string.app_feel_like) + " " + temperatureHolder.feelTemperatureText;
            }

            setTextAndAttribute(context, views, R.id.main_temp, temperature);
            setTextAndAttribute(context, views, R.id.feel_temp, feels_like);
            setTextAndAttribute(context, views, R.id.city, where);
            setTextAndAttribute(context, views, R.id.v, getContext(context).getString(R.string.in_time));
            setTextAndAttribute(context, views, R.id.time, mTime);
            return true;

        }
        return false;

    }

    /**
     * Every widget text goes through here so that font option 2 gets the same typeface on all
     * fields.
     */
    private static void setTextAndAttribute(Context context, RemoteViews views, int id, String text) {
        SpannableString spannableString = new SpannableString(text);
        Integer fontSize = PreferenceUtil.getInstance(context).getWidgetFontSize();

        // Option 2 applies the regular font over the whole string; other values use the layout's
        // typeface.
        if (fontSize == 2) {
            spannableString.setSpan(new TypefaceSpan(context.getResources().getString(R.string.mainFontRegular)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            views.setTextViewText(id, spannableString);

        } else {
            views.setTextViewText(id, text);

        }

    }

    /**
     * Maps a style name to a drawable. Solid styles map to an Integer id. Picture styles map to an
     * int[4] ordered small, medium, xmedium, large, indexed by cells minus one. The map is rebuilt
     * on every call.
     */
    public static Map<String, Object> getWidgetStyles(Context context) {
        Map<String, Object> widgetStyles = new HashMap<String, Object>();

        widgetStyles.put("transparent", R.drawable.appwidget_transparent);
        widgetStyles.put("clear", R.drawable.appwidget_clear);
        widgetStyles.put("white", R.drawable.appwidget_white);
        widgetStyles.put("black", R.drawable.appwidget_black);
        widgetStyles.put("rock", new int[]{
                R.drawable.widget_m_small,
                R.drawable.widget_m_medium,
                R.drawable.widget_m_xmedium,
                R.drawable.widget_m_large});
        widgetStyles.put("wood", new int[]{
                R.drawable.widget_wd_small,
                R.drawable.widget_wd_medium,
                R.drawable.widget_wd_xmedium,
                R.drawable.widget_wd_large});
        widgetStyles.put("cliff", new int[]{
                R.drawable.widget_sc_small,
                R.drawable.widget_sc_medium,
                R.drawable.widget_sc_xmedium,
                R.drawable.widget_sc_large});
        widgetStyles.put("bay", new int[]{
                R.drawable.widget_gg_small,
                R.drawable.widget_gg_medium,
                R.drawable.widget_gg_xmedium,
                R.drawable.widget_gg_large});
        widgetStyles.put("sky", new int[]{
                R.drawable.widget_es_small,
                R.drawable.widget_es_medium,
                R.drawable.widget_es_xmedium,
                R.drawable.widget_es_large});
        widgetStyles.put("field", new int[]{
                R.drawable.widget_fd_small,
                R.drawable.widget_fd_medium,
                R.drawable.widget_fd_xmedium,
                R.drawable.widget_fd_large});
        widgetStyles.put("branch", new int[]{
                R.drawable.widget_sob_small,
                R.drawable.widget_sob_medium,
                R.drawable.widget_sob_xmedium,
                R.drawable.widget_sob_large});
        widgetStyles.put("spruce", new int[]{
                R.drawable.widget_scf_small,
                R.drawable.widget_scf_medium,
                R.drawable.widget_scf_xmedium,
                R.drawable.widget_scf_large});
        widgetStyles.put("crimson", new int[]{
                R.drawable.widget_ca_small,
                R.drawable.widget_ca_medium,
                R.drawable.widget_ca_xmedium,
                R.drawable.widget_ca_large});
        widgetStyles.put("urinary", new int[]{
                R.drawable.widget_gbs_small,
                R.drawable.widget_gbs_medium,
                R.drawable.widget_gbs_xmedium,
                R.drawable.widget_gbs_large});
        widgetStyles.put("holodryga", new int[]{
                R.drawable.widget_wel_small,
                R.drawable.widget_wel_medium,
                R.drawable.widget_wel_xmedium,
                R.drawable.widget_wel_large});
        widgetStyles.put("springMountains", new int[]{
                R.drawable.widget_sp_small,
                R.drawable.widget_sp_medium,
                R.drawable.widget_sp_xmedium,
                R.drawable.widget_sp_large});
        widgetStyles.put("floweredTree", new int[]{
                R.drawable.widget_bt_small,
                R.drawable.widget_bt_medium,
                R.drawable.widget_bt_xmedium,
                R.drawable.widget_bt_large});
        widgetStyles.put("fieldCrocusEvening", new int[]{
                R.drawable.widget_cfe_small,
                R.drawable.widget_cfe_medium,
                R.drawable.widget_cfe_xmedium,
                R.drawable.widget_cfe_large});
        widgetStyles.put("dandelionSpaces", new int[]{
                R.drawable.widget_ds_small,
                R.drawable.widget_ds_medium,
                R.drawable.widget_ds_xmedium,
                R.drawable.widget_ds_large});
        widgetStyles.put("floweringCherryBranches", new int[]{
                R.drawable.widget_fcb_small,
                R.drawable.widget_fcb_medium,
                R.drawable.widget_fcb_xmedium,
                R.drawable.widget_fcb_large});
        widgetStyles.put("yellowDaisies", new int[]{
                R.drawable.widget_yc_small,
                R.drawable.widget_yc_medium,
                R.drawable.widget_yc_xmedium,
                R.drawable.widget_yc_large});
        // Numbered styles 21 to 114, named with three digits: 21 becomes "widget_021", 114 stays
        // "widget_114".
        for (int i = 21; i <= 114; i++) {
            StringBuilder num = new StringBuilder(Integer.toString(i));
            if (num.length() == 1) {
                num.insert(0, "00");
            } else if (num.length() == 2) {
                num.insert(0, "0");
            }
            int[] R_id = new int[4];
            String widgetFileName = "widget_" + num;
            String fileSnameS = widgetFileName + "_small";
            String fileSnameM = widgetFileName + "_medium";
            String fileSnameN = widgetFileName + "_xmedium";
            String fileSnameL = widgetFileName + "_large";

            // Any size missing from resources gets id 0 in the array, which shows no image.
            R_id[0] = context.getResources().getIdentifier(
                    fileSnameS, "drawable", context.getPackageName());
            R_id[1] = context.getResources().getIdentifier(
                    fileSnameM, "drawable", context.getPackageName());
            R_id[2] = context.getResources().getIdentifier(
                    fileSnameN, "drawable", context.getPackageName());
            R_id[3] = context.getResources().getIdentifier(
                    fileSnameL, "drawable", context.getPackageName());

            // The key is the bare "widget_NNN" name, which is also the value stored as a widget
            // style.
            widgetStyles.put(widgetFileName, R_id);

        }

        return widgetStyles;
    }

    /**
     * Returns a context in the app's chosen language, for reading localized strings.
     */
    public static Context getContext(Context context) {
        Context localizedContext = Helper.setAppLocale(context, Helper.getStingLocale(context));
        return MyContextWrapper.wrap(localizedContext, Helper.getStingLocale(localizedContext));
    }

    /**
     * Layout name for getIdentifier; must match the choice in getRemoteViews.
     */
    private static String getWidgetStyleName(AppWidgetManager appWidgetManager, int widgetId) {
        if (getWidgetSize(appWidgetManager, widgetId) == 1) {
            return "rp5_widget_small";
        }
        return "rp5_widget_medium";
    }

    /**
     * Key of the font table: field name, font option and cell count. Neither equals nor hashCode
     * allows null parts; a null is unboxed and throws.
     */
    private static class KeySize {
        String field;
        Integer fontSize;
        Integer cellsCount;

        KeySize(String field, Integer fontSize, Integer cellsCount) {
            this.field = field;
            this.fontSize = fontSize;
            this.cellsCount = cellsCount;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof KeySize)) {
                return false;
            }
            KeySize keySize = (KeySize) o;
            return Objects.equals(field, keySize.field) &&
                    Integer.compare(fontSize, keySize.fontSize) == 0 &&
                    Double.compare(cellsCount, keySize.cellsCount) == 0;
        }

        @Override
        public int hashCode() {
            int result = 17;
            // Same fields as equals, so equal keys hash alike.
            result = 31 * result + field.hashCode();
            result = 31 * result + fontSize;
            result = 31 * result + cellsCount;
            return result;
        }
    }

    /**
     * Cell count from the widget's current minimum width, from 1 up to a cap of 5.
     */
    private static int getWidgetSize(AppWidgetManager appWidgetManager, int widgetId) {

        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int widgetSize = getCellsForSize(minWidth);
        if (widgetSize >= 5) {
            widgetSize = 5;
        }
        return widgetSize;
    }


    /**
     * Возвращает кол-во ячеек для указанного размера
     * По формуле 70 * n - 30
     */
    private static int getCellsForSize(int size) {
        // Starts at 2 so that widths up to 110 give 1 cell. For example, 110 gives 1, 111 gives 2,
        // 250 gives 3, and 0 gives 1.
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }


    /**
     * Looks up sizes by font option and cell count. The option must be 0 to 2, or get returns null
     * and unboxing to float throws.
     */
    private static void applyFontSize(Context context, AppWidgetManager appWidgetManager, RemoteViews views, int widgetId) {
        Integer fontSize = PreferenceUtil.getInstance(context).getWidgetFontSize();
        Integer cellsCount = getWidgetSize(appWidgetManager, widgetId);
        views.setTextViewTextSize(R.id.city, TypedValue.COMPLEX_UNIT_DIP, fontSizeHashMap.get(new KeySize("city", fontSize, cellsCount)));

        // Time and the "in time" label always share one size.
        Float textSize = fontSizeHashMap.get(new KeySize("time", fontSize, cellsCount));
        views.setTextViewTextSize(R.id.time, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.v, TypedValue.COMPLEX_UNIT_DIP, textSize);
        views.setTextViewTextSize(R.id.feel_temp, TypedValue.COMPLEX_UNIT_DIP, fontSizeHashMap.get(new KeySize("feelTemperature", fontSize, cellsCount)));
        views.setTextViewTextSize(R.id.main_temp, TypedValue.COMPLEX_UNIT_DIP, fontSizeHashMap.get(new KeySize("temperature", fontSize, cellsCount)));
    }

    /**
     * Applies the widget font sizes to ordinary TextViews, using the fixed WIDGET_LAYOUT_SIZE as
     * the cell count.
     */
    public static void changedFontSize(Context context, TextView city, TextView city_copy, TextView time, TextView feelTemp, TextView mainTemp) {
        Integer fontSize = PreferenceUtil.getInstance(context).getWidgetFontSize();
        Float cityFontSize = fontSizeHashMap.get(new KeySize("city", fontSize, WIDGET_LAYOUT_SIZE));
        city.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cityFontSize);
        city_copy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cityFontSize);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeHashMap.get(new KeySize("time", fontSize, WIDGET_LAYOUT_SIZE)));
        feelTemp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeHashMap.get(new KeySize("feelTemperature", fontSize, WIDGET_LAYOUT_SIZE)));
        mainTemp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeHashMap.get(new KeySize("temperature", fontSize, WIDGET_LAYOUT_SIZE)));
        // Same typeface rule as setTextAndAttribute, applied to plain views.
        if (fontSize.equals(2)) {
            city.setTypeface(Typeface.create(context.getResources().getString(R.string.mainFontRegular), Typeface.NORMAL));
            city_copy.setTypeface(Typeface.create(context.getResources().getString(R.string.mainFontRegular), Typeface.NORMAL));
            time.setTypeface(Typeface.create(context.getResources().getString(R.string.mainFontRegular), Typeface.NORMAL));
            feelTemp.setTypeface(Typeface.create(context.getResources().getString(R.string.mainFontRegular), Typeface.NORMAL));
            mainTemp.setTypeface(Typeface.create(context.getResources().getString(R.string.mainFontRegular), Typeface.NORMAL));
        }

    }

    /**
     * Covers font options 0 to 2 and cell counts 1 to 5 for four fields. Any gap makes a lookup
     * return null.
     */
    private static HashMap<KeySize, Float> getFontSizeHashMap() {

        HashMap<KeySize, Float> fontSizeHashMap = new HashMap<>();
        // A size of 0 at one cell hides the city text on the narrowest widget; the feel
        // temperature is set the same way.
        fontSizeHashMap.put(new KeySize("city", 0, 1), 0F);
        fontSizeHashMap.put(new KeySize("city", 0, 2), 11F);
        fontSizeHashMap.put(new KeySize("city", 0, 3), 14F);
        fontSizeHashMap.put(new KeySize("city", 0, 4), 14F);
        fontSizeHashMap.put(new KeySize("city", 0, 5), 14F);
        fontSizeHashMap.put(new KeySize("city", 1, 1), 0F);
        fontSizeHashMap.put(new KeySize("city", 1, 2), 12F);
        fontSizeHashMap.put(new KeySize("city", 1, 3), 14F);
        fontSizeHashMap.put(new KeySize("city", 1, 4), 14F);
        fontSizeHashMap.put(new KeySize("city", 1, 5), 14F);
        fontSizeHashMap.put(new KeySize("city", 2, 1), 0F);
        fontSizeHashMap.put(new KeySize("city", 2, 2), 12F);
        fontSizeHashMap.put(new KeySize("city", 2, 3), 14F);
        fontSizeHashMap.put(new KeySize("city", 2, 4), 15F);
        fontSizeHashMap.put(new KeySize("city", 2, 5), 15F);

        fontSizeHashMap.put(new KeySize("time", 0, 1), 12F);
        fontSizeHashMap.put(new KeySize("time", 0, 2), 12F);
        fontSizeHashMap.put(new KeySize("time", 0, 3), 12F);
        fontSizeHashMap.put(new KeySize("time", 0, 4), 12F);
        fontSizeHashMap.put(new KeySize("time", 0, 5), 12F);
        fontSizeHashMap.put(new KeySize("time", 1, 1), 12F);
        fontSizeHashMap.put(new KeySize("time", 1, 2), 12F);
        fontSizeHashMap.put(new KeySize("time", 1, 3), 12F);
        fontSizeHashMap.put(new KeySize("time", 1, 4), 12F);
        fontSizeHashMap.put(new KeySize("time", 1, 5), 12F);
        fontSizeHashMap.put(new KeySize("time", 2, 1), 12F);
        fontSizeHashMap.put(new KeySize("time", 2, 2), 12F);
        fontSizeHashMap.put(new KeySize("time", 2, 3), 12F);
        fontSizeHashMap.put(new KeySize("time", 2, 4), 12F);
        fontSizeHashMap.put(new KeySize("time", 2, 5), 12F);

        fontSizeHashMap.put(new KeySize("temperature", 0, 1), 25F);
        fontSizeHashMap.put(new KeySize("temperature", 0, 2), 28F);
        fontSizeHashMap.put(new KeySize("temperature", 0, 3), 32F);
        fontSizeHashMap.put(new KeySize("temperature", 0, 4), 42F);
        // Four and five cells use the same sizes, so the cap of 5 in getWidgetSize changes nothing
        // here.
        fontSizeHashMap.put(new KeySize("temperature", 0, 5), 42F);
        fontSizeHashMap.put(new KeySize("temperature", 1, 1), 27F);
        fontSizeHashMap.put(new KeySize("temperature", 1, 2), 30F);
        fontSizeHashMap.put(new KeySize("temperature", 1, 3), 35F);
        fontSizeHashMap.put(new KeySize("temperature", 1, 4), 45F);
        fontSizeHashMap.put(new KeySize("temperature", 1, 5), 45F);
        fontSizeHashMap.put(new KeySize("temperature", 2, 1), 27F);
        fontSizeHashMap.put(new KeySize("temperature", 2, 2), 33F);
        fontSizeHashMap.put(new KeySize("temperature", 2, 3), 40F);
        fontSizeHashMap.put(new KeySize("temperature", 2, 4), 48F);
        fontSizeHashMap.put(new KeySize("temperature", 2, 5), 48F);

        fontSizeHashMap.put(new KeySize("feelTemperature", 0, 1), 0F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 0, 2), 9F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 0, 3), 11F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 0, 4), 14F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 0, 5), 14F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 1, 1), 0F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 1, 2), 11F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 1, 3), 12F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 1, 4), 14F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 1, 5), 14F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 2, 1), 0F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 2, 2), 12F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 2, 3), 13F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 2, 4), 15F);
        fontSizeHashMap.put(new KeySize("feelTemperature", 2, 5), 15F);

        return fontSizeHashMap;
    }

}
