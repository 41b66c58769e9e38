package ru.rp5.rp5weatherhorizontal.model;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.HashMap;

import ru.rp5.rp5weatherhorizontal.R;

/**
 * Global mutable state; APP_PREFS stays null until assigned, and MeasureEnum then falls back to
 * defaults.
 */
public class J {

	public static String SERVER = "http://a.weather-service.example";

	public static String TEST_SERVER="https://utc.weather-service.example/wduck";


	public static String SCRIPT = "/i_c.php";
	public static String SCRIPT_C = "/i_n.php";
	/**
	 * Display text only; SCRIPT_VER is the numeric value.
	 */
	public static String VERSION = "32 (16.05.2025)";
	public static int SCRIPT_VER = 6;
	public static final String PREFS_NAME = "RP5_APP_SETTINGS";
	public static SharedPreferences APP_PREFS;
	public static ScreenEnum screen = ScreenEnum.ARCHIVE_SCREEN;
	
	public static int POSITION;
	public static int POSITION_ARCHIVE;

	public static String CONTACT = "android@weather-service.example";
	public static HashMap<String,Object> OBJECT_CACHE = new HashMap<String,Object>();
	public static String TAG = "----------------RP5: ";
	public static String ERROR = "----------------ERROR: ";
	public static int ORIENTATION;
	public static DisplayMetricsHolder METRICS;
	public static boolean DEBUG = false;
	public static Toast TOAST;

	public static double GEO_LATITUDE = 0.0;
	public static double GEO_LONGITUDE = 0.0;
	
	public static Intent drawerIntent;
	
	/**
	 * The order of these ids defines layout slot positions 0 to 8.
	 */
	public static int[]forecastIds = new int[]{R.id.layout1,R.id.layout2,R.id.layout3,R.id.layout4,R.id.layout5,R.id.layout6,R.id.layout7,R.id.layout8,R.id.layout9};
	public static boolean LOCALE_CHANGED = false;
	public static boolean OPEN_DRAWER = false;
	public static int THEME = R.style.BlackTheme;
	
	/**
	 * 7 h × 3 600 000 ms = 25 200 000 ms.
	 */
	public static int UTIME = 25200000; // 7 hours

	/**
	 * Several values repeat ScreenEnum params; keep both in step when changing one.
	 */
	public interface Params{
		String ARCHIVE = "a";
		String SIX_HOUR_FORECAST = "f6";
		String ALL_HOURS_FORECAST = "fall";
		String CONDITION = "c";
		String STATIONS_LIST_SCREEN = "sl";
		String STATIONS_ARCHIVE_SCREEN = "sa";
		String PING = "p";
		String START_PING = "sp";
		String LANGUAGE = "l";
		String VERSION = "v";
		String FIELDS = "fields";
	}

}
