package ru.rp5.rp5weatherhorizontal.model;

/**
 * Any of the three forecasts may stay null until loaded.
 */
public class PointWeatherHolder {
	
	public Integer pointId = null;
	public Integer position = null;
	public String cityName = null;
	public ArchiveResponse archiveResponse = null;
	public ForecastResponse oneHour = null;
	public ForecastResponse threeHour = null;
	public ForecastResponse sixHour = null;
}
