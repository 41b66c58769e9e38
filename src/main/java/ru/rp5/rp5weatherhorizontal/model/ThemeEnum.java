package ru.rp5.rp5weatherhorizontal.model;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Each constant pairs the name stored in preferences with a style resource and a string resource
 * describing the background.
 */
public enum ThemeEnum {
    PHOTO_THEME("PhotoTheme",R.style.PhotoTheme,R.string.background_is_image),
    BLACK_THEME("BlackTheme",R.style.BlackTheme,R.string.background_is_solid_color),
    DARKBLUE_THEME("DarkBlueTheme",R.style.DarkBlueTheme,R.string.background_is_solid_color),
    BLUE_THEME("BlueTheme", R.style.BlueTheme,R.string.background_is_solid_color),
    WHITE_THEME("WhiteTheme", R.style.WhiteTheme,R.string.background_is_solid_color);

    private String name;
    private int theme;
    private int styleName;

    ThemeEnum(String name, int theme, int styleName) {
        this.name = name;
        this.theme = theme;
        this.styleName = styleName;
    }

    public String getName() {
        return name;
    }

    public int getTheme() {
        return theme;
    }

    public int getStyleName() {
        return styleName;
    }

    /**
     * Names are matched exactly and case-sensitively; an unknown stored style resolves to the
     * photo theme.
     */
    private static int findByTheme(String backgroundStyle){
        for (ThemeEnum te : ThemeEnum.values()) {
            if (te.getName().equals(backgroundStyle)) {
                return te.getTheme();
            }
        }
        return PHOTO_THEME.getTheme();
    }

    /**
     * Returns the background description string id, not a style, despite the name.
     */
    private static int findByStyleName(String backgroundStyle){
        for (ThemeEnum te : ThemeEnum.values()) {
            if (te.getName().equals(backgroundStyle)) {
                return te.getStyleName();
            }
        }
        return PHOTO_THEME.getStyleName();
    }

    /**
     * Assumes the preference singleton was already created with a context, since null is passed
     * here.
     */
    public static int getCurrentTheme(){
        return ThemeEnum.findByTheme(PreferenceUtil.getInstance(null).getBackgroundStyle());
    }

    public static int getCurrentStyleName(){
        return ThemeEnum.findByStyleName(PreferenceUtil.getInstance(null).getBackgroundStyle());
    }

    public static String getCurrentBackgroundStyleName(){
        return PreferenceUtil.getInstance(null).getBackgroundStyleName();
    }
}
