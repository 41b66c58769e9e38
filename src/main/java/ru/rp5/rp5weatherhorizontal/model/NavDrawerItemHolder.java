package ru.rp5.rp5weatherhorizontal.model;

/**
 * One drawer row: title, description (may be empty) and icon resource.
 */
public class NavDrawerItemHolder {

    public String title;
    public String desc;
    /**
     * Drawable resource id; zero or less shows no icon (see NavDrawerListAdapter).
     */
    public int icon;

    public NavDrawerItemHolder(String title, String desc, int icon) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
    }
}
