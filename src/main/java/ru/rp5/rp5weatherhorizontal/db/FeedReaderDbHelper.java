package ru.rp5.rp5weatherhorizontal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Iterator;

import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.ForecastResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.model.PointItemHolder;
import ru.rp5.rp5weatherhorizontal.screen.ScreenApp;
import ru.rp5.rp5weatherhorizontal.utils.GsonHelper;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.PreferenceUtil;

/**
 * Single-table store of saved points: one row per point id, with the names, locale and JSON
 * weather blobs kept in TEXT columns.
 */
public class FeedReaderDbHelper extends SQLiteOpenHelper {
	private Context context;
	private static FeedReaderDbHelper instance;
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "RP5DataBase";
	//TABLE
	static public final String TABLE_POINT_WEATHER_DATA = "PointWeatherData";
	// Table column names
	private static final String POSITION = "position";
	private static final String KEY_ID = "pointId";
	private static final String CITY_NAME = "city_name";
	private static final String RESERVE_CITY_NAME = "reserve_city_name";
	private static final String CITY_NAME_LANG = "city_name_language";
	private static final String CONDITION = "c";
	private static final String ARCHIVE = "a"; // Columns Archive
	private static final String SIX_DAYS = "f6"; // Columns six day forecast
	private static final String ALL_HOUR = "fall"; // all hours forecast

	/**
	 * Double-checked lazy singleton; the first caller's context is kept for locale and preference
	 * lookups.
	 */
	public static FeedReaderDbHelper getInstance(Context myContext) {
		FeedReaderDbHelper dbHelper = instance;
		if (dbHelper == null) {
			synchronized (FeedReaderDbHelper.class) {
				dbHelper = instance;
				if (dbHelper == null) {
					dbHelper = new FeedReaderDbHelper(myContext);
					instance = dbHelper;
				}
			}
		}
		return dbHelper;
	}

