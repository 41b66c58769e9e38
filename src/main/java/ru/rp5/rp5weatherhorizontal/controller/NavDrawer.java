package ru.rp5.rp5weatherhorizontal.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Map;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.MeasureEnum;
import ru.rp5.rp5weatherhorizontal.model.NavDrawerItemHolder;
import ru.rp5.rp5weatherhorizontal.model.ThemeEnum;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppAbout;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppBackgroundSettings;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppLanguageSettings;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppSearch;
import ru.rp5.rp5weatherhorizontal.screen.ScreenAppUnitSettings;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.view.NavDrawerListAdapter;

/**
 * Builds the drawer menu and maps row positions to screens. The click handler's positions must
 * match the order of R.array.nav_drawer_titles and navMenuDesc.
 */
public class NavDrawer {

    private Context context;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ArrayList<NavDrawerItemHolder> navDrawerItems;

    private FeedReaderDbHelper dbHelper;

    public NavDrawer(Context context, DrawerLayout mDrawerLayout, ListView mDrawerList) {

        this.context = context;
        this.mDrawerLayout = mDrawerLayout;
        this.mDrawerList = mDrawerList;

        navDrawerItems = new ArrayList<NavDrawerItemHolder>();
        dbHelper = FeedReaderDbHelper.getInstance(context);


        // The tapped row only records J.drawerIntent; the activity starts after the drawer has
        // finished closing, in onDrawerClosed.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    J.drawerIntent = new Intent(context, ScreenAppSearch.class);
                    J.OPEN_DRAWER = true;
                    break;
                case 1:
                    J.drawerIntent = new Intent(context, ScreenAppBackgroundSettings.class);
                    J.OPEN_DRAWER = true;
                    break;
                case 2:
                    J.drawerIntent = new Intent(context, ScreenAppLanguageSettings.class);
                    J.OPEN_DRAWER = true;
                    break;
                case 3:
                    J.drawerIntent = new Intent(context, ScreenAppUnitSettings.class);
                    J.OPEN_DRAWER = true;
                    break;
                case 4:
                    // Email is sent at once and leaves J.drawerIntent unset, so nothing starts on
                    // close.
                    Helper.sendEmail(context);
                    break;
                case 5:
                    J.drawerIntent = new Intent(context, ScreenAppAbout.class);
                    J.OPEN_DRAWER = true;
                    break;
                case 6:
                    String stingLocale = Helper.getStingLocale(context);
                    // The site path uses "ua" where the app locale is "uk".
                    if ("uk".equals(stingLocale)) {
                        stingLocale = "ua";
                    }
                    String siteUrl = "http://rp5.ru/" + ScreenApp.POINT_ID + "/" + stingLocale + "?source=desktop";
                    // OPEN_DRAWER is not set for the external browser link, unlike the in-app
                    // screens.
                    J.drawerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                    break;
            }

            mDrawerLayout.closeDrawer(mDrawerList);
        });

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (J.drawerIntent != null) {
                    // NEW_TASK is needed because context may not be an Activity.
                    J.drawerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(J.drawerIntent);
                    // Cleared so that later closes of the drawer without a selection start
                    // nothing.
                    J.drawerIntent = null;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Rebuilds the item list in place and attaches a new adapter, so calling it again shows
     * updated descriptions.
     */
    public void menu() {
        mDrawerLayout.setBackgroundColor(Color.parseColor("#337ab7"));

        if (navDrawerItems != null) {
            navDrawerItems.clear();
        }

        navDrawerItems.addAll(getNavDrawerItems());

        NavDrawerListAdapter adapter = new NavDrawerListAdapter(context, navDrawerItems);
        mDrawerList.setAdapter(adapter);
    }

    private ArrayList<NavDrawerItemHolder> getNavDrawerItems() {

        ArrayList<NavDrawerItemHolder> navDrawerItems = new ArrayList<NavDrawerItemHolder>();

        Map<Integer, String> allPointWeatherNames = dbHelper.getAllPointWeatherNames();
        int counter = 0;
        // Point names are joined with ", " in the map's iteration order; with no points the text
        // stays empty.
        String pointsText = "";

        for (Map.Entry<Integer, String> point : allPointWeatherNames.entrySet()) {
            if (counter == 0) {
                pointsText += point.getValue();
            } else {
                pointsText += ", " + point.getValue();
            }
            counter++;
        }

        String settingsMenu = MeasureEnum.TEMPERATURE.getName(context, 0) + ", " +
                MeasureEnum.PRECIPITATION_MENU.getName(context, 0) + ", " +
                MeasureEnum.WIND.getName(context, 0) + ", " +
                MeasureEnum.PRESSURE.getName(context, 0) + ", " +
                MeasureEnum.CLOUD_COVER.getName(context, 0) + ", " +
                MeasureEnum.HORIZONTAL_VISIBILITY.getName(context, 0);

        String langName = Helper.getNameByValueArray(Helper.getStingLocale(context), R.array.lang_values,
                R.array.lang_names, context, 0);
        Helper.l("//////////////////////" + langName);

        // One description per title row, in the same order; the last row, the site link, has none.
        // The titles array must not be longer than this.
        String[] navMenuDesc = {
                pointsText,
                context.getString(ThemeEnum.getCurrentStyleName()),
                langName,
                settingsMenu,
                J.CONTACT,
                context.getResources().getString(R.string.version) + " " + J.VERSION,
                ""
        };

        TypedArray navMenuIcons = context.getResources().obtainTypedArray(R.array.nav_drawer_icons);
        String[] navMenuTitles = context.getResources().getStringArray(R.array.nav_drawer_titles);

        for (int i = 0; i < navMenuTitles.length; i++) {
            // A missing icon resolves to -1.
            navDrawerItems.add(new NavDrawerItemHolder(navMenuTitles[i], navMenuDesc[i], navMenuIcons.getResourceId(i, -1)));
        }
        // TypedArray must be recycled after use.
        navMenuIcons.recycle();

        return navDrawerItems;
    }

}
