package ru.rp5.rp5weatherhorizontal.model;

import android.content.Context;

import java.util.Arrays;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.utils.Helper;

/**
 * PRECIPITATION and PRECIPITATION_MENU share the "PRECIPITATION" key, so they read and write one
 * preference.
 */
public enum MeasureEnum {

	CLOUD_COVER("CLOUD_COVER","pct",R.array.cloud_cover_names,R.array.cloud_cover_full_names,R.array.cloud_cover_values),
	PRESSURE("PRESSURE","mmhg",R.array.pressure_names,R.array.pressure_full_names,R.array.pressure_values),
	PRECIPITATION("PRECIPITATION","mm",R.array.precipitation_names,R.array.precipitation_names,R.array.precipitation_values),
	PRECIPITATION_MENU("PRECIPITATION","mm",R.array.precipitation_menu_names,R.array.precipitation_menu_names,R.array.precipitation_values),
	TEMPERATURE("TEMPERATURE","c",R.array.temperature_names,R.array.temperature_full_names,R.array.temperature_values),
	WIND("WIND","ms",R.array.wind_names,R.array.wind_full_names,R.array.wind_values),
	HORIZONTAL_VISIBILITY("HORIZONTAL_VISIBILITY","km",R.array.horizontal_visibility_names,R.array.horizontal_visibility_names,R.array.horizontal_visibility_values);
	
	private String property;
	private String defaultValue;
	private int names;
	private int fullNames;
	private int values;
	
	MeasureEnum(String property, String defaultValue, int names, int fullNames, int values){
		this.property = property;
		this.defaultValue = defaultValue;
		this.names = names;
		this.fullNames = fullNames;
		this.values = values;
	}

	public String getProperty() {
		return property;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getNames() {
		return names;
	}
	
	public int getFullNames() {
		return fullNames;
	}

	public int getValues() {
		return values;
	}
	
	/**
	 * Returns the default of the first constant with this key, or null if none matches.
	 */
	public static String findByProperty(String property) {

		for(MeasureEnum me : MeasureEnum.values()){
			if(me.getProperty().equals(property)){
				return me.getDefaultValue();
			}
		}
		
		return null;
	}

	/**
	 * Falls back to the default value string when the stored preference is absent from the values
	 * array.
	 */
	public String getName(Context context,Integer number){
		
		String result = getDefaultValue();
		
		String[] metrikas = context.getResources().getStringArray( getValues() );
		String[] metrikasNames = context.getResources().getStringArray( getNames() );
		
		for(String s : metrikas){
			if(s.equals(getPreferenceValue())){
				// Relies on the names array being index-aligned with the values array; a shorter
				// names array throws.
				int index = Arrays.asList( metrikas ).indexOf( getPreferenceValue() );
				result = metrikasNames[index];
				if(number != null){
					result = checkCompletion( context, result, getPreferenceValue(), number );
				}
				break;
			}
		}
		
		return result;
	}
	
	public String getFullName(Context context){
		
		String result = getDefaultValue();
		
		String[] metrikas = context.getResources().getStringArray( getValues() );
		String[] metrikasNames = context.getResources().getStringArray( getFullNames() );
		
		for(String s : metrikas){
			if(s.equals(getPreferenceValue())){
				int index = Arrays.asList( metrikas ).indexOf( getPreferenceValue() );
				result = metrikasNames[index];
				break;
			}
		}
		
		return result;
	}
	
	public String getValue(Context context){
		
		String result = getDefaultValue();
		
		// Unlike getName, this loop has no break; the result is the same because indexOf gives the
		// first match.
		String[] metrikas = context.getResources().getStringArray( getValues() );
		
		for(String s : metrikas){
			if(s.equals(getPreferenceValue())){
				int index = Arrays.asList( metrikas ).indexOf( getPreferenceValue() );
				result = metrikas[index];
			}
		}
		
		return result;
	}
	
	/**
	 * Picks a plural form from the last digit. Example: 21 gives form 0, 23 gives form 1, 12 gives
	 * form 2. Negative numbers keep result unchanged.
	 */
	private String checkCompletion(Context context, String result, String prefValue, int number){
		
		if(prefValue.equals( "inhg" ) && number >= 0){
			result = Helper.getDeclension(context, number, R.array.inhg_names);
		}
		else if(prefValue.equals( "mph" ) && number >= 0){
			result = Helper.getDeclension(context, number, R.array.mph_names);
		}
		else if(prefValue.equals( "knots" ) && number >= 0){
			result = Helper.getDeclension(context, number, R.array.knots_names);
		}
		
		return result;
	}
	
	public String getPreferenceValue(){
		
		if(J.APP_PREFS == null){
			return getDefaultValue();
		}

		// Reads the user's chosen unit, or the default when the preference is unset.
		return J.APP_PREFS.getString(getProperty(), getDefaultValue());
	}
	
}