	//----------------------------------------------------------
	private FeedReaderDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	//----------------------------------------------------------
	public FeedReaderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	//----------------------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating database
		String CREATE_POINT_WEATHER_DATA_TABLE = "CREATE TABLE " + TABLE_POINT_WEATHER_DATA + "("
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ POSITION + " INTEGER,"
				+ CITY_NAME + " TEXT,"
				+ RESERVE_CITY_NAME + " TEXT,"
				+ CITY_NAME_LANG + " TEXT,"
				+ CONDITION + " TEXT, " + ARCHIVE + " TEXT, " + SIX_DAYS + " TEXT, " + ALL_HOUR + " TEXT " + ")";
		db.execSQL(CREATE_POINT_WEATHER_DATA_TABLE);
	}

	//----------------------------------------------------------
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases deliberately fall through, so an old version applies every later ALTER in order:
		// version 1 runs all three, version 3 only adds "fall".
		switch (oldVersion) {
			case 1: {
				String ALTER_TABLE_ADD_CITY_NAME_LANGUAGE = "ALTER TABLE " + TABLE_POINT_WEATHER_DATA +
						" ADD " + CITY_NAME_LANG + " TEXT NULL";
				db.execSQL(ALTER_TABLE_ADD_CITY_NAME_LANGUAGE);
			}
			case 2: {
				String ALTER_TABLE_ADD_RESERVE_CITY_NAME = "ALTER TABLE " + TABLE_POINT_WEATHER_DATA +
						" ADD " + RESERVE_CITY_NAME + " TEXT NULL";
				db.execSQL(ALTER_TABLE_ADD_RESERVE_CITY_NAME);
			}

			case 3: {
				String ALTER_TABLE_ADD_ALL_HOUR = "ALTER TABLE " + TABLE_POINT_WEATHER_DATA +
						" ADD " + ALL_HOUR + " TEXT NULL";
				db.execSQL(ALTER_TABLE_ADD_ALL_HOUR);
			}
			// Version 4 is current, so there is nothing to do and the break stops the fall-through
			// into the drop.
			case 4: {
			} break;
			// Any unknown version drops the table and recreates it, losing all saved points.
			default: {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINT_WEATHER_DATA);
				onCreate(db);
				break;
			}
		}
	}

	//----------------------------------------------------------
	//Add or upade point weather information
	private void savePointWeatherData(Integer pointID, String point_of_weather, String COLUMN) {
		// Null or blank data is never written, so an existing value is kept rather than being
		// blanked.
		if (point_of_weather == null || point_of_weather.trim().isEmpty())
			return;

		// Upsert by point id: an existing row gets only this column updated, while a new row also
		// gets the next position.
		if ( existPoint(pointID) ) {// update existed
			updatePointWeather(pointID, point_of_weather, COLUMN);
		}
		else { // add new
			addPointWeatherData(pointID, point_of_weather, COLUMN);
		}
	}

	/**
	 * Save point for DB
	 * @param pointID - point ID in the forecast system.
	 * @param point_of_weather - Object represent point.
	 * @param COLUMN - name of column DB for this information.
	 */
	public void savePointWeatherData(Integer pointID, Object point_of_weather, String COLUMN) {
		// An empty forecast is skipped so that it does not overwrite cached data.
		if (point_of_weather instanceof ForecastResponse){
			if (((ForecastResponse) point_of_weather).getResponse().isEmpty()) return;
		}
		// Because the column selects the cast, passing "a" with anything other than an
		// ArchiveResponse throws ClassCastException.
		if (COLUMN.equals(ARCHIVE)){
			((ArchiveResponse) point_of_weather).getResponseObject().setDelta();
			if (((ArchiveResponse) point_of_weather).getResponseObject().getWhere().trim().isEmpty()) return;
		}
		savePointWeatherData(pointID, new Gson().toJson(point_of_weather), COLUMN);
		// The archive's place name is also saved as the city name, and the CITY_NAME update
		// refreshes the stored language.
		if (point_of_weather instanceof ArchiveResponse) {
            Helper.l(((ArchiveResponse) point_of_weather).getResponseObject().getWhere());
            savePointWeatherData(pointID,  ((ArchiveResponse) point_of_weather).getResponseObject().getWhere(), DataBaseFieldsEnum.CITY_NAME.getFieldName());
        }
	}

	//----------------------------------------------------------
	//Add new point in table DB
	private void addPointWeatherData(Integer pointID, String point_of_weather, String COLUMN) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, pointID);
		values.put(COLUMN, point_of_weather);
		// New rows get the largest position, and lists are read in descending position order, so
		// the newest point comes first; the first row gets position 1, since MAX on an empty table
		// reads as 0.
		values.put(POSITION, getMaxPosition() + 1);
		// Inserting Row
		db.insert(TABLE_POINT_WEATHER_DATA, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Add new Point for DB.
	 * @param pointID - point ID in the forecast system.
	 * @param pointName - name of Point.
	 */
	public void insertNewPointId(Integer pointID, String pointName) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, pointID);
		// An empty city name makes the name lists fall back to the reserve name until an archive
		// supplies one.
		values.put(CITY_NAME, "");
		values.put(RESERVE_CITY_NAME, pointName);
		values.put(CITY_NAME_LANG, Helper.getStingLocale(context));
		values.put(POSITION, getMaxPosition() + 1);
		// Inserting Row
		db.insert(TABLE_POINT_WEATHER_DATA, null, values);
		db.close(); // Closing database connection
	}

	//----------------------------------------------------------
	private void updatePointWeather(Integer pointID, String point_of_weather, String COLUMN) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		// pointID is concatenated into the SQL, so a null id gives "pointId=null", which matches
		// no row.
		String where = KEY_ID + "=" + pointID;

		cv.put(COLUMN, point_of_weather);
		if(CITY_NAME.equals(COLUMN)){
			cv.put(CITY_NAME_LANG, Helper.getStingLocale(context));
		}
		db.update(TABLE_POINT_WEATHER_DATA, cv, where, null);
	}

	//----------------------------------------------------------
	//Getting ALL weather information id and names from DB
	public LinkedTreeMap<Integer,String> getAllPointWeatherNames() {
		LinkedTreeMap<Integer,String>  pointWeatherNamesArray = new LinkedTreeMap<>();
		String selectQuery = "SELECT  "
				+ KEY_ID
				+ "," + CITY_NAME
				+ "," + RESERVE_CITY_NAME
				+ " FROM " + TABLE_POINT_WEATHER_DATA + " ORDER BY " + POSITION + " DESC";
		SQLiteDatabase db  = this.getWritableDatabase();
		Cursor           cursor   = db.rawQuery(selectQuery, null);
		// Rows come back newest position first; an empty city name falls back to the reserve name.
		if (cursor.moveToFirst() && cursor.getCount() > 0)  {
			do {
				String city_name;
				if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()){
					city_name = cursor.getString(1);
				} else {
					city_name = cursor.getString(2);
				}
				// The map is keyed by id and LinkedTreeMap orders by key, so the result is in
				// ascending id order, not in the position order of the query.
				pointWeatherNamesArray.put(Integer.valueOf(cursor.getInt(0)), city_name);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return pointWeatherNamesArray;
	}

	public ArrayList<PointItemHolder> getAllPointWeatherNamesWithLanguage() {
		ArrayList<PointItemHolder> items = new ArrayList<>();
		String selectQuery = "SELECT  "
				+ KEY_ID
				+ "," + CITY_NAME
				+ "," + RESERVE_CITY_NAME
				+ "," + CITY_NAME_LANG
				+ " FROM " + TABLE_POINT_WEATHER_DATA + " ORDER BY " + POSITION + " DESC";
		SQLiteDatabase db  = this.getWritableDatabase();
		Cursor           cursor   = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst() && cursor.getCount() > 0)  {
			do {
				PointItemHolder item = new PointItemHolder();
				item.pointId = cursor.getInt(0);
				if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()){
					item.pointName = cursor.getString(1);
				} else {
					item.pointName = cursor.getString(2);
				}
				item.pointNameLanguage = cursor.getString(3);
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return items;
	}

	//Getting ALL weather information id and names from DB in array
	public String[] getAllPointWeatherNamesInArray() {
		LinkedTreeMap<Integer,String> pointWeatherNamesArray = getAllPointWeatherNames();
		String[] mArray = new String[pointWeatherNamesArray.size()];
		Iterator<Integer> iterator = pointWeatherNamesArray.keySet().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			mArray[i++] = iterator.next().toString();
		}
		return mArray;
	}

	//----------------------------------------------------------
	public String getPointWeatherName(Integer pointId) {
		String pointWeatherNames = "";
		String selectQuery = "SELECT "
				+ CITY_NAME
				+" FROM " + TABLE_POINT_WEATHER_DATA
				+" WHERE "+ KEY_ID +" = " + pointId;
		SQLiteDatabase db  = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// If more than one row matched, the last row wins; with no row the result is "", and with
		// a null column it is null.
		if (cursor.moveToFirst()) {
			do {
				pointWeatherNames = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pointWeatherNames;
	}

	/**
	 * Find ID of Point by it name from a DB.
	 * @param pointName - name of Point as String.
	 * @return - Id of Point.
	 */
	public Integer getPointWeatherID(String pointName) {
		Integer pointWeatherID = null;
		String selectQuery = "SELECT "
				+ KEY_ID +" FROM "
				+ TABLE_POINT_WEATHER_DATA +" WHERE "
				+ CITY_NAME +" = ?";
		SQLiteDatabase        db     = this.getWritableDatabase();
		// String.valueOf turns a null name into the literal "null", which is then matched as a
		// name.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pointName)});
		if (cursor.moveToFirst()) {
			do {
				pointWeatherID = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pointWeatherID;
	}

	/**
	 * Select point by pointID and/or period.
	 * @param pointId - point ID in the forecast system.
	 * @param period - column name of data base with need information.
	 * @return - information from a DB.
	 */
	@Deprecated
	public Object getPointWeatherByID(int pointId, String period) {
		String pointWeatherData = "";
		// period is put into the SQL as a column name, so it must be one of the table's columns.
		String selectQuery = "SELECT "
				+ period + " FROM "
				+ TABLE_POINT_WEATHER_DATA + " WHERE "
				+ KEY_ID + " = " + pointId;
		SQLiteDatabase        db     = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				pointWeatherData = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if(pointWeatherData == null || pointWeatherData.isEmpty()){
			return null;
		}
		// Deserialises to the column's model class; for "c" or "city_name" that class is null.
		return GsonHelper.fromJson(pointWeatherData,DataBaseFieldsEnum.findByName(period), false);
	}

    /**
     * Select archive of point by pointID.
     * @param pointId - point ID in the forecast system.
     * @return - information from a DB.
     */
    public ArchiveResponse getArchive(int pointId) throws DataBaseException{
        String pointWeatherData = "";
        String selectQuery = "SELECT "
                + ARCHIVE + " FROM "
                + TABLE_POINT_WEATHER_DATA + " WHERE "
                + KEY_ID + " = " + pointId;
        SQLiteDatabase db     = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                pointWeatherData = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if(pointWeatherData == null || pointWeatherData.isEmpty()){
            throw new DataBaseException();
        }
        return GsonHelper.fromJson(pointWeatherData, ArchiveResponse.class, false);
    }

	/**
	 * True only if some item under "response" has a non-null phenomenon.code; this throws if the
	 * stored JSON is not an object or "response" is not an array.
	 */
	public boolean isContainingOldData(int pointId, String period) {
		String pointWeatherData = "";
		String selectQuery = "SELECT "
						+ period + " FROM "
						+ TABLE_POINT_WEATHER_DATA + " WHERE "
						+ KEY_ID + " = " + pointId;
		SQLiteDatabase        db     = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				pointWeatherData = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if(pointWeatherData == null || pointWeatherData.isEmpty()){
			return false;
		}
		JsonElement element = new Gson().fromJson(pointWeatherData,JsonElement.class);
		JsonElement response = element.getAsJsonObject().get("response");
		if (response != null && !response.isJsonNull()) {
			for (JsonElement items:
					(JsonArray)response) {
				JsonElement phenomenon = items.getAsJsonObject().get("phenomenon");
				if (phenomenon != null && !phenomenon.isJsonNull()) {
					JsonElement code = phenomenon.getAsJsonObject().get("code");
					if (code != null && !code.isJsonNull()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// Getting point id list;
	public ArrayList<Integer> getPointIdList() {
		ArrayList<Integer> pointIdList = new ArrayList<>();
		String selectQuery = "SELECT "+ KEY_ID+" FROM " + TABLE_POINT_WEATHER_DATA + " ORDER BY " + POSITION + " DESC";
		SQLiteDatabase        db     = this.getWritableDatabase();
		Cursor        cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				pointIdList.add(Integer.parseInt(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pointIdList;
	}

	//get Max for Position;
	private int getMaxPosition() {
		// MAX over an empty table yields NULL, and getInt reads that as 0.
		String selectQuery = "SELECT MAX(" + POSITION + ")" + " FROM " + TABLE_POINT_WEATHER_DATA;
		SQLiteDatabase db     = this.getWritableDatabase();
		Cursor        cursor = db.rawQuery(selectQuery, null);
		int selectedColumn = 0;
		if (cursor.moveToFirst()) {
			do {
				selectedColumn = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return selectedColumn;
	}

	//----------------------------------------------------------
	//Check list point id
	// Max number of points is 5
	public boolean isPointIdListFull() {
		// Counts every stored row, so five saved points count as full.
		return getPointIdList().size() >= 5;
	}

	//----------------------------------------------------------
	//Delete point in DB
	public void removePointWeather(Integer pointID) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_POINT_WEATHER_DATA, KEY_ID + "= ?", new String[]{pointID.toString()});
	}

	//----------------------------------------------------------
	//Delete all rows of table DB
	public void removeAllData() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_POINT_WEATHER_DATA, null, null);
	}

	/**
	 * Method remove from DB point which have a different from current a locale.
	 * @param localeCode - current a locale.
	 */
	public void removeAllPointsWithForeignLanguage(String localeCode) {
		// A point whose archive is not stored yet is kept; the id list is fetched once, so the rows
		// removed inside the loop do not change this loop.
		for (Integer key: getPointIdList()) {
			ArchiveResponse response = (ArchiveResponse) getPointWeatherByID(key, DataBaseFieldsEnum.ARCHIVE.getFieldName());
			// The selected position is moved first, while the point is still in the list and its
			// index can be found.
			if (response != null && !response.getResponseObject().getLocales().contains(localeCode)){
				changedCityPositionAfterRemoving(key);
				removePointWeather(key);
				if (!getPointIdList().isEmpty()) {
					// The current point becomes the entry at the selected position in the
					// remaining list, which throws if that position is past the end.
					ScreenApp.POINT_ID = getPointIdList().get(J.POSITION);
				}
			}
		}
	}

	/**
	 * Change position of current a point after removing point from DB.
	 * @param key - Id of point which must be removed.
	 */
	private void changedCityPositionAfterRemoving(Integer key) {
		Integer index = null;
		for (int i = 0; i < getPointIdList().size(); i++) {
			if (getPointIdList().get(i).equals(key)){
				index = i;
				break;
			}
		}

		if (index == null) return;

		// Removing a point at or before the selected position shifts the selection back by one;
		// position 0 stays at 0.
		if (index <= J.POSITION) {
			if (J.POSITION != 0) {
				PreferenceUtil.getInstance(context).changeCityPosition(J.POSITION - 1);
			}
		}
	}

	/**
	 * Method remove data from one of column of DB.
	 * @param columnName - name of column which will be cleared.
	 */
	public void removeAllCitiesData (String columnName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columnName,"");
		// An empty where clause updates every row, blanking this column for all points.
		db.update(TABLE_POINT_WEATHER_DATA, cv, "", null);
	}

	/**
	 * @param pointID - Id of Point which must searched in DB.
	 * @return true if Point exist exist, false if point not exist.
	 */
	private boolean existPoint(int pointID) {
		boolean exist = false;
		String selectQER = "SELECT * FROM " + TABLE_POINT_WEATHER_DATA + " WHERE " + KEY_ID + " = " + pointID;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQER, null);
		if(cursor.getCount() > 0) {
			exist = true;
		}
		cursor.close();
		return exist;
	}
}
