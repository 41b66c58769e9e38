package ru.rp5.rp5weatherhorizontal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.ScreenEnum;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;

/**
 * Wraps the "RP5_APP_SETTINGS" preference file; the getters and setters here read and write it
 * through one shared editor.
 */
public class PreferenceUtil {

    private static PreferenceUtil sSoleInstance;

    private SharedPreferences PREFERENCES = null;
    private SharedPreferences.Editor PREFERENCES_EDITOR;
    private static String lastViewedScreen = "LAST_VIEWED_SCREEN";
    public static String position = "POSITION";
    public static String pointId = "POINT_ID";
    public static String locale = "locale";
    public static String backgroundType = "BACKGROUND_TYPE";
    public static String backgroundStyle = "BACKGROUND_STYLE";
    public static String backgroundColorStyle = "BACKGROUND_COLOR_STYLE";
    public static String isStandardBackgroundPhoto = "STANDARD_BACKGROUND_PHOTO";
    private static String backgroundToPointId = "BACKGROUND_";
    private static String backgroundToPosition = "BACKGROUND_POSITION_";
    public static String style = "STYLE";
    private static String WIDGET_FONT_SIZE = "WIDGET_FONT_SIZE";
    public static final String KEY_NOTIFICATION_STATUS = "NOTIFICATION_STATUS";
    public static final String KEY_NOTIFICATION_TARGET_ID = "NOTIFICATION_TARGET_ID";

    private String CORRUPT_DATA = "CORRUPT_DATA";

    /**
     * Lazily creates one shared instance; the check is unsynchronized, so calls are expected from
     * a single thread.
     */
    public static PreferenceUtil getInstance(Context context) {

        if (sSoleInstance == null) {
            sSoleInstance = new PreferenceUtil(context);
        }
        return sSoleInstance;
    }

    /**
     * Public, so callers may still build extra instances; every instance opens the same preference
     * file.
     */
    public PreferenceUtil(Context context) {
        PREFERENCES = context.getSharedPreferences("RP5_APP_SETTINGS", Context.MODE_PRIVATE);
        PREFERENCES_EDITOR = PREFERENCES.edit();
    }

    /**
     * Skips the write when the position already matches J.POSITION, so J.POSITION has to stay in
     * step with what was stored.
     */
    public void changeCityPosition(int position) {
        if (J.POSITION == position) {
            return;
        }
        J.POSITION = position;
        PREFERENCES_EDITOR.putInt(PreferenceUtil.position, J.POSITION);
        // commit() writes synchronously, unlike the apply() calls elsewhere in this class.
        PREFERENCES_EDITOR.commit();
    }

    public Integer getCityPosition() {
        // Returns 0, the first city, when no position has been saved yet.
        return PREFERENCES.getInt(position, 0);
    }

    /**
     * Updates the in-memory J.screen first, then persists the screen's param string
     * asynchronously.
     */
    public void changeLastViewedScreen(ScreenEnum screen) {
        J.screen = screen;
        PREFERENCES_EDITOR.putString(lastViewedScreen, screen.getParam()).apply();
    }

    public ScreenEnum getLastViewedScreen() {
        // Falls back to the archive screen when nothing has been stored.
        return ScreenEnum.findByParam(PREFERENCES.getString(lastViewedScreen, ScreenEnum.ARCHIVE_SCREEN.getParam()));
    }

    public void changePreference(String type, String value) {
        PREFERENCES_EDITOR.putString(type, value);
        PREFERENCES_EDITOR.commit();
    }

    public void changePreference(String type, Integer value) {
        PREFERENCES_EDITOR.putInt(type, value);
        PREFERENCES_EDITOR.commit();
    }

    public void changePreference(String type, Boolean value) {
        PREFERENCES_EDITOR.putBoolean(type, value);
        PREFERENCES_EDITOR.commit();
    }

    /**
     * Keys are "BACKGROUND_" plus the id, so point 12 is stored under "BACKGROUND_12".
     */
    public void setBackgroundToPointId(int pointId, String photoLink) {
        PREFERENCES_EDITOR.putString(backgroundToPointId + pointId, photoLink);
        PREFERENCES_EDITOR.commit();
    }

    public String getBackgroundType() {
        return PREFERENCES.getString(backgroundType, "color_background");
    }

    public String getBackgroundStyle() {
        return PREFERENCES.getString(backgroundStyle, ThemeEnum.PHOTO_THEME.getName());
    }

    public String getBackgroundColorStyle() {
        return PREFERENCES.getString(backgroundColorStyle, ThemeEnum.PHOTO_THEME.getName());
    }

    public String getBackgroundStyleName() {
        return PREFERENCES.getString(backgroundStyle, ThemeEnum.PHOTO_THEME.getName());
    }

    /**
     * Stores a string set under "BACKGROUND_POSITION_" plus the position, apart from the point ids'
     * "BACKGROUND_" keys.
     */
    public void setBackgroundToPosition(int position, Set<String> encodedPhotoString) {
        PREFERENCES_EDITOR.putStringSet(backgroundToPosition + position, encodedPhotoString);
        PREFERENCES_EDITOR.commit();
    }

    public String getBackgroundByPointId(int pointId) {
        return PREFERENCES.getString(backgroundToPointId + pointId, "");
    }

    public boolean isStandardPhoto() {
        return PREFERENCES.getBoolean(isStandardBackgroundPhoto, true);
    }

    /**
     * Flag raised when fetched weather could not be turned into a temperature; it stays set until
     * resetCorruptData.
     */
    public void setCorruptData() {
        PREFERENCES_EDITOR.putBoolean(CORRUPT_DATA, true).apply();
    }

    public void resetCorruptData() {
        PREFERENCES_EDITOR.putBoolean(CORRUPT_DATA, false).apply();
    }

    public boolean isCorruptData() {
        return PREFERENCES.getBoolean(CORRUPT_DATA, false);
    }

    public int getWidgetFontSize() {
        // 0 means no size has been chosen yet.
        return PREFERENCES.getInt(WIDGET_FONT_SIZE, 0);
    }

    public void setWidgetFontSize(Integer size) {
        PREFERENCES_EDITOR.putInt(WIDGET_FONT_SIZE, size);
        PREFERENCES_EDITOR.commit();
    }

    public int getNotificationTargetId() {
        // 0 means no target has been chosen.
        return PREFERENCES.getInt(KEY_NOTIFICATION_TARGET_ID, 0);
    }

    public boolean isNotificationEnabled() {
        return PREFERENCES.getBoolean(KEY_NOTIFICATION_STATUS, false);
    }
}
