package ru.rp5.rp5weatherhorizontal.model;

public enum ScreenEnum {

	ARCHIVE_SCREEN("a"),
	SIX_DAYS_FORECAST_SCREEN("f6"),
	ALL_HOURS_FORECAST_SCREEN("fall"),
	STATIONS_LIST_SCREEN("sl"),
	STATION_ARCHIVE_SCREEN("sa");

	private String param;

	ScreenEnum(String param){
		this.param = param;
	}

	public String getParam(){
		return param;
	}

	/**
	 * Returns null when no param matches, so callers must check the result.
	 */
	public static ScreenEnum findByParam(String param) {

		for(ScreenEnum s : ScreenEnum.values()){
			if(s.getParam().equals(param)){
				return s;
			}
		}

		return null;
	}

}
